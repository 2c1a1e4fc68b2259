/*
 * Performs one HTTP request through the supplied Apache-style client wrapper and reports the
 * outcome to the callback. run builds the URI from the scheme flag, reqUrl and the query map, then
 * passes it to execute, which chooses GET or POST and adds the headers. run then inspects the
 * response and reports one of three outcomes: 6001 when there is no response, the bare status when
 * there is no body, or the headers plus a body stream that is unzipped when isGZipHttpResponse
 * detects gzip, or inflated for deflate. The wrapper's connection manager is shut down on every
 * path once run finishes, so each instance serves a single request.
 */
package com.linecorp.game.authadapter.android.http;

import android.net.Uri;
import android.text.TextUtils;

import com.linecorp.game.authadapter.android.http.apachewrap.HttpClientWrap;
import com.linecorp.game.commons.extra.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class HttpClientThreadApacheHttpClient extends AbstractHttpClientThread {
    
    private static final String TAG = HttpClientThreadApacheHttpClient.class.getName();

    /**
     * Client supplied by the caller; run shuts down its connection manager at the end, so it
     * cannot be reused for a later request.
     */
    private HttpClientWrap httpClientWrap;

    public HttpClientThreadApacheHttpClient(String reqMethod, boolean isHttps, String reqUrl, String txid,
            Map<String, String> param, Map<String, String> header, String requestBody,
            HttpClient.Response callback, HttpClientWrap httpClientWrap) {
        this.reqMethod = reqMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.txid = txid;
        this.param = param;
        this.header = header;
        this.requestBody = requestBody;
        this.callback = callback;
        this.httpClientWrap = httpClientWrap;
    }

    @Override
    public void run() {
        HttpClientWrap httpClient = httpClientWrap;
        
        HttpResponse response = null;
        String reqUrlWithoutScheme = "";
        Map<String, List<String>> headers;
        
        Uri.Builder uriBuilder = new Uri.Builder();
        if (isHttps) {
            uriBuilder.scheme("https");
            if (reqUrl.startsWith("https://")) {
                reqUrlWithoutScheme = reqUrl.substring("https://".length());
            } else {
                reqUrlWithoutScheme = reqUrl;
            }
        } else {
            uriBuilder.scheme("http");
            if (reqUrl.startsWith("http://")) {
                reqUrlWithoutScheme = reqUrl.substring("http://".length());
            } else {
                reqUrlWithoutScheme = reqUrl;
            }
        }
        // The whole remainder, path included, is passed as an already encoded authority, so it is
        // not escaped again.
        uriBuilder.encodedAuthority(reqUrlWithoutScheme);
        
        // Query values go through appendQueryParameter, which encodes them; a null param map adds
        // no query at all.
        if (param != null) {
            for (String key : param.keySet()) {
                uriBuilder.appendQueryParameter(key, param.get(key));
            }
        }

        try {
            // Failures while building or sending the request are reported as 6001 with the
            // exception; the early return still runs the outer finally, so the manager is shut
            // down.
            try {
                response = execute(httpClient, uriBuilder);
            } catch (Exception e) {
                Log.d(TAG, "<catch.> =========== Exception:" + e.toString());
                Log.d(TAG, " 1. NO response:" + response);
                // 6001: the request could not be completed
                callback.onResponse(txid, null, null, 6001, e);
                return;
            } catch (Error t) {
                Log.d(TAG, " 1. NO response:" + response);
                callback.onResponse(txid, null, null, 6001, null);
                throw t;
            }
            
            // A missing response or status line also counts as 6001, but with no exception
            // attached.
            if (response == null || response.getStatusLine() == null) {
                Log.d(TAG, " 1. NO response:" + response);
                callback.onResponse(txid, null, null, 6001, null);
                
            } else if (response.getEntity() == null) {
                Log.d(TAG, " 2. NO ENTITY! response:" + response);
                callback.onResponse(txid, null, null, response.getStatusLine().getStatusCode(), null);
                
            } else {
                try {
                    //Get Header
                    headers = new HashMap<String, List<String>>();
                    Header[] httpHeaders = response.getAllHeaders();
                    for (Header httpHeader : httpHeaders) {
                        List<String> values = headers.get(httpHeader.getName());
                        if (values == null) {
                            values = new ArrayList<String>();
                            headers.put(httpHeader.getName() ,values);
                        }
                        values.add(httpHeader.getValue());
                    }
                    Log.d(TAG, " SHOW HEADERS: " + headers);
                    
                    if (isGZipHttpResponse(response)) {
                        Log.d(TAG, " 3. response(GZIPInputStream):" + response.toString());
                        // The stream is handed over unread; because the finally block shuts down
                        // the connection manager right after, the callback has to consume it
                        // before returning.
                        callback.onResponse(txid, headers, new GZIPInputStream(response.getEntity().getContent()), response.getStatusLine().getStatusCode(), null);
                        
                    } else if (response.getEntity().getContentEncoding() != null
                            && "deflate".equalsIgnoreCase(response.getEntity().getContentEncoding().getValue())) {
                        Log.d(TAG, " 3.2 response(InflaterInputStream):" + response.toString());
                        callback.onResponse(txid, headers, new InflaterInputStream(response.getEntity().getContent()), response.getStatusLine().getStatusCode(), null);
                        
                    } else {
                        Log.d(TAG, " 3.5 response(InputStream):" + response.toString());
                        callback.onResponse(txid, headers, response.getEntity().getContent(), response.getStatusLine().getStatusCode(), null);
                    }
                    
                } catch (Exception e) {
                    Log.d(TAG, " 4 catch.  getContent() error. >>Exception:" + e.toString());
                    callback.onResponse(txid, null, null, response.getStatusLine().getStatusCode(), e);
                }
            }
        } finally {
            Log.d(TAG, " run end. response:" + response);

            httpClient.getConnectionManager().shutdown();
            Log.d(TAG, "finally. end of execute.");
        }
    }
    
    /**
     * GET carries no body, and every other method string becomes a POST whose entity is
     * requestBody in UTF-8. Accept-Encoding is set first, so a caller header with the same name
     * replaces it, because setHeader overwrites.
     */
    private HttpResponse execute(HttpClientWrap httpClient, Uri.Builder uriBuilder) throws Exception {
        HttpUriRequest request = null;
        if ("GET".equals(reqMethod)) {
            Log.d(TAG, "check! GET Apache.requestBody" + requestBody + ", requestURL:" + uriBuilder.build().toString());
            request = new HttpGet(uriBuilder.build().toString());
        } else {
            Log.d(TAG, "check! POST Apache.requestBody" + requestBody + ", requestURL:" + uriBuilder.build().toString());
            request = new HttpPost(uriBuilder.build().toString());
            ((HttpPost)request).setEntity(new StringEntity(requestBody, "UTF-8"));
        }
        request.setHeader("Accept-Encoding", "gzip, deflate");
        if (header != null) {
            Log.d(TAG, "check! header:" + header);
            for (String key : header.keySet()) {
                request.setHeader(key, header.get(key));
            }
        }
        return httpClient.execute(request);
    }
    
    /**
     * Returns true when the entity's Content-Encoding value contains "gzip" anywhere, e.g.
     * "x-gzip"; a missing or empty header gives false.
     */
    private boolean isGZipHttpResponse(HttpResponse response) {
        Header contentEncoding = response.getEntity().getContentEncoding();
        Log.d(TAG, "isGZipHttpResponse[0]. header:" + contentEncoding);
        if (contentEncoding == null) {
            return false;
        }
        String codecName = contentEncoding.getValue();
        Log.d(TAG, "isGZipHttpResponse[1]. value:" + codecName);
        if (!TextUtils.isEmpty(codecName) && codecName.contains("gzip")) {
            return true;
        } else {
            return false;
        }
    }
}
