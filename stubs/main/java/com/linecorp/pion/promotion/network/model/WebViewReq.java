/*
 * Stand-in for the LINE promotion SDK's WebViewReq: what the promotion page is asked for. It
 * crosses to PromotionWebView in a Bundle, parcelled as its JSON.
 */
package com.linecorp.pion.promotion.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class WebViewReq implements Parcelable {

    private String trigger;
    private String promotionId;
    private String advertisingId;
    private String language;
    private String osType;
    private String country;
    private String appId;
    private String region;
    private String userKey;
    private Long screenHeight;
    private Long screenWidth;
    private Float scale;
    private String appVersion;

    public static Builder builder() {
        return new Builder();
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<WebViewReq> CREATOR = new Creator<WebViewReq>() {
        @Override
        public WebViewReq createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), WebViewReq.class);
        }

        @Override
        public WebViewReq[] newArray(int size) {
            return new WebViewReq[size];
        }
    };

    public static final class Builder {
        private final WebViewReq built = new WebViewReq();

        public Builder trigger(String v) {
            built.trigger = v;
            return this;
        }

        public Builder promotionId(String v) {
            built.promotionId = v;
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

        public Builder userKey(String v) {
            built.userKey = v;
            return this;
        }

        public Builder screenHeight(Long v) {
            built.screenHeight = v;
            return this;
        }

        public Builder screenWidth(Long v) {
            built.screenWidth = v;
            return this;
        }

        public Builder scale(Float v) {
            built.scale = v;
            return this;
        }

        public WebViewReq build() {
            return built;
        }
    }
}
