/*
 * Immutable holder for a user's mid, user id, guest flag and access token, set once by the
 * constructor and read only through getters.
 */
package org.cocos2dx.lib.linecocos.cocos2dx.model;

public class UserDataModel {
    private String mid;
    private String userId;
    private boolean isGuest;
    private String acToken;
    /**
     * Values are stored exactly as given, with no checks on null or empty strings.
     */
    public UserDataModel(String mid, java.lang.String userId, boolean isGuest, String acToken) {
        this.mid = mid;
        this.userId = userId;
        this.isGuest = isGuest;
        this.acToken = acToken;
    }

    public String getMid() {
        return mid;
    }

    public java.lang.String getUserid() {
        return userId;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public String getAcToken() {
        return acToken;
    }
}
