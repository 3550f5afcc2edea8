/*
 * Runs the download dialog end to end against the video service. Pages written into the service's
 * folder hold a video tag pointing at a file there. The dialog's button starts the download, and
 * the tests drain the main looper until the dialog closes or an error dialog appears. They check
 * where files land, the list, notifications, toasts and the DataManager's downloading state, as
 * well as restore, share, locked links and cancel. A separate local HTTP server serves a file that
 * stalls halfway, so a download can be caught while it runs.
 */
package sk.alvinex.dvideo2.ui.fragment;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import sk.alvinex.dvideo2.App;
import sk.alvinex.dvideo2.AppTestBase;
import sk.alvinex.dvideo2.R;
import sk.alvinex.dvideo2.data.api.DownloadVideoDAO;
import sk.alvinex.dvideo2.ui.activity.HomeActivity;
import sk.alvinex.dvideo2.ui.activity.NsfwActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogFragmentTest extends AppTestBase {

    /**
     * The dialog is registered under its class name, so a second open can be checked to find the
     * same fragment.
     */
    private static final String TAG = DownloadDialogFragment.class.getName();

    /**
     * A site page on the stand-in, at the given path, whose video points at videoUrl.
     */
    private static String page(String path, String title, String videoUrl) throws Exception {
        // The path may contain folders, which mkdirs creates. The returned URL mirrors the path
        // under the service address.
        File page = new File(sites.getRoot(), path);
        page.getParentFile().mkdirs();
        // The title goes into the page as given, so quotes in it reach the parsed title.
        Files.write(page.toPath(), ("<html><head><title>" + title + "</title></head><body>"
                + "<video width=\"640\" height=\"360\"><source src=\"" + videoUrl + "\"></video></body></html>").getBytes());
        return service.url() + "/" + path;
    }

    private static String video(String name, int size) throws Exception {
        // Zero-filled bytes, since only the length is checked after the download.
        Files.write(new File(sites.getRoot(), name).toPath(), new byte[size]);
        return service.url() + "/" + name;
    }

    private static DownloadDialogFragment openDialog(HomeActivity activity) {
        // The idle lets the fragment transaction finish, so the tag lookup finds the dialog.
        activity.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (DownloadDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
    }

    private static void download(DownloadDialogFragment dialog, String url) {
        dialog.mUrlEdit.setText(url);
        dialog.mDownloadButton.performClick();
        // The idle runs only main-thread work. The download itself is waited for separately with
        // waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> notifications() {
        Context context = RuntimeEnvironment.getApplication();
        // Lists every notification posted through the shadow manager.
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void downloadsAPageLinkIntoTheListAndCloses() throws Exception {
        // 100 000 bytes behind a page whose title contains quotes.
        String link = page("watch/clip.html", "A \"clip\"", video("clip.mp4", 100_000));
        HomeActivity activity = launchHome();
        DownloadDialogFragment dialog = openDialog(activity);

        download(dialog, link);
        // Right after the press, the button is disabled and labelled as in progress.
        assertFalse(dialog.mDownloadButton.isEnabled());
        assertEquals("In progress", ((TextView) dialog.mDownloadButton.findViewById(R.id.txt_button_round)).getText());
        // Opening again must not add a second dialog, so the same fragment stays under the tag.
        openDialog(activity);
        assertEquals(dialog, activity.getSupportFragmentManager().findFragmentByTag(TAG));

        // The dialog closing marks the end of the download.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(TAG) == null);
        assertEquals("A \"clip\"", titles(activity).get(0));
        DownloadVideoDAO video = App.getDataManager().getVideos(false).get(0);
        // The file name is the title with its quotes dropped: A "clip" becomes A clip.mp4 under
        // Movies/videos.
        assertTrue(video.getUri().endsWith("/Movies/videos/A clip.mp4"));
        assertEquals(100_000, new File(video.getUri()).length());
        Notification done = notifications().get(0);
        assertEquals("Download completed", done.extras.getString(Notification.EXTRA_TEXT));
        // The final notification reports completion and is no longer ongoing.
        assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);
    }

    @Test
    public void rejectedLinksAndServiceErrorsShowWhy() throws Exception {
        HomeActivity activity = launchHome();
        DownloadDialogFragment dialog = openDialog(activity);
        // An empty link goes first. The toast checked next is the latest one, from the rejected
        // link.
        download(dialog, "");
        // A link to a rejected host shows its own toast, leaves the button enabled and starts
        // nothing.
        download(dialog, "https://www.youtube.com/watch?v=1");
        assertEquals(activity.getString(R.string.wrong_link_youtube), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.mDownloadButton.isEnabled());
        assertFalse(App.getDataManager().isDownloading());

        // A first successful download leaves a file, which must survive the error that follows.
        download(dialog, video("kept.mp4", 10));
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(TAG) == null);
        String kept = App.getDataManager().getVideos(false).get(0).getUri();

        // The service answers the missing page with an error. The download dialog closes and an
        // error dialog takes its place.
        download(openDialog(activity), service.url() + "/missing.html");
        AlertDialog error = errorDialog(activity);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(TAG));
        assertEquals("402", shadowOf(error).getTitle());
        assertEquals("The link answered HTTP 404", shadowOf(error).getMessage().toString());
        assertTrue("a later error keeps the earlier download", new File(kept).exists());

        // The neutral button closes the error dialog before the next try.
        error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A page whose source is empty leads to an error dialog titled Error.
        download(openDialog(activity), page("novideo.html", "Nothing", ""));
        assertEquals("Error", shadowOf(errorDialog(activity)).getTitle());
        // After both errors, nothing is marked as downloading and no notification stays ongoing.
        assertFalse(App.getDataManager().isDownloading());
        for (Notification notification : notifications()) {
            assertEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
        }
    }

    /**
     * Waits until the error fragment is added, then returns its dialog. That dialog is the
     * framework AlertDialog, matching this file's import.
     */
    private static AlertDialog errorDialog(HomeActivity activity) throws InterruptedException {
        String tag = ErrorDialogFragment.class.getName();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (AlertDialog) ((ErrorDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void dialogRestoredBeforeADownloadCanStartOne() {
        // The dialog is opened, then the activity is recreated as on a configuration change. The
        // restored dialog must have its button enabled.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        openDialog(home.get());

        HomeActivity activity = home.recreate().get();

        DownloadDialogFragment dialog = (DownloadDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        assertTrue(dialog.mDownloadButton.isEnabled());
    }

    @Test
    public void sharedLinkOpensTheFilledDialog() {
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "http://example.com/v");
        // The manifest must route a plain-text share to HomeActivity.
        assertEquals(HomeActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(share, 0).activityInfo.name);

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, share).setup().get();

        DownloadDialogFragment dialog = (DownloadDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(TAG);
        // The shared text arrives already filled into the link field.
        assertEquals("http://example.com/v", dialog.mUrlEdit.getText().toString());
    }

    @Test
    public void lockedSiteLinkGoesToTheLockedSection() throws Exception {
        // The page lives under a folder named for the locked site. The video file is written after
        // the page, which works because the page only holds its URL.
        String link = page("xvideos/watch.html", "Locked", service.url() + "/locked.mp4");
        video("locked.mp4", 1000);
        HomeActivity activity = launchHome();

        download(openDialog(activity), link);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(TAG) == null);

        // The video goes to the locked section, so the main list stays empty and a toast says
        // where it went.
        assertEquals("Video is in locked section", ShadowToast.getTextOfLatestToast());
        assertTrue(titles(activity).isEmpty());
        DownloadVideoDAO video = App.getDataManager().getVideos(true).get(0);
        // Locked files get an extra nsfw folder under Movies/videos.
        assertTrue(video.getUri().endsWith("/Movies/videos/nsfw/Locked.mp4"));
        // Only the locked activity lists the video.
        assertEquals(List.of("Locked"), titles(Robolectric.buildActivity(NsfwActivity.class).setup().get()));
    }

    @Test
    public void cancelDownloadStopsAndDeletesTheRunningTask() throws Exception {
        // release holds the server's handler after the first 1000 of 2000 announced bytes, so the
        // download stalls at 1000 / 2000 = 50 percent.
        CountDownLatch release = new CountDownLatch(1);
        // Counts requests, so the download starting again after the cancel would show.
        AtomicInteger requests = new AtomicInteger();
        // Port 0 lets the system pick a free port. The cached pool keeps a stalled handler from
        // blocking other requests.
        HttpServer slowSite = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slowSite.setExecutor(Executors.newCachedThreadPool());
        slowSite.createContext("/slow.mp4", exchange -> {
            requests.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "video/mp4");
            exchange.sendResponseHeaders(200, 2000);
            OutputStream out = exchange.getResponseBody();
            out.write(new byte[1000]);
            out.flush();
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
            // Reached only after release counts down in the finally block.
            exchange.close();
        });
        slowSite.start();
        try {
            HomeActivity activity = launchHome();
            DownloadDialogFragment dialog = openDialog(activity);
            download(dialog, page("slow.html", "Slow", "http://127.0.0.1:" + slowSite.getAddress().getPort() + "/slow.mp4"));
            // Waits for the dialog's bar to reach the halfway point.
            waitFor(() -> dialog.mProgressBar.getProgress() == 50);
            // The partial file already exists under the app's Movies folder.
            File file = new File(activity.getExternalFilesDir("Movies"), "videos/Slow.mp4");
            assertTrue(file.exists());
            Notification progress = notifications().get(0);
            assertEquals(50, progress.extras.getInt(Notification.EXTRA_PROGRESS));
            // While the download runs, its notification shows 50 and is ongoing.
            assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);

            // The cancel comes from the DataManager, not from the dialog.
            App.getDataManager().cancelDownload();

            // Checked without idling, so the file deletion and the notification removal must
            // happen inside the cancel call itself.
            assertFalse(file.exists());
            assertTrue(notifications().isEmpty());
            Bundle state = new Bundle();
            dialog.onSaveInstanceState(state);
            // After the cancel, the dialog's saved progress state is 0.
            assertEquals(0, state.getInt("progress_state"));
            // 300 ms gives a restarted download time to reach the server. The request count must
            // stay at 1, and the file must not come back.
            Thread.sleep(300);
            assertEquals("not started again", 1, requests.get());
            assertFalse(file.exists());
        } finally {
            // Runs even when an assertion fails, so the stalled handler is released and the server
            // stops.
            release.countDown();
            slowSite.stop(0);
        }
    }
}
