/*
 * Stand-in for the LINE promotion SDK's Promotion: its phases and orientations.
 */
package com.linecorp.pion.promotion;

import android.os.Build;

public final class Promotion {

    public static final String ANDROID_PLATFORM_VERSION = Build.VERSION.RELEASE;

    public enum Phase {
        SANDBOX, RELEASE
    }

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    private Promotion() {
    }
}
