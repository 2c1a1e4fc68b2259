/*
 * Stand-in for the LINE notice SDK's LanguageUtil: language and country codes of a locale.
 */
package jp.naver.common.android.notice.util;

import java.util.Locale;

public class LanguageUtil {

    public static String getCountryCode(Locale locale) {
        return locale.getCountry();
    }

    /** "zh-Hant" for Taiwan and Hong Kong, "zh-Hans" for other Chinese, else the two-letter code. */
    public static String getLanguageCode(Locale locale) {
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            return "TW".equals(country) || "HK".equals(country) || "Hant".equals(locale.getScript()) ? "zh-Hant" : "zh-Hans";
        }
        return locale.getLanguage();
    }
}
