/*
 * Turns incoming push intents into system notifications when the app does not count as foreground,
 * and keeps per-activity lists of push broadcast receivers. broadcastPushMessageToListeners reads
 * the "gcm_bundle" extra and checks the stored allow flag and the foreground test. It then parses
 * the optional "params" JSON for filtering, title, popup, image links, colour and badge.
 * attatchNotification loads the small image and attatchNotification2 the big one, each from the
 * file cache or by download, before SystemNotificationManager posts the notification. The receiver
 * map, intent filter and ignore list are static state shared by all callers, and only the two
 * receiver methods are synchronized.
 */
package org.cocos2dx.lib.linecocos.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.linecorp.LGRGS.R;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.naver.android.commons.lang.StringUtils;

import org.apache.http.HttpEntity;
import org.cocos2dx.lib.linecocos.AppSetting;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.cache.FileCacheHelper;
import org.cocos2dx.lib.linecocos.cache.FileCacheManager;
import org.cocos2dx.lib.linecocos.http.HttpManager;
import org.cocos2dx.lib.linecocos.http.listener.HttpListener;
import org.cocos2dx.lib.linecocos.http.model.HttpResultModel;
import org.cocos2dx.lib.linecocos.push.util.PushFilter;
import org.cocos2dx.lib.linecocos.push.util.SystemNotificationManager;
import org.cocos2dx.lib.linecocos.utils.FileUtils;
import org.cocos2dx.lib.linecocos.utils.LCPrefUtil;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public final class PushController {
    /**
     * Action that receivers added through addPushReceiver get, because it is in
     * PUSH_INTENT_FILTER.
     */
    public static final String INTENT_ACTION_PUSH_RECEIVE = "linecocos.push.action.receive";
    /**
     * Not added to PUSH_INTENT_FILTER, so receivers registered through addPushReceiver do not get
     * intents with this action.
     */
    public static final String INTENT_ACTION_PUSH_RECEIVE_LOCAL = "linecocos.push.action.receive.local";
    /**
     * Sent by broadcastRegisteredEvent with the token under INTENT_PARAM_PUSH_TOKEN; it is in
     * PUSH_INTENT_FILTER, so added receivers get it.
     */
    public static final String INTENT_ACTION_DEVICE_REGISTERED = "linecocos.push.action.registered";
    /**
     * Extra key that carries the raw "content" string to the popup activities started by
     * launchPushShowingActivity.
     */
    public static final String INTENT_PARAM_PUSH_DATA = "linecocos.push.param.data";
    public static final String INTENT_PARAM_PUSH_TOKEN = "linecocos.push.param.token";

    /**
     * Receivers grouped by the activity class's simple name, so all instances of one activity
     * class share a list; only touched inside the synchronized add and remove methods.
     */
    private static HashMap <String, ArrayList<OnlinePushReceiver>> sListenerMap;
    /**
     * One filter shared by every receiver registered in addPushReceiver; it is filled once in the
     * static block.
     */
    private static final IntentFilter PUSH_INTENT_FILTER = new IntentFilter();
    /**
     * Class names of activities that, when on top, make isForegroundPackage return true and so
     * suppress the notification; duplicates are kept.
     */
    private static ArrayList<String> mPushIgnoreActivityList;

    // 로컬 푸시 기능 사용 활성화 하는 설정.
    public static final boolean LOCAL_PUSH_FUNCTIONAL_ON = true;

    //static init
    static {
        PUSH_INTENT_FILTER.addAction(INTENT_ACTION_PUSH_RECEIVE);
        PUSH_INTENT_FILTER.addAction(INTENT_ACTION_DEVICE_REGISTERED);

        sListenerMap = new HashMap<String, ArrayList<OnlinePushReceiver>>();
        mPushIgnoreActivityList = new ArrayList<String>();
    }

    private PushController() {
        // no-op
    }

    /**
     * Registers the receiver with the activity for the shared filter and records it under the
     * activity's class name. A receiver already in the list is unregistered and registered again,
     * so it does not end up registered twice; a new one is appended. Any failure while registering
     * or unregistering is logged and swallowed, so the caller never sees an exception.
     */
    public static synchronized void addPushReceiver(final Activity activity, OnlinePushReceiver pushReceiver) {
        String key = activity.getClass().getSimpleName();
        ArrayList<OnlinePushReceiver> receiverList = sListenerMap.get(key);
        try {
            if (receiverList == null) {
                receiverList = new ArrayList<OnlinePushReceiver>();
                receiverList.add(pushReceiver);
                sListenerMap.put(key, receiverList);

                activity.registerReceiver(pushReceiver, PUSH_INTENT_FILTER);
            } else {
                if (receiverList.contains(pushReceiver)) {
                    activity.unregisterReceiver(pushReceiver);
                } else {
                    receiverList.add(pushReceiver);
                }
                activity.registerReceiver(pushReceiver, PUSH_INTENT_FILTER);
            }
        } catch (final Throwable e) {
            LogObjects.PUSH_LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Does nothing when the activity's class has no list. Unregistering a receiver that is not
     * registered throws IllegalArgumentException in Android, which is logged and swallowed here.
     */
    public static synchronized void removePushReceiver(final Activity activity, OnlinePushReceiver pushReceiver) {
        String key = activity.getClass().getSimpleName();
        ArrayList<OnlinePushReceiver> receiverList = sListenerMap.get(key);
        if (receiverList != null) {
            receiverList.remove(pushReceiver);
            try {
                activity.unregisterReceiver(pushReceiver);
            } catch (final Throwable e) {
                LogObjects.PUSH_LOG.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Entry point for an incoming push intent. It returns without a notification when "gcm_bundle"
     * is missing, pushes are disabled, the app counts as foreground, "content" is empty, or the
     * filter rejects the messageId. Otherwise it may start a popup activity and set the badge,
     * then hands off to attatchNotification.
     */
    public static void broadcastPushMessageToListeners(final Context context, final Intent intent) {
        LogObjects.PUSH_LOG.debug("broadcastPushMessageToListeners");

        // The payload is a Bundle under "gcm_bundle": "content" holds the body and "params" the
        // optional JSON string that getParamJsonFromIntent reads.
        Bundle pushBundle = intent.getBundleExtra("gcm_bundle");
        if (pushBundle == null) {
            LogObjects.PUSH_LOG.debug("push ignored. bundle Empty");
            return;
        }

        // 푸시 수신 체크
        if (!isPushAllow()) {
            LogObjects.PUSH_LOG.debug("push ignored. push not allowed.");
            return;
        }

        // The body text; the same string is also what the popup activity receives.
        String pushData = pushBundle.getString("content");

        LogObjects.PUSH_LOG.debug("isForgroundPackage : " + isForegroundPackage(LineCocosApplication.getContext()));
        LogObjects.PUSH_LOG.debug("pushData : " + pushData);
        LogObjects.PUSH_LOG.debug("=============");

        // In the foreground nothing at all is shown. Everything below runs only when
        // isForegroundPackage is false, which includes any time the screen is off.
        if (!isForegroundPackage(context)) {
            // An empty body drops the push before params are read, so the popup and the badge are
            // skipped as well.
            if(StringUtils.isEmpty(pushData)) {
                return;
            }

            // Null when "params" is missing, empty, not valid JSON or not a JSON object. In that
            // case only the app name and the default colour are used.
            JsonObject paramJson = getParamJsonFromIntent(intent);

            // 기본 상태바
            int bgRed = 0xFF, bgGreen = 0xFF, bgBlue = 0xFF, bgAlpha = 0xFF;

            // Param이 null인 경우 기본 상태를 적용.
            String title = null;
            String link = null;
            String bigImgLink = null;

            // A non-null JsonObject always answers true to isJsonObject, so in effect this is only
            // the null check.
            if (paramJson != null && paramJson.isJsonObject()) {
                // Filtering 처리
                JsonElement messageIdElement = null;
                // A primitive messageId goes through PushFilter, and a rejected id drops the push
                // before the popup, badge or notification. A missing or non-primitive id skips the
                // filter.
                if (paramJson.has("messageId")) {
                    messageIdElement = paramJson.get("messageId");
                    if (messageIdElement.isJsonPrimitive()) {
                        String messageId = messageIdElement.getAsString();
                        if (!PushFilter.isAvailableOfflinePush(messageId)) {
                            return;
                        }
                    }
                }

                JsonElement titleElement = null;
                if (paramJson.has("title")) {
                    titleElement = paramJson.get("title");
                    if (titleElement.isJsonPrimitive()) {
                        title = titleElement.getAsString();
                    }
                }
                // The title falls back to the app name when it is absent, not a primitive, or
                // empty.
                if (StringUtils.isEmpty(title)) {
                    title = context.getString(R.string.app_name);
                }

                /////////////////////////////////////////////////
                // popup 타입의 푸시가 오면, 해당 푸시를 보여주기 위한 별도의 activity 노출
                JsonElement popupElement = null;
                // When popup is true, a separate activity is started and the method then carries
                // on, so the status-bar notification is still posted as well.
                if (paramJson.has("popup")) {
                    popupElement = paramJson.get("popup");
                    if (popupElement.isJsonPrimitive()) {
                        boolean isPopup = popupElement.getAsBoolean();
                        if (isPopup) {
                            // show popup
                            try {                           
                                launchPushShowingActivity(context, pushData);
                            } catch (ClassNotFoundException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
                /////////////////////////////////////////////////

                if (paramJson.has("link")) {
                    // link becomes the small image URL of the notification. An empty value is
                    // turned into null so that attatchNotification takes its no-image path.
                    JsonElement linkElement = paramJson.get("link");
                    if (linkElement.isJsonPrimitive()) {
                        link = linkElement.getAsString();
                        if (StringUtils.isEmpty(link)) {
                            link = null;
                        }
                    }
                }

                if (paramJson.has("linkBgColor")) {
                    JsonElement linkBgColorElement = paramJson.get("linkBgColor");
                    if (linkBgColorElement.isJsonPrimitive()) {
                        String color = linkBgColorElement.getAsString();

                        if (!StringUtils.isEmpty(color)) {
                            // The colour is expected as exactly four comma-separated decimal parts
                            // in red, green, blue, alpha order, e.g. "255,128,0,255". Any other
                            // count keeps the white default. Spaces around a part are ignored.
                            List <String> colorSet = Arrays.asList(color.split(","));
                            if (colorSet.size() == 4) {
                                // Each part is later cast to a byte, so only 0 to 255 keep their
                                // value: 256 becomes 0 and -1 becomes 255.
                                bgRed = Integer.parseInt(colorSet.get(0).trim());
                                bgGreen = Integer.parseInt(colorSet.get(1).trim());
                                bgBlue = Integer.parseInt(colorSet.get(2).trim());
                                bgAlpha = Integer.parseInt(colorSet.get(3).trim());
                            }
                        }
                    }
                }

                if (paramJson.has("extraLink")) {
                    // extraLink is the big image URL, resolved by attatchNotification2.
                    JsonElement bigImgLinkElement = paramJson.get("extraLink");
                    if (bigImgLinkElement.isJsonPrimitive()) {
                        bigImgLink = bigImgLinkElement.getAsString();
                        if (StringUtils.isEmpty(bigImgLink)) {
                            bigImgLink = null;
                        }
                    }
                }

                if (paramJson.has("badge")) {
                    JsonElement badgeElement = paramJson.get("badge");
                    if (badgeElement.isJsonPrimitive()) {
                        // The badge count is set here, before any image is loaded or the
                        // notification is built.
                        int badge = badgeElement.getAsInt();
                        SystemNotificationManager.setBadgeCount(context, badge);
                    }
                }
            } else {
                // Without usable params the notification carries only the app name and the body,
                // with no images.
                title = context.getString(R.string.app_name);
            }

            // Packs the components as 0xRRGGBBAA, with red in the high byte and alpha in the low
            // byte. Example: "255,128,0,255" gives bytes FF 80 00 FF, hex "ff8000ff", long
            // 4286578943, int 0xFF8000FF. The all-255 default gives 0xFFFFFFFF, which is -1 as an
            // int. A red of 0 only drops the leading hex digits and yields the same value.
            byte[] colorIntParamInBytes = new byte[] {(byte) (bgRed), (byte) (bgGreen), (byte) (bgBlue), (byte) (bgAlpha)};
            int bgColor = (int)Long.parseLong( new BigInteger(1, colorIntParamInBytes).toString(16), 16);

            // link is passed as the small image URL and extraLink as the big one.
            attatchNotification(context, title, pushData, link, bgColor, bigImgLink);
        }
    }

    /**
     * First stage of image loading: it resolves the small image and then passes it on to
     * attatchNotification2. Without an image URL the colour is dropped and 0 is passed instead. A
     * cached file is decoded at once; otherwise a download is started. A non-2xx response, a load
     * failure or an exception on the download path posts a plain notification with no images and
     * colour 0, which also skips the big image.
     */
    private static void attatchNotification(final Context context, final String title,
            final String pushMessage, final String imgUrl, final int bgColor, final String bigImgUrl) {

        if (StringUtils.isEmpty(imgUrl)) {
            attatchNotification2(context, title, pushMessage, null, 0, bigImgUrl);
            return;
        }

        final FileCacheManager cacheManager =
                LineCocosApplication.getInstance().getCacheManager();
        final String imgCacheName = FileCacheHelper.getCacheNameFromKey(imgUrl);

        // A missing cache manager counts as a cache miss. A cached file that fails to decode still
        // goes on, with a null bitmap.
        if (cacheManager != null && cacheManager.isExist(imgCacheName)) {
            LogObjects.PUSH_LOG.debug("push img(cached)=" + imgCacheName);

            File imgFile = new File(cacheManager.getCachePath(imgCacheName));
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            if(bitmap == null) {
                LogObjects.PUSH_LOG.debug("push img - bitmap null");
            }

            attatchNotification2(context, title, pushMessage, bitmap, bgColor, bigImgUrl);
        } else {
            // The download is started from a Runnable posted to the main looper, so this method
            // returns before the image is fetched.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HttpManager.getInstance().executeFileDownload(imgUrl,
                            20000L, new HttpListener() {
                                @Override
                                public void onHttpLoadSuccess(final HttpResultModel httpData) {
                                    LogObjects.PUSH_LOG.debug("onHttpLoadSuccess resCode="
                                            + httpData.getResCode());

                                    if (httpData.getResCode() >= 200 && httpData.getResCode() < 300) {
                                        (new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                HttpEntity entity = (HttpEntity) httpData.getData();
                                                String fileName = (String) httpData.getResponse();
                                                String fullPath = null;

                                                // The result must carry the saved file name as the
                                                // response and an HttpEntity as the data; if either
                                                // is missing, the fallback below runs.
                                                if(StringUtils.isNotEmpty(fileName) && entity != null) {

                                                    try
                                                    {
                                                        InputStream is = entity.getContent();
                                                        fullPath = FileUtils.saveFile(is, fileName);

                                                        Bitmap bitmap = BitmapFactory.decodeFile(new File(fullPath).getAbsolutePath());
                                                        LogObjects.PUSH_LOG.debug("onHttpLoadSuccess fullPath=" + fullPath);
                                                        attatchNotification2(context, title, pushMessage, bitmap, bgColor, bigImgUrl);
                                                        // Returning here skips the fallback. An exception
                                                        // while reading, saving or decoding falls through to
                                                        // it instead.
                                                        return;
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        LogObjects.PUSH_LOG.debug("onHttpLoadSuccess : http load success, exception : "
                                                                + e.getMessage());
                                                    }
                                                }
                                                else
                                                {
                                                    LogObjects.PUSH_LOG.debug("onHttpLoadSuccess : http load success, wrong http response");
                                                }

                                                // Fallback: a plain notification with no images and
                                                // colour 0.
                                                SystemNotificationManager.attatchNotification(context, title, pushMessage, null, 0, null);
                                            }
                                        })).start();
                                    } else {
                                        LogObjects.PUSH_LOG.debug("onHttpLoadSuccess : resCode="
                                                + httpData.getResCode() +" errCode="
                                                + httpData.getResCode());
                                        SystemNotificationManager.attatchNotification(context, title, pushMessage, null, 0, null);
                                    }
                                }

                                @Override
                                public void onHttpLoadFailure(final Exception ex) {
                                    LogObjects.PUSH_LOG.debug("onHttpLoadFailure : "
                                            + ex.getMessage());
                                    SystemNotificationManager.attatchNotification(context, title, pushMessage, null, 0, null);
                                }
                            });
                }
            });
        }
    }

    /**
     * Second stage: it resolves the big image and posts the notification with both bitmaps.
     * Without a big image URL, the small bitmap and the colour are posted as they are. The
     * download path mirrors attatchNotification, and its fallbacks also drop the small bitmap that
     * was already loaded and the colour.
     */
    private static void attatchNotification2(final Context context, final String title,
            final String pushMessage, final Bitmap imgBitmap, final int bgColor, final String bigImgUrl) {

        if (StringUtils.isEmpty(bigImgUrl)) {
            SystemNotificationManager.attatchNotification(context, title, pushMessage, imgBitmap, bgColor, null);
            return;
        }

        final FileCacheManager cacheManager =
                LineCocosApplication.getInstance().getCacheManager();
        final String imgCacheName = FileCacheHelper.getCacheNameFromKey(bigImgUrl);

        // A cache hit posts right away, with a null big bitmap if decoding failed.
        if (cacheManager != null && cacheManager.isExist(imgCacheName)) {
            LogObjects.PUSH_LOG.debug("push img(cached)=" + imgCacheName);

            File imgFile = new File(cacheManager.getCachePath(imgCacheName));
            Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

            if(bitmap == null) {
                LogObjects.PUSH_LOG.debug("push img - bitmap null");
            }

            SystemNotificationManager.attatchNotification(context, title, pushMessage, imgBitmap, bgColor, bitmap);
        } else {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    HttpManager.getInstance().executeFileDownload(bigImgUrl,
                            20000L, new HttpListener() {
                                @Override
                                public void onHttpLoadSuccess(final HttpResultModel httpData) {
                                    LogObjects.PUSH_LOG.debug("onHttpLoadSuccess resCode="
                                            + httpData.getResCode());

                                    if (httpData.getResCode() >= 200 && httpData.getResCode() < 300) {
                                        (new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                HttpEntity entity = (HttpEntity) httpData.getData();
                                                String fileName = (String) httpData.getResponse();
                                                String fullPath = null;

                                                if(StringUtils.isNotEmpty(fileName) && entity != null) {

                                                    try
                                                    {
                                                        InputStream is = entity.getContent();
                                                        fullPath = FileUtils.saveFile(is, fileName);

                                                        Bitmap bitmap = BitmapFactory.decodeFile(new File(fullPath).getAbsolutePath());
                                                        LogObjects.PUSH_LOG.debug("onHttpLoadSuccess fullPath=" + fullPath);
                                                        SystemNotificationManager.attatchNotification(context, title, pushMessage, imgBitmap, bgColor, bitmap);
                                                        return;
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        LogObjects.PUSH_LOG.debug("onHttpLoadSuccess : http load success, exception : "
                                                                + e.getMessage());
                                                    }
                                                }
                                                else
                                                {
                                                    LogObjects.PUSH_LOG.debug("onHttpLoadSuccess : http load success, wrong http response");
                                                }

                                                SystemNotificationManager.attatchNotification(context, title, pushMessage, null, 0, null);
                                            }
                                        })).start();
                                    } else {
                                        LogObjects.PUSH_LOG.debug("onHttpLoadSuccess : resCode="
                                                + httpData.getResCode() +" errCode="
                                                + httpData.getResCode());
                                        SystemNotificationManager.attatchNotification(context, title, pushMessage, null, 0, null);
                                    }
                                }

                                @Override
                                public void onHttpLoadFailure(final Exception ex) {
                                    LogObjects.PUSH_LOG.debug("onHttpLoadFailure : "
                                            + ex.getMessage());
                                    SystemNotificationManager.attatchNotification(context, title, pushMessage, null, 0, null);
                                }
                            });
                }
            });
        }
    }

    /**
     * Returns the "params" string of "gcm_bundle" parsed as a JSON object. Returns null when the
     * bundle or string is missing or empty, or when the text is not valid JSON or not an object.
     */
    private static JsonObject getParamJsonFromIntent(Intent intent) {
        Bundle pushBundle = intent.getBundleExtra("gcm_bundle");

        if (pushBundle != null) {
            String paramsString = pushBundle.getString("params");
            LogObjects.PUSH_LOG.debug("paramsString=" + paramsString);

            if(!StringUtils.isEmpty(paramsString)) {
                JsonParser parser = new JsonParser();
                JsonElement jsonTree;
                try {
                    jsonTree = parser.parse(paramsString);
                } catch (JsonParseException e) {
                    return null;
                }

                if (jsonTree.isJsonObject()) {
                    return jsonTree.getAsJsonObject();
                }
            }
        }

        return null;
    }

    /**
     * Chooses the popup activity from the device state. When the screen is on and the keyguard
     * does not restrict input, it starts the normal popup activity; otherwise it starts the
     * off-screen one. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
     * FLAG_ACTIVITY_SINGLE_TOP reuses an instance already on top, which then gets the intent
     * through onNewIntent.
     */
    private static void launchPushShowingActivity(Context context, String pushData) throws ClassNotFoundException {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isPhoneLocked = km.inKeyguardRestrictedInputMode();

        if (pm.isScreenOn() && !isPhoneLocked) {
            // show popup activity (screen on, unlocked)
            Intent intent = new Intent(context, AppSetting.OFFLINE_PUSH_SHOWING_ACTIVITY);
            intent.putExtra(INTENT_PARAM_PUSH_DATA, pushData);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            // show popup activity (offscreen)
            Intent intent = new Intent(context, AppSetting.OFFSCREEN_PUSH_SHOWING_ACTIVITY);
            intent.putExtra(INTENT_PARAM_PUSH_DATA, pushData);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Sends the token as a broadcast with an action in PUSH_INTENT_FILTER, so receivers added
     * through addPushReceiver receive it.
     */
    public static void broadcastRegisteredEvent(final Context context, final String pushToken) {
        Intent intent = new Intent(INTENT_ACTION_DEVICE_REGISTERED);
        intent.putExtra(INTENT_PARAM_PUSH_TOKEN, pushToken);
        context.sendBroadcast(intent);
    }

    /**
     * Stores the push switch in preferences; broadcastPushMessageToListeners reads it on every
     * push.
     */
    public static void setIsPushAllow(final boolean isPushAllow) {
        LCPrefUtil.getInstance().putBoolean("_PUSH_IS_ALLOWED", isPushAllow);
    }

    public static boolean isPushAllow() {
        // Defaults to true, so pushes are allowed until setIsPushAllow(false) is called.
        return LCPrefUtil.getInstance().getBoolean("_PUSH_IS_ALLOWED", true);
    }

    /**
     * A true result means the push must not be shown. Returns false when the screen is off.
     * Otherwise it returns true if the top activity of the most recent task is the main activity
     * or is in the ignore list. The main activity's name is the package name plus a fixed suffix.
     */
    private static boolean isForegroundPackage(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        if(!powerManager.isScreenOn())
        {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns at most one task, so the loop runs once or not at all.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

        LogObjects.PUSH_LOG.debug("context.getPackageName() : " + context.getPackageName() +".LineRangersAdr");
        String mainActivity = context.getPackageName() +".LineRangersAdr";
        for(ActivityManager.RunningTaskInfo task : tasks) {
            LogObjects.PUSH_LOG.debug("current topActivity : " + task.topActivity);
            if (task.topActivity.getClassName().equals(mainActivity)) {
                return true;
            }

            if(mPushIgnoreActivityList.contains(task.topActivity.getClassName())) {
                LogObjects.PUSH_LOG.debug("push ignored by " + task.topActivity.getClassName());
                return true;
            }
        }
        return false;
    }

    public static void addPushIgnoreActivity(String activityClassName) {
        // Null and empty names are skipped. The same name can be added more than once, and nothing
        // here removes entries.
        if (activityClassName != null && StringUtils.isNotEmpty(activityClassName))
        {
            mPushIgnoreActivityList.add(activityClassName);
        }
    }
}
