/*
 * Stand-in for the LINE promotion SDK's Template: one promotion the server chose for a trigger
 * (read from the server's JSON).
 */
package com.linecorp.pion.promotion.model;

public class Template {

    private String promotionId;
    private String channel;
    private String type;
    private String frameType;
    private String frameJson;
    private String defaultLanguage;

    public String getPromotionId() {
        return promotionId;
    }

    public String getChannel() {
        return channel;
    }

    public String getType() {
        return type;
    }

    public String getFrameType() {
        return frameType;
    }

    public String getFrameJson() {
        return frameJson;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }
}
