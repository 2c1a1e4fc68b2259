/*
 * Turns Vungle SDK ad events into string results pushed to the Cocos2d-x side, all under one
 * notification key. A successful load starts playback at once through the VungleCocos2dxToApp
 * singleton. Play end and play error report "watched", "abort" or "error" and then call
 * AdFinished(true). Load errors and onUnableToPlayAd report "error" without calling AdFinished.
 * The init callbacks only log.
 */
package org.cocos2dx.lib.linecocos;

import android.util.Log;

import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.error.VungleException;

import org.cocos2dx.lib.linecocos.cocos2dx.AppToCocos2dx;
import org.cocos2dx.lib.linecocos.cocos2dx.VungleCocos2dxToApp;

public class VungleListener {

    private final String TAG = VungleListener.class.getSimpleName();

    /**
     * Single notification key for every playback result; the game side reads the outcome from the
     * payload string.
     */
    private final String NOTI_VUNGLE_MOVIE_PLAY_RESULT = "NOTI_VUNGLE_MOVIE_PLAY_RESULT";

    /**
     * Payload values sent with NOTI_VUNGLE_MOVIE_PLAY_RESULT to tell the game how playback ended.
     */
    private final String RESULT_TYPE_WATCHED = "watched";
    private final String RESULT_TYPE_ABORT   = "abort";
    private final String RESULT_TYPE_ERROR   = "error";
    private final String RESULT_TYPE_NO_ADS  = "noads";

    /**
     * Init outcomes are only logged and nothing is sent to the game, so the game learns of an init
     * failure only through a later load or play error.
     */
    public final InitCallback vungleInitCallback = new InitCallback() {
        @Override
        public void onSuccess() {
            Log.d("onSuccess", "vungle init succeed");
        }

        @Override
        public void onError(Throwable throwable) {
            Log.d("onError", "vungle init failed");
        }

        @Override
        public void onAutoCacheAdAvailable(String placementId) {
            Log.d("onAutoCacheAdAvailable", "vungle ads available");
        }
    };

    /**
     * Load and play form one flow: a finished load immediately asks the singleton to play that ad.
     */
    public final LoadAdCallback vungleLoadAdCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String id) {
            Log.d(TAG, "onAdLoad: " + id);
            VungleCocos2dxToApp.getInstance().playAd();
        }
        @Override
        public void onError(String id, Throwable cause) {
            //ここに入る時はまだ後処理フラグは制御しない
            AppToCocos2dx.nativeResponse(NOTI_VUNGLE_MOVIE_PLAY_RESULT, RESULT_TYPE_ERROR, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
        }
    };

    /**
     * Play callbacks are the only ones shown here that call AdFinished(true).
     */
    public final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
            Log.d(TAG, "onAdStart: "+id);
        }
        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
            Log.d(TAG, "onAdEnd: "+id+" ,completed: "+completed+" ,isCTAClicked: "+isCTAClicked);
            // completed is false when the user closed the ad early, which the game receives as
            // "abort".
            if(completed) {
                AppToCocos2dx.nativeResponse(NOTI_VUNGLE_MOVIE_PLAY_RESULT, RESULT_TYPE_WATCHED, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
            } else {
                AppToCocos2dx.nativeResponse(NOTI_VUNGLE_MOVIE_PLAY_RESULT, RESULT_TYPE_ABORT, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
            }
            //後処理フラグを倒す
            VungleCocos2dxToApp.getInstance().AdFinished(true);
        }
        @Override
        public void onError(String id, Throwable cause)
        {
            // All handling happens after the cast. A cause that is not a VungleException goes to
            // the catch, which only logs, so no result is sent and AdFinished is not called.
            try{
                VungleException e = (VungleException)cause;
                // Exception code 9 alone triggers the reinitialization; the error result is sent
                // in every case that passes the cast.
                if(e.getExceptionCode() == 9)
                {
                    //SDKを再初期化する
                    VungleCocos2dxToApp.getInstance().initializeVungleSDK();
                }
                AppToCocos2dx.nativeResponse(NOTI_VUNGLE_MOVIE_PLAY_RESULT, RESULT_TYPE_ERROR, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
                //後処理フラグを倒す
                VungleCocos2dxToApp.getInstance().AdFinished(true);
            }catch(ClassCastException exception){
                Log.d(TAG, exception.getMessage());
            }
        }
    };

    /**
     * Reports "error" and, like the load error path, leaves AdFinished untouched.
     */
    public void onUnableToPlayAd() {
        AppToCocos2dx.nativeResponse(NOTI_VUNGLE_MOVIE_PLAY_RESULT, RESULT_TYPE_ERROR, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
    }
}
