/*
 * Stand-in for the Vungle 6 SDK's PlayAdCallback (early 6.x shape).
 */
package com.vungle.warren;

public interface PlayAdCallback {
    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean isCTAClicked);

    void onError(String placementId, Throwable cause);
}
