/*
 * Shows the downloaded videos as a list split into monthly sections under sticky headers. A
 * download can be started from the floating button or from text shared by another app. The locked
 * section sits behind PIN dialogs. onCreate binds views, takes the shared DataManager, registers
 * this activity as its listener and loads the unlocked list. onData calls parseVideos on the UI
 * thread, which rebuilds the flat list and the sections and swaps them into the adapter. The nsfw
 * menu item opens the PIN dialog when a PIN is stored and the setup dialog otherwise. Either
 * callback then opens NsfwActivity and dismisses its dialog by tag.
 */
package sk.alvinex.dvideo2.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.melnykov.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import sk.alvinex.dvideo2.App;
import sk.alvinex.dvideo2.R;
import sk.alvinex.dvideo2.data.DataListener;
import sk.alvinex.dvideo2.data.DataManager;
import sk.alvinex.dvideo2.data.api.DownloadVideoDAO;
import sk.alvinex.dvideo2.data.prefs.StringPreference;
import sk.alvinex.dvideo2.ui.adapter.LinearAdapter;
import sk.alvinex.dvideo2.ui.fragment.DownloadDialogFragment;
import sk.alvinex.dvideo2.ui.fragment.PinDialogFragment;
import sk.alvinex.dvideo2.ui.fragment.SetupPinDialogFragment;

