/*
 * A full-screen translucent dialog that shows a message and two buttons, each of which forwards
 * its taps to a DialogInterface.OnClickListener. The constructor only stores the text and
 * listeners. onCreate, which Dialog runs on first show, inflates the layout and then applies them,
 * so the views exist before setContent and setClickListener touch them. The left button reports
 * BUTTON_NEGATIVE and the right button BUTTON_POSITIVE.
 */
package com.linecorp.LGRGS.push.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.linecorp.LGRGS.R;

import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class PushDialog extends Dialog {

    private String mContent;
    private TextView mContentView;
    /**
     * OnClickListener resolves to DialogInterface.OnClickListener, which this class inherits
     * through Dialog.
     */
    private OnClickListener mLeftClickListener;
    private Button mLeftButton;
    private OnClickListener mRightClickListener;
    private Button mRightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // dimAmount runs from 0 (no dimming) to 1 (black), so 0.80 leaves whatever is behind the
        // dialog mostly dark.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.80f;
        getWindow().setAttributes(lpWindow);

        setContentView(R.layout.dialog_push);

        mContentView = (TextView) findViewById(R.id.push_dlg_content);
        mLeftButton = (Button) findViewById(R.id.push_dlg_button_left);
        mRightButton = (Button) findViewById(R.id.push_dlg_button_right);

        // This must follow the findViewById calls; any earlier, the view fields would still be
        // null.
        setContent(mContent);
        setClickListener(mLeftClickListener, mRightClickListener);
    }

    public PushDialog(Context context, String content,
            OnClickListener leftListener, OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mContent = content;
        mLeftClickListener = leftListener;
        mRightClickListener = rightListener;

        LogObjects.PUSH_LOG.debug("PushDialog constructor content : " + content);
    }

    private void setContent(String content) {
        mContentView.setText(content);
    }

    private void setClickListener(final OnClickListener left, final OnClickListener right) {
        // A null listener leaves that button without a click handler, so tapping it does nothing.
        if (left != null ) {
            mLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog passes itself as the DialogInterface so the listener can dismiss
                    // it.
                    left.onClick(PushDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }

        if (right != null) {
            mRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    right.onClick(PushDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            });
        }
    }
}
