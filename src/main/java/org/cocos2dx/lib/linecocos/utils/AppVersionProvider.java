/*
 * Reads versionName from this app's own package info through the application context. A version
 * name missing from the manifest also gives null.
 */
package org.cocos2dx.lib.linecocos.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import org.cocos2dx.lib.linecocos.LineCocosApplication;

/**
 * The app's version name from its package info; null when it cannot be read.
 */
public class AppVersionProvider {

    private static final AppVersionProvider mInstance = new AppVersionProvider();

    public static AppVersionProvider getInstance() {
        return mInstance;
    }

    public String getAppVersion() {
        Context context = LineCocosApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
