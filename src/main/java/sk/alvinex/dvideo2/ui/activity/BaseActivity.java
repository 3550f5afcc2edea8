/*
 * Wraps every activity's content in a vertical LinearLayout whose first child is a toolbar
 * inflated from activity_base. setContentView is overridden so that subclass layouts are inflated
 * into that container below the toolbar. onCreate builds the toolbar first, then opens the default
 * SharedPreferences and a boolean preference recording whether the notification dialog was shown.
 * A subclass that calls setNsfw before super.onCreate gets a red toolbar instead of the primary
 * colour, and showError shows an ErrorDialogFragment.
 */
package sk.alvinex.dvideo2.ui.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import sk.alvinex.dvideo2.R;
import sk.alvinex.dvideo2.data.prefs.BooleanPreference;
import sk.alvinex.dvideo2.ui.fragment.ErrorDialogFragment;

/**
 * Base class for all activities.
 *
 */
public class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Root container created in setupToolbar, so it exists before any subclass calls
     * setContentView after super.onCreate.
     */
    private Toolbar mToolbar;
    private LinearLayout mContent;
    private View mToolbarView;

    // Prefs
    private SharedPreferences mSharedPrefs;
    private BooleanPreference mNotificationDialogPrefs;
    private final static String KEY_NOTIFICATION_DIALOG = "key_notif_dialog";

    /**
     * Read only once, by setupToolbar during onCreate, so a later setNsfw call does not recolour
     * the toolbar.
     */
    private boolean mNsfw;

    // Views
    private ErrorDialogFragment mErrorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbar();

        mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // false is passed as the value for the case where the key has never been stored.
        mNotificationDialogPrefs = new BooleanPreference(mSharedPrefs, KEY_NOTIFICATION_DIALOG, false);
    }

    @Override
    public void setContentView(int layoutResID) {
        // With attachToRoot true, the layout is added to mContent after the toolbar view. A second
        // call appends another layout instead of replacing the first.
        LayoutInflater.from(this).inflate(layoutResID, mContent, true);

    }

    // ----------------------------------------------------------------------------------------
    // Getters
    // ----------------------------------------------------------------------------------------

    protected SharedPreferences getSharedPrefs() {
        return mSharedPrefs;
    }

    protected boolean notificationDialogShowed() {
        return mNotificationDialogPrefs.get();
    }

    protected void setPushNotificationDialogShowed(boolean showed) {
        mNotificationDialogPrefs.set(showed);
    }

    protected Toolbar getToolBar() {
        return mToolbar;
    }

    // ----------------------------------------------------------------------------------------
    // Toolbar instantiation and handling
    // ----------------------------------------------------------------------------------------

    private void setupToolbar() {
        mContent = new LinearLayout(this);
        mContent.setOrientation(LinearLayout.VERTICAL);
        // Calls the superclass method directly, because the override above would inflate into
        // mContent, which has not been attached yet.
        super.setContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Inflated without attaching so that addView can apply explicit params: full width, and
        // only as tall as the toolbar's own content.
        mToolbarView = getLayoutInflater().inflate(R.layout.activity_base, mContent, false);
        mContent.addView(mToolbarView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mToolbar = ButterKnife.findById(mToolbarView, R.id.toolbar);

        mToolbar.setBackgroundColor(mNsfw ? getResources().getColor(R.color.red) : getResources().getColor(R.color.colorPrimary));

        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar that was set on the line above.
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setElevation(0);
    }

    // ----------------------------------------------------------------------------------------
    // Handle NSFW activity
    // ----------------------------------------------------------------------------------------

    protected void setNsfw(boolean nsfw) {
        this.mNsfw = nsfw;
    }

    // ----------------------------------------------------------------------------------------
    // Dialogs
    // ----------------------------------------------------------------------------------------

    public void showError(Throwable t) {
        // Uses the default error_title string and no click listener.
        showError(t, R.string.error_title, null);
    }

    public void showError(Throwable t, int title, DialogInterface.OnClickListener listener) {
        // A new fragment is built on every call, and its listener is set before it is shown under
        // the fragment class name as its tag.
        mErrorDialog = ErrorDialogFragment.newInstance(this, t, title);
        mErrorDialog.setOnClickListener(listener);
        if (!mErrorDialog.isVisible()) {
            mErrorDialog.show(getSupportFragmentManager(), ErrorDialogFragment.class.getName());
        }
    }
}
