/*
 * Both builders go through addHeaders. A null header list means no extra headers. Headers are
 * added rather than set, so two entries with one name are both sent.
 */
package org.cocos2dx.lib.linecocos.http;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Builds requests for the common client (HttpUtils.getCommonHttpClient()), which adds its default
 * headers when it sends them.
 */
public class HttpRequestFactory {

    public static HttpGet createHttpGet(String url, ArrayList<Header> headers) {
        return addHeaders(new HttpGet(url), headers);
    }

    public static HttpPost createHttpPost(String url, ArrayList<Header> headers, HttpEntity entity) {
        HttpPost post = addHeaders(new HttpPost(url), headers);
        post.setEntity(entity);
        return post;
    }

    /**
     * The generic type lets each builder keep its concrete HttpGet or HttpPost without a cast.
     */
    private static <T extends HttpRequestBase> T addHeaders(T request, ArrayList<Header> headers) {
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        return request;
    }
}
