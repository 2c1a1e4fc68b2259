/*
 * Sends login-verify and merge requests to a configured server as asynchronous POSTs and hands
 * each result to a Listener. serverIP and connectionTimeout are instance state, but the timeout is
 * also pushed into HttpClient's static setting, so whichever instance was configured last sets it
 * for every request. doLoginVerify and doMerge check their parameters, join serverIP to an API
 * path from AuthAdapterConstants, and call sendRequestAsyncPost. That method's callback reads the
 * response stream into a text body inside HttpResData. The two-argument constructor or
 * setServerInfo must run before any request, because every URL begins with serverIP.
 */
package com.linecorp.game.authadapter.android.service;

import com.linecorp.game.authadapter.android.constant.AuthAdapterConstants;
import com.linecorp.game.authadapter.android.http.HttpClient;
import com.linecorp.game.authadapter.android.http.domain.HttpReqParams;
import com.linecorp.game.authadapter.android.http.domain.HttpResData;
import com.linecorp.game.commons.extra.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public class ServerCommunicator {

	private static final String TAG = ServerCommunicator.class.getName();
	private String serverIP = null;
	/*
	 * Default time 
	 */
	private int connectionTimeout = 15000;

	public ServerCommunicator() {    
	}

	public ServerCommunicator(String serverIP, int connectionTimeout) {    
		this.serverIP = serverIP;

		// Only positive values replace the stored timeout. For example, new ServerCommunicator(ip,
		// 0) keeps 15000 and still pushes 15000 to HttpClient.
		if(connectionTimeout > 0){
			this.connectionTimeout = connectionTimeout;
		}

		/*
		 * Apply to the HTTP client
		 */
		HttpClient.setConnectionTimeout(this.connectionTimeout);
	}


	/**
	 * This method follows the same rules as the constructor and may be called again. A
	 * non-positive timeout keeps whatever value was stored before.
	 */
	public void setServerInfo(String serverIP, int connectionTimeout){
		Log.d(TAG, " set serverUrl:" + serverIP + ", connectionTimeout:" + connectionTimeout);
		this.serverIP = serverIP;

		if(connectionTimeout > 0){
			this.connectionTimeout = connectionTimeout;
		}
		/*
		 * Apply to the HTTP client
		 */
		HttpClient.setConnectionTimeout(this.connectionTimeout);
		Log.d(TAG, "end");
	}


	public void doLoginVerify(boolean isHttps, final String txid, HttpReqParams reqParams,
			final Listener listener) {
		// Both headers and entity are required, while params may be null. If either is missing, no
		// request is sent and the listener gets result code 131088 with null data and no
		// exception.
		if (reqParams.getHeaders() == null || reqParams.getEntity() == null) {
			if(listener != null){
				listener.onResultServer(txid, null, 131088, null);
			}else{
				Log.e(TAG, "You should register listener");
			}
			
			return;
		}

		// The URL is plain concatenation with no separator or scheme added. For example, serverIP
		// "host" and path "/v" give "host/v".
		StringBuilder url = new StringBuilder();
		url.append(this.serverIP);
		url.append(AuthAdapterConstants.apiPath.get("verify"));
		Log.d(TAG, "doVerify. url:" + url);

		/*
		 * Request to server 
		 */
		sendRequestAsyncPost(isHttps, url.toString(), txid, reqParams.getParams(), reqParams.getHeaders(),
				reqParams.getEntity(), listener);
	}

	/**
	 * This applies the same checks and failure code as doLoginVerify but uses the "merge" path.
	 */
	public void doMerge(boolean isHttps, final String txid, HttpReqParams reqParams,
			final Listener listener) {
		if (reqParams.getHeaders() == null || reqParams.getEntity() == null) {
			if(listener != null){				
				listener.onResultServer(txid, null, 131088, null);
			}else{
				Log.e(TAG, "You should register listener");
			}
			
			return;
		}

		StringBuilder url = new StringBuilder();
		url.append(this.serverIP);
		url.append(AuthAdapterConstants.apiPath.get("merge"));

		Log.d(TAG, "doMerge url:" + url);

		/*
		 * Request to server 
		 */
		sendRequestAsyncPost(isHttps, url.toString(), txid, reqParams.getParams(), reqParams.getHeaders(),
				reqParams.getEntity(), listener);
	}


	/**
	 * This is the GET counterpart of sendRequestAsyncPost: it has the same callback handling but
	 * sends no body and goes through HttpClient.aSyncGet.
	 */
	private void sendRequestAsyncGet(boolean isHttps, String url, final String txid, 
			Map<String, String> params, Map<String, String> headers, final Listener listener) {

		/*
		 * Publish async http request.
		 */
		HttpClient.Response callback = new HttpClient.Response(){
			@Override
			public void onResponse(String txid, Map<String, List<String>> headers, InputStream in,
					int resCode, Exception e) {
				Log.d(TAG, "sendRequestAsyncGet onResponse txid:" + txid + ", code:" + resCode	+ ", e:" + e);				

				// A response without a txid is dropped, and the listener is never told.
				if(txid == null){
					Log.e(TAG, "TransactionId should be existed in HTTP request!!!");
					return;
				}
				if(listener != null){
					// A null stream means there is no body to read, so the listener gets null data
					// together with the status code and exception.
					if (in == null) {
						Log.e(TAG,	"InputStream is null!! code:" + resCode + ", e:" + e);
						listener.onResultServer(txid,	null, resCode, e);
					} else {
						// The stream is read to the end and closed here, before the caller
						// disconnects.
						String resStr = convertStreamToString(in);
						HttpResData data = new HttpResData();

						if(headers == null){
							Log.e(TAG, "headers is null!!");
							data.setResHeaders(null);
						}else{
							data.setResHeaders(headers);
						}
						
						data.setResBody(resStr);
						// resTime records when the body finished reading on the callback thread,
						// not when the request was sent.
						data.setResTime(System.currentTimeMillis());

						listener.onResultServer(txid, data, resCode, e);
					}
				}else{
					Log.e(TAG, "Listener should be registered !!!");
				}				
			}
		};	
		
		HttpClient.aSyncGet(isHttps, url, txid, params, headers, callback);
	}

	/**
	 * The callback builds HttpResData exactly as the GET version does.
	 */
	private void sendRequestAsyncPost(boolean isHttps, String url, final String txid, 
			Map<String, String> params, Map<String, String> headers, String requestBody, final Listener listener) {
		/*
		 * Publish async http request.
		 */
		HttpClient.Response callback = new HttpClient.Response(){
			@Override
			public void onResponse(String txid, Map<String, List<String>> headers, InputStream in,
					int resCode, Exception e) {
				Log.d(TAG, "sendRequestAsyncPost onResponse txid:" + txid + ", code:" + resCode	+ ", e:" + e);

				if(txid == null){
					Log.e(TAG, "TransactionId should be existed in HTTP request!!!");
					return;
				}
				if(listener != null){
					if (in == null) {
						Log.e(TAG,	"InputStream is null!! code:" + resCode + ", e:" + e);									
						listener.onResultServer(txid,	null, resCode, e);
					} else {
						String resStr = convertStreamToString(in);
						HttpResData data = new HttpResData();

						if(headers == null){
							Log.e(TAG, "headers is null!!");
							data.setResHeaders(null);
						}else{
							data.setResHeaders(headers);
						}
						
						data.setResBody(resStr);
						data.setResTime(System.currentTimeMillis());
						// The exception is passed on even when a body was read, so the listener
						// must check both.
						listener.onResultServer(txid, data, resCode, e);
					}
				}else{
					Log.e(TAG, "Listener should be registered !!!");
				}
				
			}
		};	

		HttpClient.aSyncPost(isHttps, url, txid, params, headers, requestBody, callback);
	}

	/**
	 * convert parm:"InputStream" to "String".
	 * 
	 * @param is
	 *            input value as InputStream type.
	 * @return "String" type value
	 */
	private static String convertStreamToString(InputStream is) {
		Log.d(TAG, "is called.");
		if(is == null){
			Log.e(TAG, "InputStream is null.");
			return null;
		} 

		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));

			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");				
			}
		} catch (IOException e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				Log.e(TAG, e.toString(), e);
			}
		}
		Log.d(TAG, "is finished.");
		return sb.toString();
	}

	/**
	 * Receives server responses.
	 */
	public interface Listener {
		/**
		 * This is called on whichever thread delivers the HTTP callback. resp is null when
		 * validation fails or when no response stream was available.
		 */
		public abstract void onResultServer(final String txid, 
				HttpResData resp, int resCode, Exception e);
	}

}
