/*
 * Handles Growthy requests sent through the bridge. Each event method parses the request string as
 * a JSON object, takes fields from it and passes them to the GrowthyModule singleton, then replies
 * on the key with success or error JSON. init only logs and sends no reply.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.linecocos.activity.modules.GrowthyModule;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class GrowthyCocos2dxToApp {

    /**
     * No nativeResponse is sent, so nothing comes back for this key.
     */
    public static void init(String aKey, String aRequest) {
        LogObjects.GROWTHY_LOG.debug("Growthy init??? ");
    }

    public static void sequentialEvent(String aKey, String aRequest) {
        JsonParser parser = new JsonParser();
        // Parsing and the cast happen outside the try, so malformed JSON or a non-object escapes
        // this method; the bridge receives it as InvocationTargetException and sends the error
        // reply.
        JsonObject jsonRequest = (JsonObject) parser.parse(aRequest);

        try {
            // If eventValue is missing or null, no event is sent, yet the method still replies
            // with success.
            if (jsonRequest.has("eventValue") && !jsonRequest.get("eventValue").isJsonNull()) {
                String eventValue = jsonRequest.get("eventValue").getAsString();

                Map<String, String> param = new HashMap<>();

                // runtime is optional. For {"eventValue":"stage1","runtime":"30"},
                // sendSequentialEvent gets "stage1" and {runtime=30}. A JSON null runtime makes
                // getAsString throw, which is answered with the error reply.
                if(jsonRequest.has("runtime") ) {
                    param.put("runtime", jsonRequest.get("runtime").getAsString());
                }

                GrowthyModule.getInstance().sendSequentialEvent(eventValue, param);
            }
        } catch(Exception e) {
            LogObjects.GROWTHY_LOG.debug("Growthy exception : " + e.getMessage());
            AppToCocos2dx.nativeResponse(aKey, NativeJsonResponseGenerator.getErrJsonString("json get exception : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
            return;
        }
        AppToCocos2dx.nativeResponse(aKey, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);

    }

    public static void customEvent(String aKey, String aRequest) {
        JsonParser parser = new JsonParser();
        JsonObject jsonRequest = (JsonObject) parser.parse(aRequest);

        try {
            // Both fields are required; if either is missing or null, no event is sent but success
            // is still returned.
            if (jsonRequest.has("eventName") && !jsonRequest.get("eventName").isJsonNull() &&
                    jsonRequest.has("jsonValue") && !jsonRequest.get("jsonValue").isJsonNull()
                    ) {
                String eventName = jsonRequest.get("eventName").getAsString();
                // getAsString throws for a JSON object or array, so jsonValue must arrive as a
                // string holding the JSON text, or the error reply is sent.
                String jsonValue = jsonRequest.get("jsonValue").getAsString();

                GrowthyModule.getInstance().sendCustomEvent(eventName, jsonValue);
            }
        } catch(Exception e) {
            LogObjects.GROWTHY_LOG.debug("Growthy exception : " + e.getMessage());
            AppToCocos2dx.nativeResponse(aKey, NativeJsonResponseGenerator.getErrJsonString("json get exception : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
            return;
        }
        AppToCocos2dx.nativeResponse(aKey, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

}
