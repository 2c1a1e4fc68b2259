/*
 * Stand-in for the LINE promotion SDK's InitializeCallback.
 */
package com.linecorp.pion.promotion.callback;

public interface InitializeCallback extends PromotionCallback {
    void onInitializeSuccess();

    void onInitializeError(int errorCode, String errorMessage);
}
