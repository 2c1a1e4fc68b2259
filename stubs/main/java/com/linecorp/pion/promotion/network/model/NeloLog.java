/*
 * Stand-in for the LINE promotion SDK's NeloLog: the fields that go with each error report.
 */
package com.linecorp.pion.promotion.network.model;

public class NeloLog {

    public enum Level {
        ERROR
    }

    private String appId;
    private String appVersion;
    private String projectName;
    private String projectVersion;
    private String logType;
    private String platformVersion;
    private String model;
    private String userKey;

    public static Builder builder() {
        return new Builder();
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    @Override
    public String toString() {
        return projectName + "/" + projectVersion + " " + logType + " app=" + appId + "/" + appVersion
                + " os=" + platformVersion + " model=" + model + " user=" + userKey;
    }

    public static final class Builder {
        private final NeloLog built = new NeloLog();

        public Builder appId(String v) {
            built.appId = v;
            return this;
        }

        public Builder appVersion(String v) {
            built.appVersion = v;
            return this;
        }

        public Builder projectName(String v) {
            built.projectName = v;
            return this;
        }

        public Builder projectVersion(String v) {
            built.projectVersion = v;
            return this;
        }

        public Builder logType(String v) {
            built.logType = v;
            return this;
        }

        public Builder platformVersion(String v) {
            built.platformVersion = v;
            return this;
        }

        public Builder model(String v) {
            built.model = v;
            return this;
        }

        public NeloLog build() {
            return built;
        }
    }
}
