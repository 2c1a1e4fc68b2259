/*
 * Maps the device locale, or a language saved in preferences, to the language tag used for the
 * terms page, request headers and labels. getLanguage reads only the device locale and rewrites a
 * few codes, and getLanguageUseSavedLang prefers the saved value over it; the terms and header
 * helpers build on the latter.
 */
package org.cocos2dx.lib.linecocos.utils;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.naver.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.http.LineCocosCookie;

public class LanguageUtil {
  /**
   * 現在の言語を返す
   *
   * @return 現在の言語
   */
  public static String getLanguage(Context context) {
    Locale locale = context.getResources().getConfiguration().locale;
    String language = locale.getLanguage();
    // Whole locale strings are compared, so only the exact variants match: zh_CN gives "zh-Hans",
    // zh_TW gives "zh-Hant", and a bare zh or zh_HK stays "zh".
    String localeString = locale.toString();
    if (Locale.SIMPLIFIED_CHINESE.toString().equals(localeString)) {
      language = "zh-Hans";
    } else if (Locale.TRADITIONAL_CHINESE.toString().equals(localeString)) {
      language = "zh-Hant";
    } else if( language.equals("pt")){
      // Any Portuguese locale outside BR, including one with no country, becomes "pt-PT".
      language = locale.getCountry().equals("BR") ? "pt-BR" : "pt-PT";
    } else if ("in".equals(language)) {
      // Locale.getLanguage()はインドネシア語を旧コードのinで返すため、idに統一する
      language = "id";
    }
    return language;
  }

  /**
   * サービス利用規約の言語だけを返す
   */
  public static String getTermsLanguage(Context context) {
    String language = getLanguageUseSavedLang(context);

    // "ko", "en", "ja", "zh-Hant", "de" はそのまま返し、他の言語は"en"とする
    if (!"ko".equalsIgnoreCase(language)
        && !"en".equalsIgnoreCase(language)
        && !"ja".equalsIgnoreCase(language)
        && !"zh-Hant".equalsIgnoreCase(language)
        && !"de".equalsIgnoreCase(language)) {
      language = "en";
    }
    return language;
  }


  public static Map<String, String> getAcceptLanguageHeader(Context context) {
    // A new map is built on each call, so callers can add their own headers to it.
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Accept-Language", getLanguageUseSavedLang(context));
    return headers;
  }

  public static Map<String, String> getAcceptLanguageAndAppVersionHeader(Context context) {
    Map<String, String> headers = new HashMap<String, String>();
    headers.put("Accept-Language", getLanguageUseSavedLang(context));
    headers.put("App-Version", LineCocosCookie.getInstance().getAppVersionString());
    return headers;
  }

  /**
   * 言語設定ダイアログで選択した言語が設定されている場合、その言語を返す。 無ければ、端末の言語を返す。
   */
  public static String getLanguageUseSavedLang(Context context) {
    LCPrefUtil lcPrefUtil = LCPrefUtil.getInstance();
    String language = lcPrefUtil.getString("LANGUAGE_TYPE_SETTING_KEY", "");
    // A saved value is returned as stored, without the rewrites getLanguage applies; an empty
    // string means nothing was saved.
    if (!StringUtils.isEmpty(language)) {
      return language;
    }
    return getLanguage(context);
  }
}
