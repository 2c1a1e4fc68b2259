/*
 * Stand-in for the LINE notice SDK's BannerView: shows a notification's text and, when tapped,
 * hands its link to the listener.
 */
package jp.naver.common.android.notice.notification.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.naver.common.android.notice.notification.model.NotificationData;

public class BannerView extends FrameLayout {

    public interface BannerEventListener {
        void onShowBanner(NotificationData notificationData);

        void onBannerLink(String linkInfo);
    }

    private final TextView mTextView;
    private BannerEventListener mListener;
    private NotificationData mData;

    public BannerView(Context context) {
        super(context);
        mTextView = new TextView(context);
        addView(mTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mData != null && mData.link != null) {
                    mListener.onBannerLink(mData.link);
                }
            }
        });
    }

    public void setOnBannerEventListener(BannerEventListener listener) {
        mListener = listener;
    }

    public void showBanner(NotificationData notificationData) {
        mData = notificationData;
        mTextView.setText(notificationData.content);
        setVisibility(View.VISIBLE);
    }
}
