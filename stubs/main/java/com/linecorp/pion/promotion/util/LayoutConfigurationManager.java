/*
 * Stand-in for the LINE promotion SDK's LayoutConfigurationManager: keeps the app's layout
 * settings for the promotion page, a JSON object of texts (closeButtonText, hideTodayText).
 */
package com.linecorp.pion.promotion.util;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.linecorp.pion.promotion.exception.ConfigurationException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class LayoutConfigurationManager {

    private static final LayoutConfigurationManager INSTANCE = new LayoutConfigurationManager();

    private volatile JsonObject configuration = new JsonObject();

    public static LayoutConfigurationManager sharedInstance() {
        return INSTANCE;
    }

    public void loadJsonFromAssetFile(Context context, String fileName) throws ConfigurationException {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            loadJsonFromCustom(context, out.toString("UTF-8"));
        } catch (java.io.IOException e) {
            throw new ConfigurationException("cannot read " + fileName + " : " + e);
        }
    }

    public void loadJsonFromCustom(Context context, String json) throws ConfigurationException {
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                throw new ConfigurationException("layout configuration is not a JSON object");
            }
            configuration = element.getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ConfigurationException("invalid layout configuration : " + e.getMessage());
        }
    }

    /** The configured text, or the default. */
    public String getText(String name, String defaultText) {
        JsonElement value = configuration.get(name);
        return value == null || !value.isJsonPrimitive() ? defaultText : value.getAsString();
    }
}
