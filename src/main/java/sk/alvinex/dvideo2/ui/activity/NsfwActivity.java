/*
 * Shows the locked videos with the same screen as HomeActivity, but with a red toolbar and no
 * options menu.
 */
package sk.alvinex.dvideo2.ui.activity;

import android.os.Bundle;
import android.view.Menu;

public class NsfwActivity extends HomeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, because BaseActivity.onCreate reads the flag when it
        // colours the toolbar.
        super.setNsfw(true);
        super.onCreate(savedInstanceState);
        // Replaces the unlocked list that HomeActivity.onCreate has just loaded.
        parseVideos(mDataManager.getVideos(true));
    }

    @Override
    public void refresh() {
        parseVideos(mDataManager.getVideos(true));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Remove options menu option (set pin) in NSFW activity
        return true;
    }
}
