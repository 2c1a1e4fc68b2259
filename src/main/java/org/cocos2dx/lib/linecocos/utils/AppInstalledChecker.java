/*
 * Asks the package manager for a package's info and counts NameNotFoundException as not installed.
 * One instance is created eagerly and shared.
 */
package org.cocos2dx.lib.linecocos.utils;

import android.content.pm.PackageManager;

import org.cocos2dx.lib.linecocos.LineCocosApplication;

/**
 * Whether another app is installed on the device.
 */
public class AppInstalledChecker {

    private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";

    private static final AppInstalledChecker mInstance = new AppInstalledChecker();

    public static AppInstalledChecker getInstance() {
        return mInstance;
    }

    public boolean isInstalled(String packageName) {
        try {
            // Flag 0 asks for no extra details, because only whether the lookup throws is used.
            LineCocosApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isLINEInstalled() {
        return isInstalled(LINE_PACKAGE_NAME);
    }
}
