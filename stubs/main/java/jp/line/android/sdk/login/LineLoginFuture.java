/*
 * Stand-in for the LINE SDK's LineLoginFuture: the outcome of one login, told to its listeners
 * once it is known (at once to a listener added later).
 */
package jp.line.android.sdk.login;

import java.util.ArrayList;
import java.util.List;

import jp.line.android.sdk.model.AccessToken;

public class LineLoginFuture {

    public enum ProgressOfLogin {
        STARTED, SUCCESS, CANCELED, FAILED
    }

    private final List<LineLoginFutureListener> mListeners = new ArrayList<LineLoginFutureListener>();
    private ProgressOfLogin mProgress = ProgressOfLogin.STARTED;
    private AccessToken mAccessToken;
    private Throwable mCause;

    public void addFutureListener(LineLoginFutureListener listener) {
        if (mProgress == ProgressOfLogin.STARTED) {
            mListeners.add(listener);
        } else {
            listener.loginComplete(this);
        }
    }

    public ProgressOfLogin getProgress() {
        return mProgress;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public Throwable getCause() {
        return mCause;
    }

    void complete(ProgressOfLogin progress, AccessToken accessToken, Throwable cause) {
        mProgress = progress;
        mAccessToken = accessToken;
        mCause = cause;
        for (LineLoginFutureListener listener : mListeners) {
            listener.loginComplete(this);
        }
        mListeners.clear();
    }
}
