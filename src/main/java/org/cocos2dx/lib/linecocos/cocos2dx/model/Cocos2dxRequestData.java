package org.cocos2dx.lib.linecocos.cocos2dx.model;

import jp.naver.android.commons.lang.StringUtils;

/**
 * A game request carried through a flow: the key the answer goes to and the request's value.
 */
public class Cocos2dxRequestData {

    private final String mKey;
    private final String mValue;

    public Cocos2dxRequestData(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Only a request with a key has somewhere to send its answer.
     */
    public boolean isRequireResponse() {
        return !StringUtils.isBlank(mKey);
    }
}
