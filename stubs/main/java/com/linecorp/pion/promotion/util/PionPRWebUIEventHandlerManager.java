/*
 * Stand-in for the LINE promotion SDK's PionPRWebUIEventHandlerManager: keeps the app's handler
 * for the promotion page's links.
 */
package com.linecorp.pion.promotion.util;

import com.linecorp.pion.promotion.channel.WebUIEventHandler;

public final class PionPRWebUIEventHandlerManager {

    private static volatile PionPRWebUIEventHandlerManager sInstance;

    private final WebUIEventHandler handler;

    private PionPRWebUIEventHandlerManager(WebUIEventHandler handler) {
        this.handler = handler;
    }

    public static PionPRWebUIEventHandlerManager createInstance(WebUIEventHandler handler) {
        sInstance = new PionPRWebUIEventHandlerManager(handler);
        return sInstance;
    }

    /** The registered handler, or null. */
    public static WebUIEventHandler getHandler() {
        PionPRWebUIEventHandlerManager manager = sInstance;
        return manager == null ? null : manager.handler;
    }
}
