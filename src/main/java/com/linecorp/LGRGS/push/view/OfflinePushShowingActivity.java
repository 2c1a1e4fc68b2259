/*
 * Shows a push message in a PushDialog while the screen is on, with no wake-lock or keyguard
 * handling. The message comes from the launch intent or from onNewIntent and is kept in
 * mPushMessage. Each onResume rebuilds the dialog, and onPause dismisses it without finishing. The
 * left button or any other dismissal finishes the activity, while the right button first starts
 * the launcher activity for the message.
 */
package com.linecorp.LGRGS.push.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.linecorp.CrashManager.CrashHandler;

import jp.naver.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.push.PushController;
import org.cocos2dx.lib.linecocos.push.PushLauncherActivity;

public class OfflinePushShowingActivity extends Activity {

    private Dialog mDialog;
    private String mPushMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        CrashHandler.sendEventOnResume();
        super.onResume();
        // The stored message survives pause and resume, so turning the screen off and on shows it
        // again; only the right button clears it.
        if (StringUtils.isBlank(mPushMessage)) {
            mPushMessage = getIntent().getStringExtra(PushController.INTENT_PARAM_PUSH_DATA);
        }
        showPushDialog(mPushMessage);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent is not called, so a blank extra here makes onResume fall back to the intent
        // that first started the activity.
        mPushMessage = intent.getStringExtra(PushController.INTENT_PARAM_PUSH_DATA);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissShowingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private synchronized void dismissShowingDialog() {
        if (mDialog != null) {
            // Without detaching it, dismissing on pause would run the dismiss listener and finish
            // the activity.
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
                    // This dismiss also fires the dismiss listener, which calls finish as well.
                    dialog.dismiss();
                }
                OfflinePushShowingActivity.this.finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = PushLauncherActivity.makeStartIntent(OfflinePushShowingActivity.this, pushMessage);
                // The launcher starts before finish, and the message is cleared afterwards so a
                // resume before destruction cannot show it again.
                startActivity(intent);
                OfflinePushShowingActivity.this.finish();
                mPushMessage = null;
            }
        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                OfflinePushShowingActivity.this.finish();
            }
        });

        mDialog.show();
    }

    @Override
    protected void onStop() {
        CrashHandler.sendEventOnStop();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        CrashHandler.sendEventOnFocusChanged(hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }
}
