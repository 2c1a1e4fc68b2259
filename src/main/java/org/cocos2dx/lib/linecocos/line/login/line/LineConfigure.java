/*
 * Wraps a LINE auth manager so that each login attaches the stored listener to the future it
 * returns. Logout goes straight to the manager.
 */
package org.cocos2dx.lib.linecocos.line.login.line;

import android.app.Activity;

import jp.line.android.sdk.login.LineAuthManager;
import jp.line.android.sdk.login.LineLoginFuture;
import jp.line.android.sdk.login.LineLoginFutureListener;

public class LineConfigure {
    public static final String TAG = LineConfigure.class.getName();

    private final LineAuthManager lineAuthManager;

    /**
     * Read only when login runs, so it must be set before login. Changing it afterwards does not
     * reach a future that was already returned.
     */
    private LineLoginFutureListener loginListener;
    

    /**
     * Holds the future from the latest login call, or null when that call threw.
     */
    private LineLoginFuture lineLoginFuture;

    public LineConfigure(LineAuthManager authManager, LineLoginFutureListener listener) {
        this.lineAuthManager = authManager;
        this.loginListener = listener;
    }

    /**
     * Leaves the listener null until setLineListener is called.
     */
    public LineConfigure(LineAuthManager authManager) {
        this.lineAuthManager = authManager;
    }

    public void setLineListener(LineLoginFutureListener listener) {
        this.loginListener = listener;
    }

    /**
     * Replaces the previous future with the new one. The listener receives the login result
     * asynchronously rather than through a return value.
     */
    public void login(Activity mActivity) {
        try {
            lineLoginFuture = lineAuthManager.login(mActivity);
        } catch (Exception e) {
            // no listener is attached for a missing future, nor for an earlier call's future
            lineLoginFuture = null;
        }
        if (lineLoginFuture != null) {
            lineLoginFuture.addFutureListener(loginListener);
        }
    }

    public void logout() {
        lineAuthManager.logout();
    }


    public LineAuthManager getLineAuthManager() {
        return lineAuthManager;
    }
}
