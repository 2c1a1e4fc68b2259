package org.cocos2dx.lib.linecocos.utils;

import com.google.gson.Gson;

/**
 * One shared Gson. Null fields are left out of the JSON it writes.
 */
public class GsonInstance {

    private static final GsonInstance sInstance = new GsonInstance();

    private final Gson mGson = new Gson();

    public static GsonInstance getInstance() {
        return sInstance;
    }

    public Gson getGson() {
        return mGson;
    }
}
