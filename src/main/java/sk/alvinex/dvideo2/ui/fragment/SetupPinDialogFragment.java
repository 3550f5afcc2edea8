/*
 * Reuses the PIN layout to let the user choose a new PIN, relabeling the button and the title for
 * setup. Each confirm writes the field's text into default shared preferences under
 * PinDialogFragment.KEY_PIN. It then tells the hosting activity, which must implement
 * PinSetListener, through onPinSet.
 */
package sk.alvinex.dvideo2.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import sk.alvinex.dvideo2.R;
import sk.alvinex.dvideo2.data.prefs.StringPreference;

public class SetupPinDialogFragment extends MyBlurDialogFragment {

    @Bind(R.id.pin)
    EditText mPin;

    @Bind(R.id.check_pin)
    View mCheckPin;

    @Bind(R.id.title)
    TextView mTitle;
    private StringPreference mPinPref;
    private PinSetListener mListener;

    public static SetupPinDialogFragment newInstance() {
        SetupPinDialogFragment fragment = new SetupPinDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // Attaching to an activity without PinSetListener throws RuntimeException.
            mListener = (PinSetListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException("Parent Activity does not implement PinSetListener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pin, container, false);
        ButterKnife.bind(this, view);
        TextView buttonText = mCheckPin.findViewById(R.id.txt_button_round);
        buttonText.setText(getResources().getString(R.string.setup));
        mTitle.setText(getResources().getString(R.string.setup_new_pin));
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This is the same key the PIN check reads, so the value saved here is the one later
        // compared.
        mPinPref = new StringPreference(sharedPref, PinDialogFragment.KEY_PIN);

        return view;
    }

    @OnClick(R.id.check_pin)
    void setupPin() {
        String inputPin = mPin.getText().toString();
        // The typed text is stored as is, including an empty string, and this method does not
        // dismiss the dialog.
        mPinPref.set(inputPin);
        mListener.onPinSet();
    }

    public interface PinSetListener {
        void onPinSet();
    }

}
