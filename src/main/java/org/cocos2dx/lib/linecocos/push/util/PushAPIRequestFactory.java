package org.cocos2dx.lib.linecocos.push.util;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.cocos2dx.model.UserData;
import org.cocos2dx.lib.linecocos.http.HttpRequestFactory;

/**
 * Requests that register the logged-in user's push token at the game server, or withdraw it.
 * Both throw when no user has logged in.
 */
public class PushAPIRequestFactory {

    public static HttpRequestBase createPushRegistrationRequest(String serverTokenId) throws Exception {
        return createPushRequest(HostUrl.getPushUrl() + "/register", serverTokenId);
    }

    public static HttpRequestBase createPushUnregistrationRequest(String serverTokenId) throws Exception {
        return createPushRequest(HostUrl.getPushUrl() + "/unregister", serverTokenId);
    }

    /** POSTs {"userId": the logged-in user, "deviceToken": the token} as JSON. */
    private static HttpRequestBase createPushRequest(String url, String serverTokenId) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("userId", UserData.getInstance().getModel().getUserid());
        body.addProperty("deviceToken", serverTokenId);

        ArrayList<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("Content-Type", "application/json"));
        return HttpRequestFactory.createHttpPost(url, headers, new StringEntity(body.toString(), "UTF-8"));
    }
}
