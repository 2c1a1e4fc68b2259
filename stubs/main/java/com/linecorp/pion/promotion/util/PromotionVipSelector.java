/*
 * Stand-in for the LINE promotion SDK's PromotionVipSelector: decides when the stored promotion
 * domain is stale (none for the phase, or older than a day) and refreshes it.
 */
package com.linecorp.pion.promotion.util;

import android.content.Context;
import android.util.Log;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.network.NetworkManager;
import com.linecorp.pion.promotion.network.model.VipSelectorMsg;
import com.linecorp.pion.promotion.network.model.VipSelectorParameter;

public final class PromotionVipSelector {

    private static final long CACHE_LIFETIME_MS = 24L * 60 * 60 * 1000;
    private static final PromotionVipSelector INSTANCE = new PromotionVipSelector();

    public static PromotionVipSelector getInstance() {
        return INSTANCE;
    }

    public boolean needUpdateVipSelectorCache(Context context, Promotion.Phase phase) {
        PromotionCache cache = PromotionCache.getInstance();
        return cache.getPromotionDomain(context, phase).isEmpty()
                || cache.getVipRegion(context, phase).isEmpty()
                || System.currentTimeMillis() - cache.getPromotionDomainTime(context, phase) > CACHE_LIFETIME_MS;
    }

    /** Asks the selector again in the background when the stored domain is stale. */
    public void refreshPromotionDomain(final Context context, final Promotion.Phase phase, VipSelectorParameter parameter) {
        if (!needUpdateVipSelectorCache(context, phase)) {
            return;
        }
        NetworkManager.getInstance().getVipDomain(context, phase, parameter, new NetworkManager.OnNetworkResultListener<VipSelectorMsg>() {
            @Override
            public void onResult(VipSelectorMsg result) {
                String region = result.getData().getRegion();
                PromotionCache cache = PromotionCache.getInstance();
                cache.setPromotionDomain(context, result.getPromotion().get(region), phase);
                cache.setGeoCountryCode(context, result.getData().getGeoCountry(), phase);
                cache.setVipRegion(context, region, phase);
            }

            @Override
            public void onFail(Exception e) {
                Log.e("PION_VipSelector", "refreshing the promotion domain failed : " + e);
            }
        });
    }
}
