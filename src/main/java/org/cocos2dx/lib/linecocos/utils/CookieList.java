package org.cocos2dx.lib.linecocos.utils;

import java.util.ArrayList;

/**
 * Cookies in the order they were added; toString gives a Cookie header value "k1=v1; k2=v2".
 */
public class CookieList {

    private final ArrayList<String[]> mCookies = new ArrayList<String[]>();

    public void addCookieData(String name, String value) {
        mCookies.add(new String[]{name, value});
    }

    /**
     * The value of the first cookie of that name, or null.
     */
    public String getCookieValue(String name) {
        for (String[] cookie : mCookies) {
            if (cookie[0].equals(name)) {
                return cookie[1];
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] cookie : mCookies) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(cookie[0]).append("=").append(cookie[1]);
        }
        return sb.toString();
    }
}
