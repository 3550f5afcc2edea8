package sk.alvinex.dvideo2.ui.fragment;

import android.support.v4.app.DialogFragment;

/**
 * Base of the app's dialogs.
 */
public class MyBlurDialogFragment extends DialogFragment {
}
