/*
 * Stand-in for the Vungle 6 SDK's LoadAdCallback (early 6.x shape).
 */
package com.vungle.warren;

public interface LoadAdCallback {
    void onAdLoad(String placementId);

    void onError(String placementId, Throwable cause);
}
