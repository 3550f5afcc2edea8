/*
 * Lets the user enter a video link, start a download through the shared DataManager, and watch its
 * progress until it ends. startDownload checks the link, starts the download and registers this
 * fragment as the download callback. onProgress moves progress updates onto the UI thread,
 * onDownloadFinish and onDownloadError close the dialog, and onDismiss unregisters the callback.
 * The URL, progress, downloading flag and button state are saved across recreation. When a saved
 * state exists, the new instance registers itself again as the callback.
 */
package sk.alvinex.dvideo2.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindString;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import java.lang.ref.WeakReference;

import sk.alvinex.dvideo2.App;
import sk.alvinex.dvideo2.R;
import sk.alvinex.dvideo2.data.DataManager;
import sk.alvinex.dvideo2.ui.activity.HomeActivity;

public class DownloadDialogFragment extends MyBlurDialogFragment implements DataManager.DownloadCallbacks{

    private static final String ALERT_DIALOG = "alert_dialog";
    private static final String DOWNLOAD_BUTTON_ENABLED = "dl_btn_enabled";
    private static final String DOWNLOADING_STATE = "downloading_status";
    private static final String INPUT_FRAGMENT = "input_fragment";
    private static final String PROGRESS_STATE = "progress_state";
    private static final String URL = "url";
    private static final String YOUTUBE = "youtube";
    public static final String DOWNLOAD_ID = "download_id";

    DataManager mDataManager;
    /**
     * Lowest progress value shown: startDownload sets the bar to it at once, and
     * onDownloadProgress ignores smaller updates.
     */
    private static final int START_DOWNLOAD_PROGRESS = 2;

    private WeakReference<HomeActivity> mActivityRef;

    @Bind(R.id.url)

    EditText mUrlEdit;

    @Bind(R.id.progress)
    RoundCornerProgressBar mProgressBar;

    @Bind(R.id.button_download)
    View mDownloadButton;

    private View mFrame;
    /**
     * Becomes true only once a progress update of at least START_DOWNLOAD_PROGRESS arrives, or
     * when restored from saved state; while true, startDownload does nothing.
     */
    private boolean isDownloading = false;
    private int mProgress;
    private String mUrl;

    @BindString(R.string.download)
    String mDownload;

    @BindString(R.string.in_progress)
    String mInProgress;

    private int mListenerId;
    /**
     * Mirrors the button's enabled state so it can be saved and restored; startDownload clears it.
     */
    private boolean mEnabledDownloadButton = true;

    boolean mHasPID;

    public static DownloadDialogFragment newInstance() {
        return newInstance(null);
    }

    public static DownloadDialogFragment newInstance(String url) {
        DownloadDialogFragment fragment = new DownloadDialogFragment();
        Bundle args = new Bundle();
        // A null or empty URL leaves the bundle empty, so onCreateView does not prefill the field.
        if (!TextUtils.isEmpty(url)) {
            args.putString(URL, url);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void onDownloadProgress(final int progress) {
        // Updates of 0 or 1 are dropped, so the bar never falls below the value of 2 set when the
        // download starts.
        if (progress >= START_DOWNLOAD_PROGRESS) {
            // View changes are posted to the UI thread because the callback is not assumed to
            // arrive on it.
            mActivityRef.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isDownloading = true;
                    mProgressBar.setProgress(progress);
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        mActivityRef = new WeakReference<>((HomeActivity)activity);
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE removes the dialog's title area.
        setStyle(STYLE_NO_TITLE, 0);
        mDataManager = App.getDataManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       mFrame = inflater.inflate(R.layout.dialog_download, container, false);
        ButterKnife.bind(this, mFrame);
        Bundle bundle = getArguments();
        if (bundle != null && !bundle.isEmpty()) {
            mUrl = bundle.getString(URL);
            mUrlEdit.setText(mUrl);
        }

        // Applied after the arguments, so restored values replace the initial URL, and the
        // callback is registered again for this new instance.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            mUrl = savedInstanceState.getString(URL);
            mUrlEdit.setText(mUrl);
            isDownloading = savedInstanceState.getBoolean(DOWNLOADING_STATE);
            mEnabledDownloadButton = savedInstanceState.getBoolean(DOWNLOAD_BUTTON_ENABLED);
            mDownloadButton.setEnabled(mEnabledDownloadButton);
            // The button is a compound view whose label is the child TextView with id
            // txt_button_round.
            TextView buttonText = ButterKnife.findById(mDownloadButton, R.id.txt_button_round);
            buttonText.setText(isDownloading ? mInProgress : mDownload);
            mProgress = savedInstanceState.getInt(PROGRESS_STATE);
            mProgressBar.setProgress(mProgress);
            mDataManager.registerDownloadCallback(this);
        }

        return mFrame;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(DOWNLOADING_STATE, isDownloading);
        outState.putString(URL, mUrl);
        outState.putInt(PROGRESS_STATE, mProgress);
        outState.putBoolean(DOWNLOAD_BUTTON_ENABLED, mEnabledDownloadButton);
        super.onSaveInstanceState(outState);
    }

    @OnClick(R.id.button_download)
    void  startDownload() {
        TextView buttonText = mDownloadButton.findViewById(R.id.txt_button_round);
        String urlToDownload = mUrlEdit.getText().toString();
        // Empty or YouTube links are rejected before any state or view changes.
        if (isUrlOk(urlToDownload)) {
            if (!isDownloading) {
                // Disabled before downloadVideo is called, so the same download cannot be started
                // twice by tapping again.
                mDownloadButton.setEnabled(false);
                mEnabledDownloadButton = false;
                buttonText.setText(mInProgress);
                mDataManager.downloadVideo(urlToDownload);
                mDataManager.registerDownloadCallback(this);
                // Set directly so the bar shows 2 before the first update, and that value is saved
                // if the fragment is recreated.
                mProgress = START_DOWNLOAD_PROGRESS;

                mProgressBar.setProgress(mProgress);
            }
        }
    }

    @Override
    public void onDownloadError(Throwable throwable) {
        throwable.printStackTrace();
        // The dialog is closed first, then HomeActivity is asked to show the error.
        dismiss();
        mActivityRef.get().showError(throwable);
    }

    @Override
    public void onDownloadFinish() {
        dismiss();
    }

    @Override
    public void onProgress(int progress) {
        // Stored even when below 2, so saved state keeps the latest raw value while the bar
        // ignores it.
        mProgress = progress;
        onDownloadProgress(mProgress);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Every way the dialog closes, including the finish and error paths that call dismiss,
        // drops the callback registration.
        mDataManager.unregisterDownloadCallback();
        super.onDismiss(dialog);
    }

    private boolean isUrlOk(String urlToDownload) {


        // An empty field fails silently. A link containing "youtube" anywhere fails with a toast
        // explaining why.
        if (urlToDownload.length() == 0) {
            return false;
        }
        if (urlToDownload.contains(YOUTUBE)) {
            Toast.makeText(mActivityRef.get(), getResources().getString(R.string.wrong_link_youtube), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}
