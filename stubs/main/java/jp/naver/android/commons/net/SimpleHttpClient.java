/*
 * Stand-in for the LINE commons library's SimpleHttpClient: a pooled httpclient 4 DefaultHttpClient
 * whose initial params a subclass may customize (pool size, timeouts), with the default user agent,
 * optional gzip, and no cookie store of its own unless asked.
 */
package jp.naver.android.commons.net;

import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

@SuppressWarnings("deprecation")
public class SimpleHttpClient {

    protected HttpClient client;
    protected boolean useGzip;

    public SimpleHttpClient(String defaultUserAgent, boolean useGzip, boolean useCookie) {
        this.useGzip = useGzip;
        HttpParams params = new BasicHttpParams();
        HttpProtocolParams.setUserAgent(params, defaultUserAgent);
        if (!useCookie) {
            params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.IGNORE_COOKIES);
        }
        params = customizeInitialHttpParams(params);
        DefaultHttpClient httpClient = new DefaultHttpClient(
                new ThreadSafeClientConnManager(params, SchemeRegistryFactory.createDefault()), params);
        if (useGzip) {
            httpClient.addRequestInterceptor(new HttpRequestInterceptor() {
                @Override
                public void process(HttpRequest request, HttpContext context) {
                    if (!request.containsHeader("Accept-Encoding")) {
                        request.addHeader("Accept-Encoding", "gzip");
                    }
                }
            });
        }
        client = httpClient;
    }

    public HttpResponse request(HttpUriRequest request, List<Header> headers) throws Exception {
        if (headers != null) {
            for (Header header : headers) {
                request.addHeader(header);
            }
        }
        return request(request);
    }

    public HttpResponse request(HttpUriRequest request) throws Exception {
        HttpResponse response = client.execute(request);
        return useGzip ? GzipHttpResponseHelper.checkAndSetGzipEntity(response) : response;
    }

    protected HttpParams customizeInitialHttpParams(HttpParams httpParams) {
        return httpParams;
    }
}
