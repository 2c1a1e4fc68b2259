/*
 * Stand-in for the LINE game SDK's AuthInfo: an account's mid, tokens and expiry.
 */
package com.linecorp.game.authadapter.android.domain;

import java.util.Date;

public class AuthInfo {

    private String mMid;
    private String mAccessToken;
    private String mRefreshToken;
    private Date mExpiresDate;

    public String getMid() {
        return mMid;
    }

    public void setMid(String mid) {
        mMid = mid;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        mRefreshToken = refreshToken;
    }

    public Date getExpiresDate() {
        return mExpiresDate;
    }

    public void setExpiresDate(Date expiresDate) {
        mExpiresDate = expiresDate;
    }
}
