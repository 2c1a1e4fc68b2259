/*
 * Sets up the guest login core and offers login, logout and a conversion of guest credentials into
 * the shared AuthInfo type. Each constructor creates the core instance and then fetches it back
 * with getInstance. The result of login reaches the caller through the listener registered on the
 * core, not through a return value.
 */
package org.cocos2dx.lib.linecocos.line.login.guest;

import android.content.Context;

import com.linecorp.game.authadapter.android.domain.AuthInfo;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthListener;
import com.linecorp.game.guestlogin.android.core.GuestLoginCore;
import com.linecorp.game.guestlogin.android.domain.GuestAuth;

import org.cocos2dx.lib.linecocos.HostUrl;

public class GuestConfigure {
    public static final String TAG = GuestConfigure.class.getName();

    private GuestLoginCore guestLoginCore;


    /**
     * Registers the listener right after creating the core, so it is in place before any login
     * call.
     */
    public GuestConfigure(Context context, String logLevel, GuestLoginAuthListener listener) {

        GuestLoginCore.createInstance(
                context,
                "lgrangers",
                HostUrl.getGuestLoginKeygenServerUrl(),
                10,
                logLevel);
        guestLoginCore = GuestLoginCore.getInstance();
        guestLoginCore.setGuestLoginAuthListenerInstance(listener);
    }

    public GuestConfigure(Context context, String logLevel){
        GuestLoginCore.createInstance(
                context,
                "lgrangers",
                HostUrl.getGuestLoginKeygenServerUrl(),
                10,
                logLevel);
        guestLoginCore = GuestLoginCore.getInstance();
    }


    /**
     * Lets code built with the listener-less constructor attach a listener later. Does nothing if
     * getInstance gave back null.
     */
    public void setGuestLoginAuthListener(GuestLoginAuthListener listener) {
        if (guestLoginCore != null) {
            guestLoginCore.setGuestLoginAuthListenerInstance(listener);
        }
    }


    /**
     * Copies mid, access token, refresh token and expiry date field by field. No other GuestAuth
     * data is carried over.
     */
    public static AuthInfo parseLineAuthInfo(GuestAuth guestAuth) {
        AuthInfo authInfo = new AuthInfo();
        authInfo.setMid(guestAuth.getMid());
        authInfo.setAccessToken(guestAuth.getAccessToken());
        authInfo.setRefreshToken(guestAuth.getRefreshToken());
        authInfo.setExpiresDate(guestAuth.getExpiresDate());
        return authInfo;
    }


    public void login(){
        guestLoginCore.executeGuestLoginAuth();
    }

    public boolean logout() {
        return guestLoginCore.resetStoredData();
    }


}
