/*
 * Receives ad playback callbacks and forwards their outcome to the cocos2dx layer as a
 * NOTI_VUNGLE_MOVIE_PLAY_RESULT push through AppToCocos2dx.nativeResponse. An ended ad yields
 * watched or abort, and a failed play yields error; start and availability callbacks are only
 * logged.
 */
package org.cocos2dx.lib.linecocos;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;

import com.vungle.publisher.VungleAdEventListener;

import org.cocos2dx.lib.linecocos.cocos2dx.AppToCocos2dx;

public class VungleHelper implements VungleAdEventListener {
    private final String TAG = VungleHelper.class.getSimpleName();

    private final String NOTI_VUNGLE_MOVIE_PLAY_RESULT = "NOTI_VUNGLE_MOVIE_PLAY_RESULT";
    private final String RESULT_TYPE_WATCHED = "watched";
    private final String RESULT_TYPE_ABORT = "abort";
    private final String RESULT_TYPE_ERROR = "error";
    private final String RESULT_TYPE_NO_ADS = "noads";

    /**
     * Static, so constructing any helper replaces the activity shared by all instances.
     */
    private static Activity mActivity = null;

    private Intent mResultIntent = null;

    public VungleHelper(Activity pActivity) {
        mActivity = pActivity;
    }

    @Override
    public void onAdEnd(@NonNull String placementReferenceId, boolean wasSuccessFulView, boolean wasCallToActionClicked) {
        Log.d(TAG, "onAdEnd: "+ placementReferenceId+" ,wasSuccessfulView: "+wasSuccessFulView+" ,wasCallToActionClicked: "+wasCallToActionClicked);

        // Only the successful-view flag picks the result; a call-to-action click alone still
        // reports abort, so (false, true) sends abort.
        if(wasSuccessFulView) {
            AppToCocos2dx.nativeResponse(NOTI_VUNGLE_MOVIE_PLAY_RESULT, RESULT_TYPE_WATCHED, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
        } else {
            AppToCocos2dx.nativeResponse(NOTI_VUNGLE_MOVIE_PLAY_RESULT, RESULT_TYPE_ABORT, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
        }
    }

    @Override
    public void onAdStart(@NonNull String placementReferenceId) {
        Log.d(TAG, "onAdStart: "+placementReferenceId);
    }

    @Override
    public void onUnableToPlayAd(@NonNull String placementReferenceId, String reason) {
        Log.d(TAG, "onUnableToPlayAd: "+placementReferenceId+" ,reason: "+reason);

        // Every reason sends the same error result; the reason text reaches only the log.
        AppToCocos2dx.nativeResponse(NOTI_VUNGLE_MOVIE_PLAY_RESULT, RESULT_TYPE_ERROR, AppToCocos2dx.LC_APP_TO_COCOS_PUSH);
    }

    @Override
    public void onAdAvailabilityUpdate(@NonNull String placementReferenceId, boolean isAdAvailable) {
        // Availability changes send nothing to cocos2dx.
        Log.d(TAG, "onAdAvailabilityUpdate: "+placementReferenceId+" isAdAvailable: "+isAdAvailable);
    }
}
