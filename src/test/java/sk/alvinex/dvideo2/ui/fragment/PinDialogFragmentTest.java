/*
 * Robolectric tests of the PIN gate that the toolbar's nsfw item in HomeActivity puts in front of
 * NsfwActivity. With no PIN stored, the setup dialog saves the typed PIN and opens the activity.
 * With a PIN stored, a wrong one only shows the incorrect-PIN toast, and the right one opens the
 * activity. Each step idles the main looper so that posted work, such as fragment transactions and
 * activity starts, has run before the asserts.
 */
package sk.alvinex.dvideo2.ui.fragment;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sk.alvinex.dvideo2.AppTestBase;
import sk.alvinex.dvideo2.R;
import sk.alvinex.dvideo2.ui.activity.HomeActivity;
import sk.alvinex.dvideo2.ui.activity.NsfwActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PinDialogFragmentTest extends AppTestBase {

    private static void openLockedSection(HomeActivity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.nsfw, 0);
        // Runs the posted work of the menu action, so the dialog's fragment is attached before the
        // caller looks it up by its class-name tag.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertNsfwStarted(HomeActivity activity) {
        // Each call takes the next recorded start from the queue, so a start that was already
        // asserted is not seen again.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NsfwActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void firstTimeSetsUpThePinAndOpensTheLockedSection() {
        HomeActivity activity = launchHome();
        openLockedSection(activity);
        SetupPinDialogFragment setup = (SetupPinDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SetupPinDialogFragment.class.getName());
        assertEquals(activity.getString(R.string.setup_new_pin), setup.mTitle.getText().toString());

        setup.mPin.setText("1234");
        setup.mCheckPin.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The setup dialog is expected to store the PIN under KEY_PIN in the default preferences,
        // where the second test seeds it.
        assertEquals("1234", PreferenceManager.getDefaultSharedPreferences(activity).getString(PinDialogFragment.KEY_PIN, null));
        assertNsfwStarted(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(SetupPinDialogFragment.class.getName()));
    }

    @Test
    public void storedPinMustBeEnteredToOpenTheLockedSection() {
        HomeActivity activity = launchHome();
        // commit() writes synchronously, so the stored PIN is there when the menu action decides
        // which dialog to show.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(PinDialogFragment.KEY_PIN, "1234").commit();
        openLockedSection(activity);
        PinDialogFragment pin = (PinDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PinDialogFragment.class.getName());

        pin.mPin.setText("0000");
        pin.mCheckPin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
        // Null here shows the wrong PIN started nothing, so the later assertNsfwStarted can only
        // see the start caused by the correct PIN.
        assertNull(shadowOf(activity).getNextStartedActivity());

        pin.mPin.setText("1234");
        pin.mCheckPin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNsfwStarted(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(PinDialogFragment.class.getName()));
    }
}
