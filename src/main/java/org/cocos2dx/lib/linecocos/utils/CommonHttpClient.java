/*
 * An HTTP client on top of SimpleHttpClient that stamps every request with operator MCC and MNC
 * codes, a send timestamp and the network type. It also adds a session cookie when the host
 * matches the cookie host. The two-argument request appends the caller's headers and then
 * delegates to the one-argument request, which adds the default headers, executes through the
 * parent's client, and unwraps gzip bodies when the parent has gzip enabled. Connection pooling
 * and timeouts are fixed in customizeInitialHttpParams.
 */
package org.cocos2dx.lib.linecocos.utils;

import java.util.Calendar;
import java.util.List;

import jp.naver.android.commons.net.GzipHttpResponseHelper;
import jp.naver.android.commons.net.SimpleHttpClient;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.cocos2dx.lib.linecocos.HostUrl;
import org.cocos2dx.lib.linecocos.LineCocosApplication;
import org.cocos2dx.lib.linecocos.http.HttpUtils;
import org.cocos2dx.lib.linecocos.http.LineCocosCookie;

/**
 * 커스텀 SimpleHttpClient
 */
public class CommonHttpClient extends SimpleHttpClient {
    public CommonHttpClient(String defaultUserAgent) {
        super(defaultUserAgent, true, false);
    }

    @Override
    public HttpResponse request(HttpUriRequest request, List<Header> headers) throws Exception {
        this.addDefaultHeader(request);
        // A null or empty header list is skipped, so callers may pass null.
        if (headers != null && !headers.isEmpty()) {
            for (int i = 0, size = headers.size(); i < size; i++) {
                request.addHeader(headers.get(i));
            }
        }
        return this.request(request);
    }

    @Override
    public HttpResponse request(HttpUriRequest request) throws Exception {
        addDefaultHeader(request);
        LogObjects.HTTP_LOG.debug(request.getURI());
        HttpResponse response = client.execute(request);
        return useGzip ? GzipHttpResponseHelper.checkAndSetGzipEntity(response) : response;
    }

    private void addDefaultHeader(HttpUriRequest request) {

        // This is a substring match on the host, so any host containing the cookie URL value
        // receives the cookie.
        if(request.getURI().getHost().contains(HostUrl.getCookieUrl())) {
            request.addHeader("Cookie", LineCocosCookie.getInstance().getDefaultCookieStr());
        }

        request.addHeader("X-LINEGAME-MCC", NationUtil.getNetworkOperatorMCC());
        request.addHeader("X-LINEGAME-MNC", NationUtil.getNetworkOperatorMNC());
        // Epoch milliseconds at send time, sent as a decimal string.
        request.addHeader("X-LINEGAME-TIMESTAMP", Calendar.getInstance().getTimeInMillis() + "");
        request.addHeader("X-LINEGAME-NETWORK-TYPE", HttpUtils.getNetType(LineCocosApplication.getContext()));

    }

    @Override
    protected HttpParams customizeInitialHttpParams(HttpParams httpParams) {
        // At most 10 connections in total and per route, so one host can take the whole pool.
        // Waiting for a free connection gives up after 20 seconds.
        ConnManagerParams.setMaxTotalConnections(httpParams, 10);
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, new ConnPerRouteBean(10));
        ConnManagerParams.setTimeout(httpParams, 20000);

        // tcp timeout 10 sec
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000); //read timeout
        return httpParams;
    }
}
