/*
 * Lazily created singleton that maps the saved language to values for the customer-center and
 * blocked-user popup. It gives a document id chosen by language and build phase, and string
 * resource ids for the popup title, the message and two buttons. Each method reads the language
 * again on every call, so a change to the saved language takes effect without a new instance. The
 * languages handled are en, ja, ko, th, zh-Hant and de.
 */
package com.linecorp.LGRGS.lan;

import com.linecorp.LGRGS.R;

import jp.naver.android.commons.AppConfig;

import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.utils.LanguageUtil;

public class LANCustomerCenter {
    private static LANCustomerCenter mInstance = null;

    private LANCustomerCenter() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static LANCustomerCenter getInstance() {
        if (mInstance == null) {
            mInstance = new LANCustomerCenter();
        }
        return mInstance;
    }

    public String getDocumentId() {
        String lang = LanguageUtil.getLanguageUseSavedLang(LineCocosApplication.getContext());
        // ALPHA and BETA share one set of ids, and RC and RELEASE share another. An unmatched
        // language breaks out of the switch, as does any other phase, and the method then returns
        // "0". Example: phase RC with lang "ko" returns "2407", while phase BETA with lang "fr"
        // returns "0".
        switch (AppConfig.getPhase()) {
            case ALPHA:
            case BETA:
                if (lang.equals("en")) return "10000355";
                else if (lang.equals("ja")) return "10000356";
                else if (lang.equals("ko")) return "10000357";
                else if (lang.equals("th")) return "10000358";
                else if (lang.equals("zh-Hant")) return "10000359";
                else if (lang.equals("de")) return "10004268";

                break;
            case RC:
            case RELEASE:
                if (lang.equals("en")) return "10006117";
                else if (lang.equals("ja")) return "10005976";
                else if (lang.equals("ko")) return "2407";
                else if (lang.equals("th")) return "2410";
                else if (lang.equals("zh-Hant")) return "10005884";
                else if (lang.equals("de")) return "10011450";
                break;
            default:
                break;
        }
        return "0";
    }

    public int getBlockTitleId() {
        // The default is also the en title, so en and any unlisted language get the same resource.
        int titleId = R.string.cheating_popup_title;

        String lang = LanguageUtil.getLanguageUseSavedLang(LineCocosApplication.getContext());

        if (lang.equals("en")) titleId = R.string.cheating_popup_title;
        else if (lang.equals("ja")) titleId = R.string.cheating_popup_title_ja;
        else if (lang.equals("ko")) titleId = R.string.cheating_popup_title_ko;
        else if (lang.equals("th")) titleId = R.string.cheating_popup_title_th;
        else if (lang.equals("zh-Hant")) titleId = R.string.cheating_popup_title_tw;
        else if (lang.equals("de")) titleId = R.string.cheating_popup_title_de;

        return titleId;
    }

    public int getBlockContentsId() {
        // Uses the same selection as getBlockTitleId: the unsuffixed resource covers en and any
        // unlisted language.
        int contentsId = R.string.block_user_error;

        String lang = LanguageUtil.getLanguageUseSavedLang(LineCocosApplication.getContext());

        if (lang.equals("en")) contentsId = R.string.block_user_error;
        else if (lang.equals("ja")) contentsId = R.string.block_user_error_ja;
        else if (lang.equals("ko")) contentsId = R.string.block_user_error_ko;
        else if (lang.equals("th")) contentsId = R.string.block_user_error_th;
        else if (lang.equals("zh-Hant")) contentsId = R.string.block_user_error_tw;
        else if (lang.equals("de")) contentsId = R.string.block_user_error_de;

        return contentsId;
    }

    public int getBlockToCustomerCenterBtnTitleId() {
        // Example: lang "th" gives block_user_customercenter_th, while lang "fr" keeps
        // block_user_customercenter.
        int btnTitleId = R.string.block_user_customercenter;

        String lang = LanguageUtil.getLanguageUseSavedLang(LineCocosApplication.getContext());

        if (lang.equals("en")) btnTitleId = R.string.block_user_customercenter;
        else if (lang.equals("ja")) btnTitleId = R.string.block_user_customercenter_ja;
        else if (lang.equals("ko")) btnTitleId = R.string.block_user_customercenter_ko;
        else if (lang.equals("th")) btnTitleId = R.string.block_user_customercenter_th;
        else if (lang.equals("zh-Hant")) btnTitleId = R.string.block_user_customercenter_tw;
        else if (lang.equals("de")) btnTitleId = R.string.block_user_customercenter_de;

        return btnTitleId;
    }

    public int getBlockCloseBtnTitleId() {
        // As in the other getters, zh-Hant maps to the _tw resource.
        int closeBtnTitleId = R.string.block_user_close;

        String lang = LanguageUtil.getLanguageUseSavedLang(LineCocosApplication.getContext());

        if (lang.equals("en")) closeBtnTitleId = R.string.block_user_close;
        else if (lang.equals("ja")) closeBtnTitleId = R.string.block_user_close_ja;
        else if (lang.equals("ko")) closeBtnTitleId = R.string.block_user_close_ko;
        else if (lang.equals("th")) closeBtnTitleId = R.string.block_user_close_th;
        else if (lang.equals("zh-Hant")) closeBtnTitleId = R.string.block_user_close_tw;
        else if (lang.equals("de")) closeBtnTitleId = R.string.block_user_close_de;

        return closeBtnTitleId;
    }

}
