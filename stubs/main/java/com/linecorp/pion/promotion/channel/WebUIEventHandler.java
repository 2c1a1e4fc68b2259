/*
 * Stand-in for the LINE promotion SDK's WebUIEventHandler: the app's hook for links followed in
 * the promotion page.
 */
package com.linecorp.pion.promotion.channel;

public interface WebUIEventHandler {
    /** Returns true when the app handled the link itself and the page must not load it. */
    boolean onUrlLoading(String url);
}
