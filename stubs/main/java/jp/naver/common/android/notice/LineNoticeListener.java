/*
 * Stand-in for the LINE notice SDK's LineNoticeListener: the app's side of the notice SDK.
 */
package jp.naver.common.android.notice;

public interface LineNoticeListener {

    void onReceiveAppLink(String uri);
}
