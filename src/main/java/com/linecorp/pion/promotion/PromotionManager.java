/*
 * Runs a promotion SDK's lifecycle: startup, trigger handling and tracking reports. initialize
 * posts to the main thread, which validates the input and clears stored webview records when the
 * user changes. When the cached selector data is stale, it fetches a region domain and only then
 * marks the manager initialized. triggerChannel requires that flag, asks the server which
 * templates match a trigger, filters webview templates by their stored hide flag and exposure day,
 * and queues activity launches under a callback key. Tracking tokens and deep links that arrive
 * before initialization wait in static maps and are replayed from the selector success handler;
 * doCallback delivers all results.
 */
package com.linecorp.pion.promotion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.linecorp.pion.promotion.callback.InitializeCallback;
import com.linecorp.pion.promotion.callback.PromotionCallback;
import com.linecorp.pion.promotion.callback.TriggerCallback;
import com.linecorp.pion.promotion.callback.TriggerCallbackManager;
import com.linecorp.pion.promotion.channel.PromotionWebView;
import com.linecorp.pion.promotion.channel.WebUIEventHandler;
import com.linecorp.pion.promotion.data.ActivityRunnableHolder;
import com.linecorp.pion.promotion.data.DeviceUtil;
import com.linecorp.pion.promotion.database.DBManager;
import com.linecorp.pion.promotion.exception.ConfigurationException;
import com.linecorp.pion.promotion.exception.DBException;
import com.linecorp.pion.promotion.exception.ResourceNotFoundException;
import com.linecorp.pion.promotion.exception.ServerResponseErrorException;
import com.linecorp.pion.promotion.model.PendingDeeplink;
import com.linecorp.pion.promotion.model.Template;
import com.linecorp.pion.promotion.model.Trigger;
import com.linecorp.pion.promotion.network.NetworkManager;
import com.linecorp.pion.promotion.network.model.ConfigMsg;
import com.linecorp.pion.promotion.network.model.InspectResponse;
import com.linecorp.pion.promotion.network.model.NeloLog;
import com.linecorp.pion.promotion.network.model.TriggerReq;
import com.linecorp.pion.promotion.network.model.VipSelectorMsg;
import com.linecorp.pion.promotion.network.model.VipSelectorParameter;
import com.linecorp.pion.promotion.network.model.WebViewReq;
import com.linecorp.pion.promotion.util.Encoder;
import com.linecorp.pion.promotion.util.LayoutConfigurationManager;
import com.linecorp.pion.promotion.util.PionPRWebUIEventHandlerManager;
import com.linecorp.pion.promotion.util.PromotionAdvertisingId;
import com.linecorp.pion.promotion.util.PromotionCache;
import com.linecorp.pion.promotion.util.PromotionVipSelector;
import com.linecorp.pion.promotion.util.TimeCheck;
import com.linecorp.pion.promotion.util.Validator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.linecorp.pion.promotion.callback.PromotionCallbackError.STATUS_ERROR_ADID_SAVE_FAILED;
import static com.linecorp.pion.promotion.callback.PromotionCallbackError.STATUS_ERROR_INVALID_PARAMETERS;
import static com.linecorp.pion.promotion.callback.PromotionCallbackError.STATUS_ERROR_SERVER_FAILED;
import static com.linecorp.pion.promotion.callback.PromotionCallbackError.STATUS_ERROR_START_WEBVIEW_FAILED;
import static com.linecorp.pion.promotion.callback.PromotionCallbackError.STATUS_ERROR_TRIGGER_NOT_FOUND;
import static com.linecorp.pion.promotion.callback.PromotionCallbackError.STATUS_ERROR_UI_CONFIGURATION_FAILED;
import static com.linecorp.pion.promotion.callback.PromotionCallbackError.STATUS_ERROR_UNAVAILABE_NETWORK_CONNECTION;
import static com.linecorp.pion.promotion.callback.PromotionCallbackError.STATUS_ERROR_VIP_LOAD_FAILED;

/**
 * Reached through sharedInstance, but the public constructor also allows separate instances, each
 * with its own flags while sharing the static pending maps.
 */
public class PromotionManager {
    private final String TAG = "PION_" + "Manager";


    /**
     * The holder idiom creates INSTANCE on the first call to sharedInstance, because the JVM
     * initializes the nested class lazily and under its class-init lock.
     */
    private static class InstanceHolder {
        static PromotionManager INSTANCE = new PromotionManager();
    }

