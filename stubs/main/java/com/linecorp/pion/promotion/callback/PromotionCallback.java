/*
 * Stand-in for the LINE promotion SDK's PromotionCallback: the common type of its callbacks.
 */
package com.linecorp.pion.promotion.callback;

public interface PromotionCallback {

    enum Event {
        ON_INITIALIZE_SUCCESS,
        ON_INITIALIZE_ERROR,
        ON_WEBVIEW_DISMISSED,
        ON_WEBVIEW_SHOWN,
        ON_TRIGGER_SUCCESS,
        ON_WEBVIEW_ERROR,
        ON_TRIGGER_ERROR
    }
}
