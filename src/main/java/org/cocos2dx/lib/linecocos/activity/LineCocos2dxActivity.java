/*
 * Abstract base activity that wires native services into the Cocos2d-x game and the Android
 * lifecycle. Both onCreate overloads run one shared setup: billing, notices, SQLCipher, the bridge
 * modules with handlers for video, mini webview and forced exit, an overlay video view, Growthy,
 * Nelo when allowed, and an unlock receiver. onResume registers that receiver and resumes the
 * engine unless the screen is locked. On Android M and later it then runs a runtime-permission
 * flow that keeps the engine paused while a dialog is up. The static isShowPermissionDialog flag
 * ties together the dialogs, the permission result, onResume and the unlock receiver. onPause
 * unregisters the receiver.
 */
package org.cocos2dx.lib.linecocos.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.linecorp.LGRGS.R;
import com.linecorp.LGRGS.lan.LANCustomerCenter;
import com.linecorp.common.android.growthy.GrowthyManager;
import com.nhncorp.nelo2.android.NeloLog;

import java.io.File;
import java.util.ArrayList;

import jp.naver.android.commons.lang.StringUtils;
import jp.naver.android.commons.net.HttpClientHelper;
import jp.naver.common.android.billing.PG;
import jp.naver.common.android.billing.google.BillingManagerGooglePlugin;
import jp.naver.common.android.billing.google.GoogleConfig;
import jp.naver.common.android.notice.LineNotice;
import jp.naver.common.android.notice.LineNoticeListener;
import jp.naver.common.android.notice.notification.view.BannerView;

import net.sqlcipher.database.SQLiteDatabase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.linecocos.AppSetting;
import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.activity.modules.GrowthyModule;
import org.cocos2dx.lib.linecocos.activity.modules.MiniWebviewModule;
import org.cocos2dx.lib.linecocos.billing.LCBillingManager;
import org.cocos2dx.lib.linecocos.cocos2dx.AppToCocos2dx;
import org.cocos2dx.lib.linecocos.cocos2dx.LANCocos2dxToApp;
import org.cocos2dx.lib.linecocos.cocos2dx.LoginCocos2dxToApp;
import org.cocos2dx.lib.linecocos.cocos2dx.MATCocos2dxToApp;
import org.cocos2dx.lib.linecocos.cocos2dx.NativeCocos2dxToApp;
import org.cocos2dx.lib.linecocos.cocos2dx.PromotionCocos2dxToApp;
import org.cocos2dx.lib.linecocos.cocos2dx.PurchaseCocos2dxToApp;
import org.cocos2dx.lib.linecocos.cocos2dx.db.DBManager;
import org.cocos2dx.lib.linecocos.cocos2dx.handler.ForceExitListener;
import org.cocos2dx.lib.linecocos.cocos2dx.handler.MiniWebviewHandler;
import org.cocos2dx.lib.linecocos.cocos2dx.handler.PlayVideoHandler;
import org.cocos2dx.lib.linecocos.cocos2dx.model.Cocos2dxRequestData;
import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.push.OnlinePushReceiver;
import org.cocos2dx.lib.linecocos.push.receiver.ScreenReceiver;
import org.cocos2dx.lib.linecocos.utils.AppVersionProvider;
import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.cocos2dx.lib.linecocos.view.ClickableVideoView;

