/*
 * Stand-in for Google Play services' InstanceID: an id made once per install and kept.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class InstanceID {

    private static final String PREF_NAME = "com.google.android.gms.iid";
    private static final String KEY_ID = "id";

    private final SharedPreferences mPref;

    private InstanceID(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * Gives a random UUID kept in preferences, unlike Play services, whose id is not in UUID form.
     */
    public synchronized String getId() {
        String id = mPref.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPref.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
