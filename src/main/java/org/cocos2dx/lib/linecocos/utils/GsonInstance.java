package org.cocos2dx.lib.linecocos.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One shared Gson. Null fields are left out of the JSON it writes, and characters such as '=' are
 * written as they are.
 */
public class GsonInstance {

    private static final GsonInstance mInstance = new GsonInstance();

    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();

    public static GsonInstance getInstance() {
        return mInstance;
    }

    public Gson getGson() {
        return mGson;
    }
}
