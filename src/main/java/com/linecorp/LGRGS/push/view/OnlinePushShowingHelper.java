/*
 * Shows an incoming push message as a one-line banner added directly to an activity's window, then
 * removes it after a delay. showNotificationView inflates the banner, slides it in over 500 ms and
 * posts RemoveNotificationRunnable to run 3000 ms later. That runnable slides the child up, and
 * removeNotificationView detaches the banner when the animation ends. Only one banner exists at a
 * time, held in mNotificationView, and pause drops it at once without animation.
 */
package com.linecorp.LGRGS.push.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.LGRGS.R;

import jp.naver.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.utils.PixelUtil;

public class OnlinePushShowingHelper {

    private static final long NOTI_ANIMATION_DUE = 500;
    private static final long NOTI_DUE = 3000;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the helper must
     * be created on the UI thread for the delayed removal to touch views.
     */
    private Handler mHandler = new Handler();
    private LinearLayout mNotificationView;
    private RemoveNotificationRunnable mRemoveNotiRunnable = new RemoveNotificationRunnable();

    public synchronized void showNotificationView(Activity activity, String pushMessage) {

        // Null or empty messages show nothing.
        if (StringUtils.isEmpty(pushMessage)) {
            return;
        }

        // While a banner is up, a new message is dropped; it neither replaces the banner nor waits
        // in a queue.
        if (mNotificationView == null) {
            WindowManager wm = activity.getWindowManager();
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 0;
            params.y = 0;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // FLAG_NOT_FOCUSABLE leaves key input with the activity underneath, and TRANSLUCENT
            // lets the layout's transparent areas show through.
            params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.format = PixelFormat.TRANSLUCENT;

            makeNotificationView(activity, pushMessage);

            wm.addView(mNotificationView, params);

            // A banner stays attached for about 3.5 s: 3 s until the slide-out starts, then 0.5 s
            // of animation.
            mHandler.postDelayed(mRemoveNotiRunnable, NOTI_DUE);
        }
    }

    public void pause(Activity activity) {
        // The pending slide-out is cancelled first so it cannot fire on a removed view; the banner
        // vanishes with no animation.
        mHandler.removeCallbacks(mRemoveNotiRunnable);
        removeNotificationView();
    }

    private synchronized void startRemoveAnimation() {
        if (mNotificationView != null) {
            Context context = mNotificationView.getContext();
            // Only the first child is animated. With no child, no slide-out runs and the banner
            // stays until pause removes it.
            View child = mNotificationView.getChildAt(0);
            if (child != null) {
                // Moves the banner up by the same offset that makeNotificationView slides it in
                // from, so the exit mirrors the entry.
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
                        -PixelUtil.dipToPixel(context, 37.33f));
                animation.setDuration(NOTI_ANIMATION_DUE);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Nothing to do.
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Nothing to do.
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The window view is detached only once the slide-out has finished.
                        removeNotificationView();
                    }
                });
                child.startAnimation(animation);
            }
        }
    }

    private synchronized void removeNotificationView() {
        if (mNotificationView != null) {
            // The cast holds because makeNotificationView inflated the view with the activity's
            // own inflater, making its context that activity, whose WindowManager is the one
            // addView used.
            Activity activity = (Activity) mNotificationView.getContext();
            WindowManager wm = activity.getWindowManager();
            wm.removeView(mNotificationView);
            mNotificationView = null;
            // Clears any still-pending removal so it cannot start a slide-out on a later banner.
            mHandler.removeCallbacks(mRemoveNotiRunnable);
        }
    }

    private void makeNotificationView(Activity activity, String content) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the window manager attaches the view directly.
        mNotificationView = (LinearLayout) inflater.inflate(R.layout.push_notification, null);

        TranslateAnimation animation = new TranslateAnimation(0, 0,
                -PixelUtil.dipToPixel(activity, 37.33f), 0);
        animation.setDuration(NOTI_ANIMATION_DUE);
        // The layout animation plays on the children at their first layout after addView, sliding
        // them down from the offset into place over 500 ms.
        mNotificationView.setLayoutAnimation(new LayoutAnimationController(animation));

        TextView textView = (TextView) mNotificationView.findViewById(
                R.id.notification_text);
        // Long messages are cut to one line that ends in an ellipsis.
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setText(content);
    }

    class RemoveNotificationRunnable implements Runnable {

        @Override
        public void run() {
            startRemoveAnimation();
        }
    }
}
