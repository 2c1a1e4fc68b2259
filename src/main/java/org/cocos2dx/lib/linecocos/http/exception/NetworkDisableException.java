package org.cocos2dx.lib.linecocos.http.exception;

/**
 * Thrown instead of sending a request while the device has no connected network.
 */
public class NetworkDisableException extends Exception {

    public NetworkDisableException() {
        super("network is not connected");
    }
}
