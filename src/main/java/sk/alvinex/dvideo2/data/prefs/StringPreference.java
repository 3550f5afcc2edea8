/*
 * Wraps one string key of shared preferences. get maps an absent key to the empty string, so only
 * isSet tells an unset key from a stored empty one.
 */
package sk.alvinex.dvideo2.data.prefs;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

/**
 * Stores a string into shared preferences.
 */
public class StringPreference {

    private final SharedPreferences preferences;
    private final String key;

    public StringPreference(SharedPreferences preferences, @NonNull String key) {
        this.preferences = preferences;
        this.key = key;
    }

    /**
     * @return the stored value, "" when nothing is stored
     */
    @NonNull
    public String get() {
        return preferences.getString(key, "");
    }

    public boolean isSet() {
        return preferences.contains(key);
    }

    /**
     * Android treats a null value as a removal, so isSet turns false afterwards.
     */
    public void set(String value) {
        preferences.edit().putString(key, value).apply();
    }
}
