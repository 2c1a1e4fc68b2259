/*
 * Stand-in for the LINE promotion SDK's VipSelectorParameter: the selector request body (sent as
 * JSON).
 */
package com.linecorp.pion.promotion.network.model;

public class VipSelectorParameter {

    private String osType;
    private String device;
    private String market;
    private String module;
    private String moduleVersion;
    private String mc;
    private String appId;
    private String appVersion;
    private String platformVersion;
    private String lang;
    private String country;
    private String userHash;

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private final VipSelectorParameter built = new VipSelectorParameter();

        public Builder osType(String v) {
            built.osType = v;
            return this;
        }

        public Builder device(String v) {
            built.device = v;
            return this;
        }

        public Builder market(String v) {
            built.market = v;
            return this;
        }

        public Builder module(String v) {
            built.module = v;
            return this;
        }

        public Builder moduleVersion(String v) {
            built.moduleVersion = v;
            return this;
        }

        public Builder mc(String v) {
            built.mc = v;
            return this;
        }

        public Builder appId(String v) {
            built.appId = v;
            return this;
        }

        public Builder appVersion(String v) {
            built.appVersion = v;
            return this;
        }

        public Builder platformVersion(String v) {
            built.platformVersion = v;
            return this;
        }

        public Builder lang(String v) {
            built.lang = v;
            return this;
        }

        public Builder country(String v) {
            built.country = v;
            return this;
        }

        public Builder userHash(String v) {
            built.userHash = v;
            return this;
        }

        public VipSelectorParameter build() {
            return built;
        }
    }
}