public abstract class LineCocos2dxActivity extends Cocos2dxActivity
		implements LineNoticeListener, BannerView.BannerEventListener
{
	/**
	 * Request code matched in onActivityResult for the terms-of-use screen, whose result carries
	 * the handler key and value under the two extras below.
	 */
	public static final int RESULT_CODE_TERMS_OF_USE = 1000;
	public static final String INTENT_COCOS2DX_KEY = "intent_cocos2dx_key";
	public static final String INTENT_COCOS2DX_VALUE = "intent_cocos2dx_value";

	/**
	 * onRequestPermissionsResult ignores results that carry any other request code.
	 */
	public static final int REQ_CODE_PERMISSION_REQUEST = 10;
	/**
	 * True while a permission dialog is showing. onResume and the unlock receiver check it to keep
	 * the GL view paused. It is cleared when the permission result arrives or when the settings
	 * button is pressed.
	 */
	private static boolean isShowPermissionDialog;

	/**
	 * Built in onCreate, registered in onResume and unregistered in onPause, so the receiver is
	 * live only while the activity is resumed.
	 */
	private IntentFilter mFilter;
	private BroadcastReceiver mScreenReceiver;

	protected OnlinePushReceiver mPushReceiver = null;
	protected ClickableVideoView mVideoView = null;
	protected MiniWebviewModule mMiniWebview = null;

	/**
	 * Passed to both the login and LAN bridges. The variant with arguments shows the given text
	 * and ends the process. The variant without arguments shows the block dialog, which never ends
	 * it.
	 */
	private ForceExitListener mForceExitListener = new ForceExitListener()
	{
		@Override
		public void onForceExit(String title, String content, String url)
		{
			alertAndExit(title, content, url);
		}
		@Override
		public void onForceExit()
		{
			alertAndExit();
		}
	};

	/**
	 * Overload for subclasses that supply a push receiver. super.onCreate reaches Cocos2dxActivity
	 * directly rather than the overload below, so the shared setup runs only once.
	 */
	protected void onCreate(Bundle savedInstanceState, OnlinePushReceiver pushReceiver)
	{
		super.onCreate(savedInstanceState);
		mPushReceiver = pushReceiver;
		onCreate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		onCreate();
	}

	/**
	 * initCallerModule runs before mMiniWebview is assigned, so the webview handlers rely on their
	 * null checks for any call that arrives early.
	 */
	private void onCreate()
	{
		hideSystemUI();

		// A billing failure is logged and reported but not rethrown, so the game still starts
		// without the shop.
		try
		{
			LCBillingManager.initShop(this);
			LCBillingManager.setupPlugin(this);
		}
		catch (Throwable e)
		{
			LogObjects.MAIN_LOG.error(e.getMessage(), e);
			NeloLog.warn("billing", "LCBillingManager init error", "LineCocosApplication.onCreate()");
		}

		GrowthyManager.saveLaunchUri(getApplicationContext(), getIntent().getData());

		// 画面スリープの解除
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//DB(SQLCipher)
		SQLiteDatabase.loadLibs(this);
		//お知らせ
		LineNotice.setNoticeListener(this);
		//invoke,deposit module初期化
		initCallerModule();
		addVideoView();
		//mini-webview module 初期化
		mMiniWebview = new MiniWebviewModule(this);
		//Growthy起動
		GrowthyModule.createInstance(getApplicationContext());

		// Null when external storage is unavailable; Nelo then gets "." as its folder.
		File externalAppFolder = getExternalFilesDir(null);
		//Nelo初期化
		if (LineCocosApplication.getInstance().isLocalPhase() == false && Cocos2dxHelper.getGameFileLoaded()) {

			// Nelo starts only outside the local phase and only when the game file loaded;
			// otherwise onResume shows the broken-file dialog instead.
			AppToCocos2dx.nativeNeloInit(
					HostUrl.getNeloAppId(),
					AppVersionProvider.getInstance().getAppVersion(),
					HostUrl.getNeloServerUrl(),
					HostUrl.getNeloNdkServerPort(),
					HttpClientHelper.getCachedUserAgent(LineCocosApplication.getContext(),
							LineAuthAPI.getInstance().getAppId()),
					(externalAppFolder == null ? "." : externalAppFolder.getAbsolutePath()));

		}

		// ON/OFF
		mFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		// Registered for ACTION_USER_PRESENT, which is broadcast when the user unlocks. It does
		// the resume work that onResume skips while the keyguard is up.
		mScreenReceiver = new ScreenReceiver(new ScreenReceiver.ScreenListener()
		{
			@Override
			public void onScreen()
			{
				LogObjects.MAIN_LOG.debug("RESUME!!!!!");

				Cocos2dxHelper.onResume();

				// The GL view stays paused if a permission dialog is still showing.
				if (mGLSurfaceView != null && !isShowPermissionDialog) mGLSurfaceView.onResume();

				GrowthyModule.getInstance().startService();

			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}

	/**
	 * Registers the bridge modules. The video and webview handlers only forward to this activity's
	 * playVideo and to the mini webview module.
	 */
	private void initCallerModule()
	{
		//video
		PlayVideoHandler playVideoHandler = new PlayVideoHandler()
		{
			@Override
			public void onPlayVideo(String filePath)
			{
				playVideo(filePath);
			}
			@Override
			public void onPlayVideo(String filePath, int x, int y, int w, int h)
			{
				playVideo(filePath, x, y, w, h);
			}
		};

		//deposite module init
		NativeCocos2dxToApp.initWithActivity(this, playVideoHandler,
			new MiniWebviewHandler()
			{
				@Override
				public void onAddWebview(String html, int x, int y, int width, int height, boolean isHD, boolean scrollDisable)
				{
					// Every webview call is dropped while mMiniWebview is null.
					if (mMiniWebview != null) mMiniWebview.add(html, x, y, width, height, isHD, scrollDisable);
				}
				@Override
				public void onRemoveWebview()
				{
					if (mMiniWebview != null) mMiniWebview.remove();
				}
				@Override
				public void onShowWebview()
				{
					if (mMiniWebview != null) mMiniWebview.show();
				}
				@Override
				public void onShowWebview(String html, int x, int y, int width, int height, boolean isHD)
				{
					if (mMiniWebview != null) mMiniWebview.show(html, x, y, width, height, isHD);
				}
				@Override
				public void onHideWebview()
				{
					if (mMiniWebview != null) mMiniWebview.hide();
				}
			}
		);

		LoginCocos2dxToApp.initWithActivity(this, mForceExitListener);
		PurchaseCocos2dxToApp.initWithActivity(this);
		LANCocos2dxToApp.init(mForceExitListener);
		MATCocos2dxToApp.init();

		PromotionCocos2dxToApp.initWithActivity(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LogObjects.MAIN_LOG.error("LineCocosActivity onStart");
	}

	/**
	 * Collects the entries of AppSetting.PERMISSION_LIST that are still denied. If there are any,
	 * it pauses the engine and either goes straight to the denied alert, when "don't ask again"
	 * was stored earlier, or shows a non-cancelable explanation whose OK starts the system
	 * request.
	 */
	private void showPermissionAlert()
	{
		LogObjects.MAIN_LOG.debug("showPermissionAlert()");
		Activity thisActivity = this;

		final ArrayList<String> permissionList = new ArrayList<String>();
		int len = AppSetting.PERMISSION_LIST.length;
		for (int i = 0; i < len; i++) {
			String permission = AppSetting.PERMISSION_LIST[i];
			int checkVal = ContextCompat.checkSelfPermission(thisActivity, permission);
			if (checkVal == PackageManager.PERMISSION_DENIED) {
				permissionList.add(AppSetting.PERMISSION_LIST[i]);
				LogObjects.MAIN_LOG.debug("runtime permission = " + permission);
			}
		}
		// Returns before pausing anything, so the game keeps running when every permission is
		// already granted.
		if (permissionList.size() <= 0) return;

		Cocos2dxHelper.onPause();
		mGLSurfaceView.onPause();

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Written by onRequestPermissionsResult once the user has chosen "don't ask again" for any
		// permission.
		boolean isCheckDontAsk = sp.getBoolean("IS_CHECK_DONT_ASK_AGAIN_PERMISSION", false);
		if (isCheckDontAsk) {
			showPermissionDeniedAlert();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setMessage(R.string.request_permission);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ActivityCompat.requestPermissions(thisActivity, permissionList.toArray(new String[0]), REQ_CODE_PERMISSION_REQUEST);
				}
			});

			builder.show();
			// The system permission request pauses and resumes this activity. With the flag set,
			// onResume pauses the engine again instead of opening a second prompt.
			isShowPermissionDialog = true;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Any other request code returns before the flag is cleared.
		if (requestCode != REQ_CODE_PERMISSION_REQUEST) return;
		isShowPermissionDialog = false;

		boolean isPermissionGranted = false;
		boolean isSetDontAskAgain = false;

		// An empty result, as for an interrupted request, leaves both booleans false, so the
		// prompt is shown again. Example with two permissions: one denied with rationale still
		// allowed gives granted false and don't-ask false, so the prompt repeats. One denied with
		// rationale refused stores the flag and shows the denied alert.
		if (grantResults.length > 0)
		{
			isPermissionGranted = true;
			for (int i = 0; i < grantResults.length; i++)
			{
				int result = grantResults[i];
				if (result == PackageManager.PERMISSION_DENIED)
				{
					// After a denial, a false rationale answer means the system will not prompt
					// for this permission again, so only the settings screen can grant it.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
					{
						isPermissionGranted = false;
						isSetDontAskAgain = true;
					}
					else {
						isPermissionGranted = false;
					}
				}
			}
		}

		// When every permission is granted nothing more happens here; the next onResume resumes
		// the engine because the flag is now false.
		if (!isPermissionGranted) {
			if (isSetDontAskAgain) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
				editor.putBoolean("IS_CHECK_DONT_ASK_AGAIN_PERMISSION", true);
				// commit writes synchronously, so the flag is stored before the process may be
				// terminated from the alert.
				editor.commit();
				showPermissionDeniedAlert();
			} else {
				showPermissionAlert();
			}
		}
	}

	/**
	 * Both buttons end the process, so the user must relaunch the game after changing permissions
	 * in settings.
	 */
	private void showPermissionDeniedAlert()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.request_permission_denied);
		builder.setCancelable(false);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isShowPermissionDialog = false;

				// Opens this app's system details page, where permissions can be changed.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
						.setData(Uri.parse("package:" + Cocos2dxActivity.getContext().getPackageName()));
				startActivity(intent);

				Cocos2dxHelper.terminateProcess();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Cocos2dxHelper.terminateProcess();
			}
		});
		builder.show();

		isShowPermissionDialog = true;
	}

	@Override
	protected void onResume()
	{
		LogObjects.MAIN_LOG.warn("onResume!!!!!!!!!!");

		super.onResume();

		// With a broken game file it shows the dialog and returns before registering the receiver
		// or resuming the engine. The dialog's only button ends the process.
		if (!Cocos2dxHelper.getGameFileLoaded())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Your game file is broken.\nPlease reinstall LINE Rangers App.");
			builder.setNegativeButton("Exit", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Cocos2dxHelper.terminateProcess();
				}
			});
			builder.show();
			return;
		}

		// ON/OFF
		try {
			// Failures are only logged. onPause likewise tolerates unregistering a receiver that
			// was never registered, as happens after the early return above.
			registerReceiver(mScreenReceiver, mFilter);
		} catch(Exception e) {
			LogObjects.MAIN_LOG.error(e.getMessage(), e);
		}
		KeyguardManager kManager = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		// While the device is locked the engine stays paused; the unlock receiver resumes it
		// later.
		if( kManager.inKeyguardRestrictedInputMode() ) {
			return;
		}

		Cocos2dxHelper.onResume();
		if (mGLSurfaceView != null) {
			mGLSurfaceView.onResume();
		}

		GrowthyModule.getInstance().startService();

		// Runtime permissions exist only from M on. If a dialog is already up, the engine resumed
		// just above is paused again; otherwise the permission check runs and may show a dialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (isShowPermissionDialog) {
				Cocos2dxHelper.onPause();
				mGLSurfaceView.onPause();
			} else {
				showPermissionAlert();
			}
		}

	}

	@Override
	protected void onPause() {
		LogObjects.MAIN_LOG.warn("onPause!!!!!!!!!!");
		// ON/OFF
		try {
			// May fail when onResume returned before registering; the error is only logged.
			unregisterReceiver(mScreenReceiver);
		} catch(Exception e) {
			LogObjects.MAIN_LOG.error(e.getMessage(), e);
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Pairs with startService in onResume and in the unlock receiver.
		GrowthyModule.getInstance().stopService();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		// DB
		DBManager.getInstance().purgeAllDatabase();
		// location updates requested by getLocationInfo
		NativeCocos2dxToApp.removeLocationUpdates();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Google Store
		if(requestCode == GoogleConfig.requestCodePurchase)
		{
			BillingManagerGooglePlugin plugin = (BillingManagerGooglePlugin)PG.GOOGLE.getPlugin();
			plugin.handleActivityResult(requestCode, resultCode, data);
			return;
		}
		else if(requestCode == 2020)
		{
			// 何もしない
			return;
		}

		// For any other request code, missing data is reported as a terms-of-use cancel with an
		// empty key and value.
		if(null == data)
		{
			LoginCocos2dxToApp.termsOfUseCancel(new Cocos2dxRequestData("",""));
			return;
		}
		switch (requestCode)
		{
		// RESULT_OK maps to success and RESULT_CANCELED to cancel; any other result code sends
		// nothing.
		case LineCocos2dxActivity.RESULT_CODE_TERMS_OF_USE: // authenticate
			String callHandlerKey = data.getStringExtra(INTENT_COCOS2DX_KEY);
			String callHandlerValue= data.getStringExtra(INTENT_COCOS2DX_VALUE);
			if (resultCode == RESULT_OK)
			{
				LoginCocos2dxToApp.termsOfUseSuccess(new Cocos2dxRequestData(callHandlerKey, callHandlerValue));
			}
			else if(resultCode == RESULT_CANCELED){
				LoginCocos2dxToApp.termsOfUseCancel(new Cocos2dxRequestData(callHandlerKey, callHandlerValue));
			}
			break;
		default:
			return;
		}
	}

	/**
	 * One overlay video view, hidden until played. A tap stops playback early; both a tap and
	 * completion hide the view and send VIDEO_PLAYBACK_FINISHED_MSG with an empty payload.
	 */
	protected void addVideoView()
	{
		FrameLayout contentView = (FrameLayout) findViewById(android.R.id.content);
		mVideoView = new ClickableVideoView(this);

		// Places the view's surface above the game's GL surface.
		mVideoView.setZOrderOnTop(true);//ゲーム上に表示する

		// 最初は非表示にして、view自体のVISIBILITYで表示を制御する
		mVideoView.setVisibility(View.GONE);

		mVideoView.setVideoViewListener(new ClickableVideoView.VideoViewListener()
		{
			@Override
			public void onClickCallback()
			{
				mVideoView.stopPlayback();
				mVideoView.setVisibility(View.GONE);
				AppToCocos2dx.nativeResponse(ClickableVideoView.VIDEO_PLAYBACK_FINISHED_MSG, "", AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
			}

			@Override
			public void onCompletionCallback()
			{
				mVideoView.setVisibility(View.GONE);
				AppToCocos2dx.nativeResponse(ClickableVideoView.VIDEO_PLAYBACK_FINISHED_MSG, "", AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
			}
		});

		contentView.addView(mVideoView);
	}

	protected void playVideo(String filePath)
	{
		// MATCH_PARENT is negative, so the size is not doubled and the video fills the content at
		// margin 0.
		playVideo(filePath, 0, 0, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Posted to the UI thread because views may only be changed there; nothing happens if
	 * addVideoView has not run.
	 */
	protected void playVideo(final String filePath, final int x, final int y, final int w, final int h)
	{
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mVideoView != null)
				{
					int width = w;
					int height = h;
					// 正のサイズと位置は×２して表示する
					if(w > 0) width *= 2;
					if(h > 0) height *= 2;

					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
					layoutParams.setMargins(x*2, y*2, 0, 0);
					mVideoView.setLayoutParams(layoutParams);

					mVideoView.setVisibility(View.VISIBLE);
					mVideoView.setVideoPath(filePath);
					mVideoView.start();
				}
			}
		});
	}

	/**
	 * Shows the block dialog using strings from LANCustomerCenter, resolved before posting to the
	 * UI thread. Close only dismisses it, and the other button opens the "help" board document.
	 * Neither button ends the process.
	 */
	protected void alertAndExit()
	{
		final String newTitle = getResources().getString(LANCustomerCenter.getInstance().getBlockTitleId());
		final String newContents = getResources().getString(LANCustomerCenter.getInstance().getBlockContentsId());
		final Context context = this.getContext();
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle(newTitle)
						.setMessage(newContents)
						.setCancelable(false)
						.setPositiveButton(
								LANCustomerCenter.getInstance().getBlockCloseBtnTitleId(),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										dialog.dismiss();
									}
								})
						.setNegativeButton(
								LANCustomerCenter.getInstance().getBlockToCustomerCenterBtnTitleId(),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										LineNotice.showBoardContent("help", LANCustomerCenter.getInstance().getDocumentId());
										dialog.dismiss();
									}
								});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});
	}

	/*
	 * 強制終了時の共通処理
	 */
	protected void alertAndExit(String title, String content, final String url)
	{
		// Copied to finals so the anonymous Runnable can capture them.
		final String finalTitle = title;
		final String finalContents = content;
		final Context context = this.getContext();
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle(finalTitle)
						.setMessage(finalContents)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// With a blank url it only ends the process; otherwise it opens
								// the url with a view intent first, with no transition animation.
								if( !StringUtils.isBlank(url) )
								{
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setData(Uri.parse(url));
									startActivity(intent);
									overridePendingTransition(0, 0);
								}
								Cocos2dxHelper.terminateProcess();
							}
						});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}
		});

	}

	/**
	 * From KitKat on, it enables WebView debugging for debuggable builds and sets immersive sticky
	 * fullscreen. It reapplies these flags whenever the system clears the FULLSCREEN bit, for
	 * example when bars are revealed.
	 */
	@SuppressLint("NewApi")
	private void hideSystemUI()
	{
		if (isKitkat()) {
			if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				WebView.setWebContentsDebuggingEnabled(true);
			}

			final View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
			{
				@Override
				public void onSystemUiVisibilityChange(int visibility)
				{
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
						decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
					}
				}
			});
		}
	}

	/**
	 * Reapplies the same immersive flags every time the window regains focus, such as after a
	 * dialog closes.
	 */
	@Override
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isKitkat() && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	private boolean isKitkat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
}
