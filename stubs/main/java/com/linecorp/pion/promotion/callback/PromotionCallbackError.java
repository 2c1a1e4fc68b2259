/*
 * Stand-in for the LINE promotion SDK's error codes. The numbers are this stand-in's own
 * (0 and 1 are the SDK's success codes).
 */
package com.linecorp.pion.promotion.callback;

public enum PromotionCallbackError {
    STATUS_ERROR_INVALID_PARAMETERS(100, "Invalid parameters"),
    STATUS_ERROR_VIP_LOAD_FAILED(101, "Loading the promotion domain failed"),
    STATUS_ERROR_SERVER_FAILED(102, "Server failed"),
    STATUS_ERROR_UNAVAILABE_NETWORK_CONNECTION(103, "Network connection unavailable"),
    STATUS_ERROR_TRIGGER_NOT_FOUND(104, "Trigger not found"),
    STATUS_ERROR_START_WEBVIEW_FAILED(105, "Starting the webview failed"),
    STATUS_ERROR_UI_CONFIGURATION_FAILED(106, "UI configuration failed"),
    STATUS_ERROR_ADID_SAVE_FAILED(107, "Saving the advertising id failed");

    public final int CODE;
    public final String MESSAGE;

    PromotionCallbackError(int code, String message) {
        CODE = code;
        MESSAGE = message;
    }
}
