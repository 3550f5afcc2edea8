/*
 * Drives HomeActivity and NsfwActivity over rows inserted straight into the database. Covers
 * newest-first order, monthly section headers, tap to play in OldVideoActivity, long press to
 * delete through its confirm dialog, and the look of the locked section.
 */
package sk.alvinex.dvideo2.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.rtoshiro.view.video.FullscreenVideoView;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import sk.alvinex.dvideo2.App;
import sk.alvinex.dvideo2.AppTestBase;
import sk.alvinex.dvideo2.R;
import sk.alvinex.dvideo2.ui.fragment.DeleteDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends AppTestBase {

    @Test
    public void startListsUnlockedVideosNewestFirstInMonthlySections() {
        // Rows are inserted out of date order, so the expected order can only come from sorting by
        // download time. The locked row is the newest and must still be left out.
        storeVideo("early march", new DateTime(2026, 3, 2, 12, 0).getMillis(), false);
        storeVideo("february", new DateTime(2026, 2, 20, 12, 0).getMillis(), false);
        storeVideo("late march", new DateTime(2026, 3, 10, 12, 0).getMillis(), false);
        storeVideo("locked", new DateTime(2026, 3, 15, 12, 0).getMillis(), true);

        HomeActivity activity = launchHome();

        assertEquals(List.of("late march", "early march", "february"), titles(activity));
        UltimateViewAdapter<?> adapter = (UltimateViewAdapter<?>) activity.mRecyclerView.getAdapter();
        // Rows 0 and 1 share a month and so share a header id. Row 2 falls in the month before and
        // gets a different one.
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertNotEquals(adapter.getHeaderId(1), adapter.getHeaderId(2));
        // Binding a header by hand at position 2 shows the oldest video's month as a full month
        // name and year.
        RecyclerView.ViewHolder header = adapter.onCreateHeaderViewHolder(activity.mRecyclerView);
        adapter.onBindHeaderViewHolder(header, 2);
        assertEquals("February 2026", ((TextView) header.itemView).getText().toString());
        assertEquals(View.VISIBLE, activity.mFab.getVisibility());
    }

    @Test
    public void tapPlaysTheVideoInOldVideoActivity() {
        storeVideo("older", new DateTime(2026, 1, 1, 12, 0).getMillis(), false);
        storeVideo("newer", new DateTime(2026, 2, 1, 12, 0).getMillis(), false);
        HomeActivity activity = launchHome();
        // Lays the list out, so rows exist to click.
        titles(activity);

        // Row 1 is "older", since the newest row comes first.
        row(activity, 1).performClick();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(OldVideoActivity.class.getName(), play.getComponent().getClassName());
        // Registers a 4321 ms duration with no preparation delay for the path storeVideo gave
        // "older", so the shadow player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse("/videos/older.mp4")),
                new ShadowMediaPlayer.MediaInfo(4321, 0));
        OldVideoActivity player = Robolectric.buildActivity(OldVideoActivity.class, play).setup().get();
        player.mVideoLayout.surfaceCreated(null); // the device's part: the video surface is ready
        // Runs the player's prepare callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FullscreenVideoView.State.PREPARED, player.mVideoLayout.getCurrentState());
        // The registered duration coming back shows the player opened the tapped row's file.
        assertEquals(4321, player.mVideoLayout.getDuration());
    }

    @Test
    public void longPressDeletesOnOkAndKeepsOnCancel() {
        storeVideo("kept", new DateTime(2026, 1, 1, 12, 0).getMillis(), false);
        storeVideo("deleted", new DateTime(2026, 2, 1, 12, 0).getMillis(), false);
        HomeActivity activity = launchHome();
        titles(activity);

        // Row 0 is "deleted", the newer one. Cancel must leave both rows in place.
        row(activity, 0).performLongClick();
        confirmDelete(activity, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("deleted", "kept"), titles(activity));

        row(activity, 0).performLongClick();
        // OK removes the row from the list and from the database.
        confirmDelete(activity, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("kept"), titles(activity));
        // The database count shows the row is gone, not only hidden.
        assertEquals(1, App.getDataManager().getVideos(false).size());
    }

    /**
     * Finds the dialog by the tag the adapter's long press uses. The idle before lets it show, and
     * the idle after lets the list refresh.
     */
    private static void confirmDelete(HomeActivity activity, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        DeleteDialogFragment dialog = (DeleteDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DeleteDialogFragment.class.getName());
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void nsfwActivityListsOnlyLockedVideosUnderARedToolbar() {
        storeVideo("open", new DateTime(2026, 1, 1, 12, 0).getMillis(), false);
        storeVideo("locked", new DateTime(2026, 2, 1, 12, 0).getMillis(), true);

        // Built without an intent, unlike launchHome.
        NsfwActivity activity = Robolectric.buildActivity(NsfwActivity.class).setup().get();

        assertEquals(List.of("locked"), titles(activity));
        assertEquals(activity.getResources().getColor(R.color.red), ((ColorDrawable) activity.getToolBar().getBackground()).getColor());
        assertEquals(0, activity.getToolBar().getMenu().size());
    }
}
