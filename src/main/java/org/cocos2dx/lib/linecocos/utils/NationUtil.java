/*
 * Finds a country code for the device and the operator codes of its mobile network. The country
 * comes from the SIM, with the locale's country as a fallback, and is cached in a static field
 * next to a separate SIM-only cache. The operator helpers query TelephonyManager on each call and
 * use zero strings when nothing is available.
 */
package org.cocos2dx.lib.linecocos.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

import jp.naver.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.LineCocosApplication;

public class NationUtil {
    private static String mNationCode;
    private static String mSimNationCode;
    
    /**
     * SIM의 국가코드를 반환. SIM확인 실패시 단말 Locale의 국가코드를 반환.
     */
    public static String getNationCode() {
        // A null field means the code has not been computed yet. Setting "" first means a failed
        // lookup is cached as well and is not tried again.
        if (mNationCode == null) {
            mNationCode = "";
            String simNationCode = getSimNationCode();
            if (simNationCode == null) { // Sim Nation 확인 실패
                Locale locale = LineCocosApplication.getContext().getResources().getConfiguration().locale;
                String country = locale.getCountry();
                if (!StringUtils.isEmpty(country)) {
                    // Upper-casing with Locale.US avoids the device locale's case rules and
                    // matches the SIM branch.
                    mNationCode = country.toUpperCase(Locale.US);
                }
            } else {
                mNationCode = simNationCode;
            }
        }
        return mNationCode;
    }
    
    /**
     * 국가코드를 직접 설정.<br>
     * 설정시 getNationCode()를 호출할 경우 SIM확인을 하지 않음.
     */
    @Deprecated
    public static void setNationCode(String nationCode) {
        // Passing null makes the next getNationCode call compute the code again.
        mNationCode = nationCode;
    }
    
    public static String getSimNationCodeOrEmptyString() {
        if (mSimNationCode == null) {
            mSimNationCode = "";
            String code = getSimNationCode();
            if (code != null) {
                mSimNationCode = code;
            }
        }
        // This logs on every call, cached ones included.
        LogObjects.MAIN_LOG.debug("Sim Nation Code = " + mSimNationCode);
        return mSimNationCode;
    }
    
    /**
     * SIM에서 탐색된 국가코드를 반환. CN일 경우도 리턴함.
     */
    private static String getSimNationCode() {
        String nationCode = null;
        TelephonyManager telephonyManager = (TelephonyManager) LineCocosApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            String simNationCode = telephonyManager.getSimCountryIso();
            if (StringUtils.isNotEmpty(simNationCode)) {
                // The raw value is a lowercase ISO code, so upper-casing gives, for example, "JP".
                // An empty value leaves the result null.
                nationCode = simNationCode.toUpperCase(Locale.US);
            }
        }
        return nationCode;
    }
    
    public static String getNetworkOperator() {
        String operator = null;
        TelephonyManager telephonyManager = (TelephonyManager) LineCocosApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            operator = telephonyManager.getNetworkOperator();
        }
        if (StringUtils.isEmpty(operator)) {
            // Five zeros keep the MCC and MNC splits below working when there is no network.
            operator = "00000";
        }
        return operator;
    }
    
    public static String getNetworkOperatorMCC() {
        String operator = getNetworkOperator();
        String mcc;
        // A five-digit operator such as "44010" splits into MCC "440" and MNC "10"; any other
        // length, a six-digit one included, gives the zero defaults.
        if (operator.length() == 5) {
            mcc = operator.substring(0, 3);
        } else {
            mcc = "000";
        }
        return mcc;
    }
    
    public static String getNetworkOperatorMNC() {
        String operator = getNetworkOperator();
        String mnc;
        if (operator.length() == 5) {
            mnc = operator.substring(3, 5);
        } else {
            mnc = "00";
        }
        return mnc;
    }
}
