package org.cocos2dx.lib.linecocos.line.login;

/**
 * Receives every login and logout outcome of LoginConfigure: the result code (RETURN_*), a message,
 * whether it was the LINE flow, whether it was a login (false: logout), and the verify info sent
 * as the cookie seed.
 */
public interface LoginConfigureListener {

    void onLoginAsyncComplete(int errorCode, String msg, boolean isLineFlow, boolean isLogin, String cookieSeed);
}
