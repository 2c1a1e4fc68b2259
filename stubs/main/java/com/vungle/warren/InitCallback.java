/*
 * Stand-in for the Vungle 6 SDK's InitCallback (early 6.x shape).
 */
package com.vungle.warren;

public interface InitCallback {
    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
