/*
 * Builds the shared DataManager when Android creates the application, from the default shared
 * preferences and this context, and hands it out statically.
 */
package sk.alvinex.dvideo2;

import android.app.Application;
import android.preference.PreferenceManager;

import sk.alvinex.dvideo2.data.DataManager;

/**
 * Holds the one DataManager that the screens share.
 */
public class App extends Application {

    private static DataManager sDataManager;

    @Override
    public void onCreate() {
        super.onCreate();
        sDataManager = new DataManager(PreferenceManager.getDefaultSharedPreferences(this), this);
    }

    public static DataManager getDataManager() {
        // Null until onCreate has run.
        return sDataManager;
    }
}