    /**
     * Only the two flags are created here; every other field stays null until initializeInternal
     * runs.
     */
    public PromotionManager() {
        isInitializing = new AtomicBoolean(false);
        isInitialized = new AtomicBoolean(false);
    }
    public static PromotionManager sharedInstance() {
        return InstanceHolder.INSTANCE;
    }
    /**
     * Sends an event to the matching method of the callback. The caller must pass an
     * InitializeCallback for the two initialize events and a TriggerCallback for the rest, or the
     * cast throws ClassCastException. A null callback is ignored, and events not listed in the
     * switch are dropped.
     */
    public void doCallback(PromotionCallback.Event event, PromotionCallback callback, int statusCode, String message) {
        if(callback == null) {
            return;
        }

        switch (event) {
            case ON_INITIALIZE_SUCCESS:
                InitializeCallback initializeSuccessCallback = (InitializeCallback)callback;
                initializeSuccessCallback.onInitializeSuccess();
                break;
            case ON_INITIALIZE_ERROR:
                InitializeCallback initializeFailCallback = (InitializeCallback)callback;
                initializeFailCallback.onInitializeError(statusCode, message);
                break;
            // Shown, dismissed and trigger-success events all go through onTriggerMessage, so the
            // receiver can tell them apart only by statusCode and message; triggerChannel, for
            // example, reports "no promotion found" here with status 1.
            case ON_WEBVIEW_DISMISSED:
            case ON_WEBVIEW_SHOWN:
            case ON_TRIGGER_SUCCESS:
                TriggerCallback triggerSuccessCallback = (TriggerCallback)callback;
                triggerSuccessCallback.onTriggerMessage(statusCode, message);
                break;
            case ON_WEBVIEW_ERROR:
                TriggerCallback webviewErrorCallback = (TriggerCallback)callback;
                webviewErrorCallback.onTriggerError(statusCode, message);
                break;
            case ON_TRIGGER_ERROR:
                TriggerCallback triggerErrorCallback = (TriggerCallback)callback;
                triggerErrorCallback.onTriggerError(statusCode, message);
                break;
        }
    }

    /**
     * Created from the context given to initialize; it holds one row per trigger and promotion
     * pair, which triggerChannel reads for the last access time and hide flag.
     */
    private DBManager mDBManager;
    private PromotionCache mCache;
    /**
     * Built on each initialize; the user key is added only after validation passes, and the same
     * object goes with every error report sent from this class.
     */
    private NeloLog mNeloLog;
    /**
     * Holds only the callback from the most recent initialize call, so an asynchronous selector
     * result is reported to whichever callback is stored when it arrives.
     */
    private InitializeCallback mCallback;
    private Promotion.Phase mPhase;
    /**
     * Built during initialize and reused by triggerChannel when it refreshes the promotion domain.
     */
    private VipSelectorParameter mVipSelectorParameter;

    /**
     * isInitializing rejects a second initialize while a selector request is in flight;
     * isInitialized gates triggerChannel and the tracking sends. The selector handlers update both
     * flags together.
     */
    private volatile AtomicBoolean isInitializing, isInitialized;
    /**
     * Maps each token to a sent flag. It is static, so tokens queued before initialization are
     * kept for replay. false means waiting for initialization and true means a send task is
     * running; the entry is removed when that task finishes.
     */
    private static Map<String, Boolean> pendingTrackingToken = new HashMap<String, Boolean>();
    /**
     * Keyed by the link's trackingId query value, so a second link with the same trackingId
     * replaces the first before it can be replayed.
     */
    private static Map<String, PendingDeeplink> pendingDeeplink = new HashMap<String, PendingDeeplink>();

    private void printDeviceInfoLog(){
        Log.d(TAG, "==================== NARO SDK INFO ====================");
        Log.d(TAG, "PROMOTION_SDK_RROJECT_VERSION: PromotionSDK-AOS-1.4.7");
        Log.d(TAG, "ANDROID_PLATFORM_VERSION: " + Promotion.ANDROID_PLATFORM_VERSION);
        Log.d(TAG, "DEVICE MODEL: " + DeviceUtil.getInstance().getDeviceModel());
        Log.d(TAG, "=======================================================");
    }

