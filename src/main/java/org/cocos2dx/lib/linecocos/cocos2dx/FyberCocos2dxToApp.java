/*
 * Entry point from Cocos2d-x for requesting a rewarded video. initWithActivity must run first to
 * set the activity and create the shared FyberHelper callback. requestAdsVideo answers notiName
 * right away with success or an error JSON. The ad's actual outcome arrives later as a push from
 * the helper.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import android.app.Activity;

import com.fyber.requesters.RewardedVideoRequester;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.cocos2dx.lib.linecocos.FyberHelper;

public class FyberCocos2dxToApp {
	
	private static Activity mActivity = null;
	private static FyberHelper mRequestCallback = null;
	
	public static void initWithActivity(Activity activity) {
		mActivity = activity; 
		mRequestCallback = new FyberHelper(mActivity);
	}
	
	public static void requestAdsVideo(String notiName, String param) {
		JsonParser jsonParser = new JsonParser();
		// Parsing and the cast happen before the try, so invalid JSON or a non-object value throws
		// out of this method and no error response is sent.
		JsonObject jsonObject = (JsonObject)jsonParser.parse(param);
		
		try {
			if (mActivity != null && jsonObject.has("actionName")) {
				JsonElement strElem = jsonObject.get("actionName");
				
				if (!strElem.isJsonNull()) {
					// request a video 
					RewardedVideoRequester.create(mRequestCallback).request(mActivity);

					// return success
					AppToCocos2dx.nativeResponse(notiName, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
					return;
				}
			}
		} catch (Exception e) {
			// An exception from the requester is sent back with its message as the error text.
			AppToCocos2dx.nativeResponse(notiName, NativeJsonResponseGenerator.getErrJsonString(e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
				
			return;
		}

		// This is reached when the activity is unset, actionName is absent, or actionName is JSON
		// null.
		AppToCocos2dx.nativeResponse(notiName, NativeJsonResponseGenerator.getErrJsonString("Action request failed"), AppToCocos2dx.LC_NATIVE_RESPONSE);

	}
	
}
