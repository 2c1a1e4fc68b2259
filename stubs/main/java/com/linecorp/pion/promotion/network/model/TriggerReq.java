/*
 * Stand-in for the LINE promotion SDK's TriggerReq: the inspect request body (sent as JSON).
 */
package com.linecorp.pion.promotion.network.model;

public class TriggerReq {

    private String trigger;
    private String userKey;
    private String advertisingId;
    private String language;
    private String osType;
    private String country;
    private String appId;
    private String region;
    private Long screenWidth;
    private Long screenHeight;
    private Float scale;
    private String trackingId;
    private String trackingLinkId;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final TriggerReq built = new TriggerReq();

        public Builder trigger(String v) {
            built.trigger = v;
            return this;
        }

        public Builder userKey(String v) {
            built.userKey = v;
            return this;
        }

        public Builder advertisingId(String v) {
            built.advertisingId = v;
            return this;
        }

        public Builder language(String v) {
            built.language = v;
            return this;
        }

        public Builder osType(String v) {
            built.osType = v;
            return this;
        }

        public Builder country(String v) {
            built.country = v;
            return this;
        }

        public Builder appId(String v) {
            built.appId = v;
            return this;
        }

        public Builder region(String v) {
            built.region = v;
            return this;
        }

        public Builder screenWidth(Long v) {
            built.screenWidth = v;
            return this;
        }

        public Builder screenHeight(Long v) {
            built.screenHeight = v;
            return this;
        }

        public Builder scale(Float v) {
            built.scale = v;
            return this;
        }

        public Builder trackingId(String v) {
            built.trackingId = v;
            return this;
        }

        public Builder trackingLinkId(String v) {
            built.trackingLinkId = v;
            return this;
        }

        public TriggerReq build() {
            return built;
        }
    }
}
