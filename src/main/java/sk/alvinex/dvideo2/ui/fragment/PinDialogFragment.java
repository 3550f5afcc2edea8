/*
 * Asks the user for a PIN and compares it with the one stored in default shared preferences under
 * KEY_PIN. A match closes the dialog and notifies the PinVerifiedListener. A mismatch only shows a
 * toast and leaves the dialog open. The hosting activity must implement the listener, and
 * setPinVerifiedListener can replace it afterwards.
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
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import sk.alvinex.dvideo2.R;
import sk.alvinex.dvideo2.data.prefs.StringPreference;

public class PinDialogFragment extends MyBlurDialogFragment {

    @Bind(R.id.pin)
    EditText mPin;

    @Bind(R.id.check_pin)
    View mCheckPin;
    /**
     * Shared with SetupPinDialogFragment, which writes the PIN that this dialog checks.
     */
    public static final String KEY_PIN = "key_pin";
    private StringPreference mPinPref;
    private PinVerifiedListener mListener;

    public static PinDialogFragment newInstance() {
        PinDialogFragment fragment = new PinDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A failed cast is rethrown as RuntimeException, so attaching to any other activity
            // fails at once.
            mListener = (PinVerifiedListener) activity;
        } catch (ClassCastException e) {
            throw new RuntimeException("Parent Activity does not implement PinVerifiedListener");
        }
        super.onAttach(activity);
    }

    public void setPinVerifiedListener(PinVerifiedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.dialog_pin, container, false);
        ButterKnife.bind(this, view);
        // The label lives in a child TextView and is set to the check-PIN text, since the same
        // layout also serves the setup dialog.
        TextView buttonText = mCheckPin.findViewById(R.id.txt_button_round);
        buttonText.setText(getResources().getString(R.string.check_pin));
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mPinPref = new StringPreference(sharedPref, KEY_PIN);

        return view;
    }

    @OnClick(R.id.check_pin)
    void checkPin() {
        String actualPin = mPinPref.get();
        String inputPin = mPin.getText().toString();
        // This is an exact string match, so "0123" does not match "123".
        if (actualPin.equals(inputPin)) {
            // The dialog is dismissed before the listener is notified.
            dismiss();
            mListener.onPinVerified();
        }
        else {
            Toast.makeText(getActivity(), getResources().getString(R.string.incorrect_pin), Toast.LENGTH_SHORT).show();
        }
    }

    public interface PinVerifiedListener {
        void onPinVerified();
    }

}
