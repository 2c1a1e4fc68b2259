/*
 * Stand-in for the LINE promotion SDK's VipSelectorMsg: the selector's answer, the user's region
 * and geo country and each region's promotion domain.
 */
package com.linecorp.pion.promotion.network.model;

import java.util.Map;

public class VipSelectorMsg {

    private Data data;
    private Map<String, String> promotion;

    public Data getData() {
        return data;
    }

    public Map<String, String> getPromotion() {
        return promotion;
    }

    public static class Data {
        private String region;
        private String geoCountry;

        public String getRegion() {
            return region;
        }

        public String getGeoCountry() {
            return geoCountry;
        }
    }
}
