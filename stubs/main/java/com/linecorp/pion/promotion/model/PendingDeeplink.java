/*
 * Stand-in for the LINE promotion SDK's PendingDeeplink: a tracking link waiting to be sent.
 */
package com.linecorp.pion.promotion.model;

import android.net.Uri;

public class PendingDeeplink {

    private Uri deeplink;
    private boolean isPending;

    public static Builder builder() {
        return new Builder();
    }

    public Uri getDeeplink() {
        return deeplink;
    }

    public boolean isPending() {
        return isPending;
    }

    public void setPending(boolean pending) {
        isPending = pending;
    }

    public static final class Builder {
        private final PendingDeeplink built = new PendingDeeplink();

        public Builder deeplink(Uri deeplink) {
            built.deeplink = deeplink;
            return this;
        }

        public Builder isPending(boolean pending) {
            built.isPending = pending;
            return this;
        }

        public PendingDeeplink build() {
            return built;
        }
    }
}
