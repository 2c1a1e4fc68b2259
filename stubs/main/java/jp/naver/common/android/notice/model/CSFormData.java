/*
 * Stand-in for the LINE notice SDK's CSFormData: the values the customer-service form starts with.
 */
package jp.naver.common.android.notice.model;

public class CSFormData {

    public final String userId;
    public final String userName;
    public final String email;
    public final String phone;
    public final String comment;

    public CSFormData(String userId, String userName, String email, String phone, String comment) {
        this.userId = userId;
        this.userName = userName;
        this.email = email;
        this.phone = phone;
        this.comment = comment;
    }
}
