package org.cocos2dx.lib.linecocos.push.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.naver.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;

/**
 * Drops a server push whose message id was already shown (the push service may deliver a message
 * again). The latest ids are kept in the preferences, so this holds across restarts.
 */
public class PushFilter {

    private static final String PREF_KEY_SHOWN_MESSAGE_IDS = "_PUSH_SHOWN_MESSAGE_IDS";
    private static final int MAX_KEPT_IDS = 50;

    /**
     * Returns false for a message id seen before; otherwise remembers it and returns true.
     */
    public static synchronized boolean isAvailableOfflinePush(String messageId) {
        if (StringUtils.isEmpty(messageId)) {
            return true;
        }
        String saved = LCPrefUtil.getInstance().getString(PREF_KEY_SHOWN_MESSAGE_IDS, "");
        List<String> ids = new ArrayList<String>();
        if (!StringUtils.isEmpty(saved)) {
            ids.addAll(Arrays.asList(saved.split("\n")));
        }
        if (ids.contains(messageId)) {
            return false;
        }
        ids.add(messageId);
        while (ids.size() > MAX_KEPT_IDS) {
            ids.remove(0);
        }
        LCPrefUtil.getInstance().putString(PREF_KEY_SHOWN_MESSAGE_IDS, TextUtils.join("\n", ids));
        return true;
    }
}
