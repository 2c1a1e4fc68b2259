/*
 * Stand-in for the LINE promotion SDK's TriggerCallback.
 */
package com.linecorp.pion.promotion.callback;

public interface TriggerCallback extends PromotionCallback {
    void onTriggerMessage(int messageCode, String message);

    void onTriggerError(int errorCode, String errorMessage);
}
