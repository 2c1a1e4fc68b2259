/*
 * Keeps one process-wide UserDataModel behind a lazily created singleton; init replaces that model
 * and getModel returns it.
 */
package org.cocos2dx.lib.linecocos.cocos2dx.model;

public class UserData {
    private static UserDataModel userDataModel;
    private static UserData mInstance;
    public void init(String mid, java.lang.String userid, boolean isGuest, String acToken){
        userDataModel = new UserDataModel(mid, userid, isGuest, acToken);
    }
    public static UserData getInstance() {
        if(mInstance == null) {
            mInstance = new UserData();
        }
        return mInstance;
    }

    private UserData() {

    }

    /**
     * Throws a checked Exception until init has run at least once; any later init call replaces
     * the model for every caller.
     */
    public UserDataModel getModel() throws Exception{
        if (userDataModel == null) {
            throw new Exception("You should init UserData first.");
        }
        return userDataModel;
    }
}
