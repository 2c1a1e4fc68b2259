/*
 * Lazily created singleton that supplies the app id, channel id, ads security key and ads app id
 * for the build phase reported by AppConfig. Each getter fills its field on its first call and
 * returns the cached value after that.
 */
package org.cocos2dx.lib.linecocos.line;

import jp.naver.android.commons.AppConfig;

public class LineAuthAPI {
    private static LineAuthAPI mInstance;
    /**
     * Null means not yet resolved; once a field is set it is never reset, so a later phase change
     * does not alter it.
     */
    private String mAppId = null;
    private String mChannelId = null;
    private String mAdsSecKey = null;
    private String mAdsAppId = null;

    private LineAuthAPI() {
    }

    /**
     * Every caller gets the same instance, so the cached values are shared across the process.
     */
    public static LineAuthAPI getInstance() {
        if (mInstance == null) {
            mInstance = new LineAuthAPI();
        }
        return mInstance;
    }

    public String getChannelId() {
        if (mChannelId == null) {
            // ALPHA and BETA share one branch; every other phase takes the default branch.
            switch (AppConfig.getPhase()) {
                case ALPHA:
                case BETA:
                    mChannelId = "YOUR_BETA_CHANNEL_ID";
                    break;
                default:
                    mChannelId = "YOUR_CHANNEL_ID";
            }
        }

        return mChannelId;
    }

    public String getAppId() {
        if (mAppId == null) {
            switch (AppConfig.getPhase()) {
                case ALPHA:
                case BETA:
                    mAppId = "YOUR_APP_ID";
                    break;
                default:
                    mAppId = "YOUR_APP_ID";
            }
        }

        return mAppId;
    }

    public String getAdsSecurityKey() {
        if (mAdsSecKey == null) {
            switch (AppConfig.getPhase()) {
                case ALPHA:
                case BETA:
                    mAdsSecKey = "YOUR_ADS_SECURITY_KEY";
                    break;
                default:
                    mAdsSecKey = "YOUR_ADS_SECURITY_KEY";
            }
        }

        return mAdsSecKey;
    }

    public String getAdsAppId() {
        if (mAdsAppId == null) {
            switch (AppConfig.getPhase()) {
                case ALPHA:
                case BETA:
                    mAdsAppId = "YOUR_ADS_APP_ID";
                    break;
                default:
                    mAdsAppId = "YOUR_ADS_APP_ID";
            }
        }

        return mAdsAppId;
    }
}
