/*
 * Stand-in for the LINE promotion SDK's Trigger: a stored webview row's last access time and
 * hide flag.
 */
package com.linecorp.pion.promotion.model;

public class Trigger {

    private final String lastAccessTimestamp;
    private final int hide;

    public Trigger(String lastAccessTimestamp, int hide) {
        this.lastAccessTimestamp = lastAccessTimestamp;
        this.hide = hide;
    }

    public String getLastAccessTimestamp() {
        return lastAccessTimestamp;
    }

    public int getHide() {
        return hide;
    }
}
