/*
 * Stand-in for the LINE game SDK's GuestLoginAuthListener: resultCode 0 is success.
 */
package com.linecorp.game.guestlogin.android.core;

import com.linecorp.game.guestlogin.android.domain.GuestAuth;

public interface GuestLoginAuthListener {

    void onAuthAsyncComplete(int resultCode, String message, GuestAuth guestInfo);
}