public class HomeActivity extends BaseActivity implements LinearAdapter.OnClickListener, DataListener,
        PinDialogFragment.PinVerifiedListener, SetupPinDialogFragment.PinSetListener {

    /**
     * These tags are used both when showing a dialog and when finding it again in dismissDialog,
     * so both places must use the same value.
     */
    private static final String TAG_PINSETUP_DIALOG = SetupPinDialogFragment.class.getName();
    private static final String TAG_PIN_DIALOG = PinDialogFragment.class.getName();

    /**
     * Protected so that NsfwActivity can ask for the locked list.
     */
    protected DataManager mDataManager;

    @Bind(R.id.recycler_view)
    UltimateRecyclerView mRecyclerView;
    @Bind(R.id.fab)
    FloatingActionButton mFab;

    // Adapters
    private LinearAdapter mLinearAdapter;

    // Layout managers
    private LinearLayoutManager mLinearLayoutManager;

    private DownloadDialogFragment mDownloadDialogFragment;
    private PinDialogFragment mPinDialog;

    // Prefs
    private StringPreference mPinPref;

    // Dialogs
    private SetupPinDialogFragment mSetupPinDialog;

    /**
     * mVideoSections holds one list per month section. mVideos is the flat list from the latest
     * parseVideos, which onClick indexes by position.
     */
    private ArrayList<ArrayList<DownloadVideoDAO>> mVideoSections;
    private ArrayList<DownloadVideoDAO> mVideos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);

        // Must be set before handleInitializeIntent, because startDownloadDialog calls
        // mDataManager.isDownloading.
        mDataManager = App.getDataManager();

        // If video is shared from another app, prepopulate adding video dialog and start downloading
        handleInitializeIntent(getIntent());

        // Preferences
        mPinPref = new StringPreference(getSharedPrefs(), PinDialogFragment.KEY_PIN);

        // Adapter initialisation
        mLinearAdapter = new LinearAdapter(this, this);
        // Adapter item clicks arrive in onClick(View, int) below.
        mLinearAdapter.setOnClickListener(this);

        // Recycler view linear layout manager
        mLinearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setAdapter(mLinearAdapter);

        // Sticky header decorator
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mLinearAdapter);
        mRecyclerView.addItemDecoration(headersDecor);

        // Once this is registered, onData and onError may be called, which is why onData switches
        // to the UI thread.
        mDataManager.registerListener(this);
        mDataManager.setContext(this);

        // The first fill uses the unlocked list (false). NsfwActivity replaces it afterwards with
        // the locked list.
        parseVideos(mDataManager.getVideos(false));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.nsfw) {
            // isSet only checks that the PIN key exists in preferences, not what value it holds.
            if (mPinPref.isSet()) {
                mPinDialog = PinDialogFragment.newInstance();
                mPinDialog.show(getSupportFragmentManager(), TAG_PIN_DIALOG);
            } else {
                mSetupPinDialog = SetupPinDialogFragment.newInstance();
                mSetupPinDialog.show(getSupportFragmentManager(), TAG_PINSETUP_DIALOG);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void startNsfwActivity() {
        Intent intent = new Intent(this, NsfwActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.fab)
    void onDownloadClick() {
        startDownloadDialog(null);
    }

    @Override
    public void onClick(View v, int position) {
        // Get clicked video object
        DownloadVideoDAO video = mVideos.get(position);
        // Send video URI to the video playing activity
        Intent intent = OldVideoActivity.createIntent(this, video.getUri());
        startActivity(intent);
    }

    @Override
    public void onData(List<DownloadVideoDAO> videos) {
        // The adapter and views may only be touched on the main thread, so parsing is posted
        // there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parseVideos(videos);
            }
        });
    }

    @Override
    public void onError(Throwable e) {
    }

    protected void parseVideos(final List<DownloadVideoDAO> videos) {
        // Copies the list so that later changes to the caller's list do not change the one onClick
        // indexes.
        mVideos = new ArrayList<>(videos);

        ArrayList<ArrayList<DownloadVideoDAO>> list = new ArrayList<>();
        // An empty list creates no sections, and the loop below then does not run, so the adapter
        // gets an empty list.
        if (mVideos != null && mVideos.size() > 0) {
            newVideoSection(list, mVideos.get(0));
        }

        // Divide videos into sections by downloding date, new section on every month.
        DateTime dateCurrentItem;
        DateTime datePreviousItem;
        for (int i = 1; i < videos.size(); i++) {
            datePreviousItem = new DateTime(videos.get(i - 1).getDownloaded());
            dateCurrentItem = new DateTime(videos.get(i).getDownloaded());

            // Compares each video with the one before it. Example: previous month 3 and current
            // month 2 opens a new section. Both in month 3 of the same year appends to the current
            // section. A current year lower than the previous one also opens a new section.
            if ((dateCurrentItem.getYear() < datePreviousItem.getYear())
                    || (dateCurrentItem.getMonthOfYear() < datePreviousItem.getMonthOfYear())) {
                // Create new section
                newVideoSection(list, videos.get(i));
            } else {
                // The list is never empty here, because i >= 1 means there are at least two
                // videos, so the first section was created above.
                list.get(list.size() - 1).add(videos.get(i));
            }
        }
        mVideoSections = list;

        mLinearAdapter.swapItems(list);
    }

    public void refresh() {
        // Reloads the unlocked list. NsfwActivity overrides this to reload the locked list.
        parseVideos(mDataManager.getVideos(false));
    }

    private void newVideoSection(ArrayList<ArrayList<DownloadVideoDAO>> list, DownloadVideoDAO video) {
        ArrayList<DownloadVideoDAO> newVideoSection = new ArrayList<>();
        newVideoSection.add(video);
        list.add(newVideoSection);
    }

    @Override
    public void showToast(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HomeActivity.this, "Video is in locked section", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Meant to handle situation, when the video download is initiated by another app.
     */
    private void handleInitializeIntent(Intent intent) {
        String intentAction = intent.getAction();
        // Only ACTION_SEND intents that carry EXTRA_TEXT start a download. The shared text is
        // passed to the dialog as the URL to prefill.
        if (intent != null && intentAction != null && intentAction.equals(Intent.ACTION_SEND) && intent.hasExtra(Intent.EXTRA_TEXT)) {
            String urlLink = intent.getStringExtra(Intent.EXTRA_TEXT);
            startDownloadDialog(urlLink);
        }
    }

    @Override
    public void onPinVerified() {
        startNsfwActivity();
        // The dialog is found by tag through the fragment manager, not through the mPinDialog
        // field.
        dismissDialog(TAG_PIN_DIALOG);
    }

    @Override
    public void onPinSet() {
        startNsfwActivity();
        dismissDialog(TAG_PINSETUP_DIALOG);
    }

    private void dismissDialog(String tag) {
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        // instanceof is also false for null, so only a found DialogFragment is dismissed.
        if (f != null && f instanceof DialogFragment) {
            ((DialogFragment) f).dismiss();
        }
    }

    private void startDownloadDialog(String urlLink) {
        // While a download is running, no dialog is shown and the request is dropped without
        // notice.
        if (!mDataManager.isDownloading()) {
            mDownloadDialogFragment = DownloadDialogFragment.newInstance(urlLink);
            mDownloadDialogFragment.show(getSupportFragmentManager(), DownloadDialogFragment.class.getName());
        }
    }
}
