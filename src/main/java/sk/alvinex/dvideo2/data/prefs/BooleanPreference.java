/*
 * Wraps one key of the given shared preferences. get falls back to the default fixed at
 * construction while the key is absent. set writes through apply, so readers see the value at once
 * while the disk write finishes later.
 */
package sk.alvinex.dvideo2.data.prefs;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * Stores a boolean into shared preferences.
 */
public class BooleanPreference {

    private final SharedPreferences preferences;
    private final String key;
    private final boolean defaultValue;

    public BooleanPreference(SharedPreferences preferences, @NonNull String key, boolean defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public boolean get() {
        return preferences.getBoolean(key, defaultValue);
    }

    public void set(boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
