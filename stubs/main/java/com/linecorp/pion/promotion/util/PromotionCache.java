/*
 * Stand-in for the LINE promotion SDK's PromotionCache. Values given with a Context are kept in
 * SharedPreferences (those given with a Phase, per phase); the others live in memory.
 */
package com.linecorp.pion.promotion.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.data.DeviceUtil;
import com.linecorp.pion.promotion.network.model.NeloLog;

import java.util.Locale;

public final class PromotionCache {

    private static final PromotionCache INSTANCE = new PromotionCache();

    private volatile String userKey;
    private volatile Promotion.Phase phase;
    private volatile NeloLog neloLog;
    private volatile Promotion.Orientation orientation;
    private volatile String trackingId;
    private volatile String trackingLinkId;

    public static PromotionCache getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("pion_promotion_cache", Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String getAppId(Context context) {
        return get(context, "appId");
    }

    public void setAppId(Context context, String appId) {
        put(context, "appId", appId);
    }

    public String getAppVersion(Context context) {
        return get(context, "appVersion");
    }

    public void setAppVersion(Context context, String appVersion) {
        put(context, "appVersion", appVersion);
    }

    public String getUserKeyHash(Context context) {
        return get(context, "userKeyHash");
    }

    public void setUserKeyHash(Context context, String hash) {
        put(context, "userKeyHash", hash);
    }

    public String getAdId(Context context) {
        return get(context, "adid");
    }

    public void setAdid(Context context, String adid) {
        put(context, "adid", adid);
    }

    /** The stored language, else the device's. */
    public String getLangCode(Context context) {
        String lang = get(context, "langCode");
        return lang.isEmpty() ? Locale.getDefault().getLanguage() : lang;
    }

    public void setLangCode(Context context, String langCode) {
        put(context, "langCode", langCode);
    }

    public String getDeviceModel(Context context) {
        return DeviceUtil.getInstance().getDeviceModel();
    }

    public String getOsType() {
        return "2";
    }

    public String getMarket() {
        return "GOOGLE";
    }

    public boolean isShouldSendInstallLog(Context context) {
        return prefs(context).getBoolean("shouldSendInstallLog", false);
    }

    public void setShouldSendInstallLog(Context context, boolean should) {
        prefs(context).edit().putBoolean("shouldSendInstallLog", should).apply();
    }

    public String getDeferredDeeplink(Context context) {
        return get(context, "deferredDeeplink");
    }

    public String getPromotionDomain(Context context, Promotion.Phase phase) {
        return get(context, phase + "_promotionDomain");
    }

    /** Also notes when the domain was stored (see getPromotionDomainTime). */
    public void setPromotionDomain(Context context, String domain, Promotion.Phase phase) {
        prefs(context).edit().putString(phase + "_promotionDomain", domain)
                .putLong(phase + "_promotionDomainTime", System.currentTimeMillis()).apply();
    }

    public long getPromotionDomainTime(Context context, Promotion.Phase phase) {
        return prefs(context).getLong(phase + "_promotionDomainTime", 0L);
    }

    public void setGeoCountryCode(Context context, String country, Promotion.Phase phase) {
        put(context, phase + "_geoCountryCode", country);
    }

    public String getVipRegion(Context context, Promotion.Phase phase) {
        return get(context, phase + "_vipRegion");
    }

    public void setVipRegion(Context context, String region, Promotion.Phase phase) {
        put(context, phase + "_vipRegion", region);
    }

    /** The stored country, else the device's. */
    public String getCountryCode(Context context, Promotion.Phase phase) {
        String country = get(context, phase + "_countryCode");
        return country.isEmpty() ? DeviceUtil.getInstance().getCountryCode(context) : country;
    }

    public void setCountryCode(Context context, String country, Promotion.Phase phase) {
        put(context, phase + "_countryCode", country);
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public Promotion.Phase getPhase() {
        return phase;
    }

    public void setPhase(Promotion.Phase phase) {
        this.phase = phase;
    }

    public void setNeloLog(NeloLog neloLog) {
        this.neloLog = neloLog;
    }

    public Promotion.Orientation getOrientation() {
        return orientation;
    }

    public void setOrientation(Promotion.Orientation orientation) {
        this.orientation = orientation;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public void setTrackingId(String trackingId) {
        this.trackingId = trackingId;
    }

    public String getTrackingLinkId() {
        return trackingLinkId;
    }

    public void setTrackingLinkId(String trackingLinkId) {
        this.trackingLinkId = trackingLinkId;
    }
}
