/*
 * Stand-in for the LINE notice SDK's NotificationData: one notice notification.
 */
package jp.naver.common.android.notice.notification.model;

public class NotificationData {

    public final String content;
    public final String link;

    public NotificationData(String content, String link) {
        this.content = content;
        this.link = link;
    }
}
