/*
 * Keeps one shared instance that sets up Vungle rewarded video ads and the promotion SDK, and
 * serves ad requests coming from the Cocos2d-x side. The three-argument initializeVungleSDK must
 * run first: it stores the activity, LINE ID and listener, picks the app and placement IDs and
 * promotion phase from the build phase, starts the promotion SDK, then calls Vungle.init.
 * requestAdsVideo then loads an ad for the stored placement and answers the Cocos callback ID
 * through AppToCocos2dx.nativeResponse. playAd shows the loaded ad, and the mIsAdFinished flag,
 * reset only through AdFinished, blocks overlapping plays.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import android.app.Activity;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.pion.promotion.Promotion;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Vungle;

import jp.naver.android.commons.AppConfig;
import jp.naver.android.commons.lang.Phase;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.VungleListener;
import org.cocos2dx.lib.linecocos.line.LineAuthAPI;
import org.cocos2dx.lib.linecocos.utils.AppVersionProvider;

public class VungleCocos2dxToApp {
    /**
     * Created eagerly when the class loads, so getInstance never returns null, but its fields stay
     * unset until initializeVungleSDK(activity, lineID, listener) runs.
     */
    private static VungleCocos2dxToApp instance = new VungleCocos2dxToApp();
    private static String TAG = "VungleCocos2dxToApp";

    private  Activity mActivity;
    private  String mPlacementID = "";
    private  String mVungleAppID ="";
    private  String mLineID;
    private VungleListener mVungleListener;
    private Promotion.Phase mPromotionSdkPhase;

    private   AdConfig adConfig = new AdConfig();
    /**
     * Starts true so the first playAd goes ahead; playAd sets it to false, and within this class
     * only AdFinished can set it back to true.
     */
    private   boolean mIsAdFinished = true;


    public static VungleCocos2dxToApp getInstance() {
        return instance;
    }


    /**
     * initVungleParams must run before the promotion init and Vungle.init, because it fills
     * mPromotionSdkPhase and mVungleAppID, which those calls read.
     */
    public void initializeVungleSDK(Activity activity, String lineID, VungleListener listener) {
        this.mActivity = activity;
        this.mLineID = lineID;
        this.mVungleListener = listener;

        initVungleParams();

        PromotionCocos2dxToApp.init(LineCocosApplication.getContext(),LineAuthAPI.getInstance().getAppId(), AppVersionProvider.getInstance().getAppVersion(),
                mLineID,mPromotionSdkPhase);
        initializeVungleSDK();
    }




    /**
     * Reads mVungleAppID and mVungleListener set by the three-argument overload; the listener is
     * dereferenced without a check, so calling this first throws a NullPointerException.
     */
    public void initializeVungleSDK() {

        Vungle.init(mVungleAppID, LineCocosApplication.getContext() , mVungleListener.vungleInitCallback);
    }



    /**
     * Static entry point for the Cocos2d-x side, which sends exactly one nativeResponse per call.
     * Success is reported only when the JSON has a non-null actionName and Vungle is already
     * initialized. A success reply means only that the load was requested; the load result is
     * delivered to vungleLoadAdCallback.
     */
    public static void requestAdsVideo(final String callbackId, final String jsonParam) {

        JsonObject json = (JsonObject) new JsonParser().parse(jsonParam);

        final VungleCocos2dxToApp vungleCocos2dxToApp =  VungleCocos2dxToApp.getInstance();
        final Activity activity = vungleCocos2dxToApp.getActivity();
        final String rewardId = vungleCocos2dxToApp.getPlacementID();
        final VungleListener vungleListener = vungleCocos2dxToApp.getListener();
        // A null activity means initializeVungleSDK has not run yet, so the request is refused
        // before touching Vungle.
        if(activity == null) {
            AppToCocos2dx.nativeResponse(callbackId, NativeJsonResponseGenerator.getErrJsonString("Action request failed"), AppToCocos2dx.LC_NATIVE_RESPONSE);
            return;
        }
            try {
                if (json.has("actionName") && !json.get("actionName").isJsonNull()) {
                    if(Vungle.isInitialized()){
                        Vungle.loadAd(rewardId , vungleListener.vungleLoadAdCallback);
                        AppToCocos2dx.nativeResponse(callbackId, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
                        return;
                    }
                }
            } catch (Exception e) {
                AppToCocos2dx.nativeResponse(callbackId, NativeJsonResponseGenerator.getErrJsonString(e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
                return;
            }

        // Reached when actionName is missing or JSON null, or Vungle is not initialized yet.
        AppToCocos2dx.nativeResponse(callbackId, NativeJsonResponseGenerator.getErrJsonString("Action request failed"), AppToCocos2dx.LC_NATIVE_RESPONSE);
    }

    public  void playAd(){

        // A play request that arrives while an earlier ad is still marked unfinished is dropped
        // silently.
        if(!mIsAdFinished){
            return;
        }

        adConfig.setBackButtonImmediatelyEnabled(false);
        adConfig.setAutoRotate(true);
        adConfig.setMuted(false);

        // The flag is cleared before the canPlayAd check, so it stays false on both branches until
        // AdFinished(true) is called.
        mIsAdFinished = false;

        if(Vungle.canPlayAd(mPlacementID)) {
                Vungle.playAd(mPlacementID, adConfig, mVungleListener.vunglePlayAdCallback);
        }else{
                Log.d(TAG,"playAd : "+ mPlacementID + " ,reason: The function canPlayAd() has returned FALSE");
                // The listener is told instead of Vungle when the placement has no ad ready, for
                // example when requestAdsVideo's load has not completed.
                mVungleListener.onUnableToPlayAd();
        }

    }



    /**
     * Maps the build phase to IDs and promotion phase: ALPHA and BETA get the dev IDs with
     * SANDBOX, RELEASE and RC get the release IDs with RELEASE, and any other phase gets the
     * release IDs with SANDBOX.
     */
    private  void initVungleParams(){
        Phase phase = AppConfig.getPhase();
        switch (phase) {
            case ALPHA: // fall through
            case BETA:
                mVungleAppID = "YOUR_DEV_VUNGLE_APP_ID";
                mPlacementID = "YOUR_DEV_VUNGLE_PLACEMENT_ID";
                mPromotionSdkPhase = Promotion.Phase.SANDBOX;
                break;
            case RELEASE: // fall through
            case RC:
                mVungleAppID = "YOUR_RELEASE_VUNGLE_APP_ID";
                mPlacementID = "YOUR_RELEASE_VUNGLE_PLACEMENT_ID";
                mPromotionSdkPhase = Promotion.Phase.RELEASE;
                break;
            default:
                mVungleAppID = "YOUR_RELEASE_VUNGLE_APP_ID";
                mPlacementID = "YOUR_RELEASE_VUNGLE_PLACEMENT_ID";
                mPromotionSdkPhase = Promotion.Phase.SANDBOX;
        }
        Log.d(TAG,"initVungleParams vungleAppID : "+ mVungleAppID + " placementID : "+mPlacementID + " phase : "+phase
                +  " LineID : "+mLineID + " promotionSDKPhase : "+mPromotionSdkPhase);
    }



    private final Activity getActivity() {
        return mActivity;
    }


    private final String getPlacementID() {
        return mPlacementID;
    }

    private final VungleListener getListener() {
        return mVungleListener;
    }



    /**
     * Setter for the play guard; passing true lets the next playAd proceed.
     */
    public void AdFinished(boolean isAdFinished) {
        this.mIsAdFinished = isAdFinished;
    }



}
