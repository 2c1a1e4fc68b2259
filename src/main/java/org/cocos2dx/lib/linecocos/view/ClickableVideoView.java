/*
 * Video view that reports finger lifts on it and the end of playback to one listener set by the
 * caller. The constructor registers the view as its own touch and completion listener.
 */
package org.cocos2dx.lib.linecocos.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

public class ClickableVideoView extends VideoView implements View.OnTouchListener, MediaPlayer.OnCompletionListener {
    public static final String VIDEO_PLAYBACK_FINISHED_MSG = "VideoPlaybackFinished";
    
    private VideoViewListener mCallback;
    
    public ClickableVideoView(Context context) {
        super(context);
        setOnTouchListener(this);
        setOnCompletionListener(this);
    }
    
    public void setVideoViewListener(VideoViewListener callback) {
        mCallback = callback;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mCallback != null) {
                mCallback.onClickCallback();
            }
        }
        // Returning true consumes every touch event, so the view gets no other touch handling and
        // a tap fires the callback only on ACTION_UP.
        return true;
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mCallback != null) {
            mCallback.onCompletionCallback();
        }
    }
    
    public interface VideoViewListener {
        public void onClickCallback();
        public void onCompletionCallback();
    }
}
