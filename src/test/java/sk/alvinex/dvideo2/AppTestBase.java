/*
 * Base for the Robolectric tests. Class-level setup starts the video service over a temporary
 * folder and publishes its address in a system property before any test creates the App. Helpers
 * launch HomeActivity through its launcher intent, drain the main looper while background work
 * finishes, lay out the list to read its rows, and insert video rows straight into the Cupboard
 * database. After each test the database helper's static instance is cleared, so the next test
 * opens a fresh database.
 */
package sk.alvinex.dvideo2;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sk.alvinex.dvideo2.data.api.DownloadVideoDAO;
import sk.alvinex.dvideo2.data.db.CupboardSQLiteOpenHelper;
import sk.alvinex.dvideo2.ui.activity.HomeActivity;
import videoservice.VideoService;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the video-service stand-in, over a folder that stands for the sites, and points the app's
 * DataManager at it before Robolectric creates the App.
 */
public abstract class AppTestBase {

    /**
     * As a class rule, the folder lives for the whole class and is deleted afterwards, so files
     * one test writes stay visible to later tests of the same class.
     */
    @ClassRule
    public static TemporaryFolder sites = new TemporaryFolder();
    protected static VideoService service;

    @BeforeClass
    public static void startService() throws Exception {
        // Tests add site content by writing files under this root and fetching them at
        // service.url() plus the file's path.
        service = new VideoService(0, sites.getRoot());
        // Set once per class, so it is in place before any test's App exists.
        System.setProperty("dvideo2.api", service.url());
    }

    @AfterClass
    public static void stopService() {
        service.stop();
    }

    /**
     * Robolectric closes the database after each test while the helper's static instance stays.
     */
    @After
    public void resetDatabaseHelper() throws Exception {
        // setAccessible lets the reset work whatever the field's access. With the field null, the
        // next getInstance builds a helper on the new database.
        Field instance = CupboardSQLiteOpenHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds, for work on the app's background threads.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of about 50 ms, roughly ten seconds. Each round runs the main-thread
        // messages, so results that background threads post get delivered.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last drain, so posts made just as the condition turned true are handled before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static HomeActivity launchHome() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup drives the activity through create, start, post-create, resume and becoming
        // visible.
        return Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
    }

    /**
     * The titles that the activity's list shows, in its order.
     */
    protected static List<String> titles(Activity activity) {
        // Delivers pending main-thread posts first, so the adapter holds the latest data before
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ((UltimateRecyclerView) activity.findViewById(R.id.recycler_view)).mRecyclerView;
        // Robolectric does not lay views out by itself. A 480 by 800 layout creates holders for
        // the rows that fit, and only those rows can be read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) row(activity, i).findViewById(R.id.video_title)).getText().toString());
        }
        return titles;
    }

    protected static View row(Activity activity, int position) {
        // The position must already be laid out, which a prior call to titles does.
        return ((UltimateRecyclerView) activity.findViewById(R.id.recycler_view)).mRecyclerView
                .findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Inserts the row directly, without the download flow. The uri is built from the title, so
     * "late march" gives /videos/late march.mp4. Cupboard returns the new row's id.
     */
    protected static long storeVideo(String title, long downloaded, boolean nsfw) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("uri", "/videos/" + title + ".mp4");
        values.put("downloaded", downloaded);
        values.put("nsfw", nsfw);
        return cupboard().withDatabase(CupboardSQLiteOpenHelper.getInstance(RuntimeEnvironment.getApplication())
                .getWritableDatabase()).put(DownloadVideoDAO.class, values);
    }
}
