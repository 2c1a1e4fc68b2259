package org.cocos2dx.lib.linecocos.cocos2dx.model;

/**
 * A request for HttpManager.execute: the URL and its timeout in milliseconds, with the kind of
 * request and how it may be served.
 */
public class HttpRequestModel {
    private String url;
    private int httpType;
    private int methodType;
    private boolean useCache;
    private boolean useServer;
    private long timeout;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHttpType(int httpType) {
        this.httpType = httpType;
    }

    public void setMethodType(int methodType) {
        this.methodType = methodType;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setUseServer(boolean useServer) {
        this.useServer = useServer;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }
}
