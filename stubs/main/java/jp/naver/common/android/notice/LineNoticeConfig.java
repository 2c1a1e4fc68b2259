/*
 * Stand-in for the LINE notice SDK's LineNoticeConfig: keeps the notice settings. The language is
 * the device's, as the SDK would send it to its server.
 */
package jp.naver.common.android.notice;

import java.util.Locale;

import jp.naver.common.android.notice.model.CSFormData;
import jp.naver.common.android.notice.model.LineNoticePhase;
import jp.naver.common.android.notice.util.LanguageUtil;

public class LineNoticeConfig {

    private static LineNoticePhase sPhase = LineNoticePhase.REAL;
    private static String sUserId;
    private static Class<?> sBoardActivity;
    private static CSFormData sCSFormData;

    public static void setPhase(LineNoticePhase phase) {
        sPhase = phase;
    }

    public static LineNoticePhase getPhase() {
        return sPhase;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static String getUserId() {
        return sUserId;
    }

    public static String getLanguage() {
        return LanguageUtil.getLanguageCode(Locale.getDefault());
    }

    public static void setBoardActivity(Class<?> boardActivity) {
        sBoardActivity = boardActivity;
    }

    static Class<?> getBoardActivity() {
        return sBoardActivity;
    }

    public static void enableCSForm(CSFormData csFormData) {
        sCSFormData = csFormData;
    }
}
