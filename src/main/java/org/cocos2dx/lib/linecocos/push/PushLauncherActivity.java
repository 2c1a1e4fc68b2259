/*
 * Trampoline activity. When started with push data it clears the push notification, launches the
 * main activity by class name, and finishes in onCreate without showing anything. The data only
 * decides whether to launch and is not forwarded. Each lifecycle callback reports to Api before
 * calling super.
 */
package org.cocos2dx.lib.linecocos.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.air.sdk.Api;

import jp.naver.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.push.util.SystemNotificationManager;

/**
 * 공용 Push에 의해 실행되는 Launcher Activity입니다.
 */
public class PushLauncherActivity extends Activity {

	/**
	 * The key differs from PushController.INTENT_PARAM_PUSH_DATA, so intents must be built through
	 * makeStartIntent.
	 */
	private static final String INTENT_PARAM_PUSH_DATA = "linecocos.android.push.data";

	/**
	 * 해당 컴포넌트를 실행하는 Intent 생성.
	 */
	public static Intent makeStartIntent(Context context, String pushData) {
		final Intent intent = new Intent(context, PushLauncherActivity.class);
		intent.putExtra(INTENT_PARAM_PUSH_DATA, pushData);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String pushData = getIntent().getStringExtra(INTENT_PARAM_PUSH_DATA);
		if (!StringUtils.isBlank(pushData)) {
			// Push 알람 삭제.
			SystemNotificationManager.removeNotification(this);

			// 메인 activity 실행.
			startActivityByPush(pushData);
		}
		// finish runs in every case, so a blank extra just closes the activity.
		finish();
	}

	private void startActivityByPush(String pushData) {
		Class activity;
		try {
			activity = Class.forName("com.linecorp.LGRGS.LineRangersAdr");
			Intent intent = new Intent(this, activity);
			// CLEAR_TOP with SINGLE_TOP brings an existing main activity to the front and closes
			// the activities above it, instead of creating a new instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		Api.AirInactive();
		super.onPause();
	}

	@Override
	protected void onResume() {
		Api.AirActive();
		super.onResume();
	}

	@Override
	protected void onStart() {
		Api.AirForeground();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Api.AirBackground();
		super.onStop();
	}

}
