/*
 * Shows a push message as a dialog over the lock screen, waking the display and lifting the
 * keyguard while the activity is resumed. onCreate sets the window flags and builds a wake lock
 * that is not reference counted. Each onResume takes the lock, disables the keyguard and builds a
 * fresh PushDialog, and a Timer releases the wake lock after PUSH_SHOWING_MSECS. onPause undoes
 * all three and dismisses the dialog without finishing. The right button only stores a launcher
 * intent, and onStop starts it once the finish that the tap triggers has run through pause and
 * stop.
 */
package com.linecorp.LGRGS.push.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.WindowManager;

import com.linecorp.CrashManager.CrashHandler;

import java.util.Timer;
import java.util.TimerTask;

import jp.naver.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.push.PushController;
import org.cocos2dx.lib.linecocos.push.PushLauncherActivity;
import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class OffScreenPushShowingActivity extends Activity {

    /**
     * Delay in milliseconds (7000 = 7 s) after which the timer task releases the wake lock; the
     * dialog itself is not dismissed by it.
     */
    private static final int PUSH_SHOWING_MSECS = 7000;
    private Dialog mDialog;
    private Timer mTimer;
    private KeyguardManager mKeyguardManager;
    /**
     * Non-null only between disableKeyguard and enableKeyguard, which keeps both calls idempotent
     * across repeated resume and pause cycles.
     */
    private KeyguardManager.KeyguardLock mKeyguardLock;
    private PowerManager.WakeLock mWakeLock;
    private String mPushMessage;
    private Intent mStartIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(android.R.color.black);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes the acquire in onResume turn the screen on, not just keep it
        // on.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "LINERangers");
        // Not reference counted, so a release by both pause and the timer does not throw.
        mWakeLock.setReferenceCounted(false);
    }

    private synchronized void enableKeyguard() {
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
            mKeyguardLock = null;
        }
    }

    /**
     * A lock is created only when none is held, so a second resume without a pause does not leave
     * behind an earlier lock that enableKeyguard could never re-enable.
     */
    private synchronized void disableKeyguard() {
        if (mKeyguardLock == null) {
            mKeyguardLock = mKeyguardManager.newKeyguardLock("LINERangers");
            mKeyguardLock.disableKeyguard();
        }
    }

    @Override
    protected void onResume() {
        CrashHandler.sendEventOnResume();
        super.onResume();
        if (mWakeLock != null) {
            mWakeLock.acquire();
        }
        disableKeyguard();
        // A message set by onNewIntent is kept; otherwise the latest intent is read. onStop
        // clears the field so the next resume reads the intent again.
        if (StringUtils.isBlank(mPushMessage)) {
            mPushMessage = getIntent().getStringExtra(PushController.INTENT_PARAM_PUSH_DATA);
        }
        // This runs on every resume, so a pause and resume, such as the screen going off and on,
        // rebuilds the dialog and restarts the 7 s timer with the same message.
        showPushDialog(mPushMessage);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // If the new extra is blank, onResume falls back to getIntent, which now returns this
        // intent rather than the one that first started the activity.
        setIntent(intent);
        mPushMessage = intent.getStringExtra(PushController.INTENT_PARAM_PUSH_DATA);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isHeld covers the case where the timer already released the lock during the 7 s window.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        enableKeyguard();
        // The activity stays alive because dismissShowingDialog detaches the dismiss listener
        // before dismissing.
        dismissShowingDialog();
    }

    @Override
    protected void onStop() {
        CrashHandler.sendEventOnStop();
        super.onStop();
        // Only the right button sets this. Its tap calls finish, which drives onPause and then
        // onStop, so the launcher starts here after the keyguard is re-enabled and the dialog is
        // gone.
        if (mStartIntent != null) {
            startActivity(mStartIntent);
        }

        mPushMessage = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stops a pending wake-lock release from running after the activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private synchronized void dismissShowingDialog() {
        // A cancelled Timer cannot be scheduled again, so showPushDialog creates a new one each
        // time.
        if (mTimer != null) {
            mTimer.cancel();
        }

        if (mDialog != null) {
            // Detaching first keeps this dismiss from calling finish, so pausing hides the dialog
            // and leaves the activity to show it again on resume.
            mDialog.setOnDismissListener(null);
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
    }

    private synchronized void showPushDialog(final String pushMessage) {
        if (mDialog != null) {
            mDialog = null;
        }
        mDialog = new PushDialog(this, pushMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    if (mDialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                OffScreenPushShowingActivity.this.finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    if (mDialog.isShowing()) {
                        // The intent is stored rather than started here, and onStop starts it
                        // after finish has taken the activity through onPause. If the dialog is no
                        // longer showing, nothing is stored and the activity just finishes.
                        mStartIntent = PushLauncherActivity.makeStartIntent(
                                OffScreenPushShowingActivity.this, pushMessage);
                        dialog.dismiss();
                    }
                }
                OffScreenPushShowingActivity.this.finish();
            }
        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any dismissal not made by dismissShowingDialog, such as a back-key cancel, ends
                // the activity.
                OffScreenPushShowingActivity.this.finish();
            }
        });

        mDialog.show();

        // Runs on the Timer's own background thread. It only releases the wake lock and leaves the
        // dialog showing.
        TimerTask timeTask = new TimerTask() {
            @Override
            public void run() {
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                    LogObjects.MAIN_LOG.debug("WakeLock RELEASE DONE.");
                }
            }
        };

        mTimer = new Timer();
        mTimer.schedule(timeTask, PUSH_SHOWING_MSECS);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        CrashHandler.sendEventOnFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }
}
