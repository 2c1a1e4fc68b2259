/*
 * Stand-in for the LINE SDK's LineSdkContext: gives the login manager.
 */
package jp.line.android.sdk;

import jp.line.android.sdk.login.LineAuthManager;

public class LineSdkContext {

    private final LineAuthManager mAuthManager = new LineAuthManager();

    public LineAuthManager getAuthManager() {
        return mAuthManager;
    }
}
