/*
 * Builds a guest-login HTTPS POST and sends it on its own thread, then reports the outcome to an
 * Android Handler. The constructor copies the request type, app id, UUID and authorization flag
 * from the auth info and fixes the server address. prepareToSendAuthRequest then fills strURL and
 * the JSON entity in httpReqParams, which run reads once the thread starts. Preparation must
 * therefore happen before start(), because run posts with whatever URL and entity are set at that
 * moment.
 */
package com.linecorp.game.guestlogin.android.service;

import android.os.Handler;
import android.os.Message;

import com.linecorp.game.commons.extra.Log;
import com.linecorp.game.guestlogin.android.constant.ConstantInfo;
import com.linecorp.game.guestlogin.android.core.GuestLoginAuthInfo;
import com.linecorp.game.guestlogin.android.domain.HttpReqParams;
import com.linecorp.game.guestlogin.android.domain.HttpResData;
import com.linecorp.game.guestlogin.android.http.HttpManagerImpl;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLoginAuthService extends Thread implements Runnable {
	private static final String TAG = GuestLoginAuthService.class.getName();
	private static final String PROTOCOL_NAME = "https://";

	private Handler mHandler = null;
	private boolean isAlreadyAuthorized = false;
	private boolean isRunning = false;

	private int sendRequestType = 0;

	private String strAppId = "";
	private String strUUID = "";
	private String strURL = "";
	private String strServerAddress = "";
	private int connTimeout = 0;

	private HttpReqParams httpReqParams = null;
	private HttpResData httpResData = null;
	private HttpManagerImpl httpManager = null;

	public GuestLoginAuthService(GuestLoginAuthInfo authInfo, Handler handler, String serverUrl, int connectionTimeout) {
		Log.d(TAG, "constructor is called. authInfo:" + authInfo + ", handler:" + handler + ", serverUrl:" + serverUrl
				+ ", connectionTimeout:" + connectionTimeout);

		mHandler = handler;
		StringBuffer temp = new StringBuffer();
		temp.append(serverUrl);
		if(serverUrl.startsWith(PROTOCOL_NAME) == false) {
			temp.insert(0, PROTOCOL_NAME);
		}
		strServerAddress = temp.toString();
		connTimeout = connectionTimeout;
		isAlreadyAuthorized = authInfo.isAlreadyAuthorized();
		sendRequestType = authInfo.getRequestType();
		strAppId = authInfo.getStrAppID();
		strUUID = authInfo.getStrUUID();

		httpManager = new HttpManagerImpl();
		httpReqParams = new HttpReqParams();
		httpResData = new HttpResData();

		Log.d(TAG, "constructor is finished.");
	}

	/**
	 * Only two pairings build a request: authorized with type 4098, or unauthorized with type
	 * 4097. Any other pairing leaves strURL and the entity untouched. The argument supplies only
	 * the refresh token; the other values come from the constructor's copy.
	 */
	public void prepareToSendAuthRequest(GuestLoginAuthInfo guestLoginAuthInfo) {
		Log.d(TAG, "is called. guestLoginAuthInfo:" + guestLoginAuthInfo);
		if (guestLoginAuthInfo != null) {
			JSONObject body = new JSONObject();

			// 4098: refresh token request
			if (isAlreadyAuthorized && sendRequestType == 4098) {
				strURL = strServerAddress + "/"
						+ ConstantInfo.apiPath.get("refreshToken") + strAppId + "/"
						+ strUUID;
				Log.i(TAG, "strURL :" + strURL);

				try {
					String token = guestLoginAuthInfo.getStrRefreshToken();
					long salt;
					Random rnd = new SecureRandom();
					// A fresh random long salt goes into both the body and the hash input, so the
					// hash differs on every request even with the same token.
					salt = rnd.nextLong();

					body.put("refreshToken", token);
					body.put("salt", salt);
					body.put("hash",
							getHashString(strAppId + strUUID + token + salt + strUUID.substring(13, 20)));
					Log.i(TAG, "body prepared");
					httpReqParams.setEntity(body.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "JSONException occurred", e);
				}

			// 4097: add user request
			} else if (!isAlreadyAuthorized && sendRequestType == 4097) {

				strURL = strServerAddress + "/"
						+ ConstantInfo.apiPath.get("addUser") + strAppId + "/"
						+ strUUID;

				Log.i(TAG, "strURL :" + strURL);
				try {
					int salt;
					Random rnd = new SecureRandom();
					// The cast keeps only the low 32 bits of the random long, so this salt is
					// serialized as a JSON int.
					salt = (int) rnd.nextLong();

					body.put("salt", salt);
					body.put(
							"hash",
							getHashString(strAppId + strUUID + salt
									+ strUUID.substring(13, 20)));
					Log.i(TAG, "body : " + body.toString());
					httpReqParams.setEntity(body.toString());
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e(TAG, "JSONException occurred", e);
				}
			}
		} else {
			Log.e(TAG, "guestLoginAuthInfo is null");
		}
	}

	/**
	 * Returns the lowercase hex SHA-256 of the UTF-8 bytes, always 64 characters long; any failure
	 * is logged and yields an empty string.
	 */
	private String getHashString(String message) {
		Log.d(TAG, "is called.");
		String result = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] hash = digest.digest(message.getBytes("UTF-8"));
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < hash.length; i++) {
				String hex = Integer.toHexString(0xff & hash[i]);
				// toHexString drops leading zeros, so byte 0x0a gives "a" and needs the extra '0'
				// to keep two digits per byte.
				if (hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}
			result = hexString.toString();
		} catch (Exception ex) {
			Log.e(TAG, ex.toString(), ex);
		}

		Log.d(TAG, "hashString:" + result);
		Log.d(TAG, "is finished.");
		return result;
	}

	public void run() {
		super.run();
		Log.d(TAG, "run start. isRunning :" + isRunning);
		// While the flag is set, a call here only logs; the flag is cleared after the switch.
		if(isRunning==false){
			setRunning(true);
			switch (sendRequestType) {
			case 4097:
				Log.d(TAG, "run ADD_USER :" + strURL);
				httpResData = httpManager.httpCallWithPOST(strURL, true,
						connTimeout, httpReqParams);
				Log.d(TAG, "run ADD_USER receive:" + httpResData.getResCode() + ", resTime:" + httpResData.getResTime());
				// The handler receives what as the request type, arg1 as the HTTP result code and
				// obj as the response body; arg2 is always 0.
				Message message1 = mHandler.obtainMessage();
				message1.what = 4097;
				message1.arg1 = httpResData.getResCode();
				message1.arg2 = 0;
				message1.obj = httpResData.getResBody();
				mHandler.sendMessage(message1);

				break;

			case 4098:
				Log.d(TAG, "run REFRESH_TOKEN :" + strURL);
				httpResData = httpManager.httpCallWithPOST(strURL, true,
						connTimeout, httpReqParams);
				Log.d(TAG, "run REFRESH_TOKEN :" + httpResData.getResCode() + ", resTime:" + httpResData.getResTime());
				Message message2 = mHandler.obtainMessage();
				message2.what = 4098;
				message2.arg1 = httpResData.getResCode();
				message2.arg2 = 0;
				message2.obj = httpResData.getResBody();
				mHandler.sendMessage(message2);

				break;
			}
			setRunning(false);
		}
		Log.d(TAG, "run end.  isRunning :" + isRunning);
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean running) {
		isRunning = running;
	}
}