    /**
     * Hands the work to the main looper, so initialize returns at once and every
     * initializeInternal run, including its flag checks, happens on the main thread in the order
     * posted.
     */
    public void initialize(@NonNull final Context context, @NonNull final String appId, @NonNull final String appVersion,
                           @NonNull final String userKey, @NonNull final Promotion.Phase phase, @NonNull final InitializeCallback callback) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                initializeInternal(context, appId, appVersion, userKey, phase, callback);
            }
        });
    }

    /**
     * Steps run in this order: store the callback, set up the cache and log, validate, check for a
     * running initialization, reset stored data for a new user, then request the selector.
     * Validation comes before the isInitializing check, so bad input is reported even while
     * another initialize is pending.
     */
    private void initializeInternal(@NonNull final Context context, @NonNull final String appId, @NonNull final String appVersion,
                            @NonNull final String userKey, @NonNull final Promotion.Phase phase, @NonNull final InitializeCallback callback) {
        // Initialize
        mCallback = callback;

        // Initialize DBManager
        mDBManager = DBManager.createInstance(context);

        // Initialize mCache and store the values
        mCache = PromotionCache.getInstance();

        // Read before it is replaced, so that a change of app id below empties the webview tables.
        String storedAppId = mCache.getAppId(context);
        mCache.setAppId(context, appId);
        mCache.setAppVersion(context, appVersion);
        mCache.setPhase(phase);

        mNeloLog = NeloLog.builder()
                .appId(appId)
                .appVersion(appVersion)
                .projectName("PION")
                .projectVersion("PromotionSDK-Android-1.4.7")
                .logType("PromotionSDK-Android")
                .platformVersion(Build.VERSION.RELEASE)
                .model(DeviceUtil.getInstance().getDeviceModel())
                .build();

        mPhase=phase;

        mCache.setNeloLog(mNeloLog);
        // A non-null result names the offending argument and is built into both the reported
        // message and the callback message.
        String error = Validator.includeNullObjectOrEmptyStringKeysAndObjects("appId", appId, "appVersion", appVersion, "userKey", userKey, "phase", phase);

        if(error != null) {
            Log.e(TAG, "Please insert all parameters for initialize : " + error);
            // Send error for callback
            NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog, NeloLog.Level.ERROR.toString(), STATUS_ERROR_INVALID_PARAMETERS.CODE,
                    STATUS_ERROR_INVALID_PARAMETERS.MESSAGE + " ( " + error + " should not be null or empty value )", null);
            doCallback(PromotionCallback.Event.ON_INITIALIZE_ERROR, mCallback,
                    STATUS_ERROR_INVALID_PARAMETERS.CODE,
                    String.format("%s (%s)", STATUS_ERROR_INVALID_PARAMETERS.MESSAGE, error));
            return;
        }

        // A call that arrives while a request is pending returns with no callback of its own.
        // Because mCallback was already replaced above, the earlier request's result goes to this
        // newer callback.
        if(isInitializing.get()){
            Log.e(TAG, "initialize is already on going.");
            return;
        }

        isInitializing.set(true);

        // The stored MD5 of the user key detects a change of user. On a mismatch the webview
        // tables are emptied, so the new user's hide flags and access times start fresh, and the
        // new hash is saved. Database errors are swallowed so initialization carries on.
        String userkeyHash = Encoder.getHashMd5(userKey);
        if(!mCache.getUserKeyHash(context).equals(userkeyHash)) {
            try{
                mDBManager.truncateWebViewTables();
            } catch (DBException e) {
                // Nothing
            }
            mCache.setUserKeyHash(context, userkeyHash);
        }

        if(!storedAppId.equals(appId)) {
            try{
                mDBManager.truncateWebViewTables();
            } catch (DBException e) {
                // Nothing
            }
        }
        // The raw user key is kept in the in-memory cache for trigger requests and added to the
        // log object, which until now carried only app and device fields.
        mCache.setUserKey(userKey);
        mNeloLog.setUserKey(userKey);

        this.mPhase = phase;

        // Initialize Object that will be sent to Vip Selector Server
        mVipSelectorParameter = VipSelectorParameter.builder()
                .osType(mCache.getOsType())
                .device(mCache.getDeviceModel(context))
                .market(mCache.getMarket())
                .module("Promotion")
                .moduleVersion("1.4.7")
                .mc(DeviceUtil.getInstance().getMc(context))
                .appId(appId)
                .appVersion(appVersion)
                .platformVersion(Promotion.ANDROID_PLATFORM_VERSION)
                .lang(mCache.getLangCode(context))
                .country(mCache.getCountryCode(context, phase))
                .device(DeviceUtil.getInstance().getDeviceModel())
                .userHash(userKey)
                .build();
        // Get AdId in background thread
        if("".equals(mCache.getAdId(context))) {
            // The lookup runs off the main thread, so the advertising id may still be unsaved when
            // the selector request or an early triggerChannel reads the cache.
            getAdidOnAsyncThreadAndSavePreference(context);
        }
        // Check whether the vip selector cache needs updating
        boolean needVipSelector = PromotionVipSelector.getInstance().needUpdateVipSelectorCache(context, mPhase);

        // Only this branch makes the selector request; with a fresh cache the else branch
        // reports success at once.
        if(needVipSelector) {
            NetworkManager.getInstance().getVipDomain(context, phase, mVipSelectorParameter, new NetworkManager.OnNetworkResultListener<VipSelectorMsg>() {
                @Override
                public void onResult(VipSelectorMsg result) {
                    // The region from the response selects the domain from the promotion map: with
                    // region "r1", the value stored is getPromotion().get("r1"). The geo country,
                    // region and device country are saved for the current phase.
                    String vipRegion = result.getData().getRegion();
                    // Store Vip info
                    mCache.setPromotionDomain(context, result.getPromotion().get(vipRegion), mCache.getPhase());
                    mCache.setGeoCountryCode(context, result.getData().getGeoCountry(), mCache.getPhase());
                    mCache.setVipRegion(context, result.getData().getRegion(), mCache.getPhase());
                    mCache.setCountryCode(context, DeviceUtil.getInstance().getCountryCode(context), mPhase);

                    // The flags are flipped before the replays below because sendTrackingToken and
                    // sendTrackingDeeplink check isInitialized and would otherwise only queue
                    // again.
                    isInitialized.set(true);
                    isInitializing.set(false);
                    Iterator<Map.Entry<String, Boolean>> trackingTokenIter = pendingTrackingToken.entrySet().iterator();

                    // Only tokens marked false are sent; true ones already have a task running.
                    // sendTrackingToken puts the same key again, which replaces a value without
                    // structurally changing the map, so this iterator stays valid.
                    while (trackingTokenIter.hasNext()) {
                        Map.Entry<String, Boolean> trackingToken = trackingTokenIter.next();
                        String token = trackingToken.getKey();
                        Boolean isSent = trackingToken.getValue();
                        Log.d(TAG, "tracking token exist sending after initialized! ");
                        if (!isSent) {
                            sendTrackingToken(context, token);
                        }
                    }

                    // A stored deferred deeplink is reported once as the install link, and the
                    // flag is then cleared so later initializations don't send it again.
                    if (PromotionCache.getInstance().isShouldSendInstallLog(context)) {
                        Uri appLinkData = Uri.parse(PromotionCache.getInstance().getDeferredDeeplink(context));
                        sendTrackingDeeplink(context, appLinkData);
                        PromotionCache.getInstance().setShouldSendInstallLog(context, false);
                    }

                    // Replays links still marked pending. sendTrackingDeeplink puts a new entry
                    // under the same trackingId key, which replaces the existing one, so the
                    // iteration is not disturbed.
                    Iterator<Map.Entry<String, PendingDeeplink>> trackingDeeplinkIter = pendingDeeplink.entrySet().iterator();
                    while (trackingDeeplinkIter.hasNext()) {
                        Map.Entry<String, PendingDeeplink> trackingDeeplink = trackingDeeplinkIter.next();
                        PendingDeeplink pendingDeeplink = trackingDeeplink.getValue();
                        Log.d(TAG, "tracking link exist sending after initialized! ");
                        if (pendingDeeplink.isPending()) {
                            sendTrackingDeeplink(context, pendingDeeplink.getDeeplink());
                        }
                    }
                    // Success is reported as soon as the replays have been started on their
                    // AsyncTasks, not when they finish.
                    doCallback(PromotionCallback.Event.ON_INITIALIZE_SUCCESS, mCallback, 0, "initialize Success");
                }

                @Override
                public void onFail(Exception e) {
                    // Both flags are cleared so a later initialize can retry. A
                    // ServerResponseErrorException maps to the server-failed code; any other
                    // exception is reported as no network connection.
                    NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog, NeloLog.Level.ERROR.toString(),
                            STATUS_ERROR_VIP_LOAD_FAILED.CODE, STATUS_ERROR_VIP_LOAD_FAILED.MESSAGE + e, null);
                    isInitialized.set(false);
                    isInitializing.set(false);
                    if(e instanceof ServerResponseErrorException) {
                        doCallback(PromotionCallback.Event.ON_INITIALIZE_ERROR, mCallback, STATUS_ERROR_SERVER_FAILED.CODE, STATUS_ERROR_SERVER_FAILED.MESSAGE);
                    } else {
                        doCallback(PromotionCallback.Event.ON_INITIALIZE_ERROR, mCallback, STATUS_ERROR_UNAVAILABE_NETWORK_CONNECTION.CODE, STATUS_ERROR_UNAVAILABE_NETWORK_CONNECTION.MESSAGE);
                    }
                }
            });
        } else {
            isInitialized.set(true);
            isInitializing.set(false);
            doCallback(PromotionCallback.Event.ON_INITIALIZE_SUCCESS, mCallback, 0, "initialize Success");
        }

    }

    /**
     * Passes the handler straight to PionPRWebUIEventHandlerManager.createInstance; this class
     * keeps no reference to it.
     */
    public void registerWebUIEventHandler(WebUIEventHandler eventHandler) {
        PionPRWebUIEventHandlerManager.createInstance(eventHandler);
    }


    /**
     * Loads the layout JSON from an asset file. On failure the error is reported and rethrown; if
     * initialize has not run yet, mPhase and mNeloLog passed to the report are still null.
     */
    public void registerUIConfigurationFile(Context context, String configFileName) throws ConfigurationException {
        try {
            LayoutConfigurationManager.sharedInstance().loadJsonFromAssetFile(context, configFileName);
        } catch (ConfigurationException e) {
            NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog, NeloLog.Level.ERROR.toString(),
                    STATUS_ERROR_UI_CONFIGURATION_FAILED.CODE, e.getMessage(), null);
            throw e;
        }
    }

    /**
     * Works like registerUIConfigurationFile, but the JSON text comes directly from the caller
     * rather than from an asset.
     */
    public void registerUIConfiguration(Context context, String JsonFileString) throws ConfigurationException {
        try {
            LayoutConfigurationManager.sharedInstance().loadJsonFromCustom(context, JsonFileString);
        } catch (ConfigurationException e) {
            NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog, NeloLog.Level.ERROR.toString(),
                    STATUS_ERROR_UI_CONFIGURATION_FAILED.CODE, e.getMessage(), null);
            throw e;
        }
    }

    /**
     * Validates the arguments, requires initialization, stores the language, then sends an inspect
     * request. The asynchronous result chooses which webview templates to launch.
     */
    public void triggerChannel(final Context context, final String trigger, final String language, final TriggerCallback callback) {
        String error = Validator.includeNullObjectOrEmptyStringKeysAndObjects("context", context, "trigger", trigger, "language", language);
        if(error != null) {
            NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog, NeloLog.Level.ERROR.toString(), STATUS_ERROR_INVALID_PARAMETERS.CODE,
                    STATUS_ERROR_INVALID_PARAMETERS.MESSAGE + " ( " + error + " should not be null or empty value )", null);
            doCallback(PromotionCallback.Event.ON_TRIGGER_ERROR, callback,
                    STATUS_ERROR_INVALID_PARAMETERS.CODE,
                    String.format("%s (%s)", STATUS_ERROR_INVALID_PARAMETERS.MESSAGE, error));
            return;
        }

        // Before initialization the call returns after only a log line, and the callback never
        // fires, so callers need isInitialized first.
        if(!isInitialized.get()) {
            Log.e(TAG, "SDK is not initialized yet. Please call initialize before triggerChannel");
            return;
        }

        // The language is written to the cache first because both request builders read it back
        // from the cache.
        mCache.setLangCode(context, language);
        // Registers the callback and returns an int key; the key goes into each queued launch's
        // intent extras and to postActivity, so the callback object itself is not passed through
        // the intent.
        final int callbackKey = TriggerCallbackManager.getInstance().put(callback);
        try {
            final TriggerReq triggerReqInspect = TriggerReq.builder()
                    .trigger(trigger)
                    .userKey(mCache.getUserKey())
                    .advertisingId(mCache.getAdId(context))
                    .language(mCache.getLangCode(context))
                    .osType("2")
                    .country(mCache.getCountryCode(context, mPhase))
                    .appId(mCache.getAppId(context))
                    .region(mCache.getVipRegion(context, mPhase))
                    .screenWidth(Long.valueOf(DeviceUtil.getInstance().getScreenPixels().x))
                    .screenHeight(Long.valueOf(DeviceUtil.getInstance().getScreenPixels().y))
                    .scale(DeviceUtil.getInstance().getScale())
                    .trackingId(mCache.getTrackingId())
                    .trackingLinkId(mCache.getTrackingLinkId())
                    .build();
            // Tracking ids saved from the last deeplink go with exactly one inspect request and
            // are then cleared, so later triggers don't repeat them.
            mCache.setTrackingId(null);
            mCache.setTrackingLinkId(null);

            // onResult and onFail run later; the surrounding try covers only building and sending
            // the request.
            NetworkManager.getInstance().inspectTrigger(context, mPhase, triggerReqInspect, new NetworkManager.OnNetworkResultListener<InspectResponse>() {

                @Override
                public void onResult(InspectResponse inspectResponse) {
                    List<Template> promotionList = inspectResponse.getTemplateList();

                    ConfigMsg configMsg = inspectResponse.getConfigMsg();
                    // Upper-casing with Locale.ENGLISH keeps the conversion independent of the
                    // device locale, so "portrait" becomes PORTRAIT. The orientation is stored
                    // even when no template follows.
                    mCache.setOrientation(Promotion.Orientation.valueOf(configMsg.getOrientation().toUpperCase(Locale.ENGLISH)));

                    // A missing or empty list counts as a trigger success with status 1, not as an
                    // error.
                    if(promotionList == null || promotionList.isEmpty()) {
                        doCallback(PromotionCallback.Event.ON_TRIGGER_SUCCESS, callback, 1, "Promotion not found for given trigger.");
                        return;
                    }

                    // A null template or a missing channel returns from the whole handler, so the
                    // domain refresh and postActivity below are skipped for this trigger.
                    // Templates whose channel is not "webview" are passed over without action.
                    for(final Template template : promotionList) {
                        if(template == null) {
                            doCallback(PromotionCallback.Event.ON_TRIGGER_ERROR, callback, STATUS_ERROR_TRIGGER_NOT_FOUND.CODE, STATUS_ERROR_TRIGGER_NOT_FOUND.MESSAGE);
                            NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog, NeloLog.Level.ERROR.toString(), STATUS_ERROR_TRIGGER_NOT_FOUND.CODE,
                                    STATUS_ERROR_TRIGGER_NOT_FOUND.MESSAGE + " ( " + "template not found )", null);
                            return;
                        }
                        String frameType = template.getChannel();
                        final String promotionId = template.getPromotionId();

                        if(frameType == null) {
                            doCallback(PromotionCallback.Event.ON_TRIGGER_ERROR, callback, STATUS_ERROR_SERVER_FAILED.CODE, STATUS_ERROR_SERVER_FAILED.MESSAGE);
                            NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog, NeloLog.Level.ERROR.toString(), STATUS_ERROR_TRIGGER_NOT_FOUND.CODE,
                                    STATUS_ERROR_TRIGGER_NOT_FOUND.MESSAGE + "( " + "channel not found ) ", null);
                            return;
                        }

                        // WebView Case
                        if(frameType.equals("webview")) {
                            // If the DB already holds this trigger/promotion pair, its last access time decides exposure; otherwise it is inserted
                            final WebViewReq webviewReq = WebViewReq.builder()
                                    .trigger(trigger)
                                    .promotionId(template.getPromotionId())
                                    .advertisingId(mCache.getAdId(context))
                                    .language(mCache.getLangCode(context))
                                    .osType("2")
                                    .country(mCache.getCountryCode(context, mPhase))
                                    .appId(mCache.getAppId(context))
                                    .region(mCache.getVipRegion(context, mPhase))
                                    .userKey(mCache.getUserKey())
                                    .screenHeight(Long.valueOf(DeviceUtil.getInstance().getScreenPixels().y))
                                    .screenWidth(Long.valueOf(DeviceUtil.getInstance().getScreenPixels().x))
                                    .scale(DeviceUtil.getInstance().getScale())
                                    .build();

                            try {
                                // The version name comes from the package manager; if the package
                                // is not found, the request's app version stays unset.
                                String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                                webviewReq.setAppVersion(appVersion);
                            } catch (PackageManager.NameNotFoundException e) {
                                // App version stays unset if the package is not found
                            }

                            // Get Trigger Info for Last Access Time(Period) (Expose Time) in WebView
                            if(mDBManager.isWebViewExist(trigger, promotionId)) {
                                Trigger storedTrigger = mDBManager.selectWebViewTimestampHide(trigger, promotionId);
                                // Check Period again crossing Day
                                String timestamp = storedTrigger.getLastAccessTimestamp();
                                TimeCheck expose = new TimeCheck(timestamp);

                                // For a pair already stored, hide 0 always shows the template; a
                                // nonzero hide shows it only when TimeCheck, on a per-day basis
                                // from the last access time, says it is exposable. Otherwise
                                // continue skips just this template.
                                if(storedTrigger.getHide()!= 0 && !expose.setTypeOnDay().isExposable()) {
                                    continue;
                                }
                            } else {
                                // A new pair is inserted before it is shown so the next trigger
                                // finds a row. An insert failure is ignored and the template is
                                // still queued.
                                try {
                                    // Trigger Not even exists in DB, Insert
                                    mDBManager.insertWebView(trigger, template); // Initialize Trigger
                                } catch (DBException e) {
                                    // Nothing
                                }
                            }

                            // Queue the webview start in ActivityRunnableHolder
                            ActivityRunnableHolder.getInstance().addRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // The launch is queued instead of started inside the loop;
                                    // postActivity is called with the same callbackKey once every
                                    // template has been checked.
                                    startWebViewActivity(
                                            context,
                                            callbackKey,
                                            trigger,
                                            promotionId,
                                            template,
                                            webviewReq,
                                            callback);
                                }
                            });
                        }
                    }
                    // Refresh the promotion domain
                    PromotionVipSelector.getInstance().refreshPromotionDomain(context, mPhase, mVipSelectorParameter);

                    // Execute the runnables stored in ActivityRunnableHolder
                    ActivityRunnableHolder.getInstance().postActivity(callbackKey);
                }

                @Override
                public void onFail(Exception e) {
                    // Each failure is reported first, then mapped: ResourceNotFoundException to
                    // trigger-not-found, ServerResponseErrorException to server-failed, and
                    // anything else to no network connection.
                    NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog, NeloLog.Level.ERROR.toString(), STATUS_ERROR_TRIGGER_NOT_FOUND.CODE,
                            STATUS_ERROR_TRIGGER_NOT_FOUND.MESSAGE + "( triggerChannel Exception : " + "onFail" + e +")", null);
                    if(e instanceof ResourceNotFoundException) {
                        doCallback(PromotionCallback.Event.ON_TRIGGER_ERROR, callback, STATUS_ERROR_TRIGGER_NOT_FOUND.CODE, STATUS_ERROR_TRIGGER_NOT_FOUND.MESSAGE);
                    } else {
                        if(e instanceof ServerResponseErrorException) {
                            doCallback(PromotionCallback.Event.ON_TRIGGER_ERROR, callback, STATUS_ERROR_SERVER_FAILED.CODE, STATUS_ERROR_SERVER_FAILED.MESSAGE);
                        } else {
                            doCallback(PromotionCallback.Event.ON_TRIGGER_ERROR, callback, STATUS_ERROR_UNAVAILABE_NETWORK_CONNECTION.CODE, STATUS_ERROR_UNAVAILABE_NETWORK_CONNECTION.MESSAGE);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or sending the request are only reported; the
            // trigger callback is not called from here.
            NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog, NeloLog.Level.ERROR.toString(), STATUS_ERROR_TRIGGER_NOT_FOUND.CODE,
                    STATUS_ERROR_TRIGGER_NOT_FOUND.MESSAGE + "( triggerChannel Exception : " + e + " )", null);
        }

    }


    /**
     * Packs the request into the intent: the parcelable WebViewReq goes in a Bundle under
     * "webviewRequestBundle", while the template fields and callback_key are plain extras. The
     * promotionId extra is read from the template.
     */
    public void startWebViewActivity(
            Context context,
            int callbackKey,
            String trigger,
            String promotionId,
            Template template,
            WebViewReq webviewReq,
            final TriggerCallback callback) {
        Intent webViewIntent = new Intent(context, PromotionWebView.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("webviewRequest", webviewReq);
        webViewIntent.putExtra("webviewRequestBundle", bundle);
        webViewIntent.putExtra("trigger", trigger);
        webViewIntent.putExtra("promotionId", template.getPromotionId());
        webViewIntent.putExtra("frameJson", template.getFrameJson());
        webViewIntent.putExtra("frameType", template.getFrameType());
        webViewIntent.putExtra("templateType", template.getType());
        webViewIntent.putExtra("defaultLanguage", template.getDefaultLanguage());

        webViewIntent.putExtra("callback_key", callbackKey);
        // The transition is only overridden for an Activity context.
        try {
            context.startActivity(webViewIntent);
            if (context instanceof Activity) {
                ((Activity)context).overridePendingTransition(0,0);
            }
        } catch (ActivityNotFoundException e) {
            // A missing manifest entry only produces a log line; neither the callback nor the
            // error report is triggered.
            Log.e(TAG, "PromotionWebView is not found. Please add it to AndroidManifest.xml");
        } catch (Exception e) {
            doCallback(PromotionCallback.Event.ON_WEBVIEW_ERROR, callback, STATUS_ERROR_START_WEBVIEW_FAILED.CODE, STATUS_ERROR_START_WEBVIEW_FAILED.MESSAGE);
            NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog, NeloLog.Level.ERROR.toString(), STATUS_ERROR_START_WEBVIEW_FAILED.CODE,
                    STATUS_ERROR_START_WEBVIEW_FAILED.MESSAGE + " ( " + "displayWebView exception : " + e.toString() + " )", null);
        }
    }

    /**
     * The advertising id is fetched on an AsyncTask background thread and saved to the cache. Any
     * exception is reported and yields false, which onPostExecute logs on the main thread.
     */
    private void getAdidOnAsyncThreadAndSavePreference(final Context context) {
        AsyncTask<Void, Void, Boolean> getAdidTask = new AsyncTask<Void, Void, Boolean>() {
            protected Boolean doInBackground(Void... params) {

                String adid = null;
                try {
                    adid = PromotionAdvertisingId.getASIdentifier(context);
                    mCache.setAdid(context, adid);
                } catch (Exception e) {
                    NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog, NeloLog.Level.ERROR.toString(),
                            STATUS_ERROR_ADID_SAVE_FAILED.CODE, STATUS_ERROR_ADID_SAVE_FAILED.MESSAGE + " ( " + e.toString() + " ) ", null);

                    return false;
                }
                return true;
            }

            protected void onPostExecute(Boolean succeed) {
                if(!succeed){
                    Log.e(TAG, "getAdidOnAsyncThreadAndSavePreference failed");
                }
            }
        };

        getAdidTask.execute();
    }

    private void setTrackingToken(String TrackingToken, Boolean isSent) {
        pendingTrackingToken.put(TrackingToken, isSent);
    }

    /**
     * The token is first recorded as unsent, so a call made before initialization just queues it
     * for the replay. Once initialized, it is marked sent and handed to a background task; a send
     * exception is caught and reported, and the token is still returned.
     */
    public void sendTrackingToken(final Context context, String token) {
        setTrackingToken(token, false);

        if(!isInitialized.get()) {
            Log.d(TAG, "Not Initialized");
            return;
        }
        pendingTrackingToken.put(token, true);
        AsyncTask<String, Void, String> sendTrackingTokenTask = new AsyncTask<String, Void, String>() {
            protected String doInBackground(String... params) {
                try {
                    NetworkManager.getInstance().sendTrackingToken(context, mPhase, mCache, params[0], null);
                } catch (Exception e) {
                    NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog, NeloLog.Level.ERROR.toString(), STATUS_ERROR_INVALID_PARAMETERS.CODE,
                            STATUS_ERROR_INVALID_PARAMETERS.MESSAGE + " ( " + params[0] + " : Exception : " + e + " ) ", null);
                }
                return params[0];
            }

            // Runs on the main thread and removes the token whether or not the send succeeded, so
            // a failed token is not retried.
            protected void onPostExecute(String token) {
                pendingTrackingToken.remove(token);
            }
        };

        sendTrackingTokenTask.execute(token);
    }

    /**
     * Only links with both trackingId and trackingLinkId query parameters are handled:
     * "?trackingId=a&trackingLinkId=b" is queued under "a", while any other link is logged and
     * dropped.
     */
    public void sendTrackingDeeplink(final Context context, Uri link) {
        Set<String> args = link.getQueryParameterNames();
        if (!args.contains("trackingId") || !args.contains("trackingLinkId")) {
            //Not Line Game Tracking Link
            Log.d(TAG, String.format("Not Line Game Platform Tracking Link uri :%s", link.toString()));
            return;
        }

        String trackingId = link.getQueryParameter("trackingId");

        // Every accepted link starts as pending; before initialization it stays that way and waits
        // for the replay in the selector success handler.
        pendingDeeplink.put(trackingId, PendingDeeplink.builder()
                .deeplink(link)
                .isPending(true).build());

        if(!isInitialized.get()) {
            pendingDeeplink.get(trackingId).setPending(true);
            Log.d(TAG, "Not Initialized");
            return;
        }

        // Cleared before the background send so that a replay started by a concurrent initialize
        // skips this entry.
        pendingDeeplink.get(trackingId).setPending(false);

        AsyncTask<Uri, Integer, Uri> sendTrackingDeeplinkTask = new AsyncTask<Uri, Integer, Uri>() {
            protected Uri doInBackground(Uri... params) {
                try {
                    NetworkManager.getInstance().sendTrackingDeeplink(context, mPhase, mCache, params[0], null);
                } catch (Exception e) {
                    NetworkManager.getInstance().sendNeloLog(context, mPhase, mNeloLog, NeloLog.Level.ERROR.toString(), STATUS_ERROR_INVALID_PARAMETERS.CODE,
                            STATUS_ERROR_INVALID_PARAMETERS.MESSAGE + " ( " + params[0] + " : Exception : " + e + " ) ", null);
                }
                return params[0];
            }

            protected void onPostExecute(Uri link) {
                // After the task finishes, even if the send threw, the link's ids are stored for
                // the next triggerChannel request and the pending entry is removed.
                mCache.setTrackingId(link.getQueryParameter("trackingId"));
                mCache.setTrackingLinkId(link.getQueryParameter("trackingLinkId"));
                pendingDeeplink.remove(link.getQueryParameter("trackingId"));
            }
        };

       sendTrackingDeeplinkTask.execute(link);
    }

    /**
     * Becomes true once initialize succeeds, through the selector or with a fresh selector cache;
     * a failed selector request sets it back to false.
     */
    public boolean isInitialized() {
        return isInitialized.get();
    }
}
