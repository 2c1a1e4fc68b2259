/*
 * Stand-in for the Vungle 6 SDK's AdConfig: keeps the playback options.
 */
package com.vungle.warren;

/**
 * Only three options, stored for toString; Vungle's AdConfig offers more.
 */
public class AdConfig {

    private boolean backButtonImmediatelyEnabled;
    private boolean autoRotate;
    private boolean muted;

    public void setBackButtonImmediatelyEnabled(boolean enabled) {
        backButtonImmediatelyEnabled = enabled;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public String toString() {
        return "backButton=" + backButtonImmediatelyEnabled + " autoRotate=" + autoRotate + " muted=" + muted;
    }
}
