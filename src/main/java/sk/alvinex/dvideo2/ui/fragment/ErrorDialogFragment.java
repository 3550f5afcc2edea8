/*
 * Turns a Throwable into a title and message, stores them in arguments, and shows them in a
 * non-cancelable alert with one OK button. newInstance derives the text with parseError and
 * parseTitle before the fragment exists. onCreate reads it back from the arguments, and
 * onCreateDialog builds the alert. show does nothing when a fragment with the same tag is already
 * present, so repeated errors do not stack dialogs.
 */
package sk.alvinex.dvideo2.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;

import sk.alvinex.dvideo2.R;
import sk.alvinex.dvideo2.data.api.UnParsableException;

public class ErrorDialogFragment extends MyBlurDialogFragment {

    private final static String TITLE = "title";
    private final static String MESSAGE = "message";
    private final static String TAG = "message";
    private DialogInterface.OnClickListener mListener;
    private String mTitle;
    private String mMessage;

    public static ErrorDialogFragment newInstance(Context ctx, Throwable throwable, int defaultTitleId) {
        ErrorDialogFragment fragment = new ErrorDialogFragment();

        String message = parseError(ctx, throwable);
        String title = parseTitle(ctx, throwable);
        Log.d(TAG, message);

        Bundle args = new Bundle(2);
        // Only UnParsableException produces a title; for any other throwable the title is the
        // string behind defaultTitleId.
        if (TextUtils.isEmpty(title))
        {
            title = ctx.getString(defaultTitleId);
        }
        args.putString(TITLE, title);
        args.putString(MESSAGE, message);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null)
            super.show(fragmentManager, tag);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            mTitle = args.getString(TITLE);
            // Arguments are kept by the fragment across recreation, so title and message come back
            // without extra saved state.
            mMessage = args.getString(MESSAGE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // mListener is read only here, so setOnClickListener has an effect only if called before
        // the dialog is created.
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setNeutralButton(android.R.string.ok, mListener)
                .setCancelable(false)
                .create();
    }

    private static String parseError(Context ctx, Throwable throwable) {
        // Starts from the generic unknown-error text and replaces it only with a non-null message,
        // so a RuntimeException whose message is null shows the unknown-error text.
        String message = ctx.getString(R.string.error_unknown);
        if (throwable instanceof UnParsableException) {
            UnParsableException err = (UnParsableException) throwable;
            if (err.getMessage() != null)
                message = err.getMessage();
        }
        else if (throwable.getMessage() != null)
            message = throwable.getMessage();
        return message;
    }

    private static String parseTitle(Context ctx, Throwable throwable) {
        String title = "";
        if (throwable instanceof UnParsableException) {
            UnParsableException err = (UnParsableException) throwable;
            // The error code becomes the title as text, so code 404 gives the title "404" and the
            // default title is not used.
            title = String.valueOf(err.getCode());
        }
        return title;
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        mListener = listener;
    }
}
