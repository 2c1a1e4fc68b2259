/*
 * Performs one HTTP request with HttpURLConnection and reports the result to the callback from the
 * finally block, so the callback runs whether the request succeeds or fails. run assembles the URL
 * string itself from reqUrl, the query map and the scheme flag. It then sets the timeouts, headers
 * and optional body before reading the status code, the headers and a body stream that is unzipped
 * for gzip content. Any exception thrown in the outer try turns the status into 6001 and is passed
 * along; the connection is disconnected only after the callback returns.
 */
package com.linecorp.game.authadapter.android.http;

import com.linecorp.game.commons.extra.Log;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public class HttpClientThreadHttpUrlConnection extends AbstractHttpClientThread {
    
    private static final String TAG = HttpClientThreadHttpUrlConnection.class.getName();

    /** Applied to HTTPS connections when not null; otherwise the default trust is used. */
    private SSLSocketFactory sslSocketFactory;
    
    public HttpClientThreadHttpUrlConnection(String reqMethod, boolean isHttps, String reqUrl, String txid,
            Map<String, String> param, Map<String, String> header, String requestBody,
            HttpClient.Response callback, int connectionTimerMillis, int readTimerMillis, SSLSocketFactory sslSocketFactory) {
        this.reqMethod = reqMethod;
        this.isHttps = isHttps;
        this.reqUrl = reqUrl;
        this.txid = txid;
        this.param = param;
        this.header = header;
        this.requestBody = requestBody;
        this.callback = callback;
        this.connectionTimerMillis = connectionTimerMillis;
        this.readTimerMillis = readTimerMillis;
        this.sslSocketFactory = sslSocketFactory;
    }
    
    @Override
    public void run() {
        HttpURLConnection connection = null;
        Map<String, List<String>> headers = null;
        // Integer.MIN_VALUE marks that no status was read; it reaches the callback unchanged when
        // getResponseCode throws an IOException whose message lacks "authentication challenge".
        int resCode = Integer.MIN_VALUE;
        InputStream inputStream = null;
        Exception e = null;
        
        try {
            // The query is built by plain concatenation without encoding, e.g. reqUrl "h/p" with
            // params a=1 and b=2 gives "h/p?a=1&b=2", in the map's iteration order; a null or empty
            // map gives reqUrl alone.
            StringBuffer sb = new StringBuffer();
            if (param != null && !param.isEmpty()) {
                for (String key : param.keySet()) {
                    if (sb.length() != 0) {
                        sb.append("&");
                    } else {
                        sb.append(reqUrl + "?");
                    }
                    sb.append(key + "=");
                    sb.append(param.get(key));
                }
                
            } else {
                sb.append(reqUrl);
            }
            
            if (isHttps) {
                if (!reqUrl.startsWith("https")) {
                    //prepend the scheme when reqUrl has none
                    sb.insert(0, "://");
                    sb.insert(0, "https");
                }
            } else {
                if (!reqUrl.startsWith("http")) {
                    //prepend the scheme when reqUrl has none
                    sb.insert(0, "://");
                    sb.insert(0, "http");
                }
            }
            
            URL url = new URL(sb.toString());
            
            connection = (HttpURLConnection) url.openConnection();
            if (sslSocketFactory != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
            }
            connection.setUseCaches(false);
            connection.setRequestMethod(reqMethod);
            connection.setConnectTimeout(connectionTimerMillis);
            connection.setReadTimeout(readTimerMillis);
            // Output is enabled only when there is a body; the body itself is written after
            // connect.
            if (requestBody != null) {
                connection.setDoOutput(true);
                Log.d(TAG, "check! HttpUrl.requestBody:" + requestBody);
            }
            if (header != null) {
                Log.d(TAG, "check! header" + header);
                for (String key : header.keySet()) {
                    connection.setRequestProperty(key, header.get(key));
                }
            }

            connection.setDoInput(true);
            
            Log.d(TAG, "URL " + connection.getURL().toString());
            Log.d(TAG, "UseCaches " + connection.getUseCaches());
            Log.d(TAG, "RequestMethod " + connection.getRequestMethod());
            Log.d(TAG, "ConnectTimeout " + connection.getConnectTimeout());
            Log.d(TAG, "DoOutput " + connection.getDoOutput());
            Log.d(TAG, "RequestProperties.size() " + connection.getRequestProperties().size());

            connection.connect();
            
            if (requestBody != null) {
                Log.d(TAG, "check! HttpUrl.requestBody:" + requestBody);
                // The body bytes use the platform default charset through getBytes().
                OutputStream out = new BufferedOutputStream(connection.getOutputStream());
                out.write(requestBody.getBytes());
                out.flush();
                out.close();
            }
            
            try {
                // The status is read before the body so that it is still known if getInputStream
                // then throws, as it does for error statuses, in which case the error stream is
                // handed over instead.
                resCode = connection.getResponseCode();
                inputStream = connection.getInputStream();
                
                if (connection.getContentEncoding() != null && connection.getContentEncoding().equalsIgnoreCase("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                headers = connection.getHeaderFields();
                
                Log.d(TAG, " success. headers:" + headers);
                Log.d(TAG, " success. data:" + inputStream);
                
            } catch (IOException ioe) {
                // An IOException message mentioning "authentication challenge" is treated as a 401
                // status.
                if (ioe.getMessage() != null && ioe.getMessage().contains("authentication challenge")) {
                    resCode = 401;
                }
                Log.e(TAG, " catch. IOException e:" + ioe.toString());
                if (inputStream != null) {
                    inputStream.close();
                }
                // This is null when the server sent no error body, so the callback may receive a
                // null stream.
                inputStream = connection.getErrorStream();
            }

            
        } catch (Exception catchedException) {
            Log.e(TAG, " catch. e:" + catchedException.toString());
            e = catchedException;

        } finally {
            // Any exception caught above, such as a malformed URL or a connect failure, overrides
            // the status with 6001; headers and stream may then be null.
            if (e != null) {
                // 6001: the request could not be completed
                resCode = 6001;
            }
            Log.d(TAG, " finally. resCode:" + resCode);
            // The stream is not closed here; the callback owns it and must read it before
            // returning, since disconnect follows.
            callback.onResponse(txid, headers, inputStream, resCode, e);
            
            if (connection != null) {
                Log.d(TAG, " end:" + connection);
                connection.disconnect();
            }
        }
    }
}
