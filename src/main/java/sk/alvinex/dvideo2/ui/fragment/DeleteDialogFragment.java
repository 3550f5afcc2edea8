/*
 * Shows a confirmation dialog for deleting one stored video, whose id comes from the arguments
 * bundle. On confirm it asks the app-wide DataManager to delete that id. Only when the delete
 * reports success does it close the dialog and tell the hosting HomeActivity to refresh.
 */
package sk.alvinex.dvideo2.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import java.lang.ref.WeakReference;

import sk.alvinex.dvideo2.App;
import sk.alvinex.dvideo2.R;
import sk.alvinex.dvideo2.data.DataManager;
import sk.alvinex.dvideo2.ui.activity.HomeActivity;

public class DeleteDialogFragment extends MyBlurDialogFragment {

    private static final String VIDEO_ID = "video_id";
    private long mVideoId;
    private DataManager mDataManager;
    /**
     * Held weakly so the dialog does not keep the activity alive; onAttach must run before
     * onCreateDialog, which reads it.
     */
    private WeakReference<HomeActivity> mActivityRef;

    public static DeleteDialogFragment newInstance(long id) {
        DeleteDialogFragment fragment = new DeleteDialogFragment();
        Bundle args = new Bundle();
        args.putLong(VIDEO_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than HomeActivity.
        mActivityRef = new WeakReference<>((HomeActivity)activity);
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // With an empty bundle mVideoId keeps its field default of 0, and that id is what gets
        // deleted.
        if (!bundle.isEmpty()) {
            mVideoId = bundle.getLong(VIDEO_ID);
        }
        mDataManager = App.getDataManager();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivityRef.get());
        alertDialogBuilder.setTitle(getString(R.string.delete_video_question));
        alertDialogBuilder.setMessage(getString(R.string.delete_agreement));
        alertDialogBuilder.setPositiveButton(getString(R.string.OK), (dialog, which) -> {
            boolean result = mDataManager.deleteVideo(mVideoId);
            // On a false result the dialog stays open and nothing is refreshed, so the user can
            // retry or cancel.
            if (result) {
                dialog.dismiss();
                mActivityRef.get().refresh();
            }
        });
        alertDialogBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });

        return alertDialogBuilder.create();
    }

}
