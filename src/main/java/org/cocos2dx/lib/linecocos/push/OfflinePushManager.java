/*
 * Lazily created single instance that registers or unregisters the device for remote push,
 * depending on whether a signed-in user is stored. Creating the instance turns off GcmLogger debug
 * output.
 */
package org.cocos2dx.lib.linecocos.push;

import android.content.Context;

import com.navercorp.npush.GcmLogger;
import com.navercorp.npush.GcmMessaging;

import jp.naver.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.cocos2dx.model.UserDataModel;

public class OfflinePushManager {

    private static OfflinePushManager mInstance;

    private OfflinePushManager() {
        GcmLogger.DEBUG_MODE = false;
    }

    public static OfflinePushManager getInstance() {
        if (mInstance == null) {
            mInstance = new OfflinePushManager();
        }

        return mInstance;
    }

    /**
     * 사용자 데이터(userid, acToken)가 있으면 푸시를 등록하고, 없으면 해지한다.
     */
    public void register(Context context) {
        // If reading the user model throws, the method returns and leaves registration state
        // unchanged.
        UserDataModel userDataModel;

        try {
            userDataModel = UserData.getInstance().getModel();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String userId = userDataModel.getUserid();
        String acToken = userDataModel.getAcToken();

        // Both the id and the token must be non-empty. If either is empty or null, the device is
        // unregistered instead.
        if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(acToken)) {
            GcmMessaging.register(context, "YOUR_GCM_SENDER_ID");
        } else {
            GcmMessaging.unregister(context);
        }
    }

    public void unregister(Context context) {
        GcmMessaging.unregister(context);
    }

}
