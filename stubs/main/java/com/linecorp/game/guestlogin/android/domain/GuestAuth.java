/*
 * Stand-in for the LINE game SDK's GuestAuth: a guest account's mid, tokens and expiry.
 */
package com.linecorp.game.guestlogin.android.domain;

import java.util.Date;

public class GuestAuth {

    private final String mMid;
    private final String mAccessToken;
    private final String mRefreshToken;
    private final Date mExpiresDate;

    public GuestAuth(String mid, String accessToken, String refreshToken, Date expiresDate) {
        mMid = mid;
        mAccessToken = accessToken;
        mRefreshToken = refreshToken;
        mExpiresDate = expiresDate;
    }

    public String getMid() {
        return mMid;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    public Date getExpiresDate() {
        return mExpiresDate;
    }
}
