/*
 * Receives requests from the game side and answers them. Each request is a static method that
 * takes a request key and a JSON string. A reply passes the same key, plus a success or error JSON
 * string built by NativeJsonResponseGenerator, to AppToCocos2dx.nativeResponse. The requests cover
 * device and app info, opening web pages and videos, a small embedded web view, dialogs, push
 * settings, preferences, the clipboard, location and copying bundled files. initWithActivity must
 * run first, because many methods read the activity and the two handlers it stores as shared
 * static state. Most replies go out on the calling thread before the method returns; dialogs reply
 * when a button is pressed, and copyDefaultFile replies from its own thread.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;
import java.util.regex.Pattern;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.StringUtils;
import jp.naver.android.commons.net.HttpClientHelper;

import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.cocos2dx.handler.MiniWebviewHandler;
import org.cocos2dx.lib.linecocos.cocos2dx.handler.PlayVideoHandler;
import org.cocos2dx.lib.linecocos.http.HttpUtils;
import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.push.LocalPushManager;
import org.cocos2dx.lib.linecocos.push.OfflinePushManager;
import org.cocos2dx.lib.linecocos.push.PushController;
import org.cocos2dx.lib.linecocos.utils.AppInstalledChecker;
import org.cocos2dx.lib.linecocos.utils.AppVersionProvider;
import org.cocos2dx.lib.linecocos.utils.DeviceUUIDUtil;
import org.cocos2dx.lib.linecocos.utils.FileUtils;
import org.cocos2dx.lib.linecocos.utils.GsonInstance;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.utils.LanguageUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;
import org.cocos2dx.lib.linecocos.utils.NationUtil;
import org.cocos2dx.lib.linecocos.webview.WebViewActivity;
import org.cocos2dx.lib.linecocos.webview.model.WebViewModel;

public class NativeCocos2dxToApp {

	/**
	 * Set only by initWithActivity. Until then it is null, so calls that start activities, show
	 * dialogs, reach the clipboard or reserve pushes fail. Some of them catch the failure and send
	 * an error reply.
	 */
	private static Activity mActivity;
	/**
	 * When null, playVideo answers with an error instead of playing.
	 */
	private static PlayVideoHandler mPlayVideoHandler;
	/**
	 * The four mini web view requests all check this. Each answers with an error when no handler
	 * was given to initWithActivity.
	 */
	private static MiniWebviewHandler mMiniWebviewHandler;
	private static final long MIN_TIME_BW_UPDATES = 60000;// millisecond
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // meter

	/**
	 * Kept in a static field so that removeLocationUpdates unregisters the very instance that
	 * getGPS registered. A new listener each time could not be removed later.
	 */
	private static LocationListener mLocationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
		}

	};

	/**
	 * Stores the activity and handlers that later requests use. A later call replaces all three,
	 * and passing null for a handler turns its requests into error replies.
	 */
	public static void initWithActivity(Activity activity,
			final PlayVideoHandler playVideoHandler,
			MiniWebviewHandler miniWebviewHandler) {
		mActivity = activity;
		mPlayVideoHandler = playVideoHandler;
		mMiniWebviewHandler = miniWebviewHandler;
	}

	/**
	 * Builds one object with the same values that several single getters below return one at a
	 * time. When a getter changes, its key here should change with it. Unlike
	 * getMarketCountryCode, the SIM country code is read even when no activity is set. cpuCore
	 * goes in as a number, while getCpuCoreCount replies with a string.
	 */
	public static void getAllNativeInfo(final String key, final String value) {
		JsonObject allNativeInfoJsonObj = new JsonObject();

		allNativeInfoJsonObj.addProperty("uuid", DeviceUUIDUtil.getInstance()
				.getDeviceUUID());
		allNativeInfoJsonObj.addProperty(
				"userAgent",
				HttpClientHelper.getCachedUserAgent(mActivity,
						LineAuthAPI.getInstance().getAppId()));
		allNativeInfoJsonObj.addProperty("acceptLanguage",
				LanguageUtil.getLanguageUseSavedLang(LineCocosApplication
						.getContext()));
		allNativeInfoJsonObj.addProperty("marketCountryCode",
				NationUtil.getSimNationCodeOrEmptyString());
		// Same package check as isInstalledLine. The reply holds a JSON boolean.
		allNativeInfoJsonObj.addProperty("isInstalledLine", AppInstalledChecker
				.getInstance().isInstalled("jp.naver.line.android"));

		// app info
		JsonObject appInfoJsonObj = new JsonObject();
		appInfoJsonObj.addProperty("appId", LineAuthAPI.getInstance()
				.getAppId());
		appInfoJsonObj.addProperty("deviceVersion",
				android.os.Build.VERSION.RELEASE);
		allNativeInfoJsonObj.add("appInfo", appInfoJsonObj);
		// Falls back to 1 if the CPU directory cannot be listed (see getCpuCoreCountFromSystem).
		allNativeInfoJsonObj.addProperty("cpuCore", getCpuCoreCountFromSystem());

		// network info
		JsonObject nativeNetworkInfoJsonObj = new JsonObject();
		nativeNetworkInfoJsonObj.addProperty("ConnectStatus",
				HttpUtils.getNetType(LineCocosApplication.getContext()));
		nativeNetworkInfoJsonObj.addProperty("MobileCountryNetworkCode",
				NationUtil.getNetworkOperator());
		allNativeInfoJsonObj.add("nativeNetworkInfo", nativeNetworkInfoJsonObj);

		allNativeInfoJsonObj.addProperty("externalDir",
				FileUtils.getBaseFolderPath(LineCocosApplication.getContext()));

		allNativeInfoJsonObj.addProperty("marketId", LineCocosApplication.getInstance().getMarketId());

		AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
				.getSuccessJsonString(allNativeInfoJsonObj),
				AppToCocos2dx.LC_NATIVE_RESPONSE);
	}

	/**
	 * The request value is ignored. An empty or null version becomes an error reply instead of a
	 * success with an empty string.
	 */
	public static void appVersion(final String key, final String value) {
		String appVersion = AppVersionProvider.getInstance().getAppVersion();
		if (StringUtils.isEmpty(appVersion))
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getErrJsonString("getting app version error"),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		else
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getSuccessJsonString(appVersion),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
	}

	/**
	 * Holds the same two fields as the appInfo object nested in getAllNativeInfo.
	 */
	public static void getAppInfo(final String key, final String value) {
		JsonObject appInfoJsonObj = new JsonObject();

		appInfoJsonObj.addProperty("appId", LineAuthAPI.getInstance()
				.getAppId());
		appInfoJsonObj.addProperty("deviceVersion",
				android.os.Build.VERSION.RELEASE);

		AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
				.getSuccessJsonString(appInfoJsonObj),
				AppToCocos2dx.LC_NATIVE_RESPONSE);
	}

	/**
	 * Replies with success in both cases. Before initWithActivity the payload is an empty string,
	 * even if a SIM country could be read.
	 */
	public static void getMarketCountryCode(final String key, final String value) {
		String marketCountryCode = "";
		marketCountryCode = (mActivity != null ? NationUtil
				.getSimNationCodeOrEmptyString() : "");
		AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
				.getSuccessJsonString(marketCountryCode),
				AppToCocos2dx.LC_NATIVE_RESPONSE);
	}

	/**
	 * The value is read into WebViewModel, and its url, title and type are passed to
	 * WebViewActivity as extras. The activity is started on the UI thread with transition
	 * animations turned off (0, 0). The success reply is sent as soon as the task is posted,
	 * before the activity opens. So an exception thrown later inside run does not reach this
	 * catch. A null mActivity does throw here and turns into an error reply.
	 */
	public static void showWebView(final String key, final String value) {
		Gson gson = GsonInstance.getInstance().getGson();
		// Gson parsing sits outside the try, so malformed JSON is not turned into an error reply
		// by the catch below.
		final WebViewModel model = gson.fromJson(value, WebViewModel.class);
		try {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent myIntent = new Intent(mActivity,
							WebViewActivity.class);
					myIntent.putExtra("WEBVIEW_URL",
							model.getUrl());
					myIntent.putExtra("WEBVIEW_TITLE",
							model.getTitle());
					myIntent.putExtra("WEBVIEW_TYPE",
							model.getType());
					mActivity.startActivity(myIntent);
					mActivity.overridePendingTransition(0, 0);
				}
			});
			AppToCocos2dx.nativeResponse(key,
					NativeJsonResponseGenerator.getSuccessJsonString(),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		} catch (Exception e) {
			LogObjects.COCOS2DX_TO_APP_LOG.error(e.getMessage(), e);
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getErrJsonString(e.getMessage()),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		}
		return;
	}

	public static void getUUID(final String key, final String value) {
		AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
				.getSuccessJsonString(DeviceUUIDUtil.getInstance()
						.getDeviceUUID()), AppToCocos2dx.LC_NATIVE_RESPONSE);
	}

	/**
	 * Hands the url to whichever installed app handles ACTION_VIEW, such as a browser for an http
	 * link. Threading and replies work as in showWebView: success is sent once the task is posted.
	 */
	public static void linkExternal(final String key, final String value) {
		Gson gson = GsonInstance.getInstance().getGson();
		final WebViewModel model = gson.fromJson(value, WebViewModel.class);
		try {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If no app can handle the url, startActivity throws on the UI thread after
					// the success reply has already gone out.
					Intent myIntent = new Intent(Intent.ACTION_VIEW);
					myIntent.setData(Uri.parse(model.getUrl()));
					mActivity.startActivity(myIntent);
					mActivity.overridePendingTransition(0, 0);
				}
			});

			AppToCocos2dx.nativeResponse(key,
					NativeJsonResponseGenerator.getSuccessJsonString(),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		} catch (Exception e) {
			LogObjects.COCOS2DX_TO_APP_LOG.error(e.getMessage(), e);
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getErrJsonString(e.getMessage()),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		}
	}

	/**
	 * Replies with a JSON boolean telling whether the package with this fixed name is installed on
	 * the device.
	 */
	public static void isInstalledLine(final String key, final String value) {
		boolean isInstalledLine = AppInstalledChecker.getInstance()
				.isInstalled("jp.naver.line.android");
		AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
				.getSuccessJsonString(isInstalledLine),
				AppToCocos2dx.LC_NATIVE_RESPONSE);
	}

	/**
	 * Returns the same base folder path that getAllNativeInfo reports as externalDir.
	 */
	public static void getExternalDir(final String key, final String value) {
		AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
				.getSuccessJsonString(FileUtils
						.getBaseFolderPath(LineCocosApplication.getContext())),
				AppToCocos2dx.LC_NATIVE_RESPONSE);
	}

	/**
	 * The value needs string fields filename and extension, joined with a dot. For example
	 * filename "/data/v/intro" and extension "mp4" give "/data/v/intro.mp4". The file must exist,
	 * or an error naming the path is sent. If x, y, width and height are all present, the video
	 * goes to that rectangle. If any one is missing, the handler's own default placement is used.
	 * A missing filename or a non-object value throws, and the catch replies with a parse error.
	 */
	public static void playVideo(String key, String value) {
		if (mPlayVideoHandler != null) {
			try {
				// Casting to JsonObject throws for arrays, primitives or JSON null, so those
				// inputs end in the catch below.
				JsonObject res = (JsonObject) (new JsonParser()).parse(value);

				if (res != null) {
					StringBuffer sb = new StringBuffer();
					sb.append(res.get("filename").getAsString());
					sb.append(".");
					sb.append(res.get("extension").getAsString());
					String filepath = sb.toString();
					if (new File(filepath).exists()) {
						if (res.has("x") && res.has("y") && res.has("width")
								&& res.has("height")) {
							int x = res.get("x").getAsInt();
							int y = res.get("y").getAsInt();
							int width = res.get("width").getAsInt();
							int height = res.get("height").getAsInt();
							mPlayVideoHandler.onPlayVideo(filepath, x, y,
									width, height);
						} else {
							mPlayVideoHandler.onPlayVideo(filepath);
						}
						AppToCocos2dx.nativeResponse(key,
								NativeJsonResponseGenerator
										.getSuccessJsonString(),
								AppToCocos2dx.LC_NATIVE_RESPONSE);
					} else {
						AppToCocos2dx.nativeResponse(key,
								NativeJsonResponseGenerator
										.getErrJsonString("no video file : "
												+ filepath),
								AppToCocos2dx.LC_NATIVE_RESPONSE);
					}
				}
			} catch (Exception e) {
				LogObjects.COCOS2DX_TO_APP_LOG
						.debug("json parsing error : " + e.getMessage());
				AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
						.getErrJsonString("json parsing error : "
								+ e.getMessage()),
						AppToCocos2dx.LC_NATIVE_RESPONSE);
			}
		} else {
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getErrJsonString("please set playVideoHandler"),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		}
	}

	/**
	 * Requires html, x, y, width, height and isHD; any missing one throws and becomes an error
	 * reply. scrollDisable is optional and defaults to false. The coordinates are read as floats
	 * and narrowed with an int cast, which drops the fraction toward zero, so 10.9 becomes 10 and
	 * -0.5 becomes 0.
	 */
	public static void addMiniWebview(String key, String value) {
		if (mMiniWebviewHandler != null) {
			try {
				LogObjects.COCOS2DX_TO_APP_LOG.debug("addMiniWebview" + " : "
						+ value);
				JsonObject res = (JsonObject) (new JsonParser()).parse(value);
				if (res != null) {
					String html = res.get("html").getAsString();
					float x = res.get("x").getAsFloat();
					float y = res.get("y").getAsFloat();
					float width = res.get("width").getAsFloat();
					float height = res.get("height").getAsFloat();
					boolean isHD = res.get("isHD").getAsBoolean();
					JsonElement e = res.get("scrollDisable");
					// res.get returns null for an absent key, so this check is what makes
					// scrollDisable optional while the other fields are required.
					boolean scrollDisable = (e != null) ? e.getAsBoolean()
							: false;
					mMiniWebviewHandler.onAddWebview(html, (int) x, (int) y,
							(int) width, (int) height, isHD, scrollDisable);
					AppToCocos2dx.nativeResponse(key,
							NativeJsonResponseGenerator.getSuccessJsonString(),
							AppToCocos2dx.LC_NATIVE_RESPONSE);
				}
			} catch (Exception e) {
				LogObjects.COCOS2DX_TO_APP_LOG.debug("addMiniWebview"
						+ " : json parsing error : " + e.getMessage());
				AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
						.getErrJsonString("addMiniWebview"
								+ " : json parsing error : " + e.getMessage()),
						AppToCocos2dx.LC_NATIVE_RESPONSE);
			}
		} else {
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getErrJsonString("addMiniWebview"
							+ " : please set miniWebviewHandler"),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		}
	}

	/**
	 * Takes no input, and the value is ignored.
	 */
	public static void removeMiniWebview(String key, String value) {
		if (mMiniWebviewHandler != null) {
			mMiniWebviewHandler.onRemoveWebview();
			AppToCocos2dx.nativeResponse(key,
					NativeJsonResponseGenerator.getSuccessJsonString(),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		} else {
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getErrJsonString("removeMiniWebview"
							+ " : please set miniWebviewHandler"),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		}
	}

	/**
	 * With a non-blank value that has x, y, width, height and isHD, the web view is shown with new
	 * html and a new rectangle, using the same int truncation as addMiniWebview. With a blank
	 * value, or any of those five keys missing, the no-argument onShowWebview is called instead.
	 * html is not in the has checks, so a value with all five keys but no html throws and gets an
	 * error reply.
	 */
	public static void showMiniWebview(String key, String value) {
		if (mMiniWebviewHandler != null) {
			try {
				boolean invalid = true;
				if (!StringUtils.isBlank(value)) {
					JsonObject res = (JsonObject) (new JsonParser())
							.parse(value);
					if (res != null && res.has("x") && res.has("y")
							&& res.has("width") && res.has("height")
							&& res.has("isHD")) {
						String html = res.get("html").getAsString();
						float x = res.get("x").getAsFloat();
						float y = res.get("y").getAsFloat();
						float width = res.get("width").getAsFloat();
						float height = res.get("height").getAsFloat();
						boolean isHD = res.get("isHD").getAsBoolean();
						mMiniWebviewHandler.onShowWebview(html, (int) x,
								(int) y, (int) width, (int) height, isHD);
						invalid = false;
					}
				}
				// Still true when the value was blank or lacked a rectangle key, so the handler
				// falls back to its no-argument show.
				if (invalid) {
					mMiniWebviewHandler.onShowWebview();
				}
				AppToCocos2dx.nativeResponse(key,
						NativeJsonResponseGenerator.getSuccessJsonString(),
						AppToCocos2dx.LC_NATIVE_RESPONSE);
			} catch (Exception e) {
				LogObjects.COCOS2DX_TO_APP_LOG.debug("addMiniWebview"
						+ " : json parsing error : " + e.getMessage());
				AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
						.getErrJsonString("addMiniWebview"
								+ " : json parsing error : " + e.getMessage()),
						AppToCocos2dx.LC_NATIVE_RESPONSE);
			}
		} else {
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getErrJsonString("addMiniWebview"
							+ " : please set miniWebviewHandler"),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		}
	}

	/**
	 * Calls onHideWebview, which is separate from removeMiniWebview's onRemoveWebview, and replies
	 * with success. The value is ignored.
	 */
	public static void hideMiniWebview(String key, String value) {
		if (mMiniWebviewHandler != null) {
			mMiniWebviewHandler.onHideWebview();
			AppToCocos2dx.nativeResponse(key,
					NativeJsonResponseGenerator.getSuccessJsonString(),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		} else {
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getErrJsonString("hideMiniWebview"
							+ " : please set miniWebviewHandler"),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		}
	}

	/**
	 * Uses the same language lookup as the acceptLanguage field of getAllNativeInfo.
	 */
	public static void getAcceptLanguage(String key, String value) {
		final String acceptLanguage = LanguageUtil.getLanguageUseSavedLang(LineCocosApplication
				.getContext());
		AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
				.getSuccessJsonString(acceptLanguage),
				AppToCocos2dx.LC_NATIVE_RESPONSE);
	}

	/**
	 * The agent is looked up for the current app id and the stored activity, like the userAgent
	 * field in getAllNativeInfo.
	 */
	public static void getUserAgent(String key, String value) {
		final String userAgent = HttpClientHelper.getCachedUserAgent(mActivity,
				LineAuthAPI.getInstance().getAppId());
		AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
				.getSuccessJsonString(userAgent),
				AppToCocos2dx.LC_NATIVE_RESPONSE);
	}

	/**
	 * Refused with an error while PushController reports pushes as not allowed. markPushAllow is
	 * the only method in this class that changes that flag. When allowed, the raw value is passed
	 * to LocalPushManager, and a false result becomes an error reply.
	 */
	public static void reserveLocalPush(String key, String value) {
		if (PushController.isPushAllow() == false) {
			AppToCocos2dx.nativeResponse(key,
					NativeJsonResponseGenerator
							.getErrJsonString("local push is not allowed now"),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		} else {
			if (LocalPushManager.reserveLocalPush(mActivity, value)) {
				AppToCocos2dx.nativeResponse(key,
						NativeJsonResponseGenerator.getSuccessJsonString(),
						AppToCocos2dx.LC_NATIVE_RESPONSE);
			} else {
				AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
						.getErrJsonString("failed to reserve local push"),
						AppToCocos2dx.LC_NATIVE_RESPONSE);
			}
		}
	}

	/**
	 * Always replies with success. The value goes to LocalPushManager unchanged, and nothing here
	 * checks whether a matching push existed.
	 */
	public static void cancelLocalPush(String key, String value) {
		LocalPushManager.cancelLocalPush(mActivity, value);
		AppToCocos2dx.nativeResponse(key,
				NativeJsonResponseGenerator.getSuccessJsonString(),
				AppToCocos2dx.LC_NATIVE_RESPONSE);
	}

	/**
	 * The value needs a boolean switch. onlylocal is optional and defaults to false. The allow
	 * flag is set first, so local push reservations follow it even when onlylocal is true. Only
	 * when onlylocal is false is the device also registered with or removed from the offline push
	 * server. For example, {"switch":false,"onlylocal":true} blocks new local pushes but leaves
	 * server registration alone.
	 */
	public static void markPushAllow(String key, String value) {
		try {
			JsonObject res = (JsonObject) (new JsonParser()).parse(value);
			boolean isAllow = res.get("switch").getAsBoolean();
			boolean onlylocal = res.has("onlylocal") ? res.get("onlylocal")
					.getAsBoolean() : false;
			PushController.setIsPushAllow(isAllow);
			if (onlylocal == false) {
				if (isAllow) {
					// register push server
					OfflinePushManager.getInstance().register(
							LineCocosApplication.getContext());
				} else {
					// unregister push server
					OfflinePushManager.getInstance().unregister(
							LineCocosApplication.getContext());
				}
			}
			AppToCocos2dx.nativeResponse(key,
					NativeJsonResponseGenerator.getSuccessJsonString(),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		} catch (Exception e) {
			LogObjects.COCOS2DX_TO_APP_LOG.debug("json parsing error : "
					+ e.getMessage());
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getErrJsonString("json parsing error : " + e.getMessage()),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		}
	}

	/**
	 * The value needs a boolean isExternal, which picks which storage FileUtils measures. A
	 * missing key or bad JSON gives an error reply.
	 */
	public static void getAvailableSpace(String key, String value) {
		try {
			JsonObject res = (JsonObject) (new JsonParser()).parse(value);
			boolean isExternalDir = res.get("isExternal").getAsBoolean();
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getSuccessJsonString(FileUtils
							.getAvailableSpace(isExternalDir)),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		} catch (Exception e) {
			LogObjects.COCOS2DX_TO_APP_LOG.debug("json parsing error : "
					+ e.getMessage());
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getErrJsonString("json parsing error : " + e.getMessage()),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		}
	}

	public static void getPhase(String key, String value) {
		final String phase = AppConfig.getPhase().name()
				.toLowerCase(Locale.US);
		AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
				.getSuccessJsonString(phase), AppToCocos2dx.LC_NATIVE_RESPONSE);
	}

	/**
	 * The value is optional in effect: a parse failure or a missing baseUrlVersion is only logged,
	 * and the reply is success either way. When present, the string is handed to HostUrl.
	 */
	public static void setBaseUrlVersion(String key, String value) {
		try {
			JsonObject res = (JsonObject) (new JsonParser()).parse(value);
			if (res != null) {
				HostUrl.setBaseUrlVersion(res.get("baseUrlVersion")
						.getAsString());
			}
		} catch (Exception e) {
			LogObjects.COCOS2DX_TO_APP_LOG.debug("setBaseUrlVersion error : "
					+ e.getMessage());
		}
		AppToCocos2dx.nativeResponse(key,
				NativeJsonResponseGenerator.getSuccessJsonString(),
				AppToCocos2dx.LC_NATIVE_RESPONSE);
	}

	/**
	 * The value needs title and msg strings. The reply is sent only when OK is pressed, with
	 * payload 0, and never on the calling path. Because the dialog cannot be cancelled, the back
	 * key cannot close it without a reply. A parse error, or a null activity, is answered at once
	 * with an error.
	 */
	public static void alertDialog(final String key, String value) {
		try {
			JsonObject res = (JsonObject) (new JsonParser()).parse(value);
			String title = res.get("title").getAsString();
			String message = res.get("msg").getAsString();
			AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
			ad.setTitle(title)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									AppToCocos2dx.nativeResponse(key,
											NativeJsonResponseGenerator
													.getSuccessJsonString(0),
											AppToCocos2dx.LC_NATIVE_RESPONSE);
								}
							}).setCancelable(false).create().show();
		} catch (Exception e) {
			LogObjects.COCOS2DX_TO_APP_LOG.debug("json parsing error : "
					+ e.getMessage());
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getErrJsonString("json parsing error : " + e.getMessage()),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		}
	}

	/**
	 * Same input and non-cancellable dialog as alertDialog, but with two buttons. OK replies 0 and
	 * cancel replies 1, so the game side tells them apart by payload, not by success or error.
	 */
	public static void confirmDialog(final String key, String value) {
		try {
			JsonObject res = (JsonObject) (new JsonParser()).parse(value);
			String title = res.get("title").getAsString();
			String message = res.get("msg").getAsString();
			AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
			ad.setTitle(title)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									AppToCocos2dx.nativeResponse(key,
											NativeJsonResponseGenerator
													.getSuccessJsonString(0),
											AppToCocos2dx.LC_NATIVE_RESPONSE);
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									AppToCocos2dx.nativeResponse(key,
											NativeJsonResponseGenerator
													.getSuccessJsonString(1),
											AppToCocos2dx.LC_NATIVE_RESPONSE);
								}
							}).setCancelable(false).create().show();
		} catch (Exception e) {
			LogObjects.COCOS2DX_TO_APP_LOG.debug("json parsing error : "
					+ e.getMessage());
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getErrJsonString("json parsing error : " + e.getMessage()),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		}
	}

	/**
	 * Replies with the same market id that getAllNativeInfo includes.
	 */
	public static void getMarketId(String key, String value) {
		final String marketId = LineCocosApplication.getInstance().getMarketId();
		AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
				.getSuccessJsonString(marketId),
				AppToCocos2dx.LC_NATIVE_RESPONSE);
	}

	/**
	 * The value holds a string key and a primitive value. The value's JSON type picks how it is
	 * stored: a boolean as a boolean, any number as an int, a string as a string. An object, array
	 * or JSON null value makes getAsJsonPrimitive throw, and the catch replies with a parse error.
	 */
	public static void setNativeUserDefault(String key, String value) {
		try {
			JsonObject res = (JsonObject) (new JsonParser()).parse(value);
			String resKey = res.get("key").getAsString();
			JsonPrimitive jp = res.get("value").getAsJsonPrimitive();
			if(jp.getAsJsonPrimitive().isBoolean())
				LCPrefUtil.getInstance().putBoolean(resKey, res.get("value").getAsBoolean());
			else if(jp.getAsJsonPrimitive().isNumber()) {
				LCPrefUtil.getInstance().putInt(resKey, res.get("value").getAsInt());
			}
			else if(jp.getAsJsonPrimitive().isString()){
				LCPrefUtil.getInstance().putString(resKey, res.get("value").getAsString());
			} else {
				AppToCocos2dx.nativeResponse(key,
						NativeJsonResponseGenerator
								.getErrJsonString("unknown type of value"),
						AppToCocos2dx.LC_NATIVE_RESPONSE);
				return;
			}		
			AppToCocos2dx.nativeResponse(key,
					NativeJsonResponseGenerator.getSuccessJsonString(),
					AppToCocos2dx.LC_NATIVE_RESPONSE);
		} catch (Exception e) {
			LogObjects.COCOS2DX_TO_APP_LOG.debug("json parsing error : "
					+ e.getMessage());
			AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
					.getErrJsonString("json parsing error : " + e.getMessage()),
					AppToCocos2dx.LC_NATIVE_RESPONSE);

		}

	}
	
	/**
	 * Same two keys as the nativeNetworkInfo object in getAllNativeInfo.
	 */
	public static void getNativeNetworkInfo(String key, String value) {
		JsonObject nativeNetworkInfoJsonObj = new JsonObject();

		nativeNetworkInfoJsonObj.addProperty("ConnectStatus",
				HttpUtils.getNetType(LineCocosApplication.getContext()));
		nativeNetworkInfoJsonObj.addProperty("MobileCountryNetworkCode",
				NationUtil.getNetworkOperator());
		AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
				.getSuccessJsonString(nativeNetworkInfoJsonObj),
				AppToCocos2dx.LC_NATIVE_RESPONSE);
	}
	
	/**
	 * Sends the count as a decimal string, for example "4", not as a JSON number.
	 */
	public static void getCpuCoreCount(String key, String value) {
		int cpuCoreCount = getCpuCoreCountFromSystem();	
		AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
		.getSuccessJsonString(String.valueOf(cpuCoreCount)),
		AppToCocos2dx.LC_NATIVE_RESPONSE); 
		
	}
	
	/**
	 * Counts the entries in /sys/devices/system/cpu whose whole name is "cpu" followed by digits.
	 * A device with cpu0 through cpu7 gives 8, and entries such as cpufreq or cpuidle do not
	 * match. If listFiles returns null, for example because the directory cannot be read, reading
	 * length throws and the default of 1 is kept. An empty listing returns 0.
	 */
	private static int getCpuCoreCountFromSystem(){
		class CpuFilter implements FileFilter {
			@Override
			public boolean accept(File pathname) {
				// Check if filename is "cpu", followed by a number
				if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
					return true;
				}
				return false;
			}
		}
		
		// Start value used when the listing fails.
		int count = 1;		
		try {
			// Get directory containing CPU info
			File dir = new File("/sys/devices/system/cpu/");
			// Filter to only list the devices we care about
			File[] files = dir.listFiles(new CpuFilter());

			// Return the number of cores (virtual CPU devices)
			count = files.length;
			
			LogObjects.COCOS2DX_TO_APP_LOG.debug(
					"CPU Count: " + count);

		} catch (Exception e) {
			LogObjects.COCOS2DX_TO_APP_LOG.debug(
					"CPU Count: Failed.");

		}
		return count;		
	}
	 
	/**
	 * The value is an object whose string field value is copied. If that field is missing or not a
	 * string, an empty string is copied instead. The reply payload is always an empty JSON object.
	 * The parse and cast happen outside any try, so a value that is not a JSON object throws back
	 * to the caller without a reply.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyStringToClipboard(String key, String value) {
		JsonObject checkJsonObject = new JsonObject();
		
		JsonParser parser = new JsonParser();
		
		JsonObject jsonObject = (JsonObject)parser.parse(value);
		
		String copiedString = "";
		try{
			copiedString = jsonObject.get("value").getAsString();
		}
		catch(Exception e){
			
		}
		
		// ClipData and the content ClipboardManager exist only from Honeycomb on, so older devices
		// use the deprecated text ClipboardManager, which takes plain text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager cm = (android.content.ClipboardManager) mActivity
					.getSystemService(Activity.CLIPBOARD_SERVICE);

			ClipData clip = android.content.ClipData.newPlainText("text",
					copiedString);
			cm.setPrimaryClip(clip);
		} else {
			android.text.ClipboardManager cm = (android.text.ClipboardManager) mActivity
					.getSystemService(Activity.CLIPBOARD_SERVICE);
			cm.setText(copiedString);
		}
		
		LogObjects.COCOS2DX_TO_APP_LOG.debug("copyStringToClipboard :" + " saved string : " + copiedString);
		
		AppToCocos2dx.nativeResponse(key, 
				NativeJsonResponseGenerator.getSuccessJsonString(checkJsonObject),
				AppToCocos2dx.LC_NATIVE_RESPONSE);
	}
	
	/**
	 * Combines the two network fields with a Gps string of latitude and longitude joined by a
	 * comma. With no fix, getGPS leaves its defaults, so Gps reads "-1.0,-1.0".
	 */
	public static void getLocationInfo(String key, String value){
		
		JsonObject infoJsonObject = new JsonObject();
		// network info
		infoJsonObject.addProperty("ConnectStatus", HttpUtils.getNetType(LineCocosApplication.getContext()));
		infoJsonObject.addProperty("MobileCountryNetworkCode", NationUtil.getNetworkOperator());
		double gpsInfo[] = getGPS();
		infoJsonObject.addProperty("Gps", gpsInfo[0]+ "," + gpsInfo[1]);
		AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
				.getSuccessJsonString(infoJsonObject),
				AppToCocos2dx.LC_NATIVE_RESPONSE);		
	}
		
	/**
	 * Returns {latitude, longitude}, both -1 when no last known location is available. The network
	 * provider is read first and GPS second, so when both have a fix the GPS values overwrite the
	 * network ones. Each enabled provider also gets an update request on the shared listener. That
	 * keeps the system refreshing its last known location until removeLocationUpdates is called.
	 */
	private static double[] getGPS() {
		 double[] gps = {-1,-1};
		 LocationManager lm = (LocationManager) LineCocosApplication.getContext()
		 .getSystemService(Context.LOCATION_SERVICE);
		 
		 boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		 boolean network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		 // The shared listener's callbacks are all empty, so the result comes only from
		 // getLastKnownLocation. Updates are requested at most once per minute (60000 ms) and
		 // after at least 10 m of movement, until removeLocationUpdates.
		 Location l=null;
		 if (network_enabled) {
			 lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, mLocationListener);
             l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
             // getLastKnownLocation returns null when the provider has no fix yet. The empty catch
             // then keeps the previous values, either the defaults or the network result.
             try{
            	 gps[0] = l.getLatitude();
                 gps[1] = l.getLongitude();
             }catch(NullPointerException e){
            	 
             }
         }
         if (gps_enabled) {
             lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
            		 MIN_DISTANCE_CHANGE_FOR_UPDATES, mLocationListener);
             l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
             // Runs after the network block, so a GPS fix here replaces a network reading taken
             // just before.
             try{
            	 gps[0] = l.getLatitude();
                 gps[1] = l.getLongitude();
             }catch(NullPointerException e){
            	 
             }
         }
         
         return gps;
		} 

	/**
	 * Stops the location updates that getGPS requested; the game activity calls it when destroyed.
	 */
	public static void removeLocationUpdates() {
		// removeUpdates drops every request made with this listener, covering both providers that
		// getGPS may have registered.
		LocationManager lm = (LocationManager) LineCocosApplication.getContext()
				.getSystemService(Context.LOCATION_SERVICE);
		lm.removeUpdates(mLocationListener);
	}
	
	/**
	 * Copying runs on a new background thread, and the response is sent from that thread only
	 * after every file is copied. If the JSON cannot be read, an error is answered instead.
	 */
	public static void copyDefaultFile(final String key, final String value){
		// The work moves to a thread because copying assets can take long and would otherwise
		// block the caller.
		LogObjects.COCOS2DX_TO_APP_LOG.debug("copyDefaultFile" + "~*");		
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				JsonParser parser = new JsonParser();

				JsonArray strArray;
				try {
					// The value must be an object with an array fileListToCopy of file names
					// relative to the res asset folder.
					JsonObject jsonObject = parser.parse(value).getAsJsonObject();
					strArray = jsonObject.get("fileListToCopy").getAsJsonArray();
				} catch (Exception e) {
					AppToCocos2dx.nativeResponse(key, NativeJsonResponseGenerator
							.getErrJsonString("json parsing error : " + e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
					return;
				}
				
				// Each name is copied from the asset path "res/name" to the relative path
				// ".res/name" with the last argument false. For example "ui/a.png" goes from
				// "res/ui/a.png" to ".res/ui/a.png".
				for (JsonElement element : strArray) {
					String fileName = element.getAsString();
					FileUtils.moveAssetToInternal(LineCocosApplication.getContext(), "res/" + fileName, ".res/" + fileName, false);						
				}
				// These three fixed files are copied after the list with the last argument true.
				// The certificate lands directly under .res, without the cert folder its asset
				// path has.
				FileUtils.moveAssetToInternal(LineCocosApplication.getContext(), "res/base_res/res_base_sd.txt", ".res/base_res/res_base_sd.txt", true);
				FileUtils.moveAssetToInternal(LineCocosApplication.getContext(), "res/base_res/res_base_hd.txt", ".res/base_res/res_base_hd.txt", true);
				FileUtils.moveAssetToInternal(LineCocosApplication.getContext(), "res/cert/ca.crt", ".res/ca.crt", true);

				AppToCocos2dx.nativeResponse(key, 
						NativeJsonResponseGenerator.getSuccessJsonString(),
						AppToCocos2dx.LC_NATIVE_RESPONSE);	
				
			}				
		});
		// Nothing joins this thread or keeps a reference to it, so the method returns before any
		// copying is done.
		thread.start();
		
	}
}
