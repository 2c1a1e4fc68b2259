/*
 * Stand-in for the NAVER billing SDK's ErrorMsgHandler: the message for a billing status code
 * (English only).
 */
package jp.naver.common.android.billing.language;

import java.util.Locale;

public class ErrorMsgHandler {

    public static String getMessage(Locale locale, int status) {
        switch (status) {
            case 292:
                return "A server error occurred. Please try again later.";
            case 301:
                return "The purchase was not completed.";
            default:
                return "Billing error (" + status + ").";
        }
    }
}
