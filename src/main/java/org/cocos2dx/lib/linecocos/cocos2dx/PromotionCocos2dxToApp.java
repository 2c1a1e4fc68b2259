/*
 * Forwards promotion calls from the native side to the PromotionManager SDK. initWithActivity
 * stores the Activity that triggerChannel needs; until it runs, triggerChannel does nothing. init
 * and trigger can also be called directly. Every SDK callback here only logs, so no result travels
 * back to the caller.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.PromotionManager;
import com.linecorp.pion.promotion.callback.InitializeCallback;
import com.linecorp.pion.promotion.callback.TriggerCallback;

public class PromotionCocos2dxToApp {
	/**
	 * Shared across calls. It is set by initWithActivity and read only by triggerChannel.
	 */
	private static Activity mActivity;
	public static void initWithActivity(Activity activity)
	{
		mActivity = activity;
	}
	
	/**
	 * Passes cocos2dKey, key, uId and phase straight to the SDK. Success or failure is only
	 * written to the log.
	 */
	public static void init(Context context, final String cocos2dKey, String key, String uId, final Promotion.Phase phase)
	{
		InitializeCallback initCallback = new InitializeCallback() {
			
			@Override
			public void onInitializeSuccess() {
				Log.d("PromotionSDK", "PromotionSDK initiaiize success");
			}
			
			@Override
			public void onInitializeError(int errorCode, String errorMsg) {
				Log.e("PromotionSDK", String.format("PromotionSDK initialize error with code: %d, message: %s", errorCode, errorMsg));
			}
		};

		PromotionManager.sharedInstance().initialize(context, cocos2dKey, key, uId, phase, initCallback);
	}
	
	/**
	 * params must be JSON object text. For example, {"triggerId":"t1","language":"ja"} leads to
	 * trigger(mActivity,"t1","ja"). If either key is missing, or no Activity is stored, nothing is
	 * triggered and nothing is reported. cocos2dKey is only logged.
	 */
	public static void triggerChannel(final String cocos2dKey, final String params)
	{
		Log.d("PromotionSdk",cocos2dKey + params);
		JsonParser jsonParser = new JsonParser();
		JsonObject jsonParam = (JsonObject)jsonParser.parse(params);
		if (mActivity != null && jsonParam.has("triggerId") && jsonParam.has("language"))
 		{
			trigger(mActivity, jsonParam.get("triggerId").getAsString(), jsonParam.get("language").getAsString());
 		}
	}
	
	/**
	 * Both callbacks only log the message or error code, so the outcome is visible in the log
	 * alone.
	 */
	public static void trigger(Activity activity, String triggerId, String language) {
		TriggerCallback triggerCallback = new TriggerCallback() {
			
			@Override
			public void onTriggerMessage(int messageId, String message) {		
				Log.d("PromotionSDK", String.format("onTriggerMessage code : %d message : %s", messageId, message));
			}
			
			@Override
			public void onTriggerError(int trgErrCode, String trgErrMsg) {
				Log.e("PromotionSDK", String.format("onTriggerError code : %d message : %s", trgErrCode, trgErrMsg));				
			}
		};
		
		PromotionManager.sharedInstance().triggerChannel(activity, triggerId, language, triggerCallback);
	}

}
