/*
 * Receives the rewarded-video request callbacks and turns each outcome into a result string sent
 * to the Cocos2d-x side through AppToCocos2dx.nativeResponse. When an ad intent arrives, it is
 * launched for a result from the stored activity. The playback outcome is reported later through
 * the two engagement methods, which are called from outside this class. A request error, a null
 * intent or a failed launch maps to "error", and no fill maps to "noads".
 */
package org.cocos2dx.lib.linecocos;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.nhncorp.nelo2.android.NeloLog;

import org.cocos2dx.lib.linecocos.cocos2dx.AppToCocos2dx;

public class FyberHelper implements RequestCallback {
	
	private final String TAG = FyberHelper.class.getSimpleName();
	private final String NOTI_FYBER_MOVIE_PLAY_RESULT	= "NOTI_FYBER_MOVIE_PLAY_RESULT";
	
	private final String RESULT_TYPE_WATCHED		= "watched";
	private final String RESULT_TYPE_ABORT			= "abort";
	private final String RESULT_TYPE_ERROR			= "error";
	private final String RESULT_TYPE_NO_ADS			= "noads";
	
	/**
	 * Holds the last intent received and is only checked for null here.
	 */
	private Intent mResultIntent = null;
	/**
	 * Static, so it is shared by every instance; each constructor call overwrites it, and all
	 * helpers then use the activity passed most recently.
	 */
	private static Activity mActivity = null;
	
	public FyberHelper(Activity pActivity) {
		mActivity = pActivity;
	}
	
	@Override
	public void onRequestError(RequestError requestError) {
		Log.d(TAG, "Something went wrong with the request: " + requestError.getDescription());	
		NeloLog.info("FyberHelper", "onRequestError" + requestError.getDescription(), "FyberHelper.onRequestError()");
		
		// Every outcome goes out under one notification name with LC_APP_TO_COCOS_PUSH as the last
		// argument; only the result type differs.
		AppToCocos2dx.nativeResponse(NOTI_FYBER_MOVIE_PLAY_RESULT, RESULT_TYPE_ERROR, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
	}

	@Override
	public void onAdAvailable(Intent intent) {
		Log.d(TAG, "Ad is available");
		
		// Any exception from starting the activity is reported as an error result instead of
		// leaving the game waiting.
		try {
			mResultIntent = intent;
			if (mResultIntent != null) {
				// Android delivers the playback result to this activity's onActivityResult with
				// request code 2020.
				mActivity.startActivityForResult(intent, 2020);
			} else {
				AppToCocos2dx.nativeResponse(NOTI_FYBER_MOVIE_PLAY_RESULT, RESULT_TYPE_ERROR, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppToCocos2dx.nativeResponse(NOTI_FYBER_MOVIE_PLAY_RESULT, RESULT_TYPE_ERROR, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
		}
	}

	@Override
	public void onAdNotAvailable(AdFormat adFormat) {
		Log.d(TAG, "No ad available");
		
		AppToCocos2dx.nativeResponse(NOTI_FYBER_MOVIE_PLAY_RESULT, RESULT_TYPE_NO_ADS, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
	}

	/**
	 * A completed engagement maps to the "watched" result.
	 */
	public void onEngagementResultSuccess() {
		AppToCocos2dx.nativeResponse(NOTI_FYBER_MOVIE_PLAY_RESULT, RESULT_TYPE_WATCHED, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
	}
	
	/**
	 * A failed engagement maps to "abort"; msg is only logged.
	 */
	public void onEngagementResultFail(String msg) {
		Log.d(TAG, "onEngagementResultFail :" + msg);
		AppToCocos2dx.nativeResponse(NOTI_FYBER_MOVIE_PLAY_RESULT, RESULT_TYPE_ABORT, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
	}
}
