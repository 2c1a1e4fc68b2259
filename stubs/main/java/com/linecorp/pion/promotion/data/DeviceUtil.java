/*
 * Stand-in for the LINE promotion SDK's DeviceUtil: device model, carrier and country, and the
 * screen's size and density.
 */
package com.linecorp.pion.promotion.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public final class DeviceUtil {

    private static final DeviceUtil INSTANCE = new DeviceUtil();

    public static DeviceUtil getInstance() {
        return INSTANCE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /** The network operator's MCC and MNC, "" without one. */
    public String getMc(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    /** The SIM's country, else the locale's, upper case. */
    public String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.ENGLISH);
    }

    /** Width (x) and height (y) in pixels. */
    public Point getScreenPixels() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public float getScale() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
