/*
 * Sends a push token's registration or unregistration to the game server and logs the outcome.
 * Both methods build the request through PushAPIRequestFactory, set connection and read timeouts,
 * and run it through HttpLoadExecutor. They then check the HTTP code and a boolean "result" field
 * in the JSON body. Neither method returns the outcome: server-side failures are only logged,
 * while exceptions from building, sending or parsing pass up to the caller.
 */
package org.cocos2dx.lib.linecocos.push;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.cocos2dx.lib.linecocos.http.HttpLoadExecutor;
import org.cocos2dx.lib.linecocos.http.HttpUtils;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.push.util.PushAPIRequestFactory;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class OfflinePushRegistrationManager {

	public static void registerToServiceServer(String serverTokenId) throws Exception {
		HttpRequestBase request = PushAPIRequestFactory.createPushRegistrationRequest(serverTokenId);
		
		HttpParams params = request.getParams();
		// Allows 10 seconds to connect and 20 seconds waiting for data. Unregistration uses the
		// same limits.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		
		HttpLoadExecutor httpLoadExecutor = new HttpLoadExecutor();
		HttpResultModel model = httpLoadExecutor.execute(request, false);
		
		// A code that HttpUtils does not treat as normal is logged together with the body, and the
		// body is not parsed.
		if(HttpUtils.isNormalResponse(model.getResCode()) == false) {
			LogObjects.PUSH_LOG.error("Fail push registration. rescode : " + model.getResCode() + ", deviceToken : " + serverTokenId  
					+ ", responseStr : " + model.getResponseToString());
			
		} else {
			String responseStr = model.getResponseToString();
			// The body must be a JSON object. Success needs "result" to be present and true, so a
			// missing or false result is logged as a failure.
			JsonObject jsonObject = (JsonObject) new JsonParser().parse(responseStr);
			
			if( jsonObject.has("result") == true && jsonObject.get("result").getAsBoolean() == true) {
				LogObjects.PUSH_LOG.debug("Success push registration to game server.");
			} else {
				LogObjects.PUSH_LOG.error("Fail push registration. deviceToken : " + serverTokenId 
						+ ", responseStr : " + model.getResponseToString());
			}
		}
	}
	
	public static void unregisterFromServiceServer(String serverTokenId) throws Exception {
		HttpRequestBase request = PushAPIRequestFactory.createPushUnregistrationRequest(serverTokenId);
		
		HttpParams params = request.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		
		HttpLoadExecutor httpLoadExecutor = new HttpLoadExecutor();
		HttpResultModel model = httpLoadExecutor.execute(request, false);
		
		// Same checks as registration; only the request and the log text differ.
		if(HttpUtils.isNormalResponse(model.getResCode()) == false) {
			LogObjects.PUSH_LOG.error("Fail push unregistration. rescode : " + model.getResCode() + ", deviceToken : " 
					+ serverTokenId + ", responseStr : " + model.getResponseToString());
		} else {
			String responseStr = model.getResponseToString();
			JsonObject jsonObject = (JsonObject) new JsonParser().parse(responseStr);
			
			if( jsonObject.has("result") == true && jsonObject.get("result").getAsBoolean() == true) {
				LogObjects.PUSH_LOG.debug("Success push unregistration from game server.");
			} else {
				LogObjects.PUSH_LOG.error("Fail push unregistration. deviceToken : " + serverTokenId 
						+ ", responseStr : " + model.getResponseToString());
			}
		}
	}
	
}
