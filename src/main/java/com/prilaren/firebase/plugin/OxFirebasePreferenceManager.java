/*
 * Keeps one Firebase ID in app-private shared preferences behind a lazily created process-wide
 * instance. The ID is loaded once at construction and cached in memory, so reads never touch
 * storage, while writes update the cache and persist through an asynchronous edit.
 */
package com.prilaren.firebase.plugin;

import android.content.Context;
import android.content.SharedPreferences;

public class OxFirebasePreferenceManager {
    private static final String PREF_NAME_COMMON_KEY_VALUES = "PrilaRen_Firebase_key_values";

    private static final String PREF_KEY_FIREBASE_ID = "firebase_id";

    /**
     * Volatile lets the unlocked first check in getInstance see a fully constructed object.
     */
    private static volatile OxFirebasePreferenceManager instance;

    private SharedPreferences commonKeyValuesSp;

    private String firebaseId;

    private OxFirebasePreferenceManager(Context context) {
        commonKeyValuesSp = context.getSharedPreferences(PREF_NAME_COMMON_KEY_VALUES, Context.MODE_PRIVATE);
        readPreferences();
    }

    public static OxFirebasePreferenceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OxFirebasePreferenceManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used; contexts passed on later calls are
                    // ignored.
                    instance = new OxFirebasePreferenceManager(context);
                }
            }
        }
        return instance;
    }

    private void readPreferences() {
        // Defaults to an empty string when no ID has been stored yet.
        firebaseId = commonKeyValuesSp.getString(PREF_KEY_FIREBASE_ID, "");
    }

    public void setFirebaseId(String firebaseId) {
        // Setting an unchanged ID returns early, so no preference edit is written.
        if (firebaseId.equals(this.firebaseId)) return;
        this.firebaseId = firebaseId;
        commonKeyValuesSp.edit().putString(PREF_KEY_FIREBASE_ID, firebaseId).apply();
    }

    public String getFirebaseId() {
        return firebaseId;
    }
}
