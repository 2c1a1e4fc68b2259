/*
 * Supplies a stable device identifier. On first use it takes the Google Play services InstanceID,
 * hashes it with MD5 to hex and stores it in preferences under _DEVICE_UUID_KEY. Later calls in
 * the same process return the static cache, and a new process reloads the stored value instead of
 * hashing again.
 */
package org.cocos2dx.lib.linecocos.utils;

import com.google.android.gms.iid.InstanceID;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.naver.android.commons.lang.StringUtils;

import org.cocos2dx.lib.linecocos.LineCocosApplication;

/**
 * InstanceID 로 얻은 값을 md5로 래핑하여 디바이스 uuid 로 관리함
 */
public class DeviceUUIDUtil {

    private static DeviceUUIDUtil mInstance;

    private DeviceUUIDUtil() {

    }

    public static DeviceUUIDUtil getInstance() {
        if (mInstance == null) { mInstance = new DeviceUUIDUtil(); }
        return mInstance;
    }

    /**
     * Static cache. Empty means the value has not been loaded in this process yet.
     */
    private static String deviceUUID = "";

    public String getDeviceUUID() {

        //앱이 실행될때마다 상수검사를 피하기 위해서
        if (StringUtils.isEmpty(deviceUUID)) {

            //먼저 저장값을 갖고온다.
            String md5String = LCPrefUtil.getInstance().getString("_DEVICE_UUID_KEY","");

            //만약 저장값이 없다면 InstanceID 를 통해 디바이스uuid를 받아오고 md5로 래핑한다
            if (StringUtils.isEmpty(md5String)) {

                // Reached only when nothing is stored yet, for example on first run or after
                // preferences are cleared.
                deviceUUID = InstanceID.getInstance(LineCocosApplication.getContext()).getId();
                deviceUUID = getMD5Hash(deviceUUID);

                LCPrefUtil.getInstance().putString("_DEVICE_UUID_KEY",deviceUUID);
            }
            else {
                deviceUUID = md5String;
            }

            LogObjects.MAIN_LOG.debug("UUID : " + deviceUUID);
        }

        return deviceUUID;
    }

    /**
     * Renders the 128-bit digest as unsigned base-16 through BigInteger. Leading zero digits are
     * not padded, so the result can be shorter than 32 characters. Returns null if MD5 is
     * unavailable.
     */
    private String getMD5Hash(String deviceUUID) {
        MessageDigest md5 = null;
        String hashtext = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.update(deviceUUID.getBytes(), 0, deviceUUID.length());
            hashtext = (new BigInteger(1, md5.digest())).toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hashtext;
    }
}
