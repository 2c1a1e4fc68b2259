/*
 * Stand-in for the LINE promotion SDK's PromotionAdvertisingId. Google Play services' advertising
 * id is not available here: the id is a random one kept per install.
 */
package com.linecorp.pion.promotion.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PromotionAdvertisingId {

    private PromotionAdvertisingId() {
    }

    public static synchronized String getASIdentifier(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("pion_advertising_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
