/*
 * Stand-in for the LINE commons library's GzipHttpResponseHelper: unwraps a gzip-encoded entity.
 */
package jp.naver.android.commons.net;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.entity.GzipDecompressingEntity;

public class GzipHttpResponseHelper {

    public static HttpResponse checkAndSetGzipEntity(HttpResponse response) {
        HttpEntity entity = response.getEntity();
        Header encoding = entity == null ? null : entity.getContentEncoding();
        if (encoding != null && encoding.getValue().toLowerCase().contains("gzip")) {
            response.setEntity(new GzipDecompressingEntity(entity));
        }
        return response;
    }
}
