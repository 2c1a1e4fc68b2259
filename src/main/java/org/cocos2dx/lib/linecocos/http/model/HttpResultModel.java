package org.cocos2dx.lib.linecocos.http.model;

import com.google.gson.JsonObject;

import org.apache.http.Header;
import org.cocos2dx.lib.linecocos.http.HttpConstants;

/**
 * One HTTP answer. For a text request the response is the body; for a file download the data is
 * the unread HttpEntity and the response is the file path to save it to.
 */
public class HttpResultModel {
    private int resCode;
    private HttpConstants.HTTP_RES_TYPE resType;
    private Header[] resHeaders;
    private Object response;
    private Object data;

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public void setResType(HttpConstants.HTTP_RES_TYPE resType) {
        this.resType = resType;
    }

    public Header[] getResHeaders() {
        return resHeaders;
    }

    public void setResHeaders(Header[] resHeaders) {
        this.resHeaders = resHeaders;
    }

    public Object getResponse() {
        return response;
    }

    public void setResponse(Object response) {
        this.response = response;
    }

    public String getResponseToString() {
        return response == null ? null : response.toString();
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * The result as a reply to the game: {"result":false,"resType":"ERROR","resCode":200} for an
     * ERROR result.
     */
    public static String toString(HttpResultModel model) {
        JsonObject json = new JsonObject();
        json.addProperty("result", false);
        json.addProperty("resType", model.resType.name());
        json.addProperty("resCode", model.resCode);
        return json.toString();
    }
}
