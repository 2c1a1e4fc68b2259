/*
 * Forwards measurement requests from the cocos2dx side to the Tune SDK and answers each one as
 * LC_NATIVE_RESPONSE under the caller's return key. Each method parses the JSON option, checks the
 * keys it needs, sends one Tune event and answers success. Otherwise it answers with an error
 * naming the missing keys or carrying the exception message.
 */
package org.cocos2dx.lib.linecocos.cocos2dx;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tune.Tune;
import com.tune.TuneEvent;

import org.cocos2dx.lib.linecocos.utils.LogObjects;

public class MATCocos2dxToApp {

     /**
      * Key in the option JSON that holds the custom event name.
      */
     static final String MAT_CUSTOM_EVENT_NAME = "MAT_CUSTOM_EVENT_NAME";
    static final String MAT_CUSTOM_PURCHASE_CURRENCY = "currency";
    static final String MAT_CUSTOM_PURCHASE_ITEM_NAME = "item";
    static final String MAT_CUSTOM_PURCHASE_PRICE = "price";
    static final String TUNE_EVENT_PURCHASE ="purchase";

    /**
     * The event name goes to measureEvent unchanged; for example,
     * {"MAT_CUSTOM_EVENT_NAME":"level_up"} measures "level_up".
     */
    public static void MAT_METHOD_EVENT(String returnKey, String jsonOption){
        JsonParser parser = new JsonParser();
        // The parse and the cast run before the try, so malformed or non-object input throws to
        // the caller instead of getting an error answer.
        JsonObject matEvtObject = (JsonObject) parser.parse(jsonOption);

        LogObjects.COCOS2DX_TO_APP_LOG.debug("MAT_METHOD_EVENT ~~> " + jsonOption);
        try {
            if (matEvtObject.has(MAT_CUSTOM_EVENT_NAME)) {
                String eventName = matEvtObject.get(MAT_CUSTOM_EVENT_NAME).getAsString();

                Tune tune = Tune.getInstance();
                tune.measureEvent(eventName);

                AppToCocos2dx.nativeResponse(returnKey, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
            } else {
                AppToCocos2dx.nativeResponse(returnKey,
                        NativeJsonResponseGenerator.getErrJsonString("MAT " + MAT_CUSTOM_EVENT_NAME + " missing"), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }

        } catch (Exception e) {
            AppToCocos2dx.nativeResponse(returnKey, NativeJsonResponseGenerator.getErrJsonString(e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    public static void MAT_METHOD_PURCHASE(String returnKey, String jsonOption){
        JsonParser parser = new JsonParser();
        JsonObject matEvtObject = (JsonObject) parser.parse(jsonOption);

        LogObjects.COCOS2DX_TO_APP_LOG.debug("MAT_METHOD_PURCHASE ~~> " + jsonOption);
        try {
            // The item key is neither checked nor sent; only currency and price are required.
            if (matEvtObject.has(MAT_CUSTOM_PURCHASE_CURRENCY)
                    && matEvtObject.has(MAT_CUSTOM_PURCHASE_PRICE)) {
                String currency = matEvtObject.get(MAT_CUSTOM_PURCHASE_CURRENCY).getAsString();
                // The price is read as a string and then parsed, so both 1.5 and "1.5" give 1.5f.
                // Text that is not a number throws NumberFormatException, and the catch answers
                // it.
                float price = Float.parseFloat(matEvtObject.get(MAT_CUSTOM_PURCHASE_PRICE).getAsString());

                // Builds a purchase event with the currency code and the parsed price as revenue.
                TuneEvent event = new TuneEvent(TUNE_EVENT_PURCHASE)
                        .withCurrencyCode(currency)
                        .withRevenue(price);
                Tune.getInstance().measureEvent(event);

                AppToCocos2dx.nativeResponse(returnKey, NativeJsonResponseGenerator.getSuccessJsonString(), AppToCocos2dx.LC_NATIVE_RESPONSE);
            } else {
                AppToCocos2dx.nativeResponse(returnKey,
                        NativeJsonResponseGenerator.getErrJsonString("MAT MAT_CUSTOM_PURCHASE_CURRENCY or MAT_CUSTOM_PURCHASE_PRICE missing"), AppToCocos2dx.LC_NATIVE_RESPONSE);
            }

        } catch (Exception e) {
            AppToCocos2dx.nativeResponse(returnKey, NativeJsonResponseGenerator.getErrJsonString(e.getMessage()), AppToCocos2dx.LC_NATIVE_RESPONSE);
        }
    }

    public static void init() {
    }
}
