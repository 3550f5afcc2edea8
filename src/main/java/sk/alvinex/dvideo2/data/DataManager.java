/*
 * Fetches a video's metadata from a remote service and downloads its first format with
 * DownloadManagerPro. It keeps an ongoing notification in step with the download and forwards
 * progress to optional DownloadCallbacks. On completion it stores a DownloadVideoDAO row through
 * Cupboard, with a thumbnail, and pushes the refreshed list to the DataListener. One download is
 * tracked at a time, through the shared fields for task id, response and notification builder.
 * setContext and registerListener must be called before downloadVideo, because the fetch, save and
 * notification steps read the activity and listener directly.
 */
package sk.alvinex.dvideo2.data;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.golshadi.majid.core.DownloadManagerPro;
import com.golshadi.majid.report.ReportStructure;
import com.golshadi.majid.report.listener.DownloadManagerListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import nl.qbusict.cupboard.QueryResultIterable;

import org.json.JSONException;

import sk.alvinex.dvideo2.R;
import sk.alvinex.dvideo2.Utils;
import sk.alvinex.dvideo2.data.api.DownloadVideoDAO;
import sk.alvinex.dvideo2.data.api.DownloadVideoDto;
import sk.alvinex.dvideo2.data.api.FormatDto;
import sk.alvinex.dvideo2.data.api.UnParsableException;
import sk.alvinex.dvideo2.data.api.httpservice.DataService;
import sk.alvinex.dvideo2.data.db.CupboardSQLiteOpenHelper;
import sk.alvinex.dvideo2.ui.fragment.DownloadDialogFragment;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * Each downloadVideo call overwrites the task id, response and notification builder, so the
 * DownloadManagerListener callbacks always act on the latest download.
 */
public class DataManager implements DownloadManagerListener {

    /**
     * Default base URL; the constructor uses the system property "dvideo2.api" instead when it is
     * set.
     */
    public static final String API_DOWNLOAD = "https://savedeo.p.mashape.com/";
    private static final String TAG = "DataManager";
    private static final String EXTRA_MESSENGER = "extra_messenger";
    public static final String EXTRA_URL = "extra_url";
    private static final String SERVICE_NAME = "DownloadService";
    /**
     * Sent as the first argument of every getDownloadVideoObject request.
     */
    private static final String API_KEY = "YOUR_MASHAPE_API_KEY";
    private static final int LOADER_VIDEOS = 1;
    public static final String NSFW_FOLDER = "nsfw/";
    public static final String DOWNLOADS_FOLDER = "videos/";
    /**
     * Resolves to "videos/nsfw/". saveVideo flags a file as NSFW when its path contains "nsfw/",
     * so this folder and that check must stay in agreement.
     */
    public static final String DOWNLOADS_FOLDER_NSFW = DOWNLOADS_FOLDER + NSFW_FOLDER;

    /**
     * Substrings that isUrlNSFW looks for in the requested page URL to route a download into the
     * NSFW folder.
     */
    private static final String YOUPORN = "youporn";
    private static final String XHAMSTER = "xhamster";
    private static final String XVIDEOS = "xvideos";
    private static final String XTUBE = "xtube";
    private static final String REDTUBE = "redtube";


    private final DataService mService;
    private final SQLiteDatabase mDatabase;
    private final SharedPreferences mSharedPref;
    private DataListener mDataListener;
    /**
     * Held weakly so the manager does not keep the activity alive; callers of get() assume
     * setContext was given an activity that is still alive.
     */
    private WeakReference<AppCompatActivity> mActivityRef;
    /**
     * Created in downloadVideo and reused by every later progress, completion and error update.
     */
    private NotificationCompat.Builder mNotificationBuilder;
    private NotificationManager mNotifyManager;
    /**
     * Response of the last fetch; its title names the notification and its data becomes the saved
     * row.
     */
    private DownloadVideoDto mDownloadVideoDto;
    private DownloadManagerPro mDownloadManager;
    /**
     * 0 means no task exists; cancelDownload and throwError only touch the download manager when
     * this is non-zero.
     */
    private int mDownloadTaskId;
    private String mUrl;
    private DownloadCallbacks mDownloadCallbacks;
    /**
     * Tells OnDownloadPaused whether a pause was requested by the user or should be resumed.
     */
    private boolean mDownloadCanceled = false;
    /**
     * True from downloadVideo until OnDownloadCompleted or throwError.
     */
    private boolean mIsDownloading = false;
    /**
     * Section last requested by getVideos; saveVideo refreshes the listener with this same
     * section.
     */
    private boolean mNsfw;

    public DataManager(SharedPreferences sharedPref, Context context) {
        this.mSharedPref = sharedPref;
        this.mService = Utils.getAdapter(System.getProperty("dvideo2.api", API_DOWNLOAD)).create(DataService.class);
        // The helper is a shared instance, so every DataManager writes to the same database.
        this.mDatabase = CupboardSQLiteOpenHelper.getInstance(context).getWritableDatabase();
        mDownloadManager = new DownloadManagerPro(context);
        mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void registerListener(DataListener dataListener) {
        mDataListener = dataListener;
    }


    /**
     * Needs setContext first, because the notification is built from mActivityRef.
     */
    public void downloadVideo(String url) {
        mUrl = url;

        //NOTIFICATION
        Context context = mActivityRef.get();
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
        mNotificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_pridat_zavadu_icon)
                .setLargeIcon(icon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getResources().getString(R.string.downloading_in_progress));
        // Shows a bar at 2 of 100 right away, so the user sees activity before the first progress
        // callback arrives.
        mNotificationBuilder.setProgress(100, 2, false);
        mNotificationBuilder.setOngoing(true);
        // Posted under id 0 because no task id exists yet; onDownloadProcess and throwError cancel
        // id 0 and repost under the task id.
        mNotifyManager.notify(0, mNotificationBuilder.build());
        mIsDownloading = true;
        fetchVideoAndDownload(mUrl);
    }

    public void cancelDownload() {
        // Must be set before pauseDownload: the pause triggers OnDownloadPaused, which would
        // restart the task if the flag were still false.
        mDownloadCanceled = true;
        try {
            if (mDownloadTaskId != 0) {
                mDownloadManager.pauseDownload(mDownloadTaskId);
                mDownloadManager.delete(mDownloadTaskId, true);
                mDownloadManager.dispose();
                mNotifyManager.cancel(mDownloadTaskId);
                mDownloadTaskId = 0;
            }
        } catch (Exception e) {
            // The cancel failed, so the flag is cleared to let the still-existing task resume on
            // later pauses.
            mDownloadCanceled = false;
            throwError(e);
        }
        // Callbacks get 0 even when no task was running, which resets any progress display.
        if (mDownloadCallbacks != null) {
            mDownloadCallbacks.onProgress(0);
        }
    }

    /**
     * Records the requested section so that saveVideo later refreshes the same one.
     */
    public List<DownloadVideoDAO> getVideos(boolean nsfw) {
        mNsfw = nsfw;
        List<DownloadVideoDAO> videoList = new ArrayList<>();
        // The nsfw column is matched against "1" or "0", the way the boolean is stored in the row.
        QueryResultIterable<DownloadVideoDAO> itr = cupboard().withDatabase(mDatabase).query(DownloadVideoDAO.class).withSelection("nsfw = ?",
                nsfw ? "1" : "0").query();
        for (DownloadVideoDAO video : itr) {
            videoList.add(video);
        }
        Collections.sort(videoList, new Comparator<DownloadVideoDAO>() {
            @Override
            public int compare(DownloadVideoDAO o1, DownloadVideoDAO o2) {
                // Newest downloaded first; equal values compare as 0.
                return Long.compare(o2.getDownloaded(), o1.getDownloaded());
            }
        });
        return videoList;
    }

    public void setContext(AppCompatActivity context) {
        mActivityRef = new WeakReference<>(context);
    }

    /**
     * Builds the row from the service response plus the local file path, attaches a thumbnail when
     * one can be made, inserts the row and pushes the current section's list. For example, a path
     * ending in "videos/nsfw/clip" gives nsfw = true.
     */
    public void saveVideo(DownloadVideoDto videoDto, String url) {

        DownloadVideoDAO downloadVideoDAO = new DownloadVideoDAO(videoDto);
        downloadVideoDAO.setUri(url);
        // The flag comes from the save path. fetchVideoAndDownload puts NSFW sites under a folder
        // that contains NSFW_FOLDER.
        boolean nsfw = url.contains(NSFW_FOLDER);
        downloadVideoDAO.setNsfw(nsfw);


        // Returns null when no frame can be decoded from the file; the row is then saved without a
        // thumbnail.
        Bitmap videoImage = ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MINI_KIND);
        if(videoImage != null) {
            String storedVideoImagePath = storeImage(videoImage, String.valueOf(downloadVideoDAO.get_id()));
            downloadVideoDAO.setThumbnail(storedVideoImagePath);
        } else {
            Log.e(TAG, "video thumbnail is null while finishing save");
        }
        if(nsfw) {
            // The row lands in the NSFW section, which getVideos returns only when asked for nsfw
            // = true, so the user is told where to find it.
            mDataListener.showToast("Video is in locked section");
        }
        // Cupboard's put inserts the row, or updates it when the id is set, and returns the row
        // id.
        long resultId = cupboard().withDatabase(mDatabase).put(downloadVideoDAO);
        // The list is refreshed only when put returned a non-zero id.
        if (resultId != 0) {
            mDataListener.onData(getVideos(mNsfw));
        }
    }

    /**
     * Returns the thumbnail path, or "" when the folder cannot be created. A failed write is only
     * logged, and the path is still returned.
     */
    private String storeImage(Bitmap image, String imageName) {
        File pictureFile = getOutputMediaFile(imageName);
        String filePath = "";
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
        } else {
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // PNG is lossless, so the quality value 90 has no effect on the output.
                image.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                Log.d(TAG, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(TAG, "Error accessing file: " + e.getMessage());
            }
            filePath = pictureFile.getPath();
        }
        return filePath;
    }

    /** Create a File for saving an image */
    private File getOutputMediaFile(String imageName){
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(mActivityRef.get().getExternalFilesDir(
                Environment.DIRECTORY_PICTURES), "/videos/thumbnails");

        // Create the storage directory if it does not exist
        if (! mediaStorageDir.exists()){
            // A null return makes storeImage log the problem and return "".
            if (! mediaStorageDir.mkdirs()){
                return null;
            }
        }
        // Create a media file name
        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        String fileName="MI_"+ timeStamp +".jpg";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);

        return mediaFile;
    }

    /**
     * A new task starts uncanceled, so its later pauses are resumed.
     */
    @Override
    public void OnDownloadStarted(long taskId) {
        mDownloadCanceled = false;
    }

    /**
     * Any pause that cancelDownload did not request is undone at once by restarting the current
     * task; a restart failure goes through throwError.
     */
    @Override
    public void OnDownloadPaused(long taskId) {
        try {
            if (!mDownloadCanceled) {
                mDownloadManager.startDownload(mDownloadTaskId);
            }
        } catch (IOException e) {
            throwError(e);
        }
    }

    /**
     * Replaces the id-0 placeholder with a notification under the task id. The percent is
     * truncated, so 57.9 becomes 57. Only updates for the current task reach the callbacks.
     */
    @Override
    public void onDownloadProcess(long taskId, double percent, long downloadedLength) {
        mNotifyManager.cancel(0);
        int progress = (int) percent;
        mNotificationBuilder.setProgress(100, progress, false);
        mNotificationBuilder.setContentTitle(mDownloadVideoDto.getTitle());
        mNotifyManager.notify(mDownloadTaskId, mNotificationBuilder.build());
        if (taskId == mDownloadTaskId && mDownloadCallbacks != null) {
            mDownloadCallbacks.onProgress(progress);
        }
    }

    @Override
    public void OnDownloadFinished(long taskId) {
        mNotificationBuilder.setProgress(0, 0, false);
    }

    @Override
    public void OnDownloadRebuildStart(long taskId) {

    }

    @Override
    public void OnDownloadRebuildFinished(long taskId) {

    }

    /**
     * Reads the file's save path from the task report, stores the row, turns the notification into
     * a finished, dismissible one and resets the tracking state.
     */
    @Override
    public void OnDownloadCompleted(long taskId) {
        // The report is looked up by int id, so the long task id is narrowed.
        ReportStructure reportStructure = mDownloadManager.singleDownloadStatus((int) taskId);
        String uri = null;
        try {
            // "saveAddress" in the report JSON is the path that saveVideo stores and inspects for
            // "nsfw/".
            uri = reportStructure.toJsonObject().getString("saveAddress");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        saveVideo(mDownloadVideoDto, uri);
        mNotificationBuilder.setProgress(0, 0, false);
        mNotificationBuilder.setContentText(mActivityRef.get().getResources().getString(R.string.download_completed));
        mNotificationBuilder.setContentTitle(mDownloadVideoDto.getTitle());
        mNotificationBuilder.setOngoing(false);
        mNotifyManager.notify(mDownloadTaskId, mNotificationBuilder.build());
        if (mDownloadCallbacks != null) {
            mDownloadCallbacks.onDownloadFinish();
        }
        // Resets both flags and the task id so the next download starts from a clean state, and a
        // later error or cancel does not delete this finished file.
        mDownloadCanceled = false;
        mIsDownloading = false;
        mDownloadTaskId = 0;
    }

    @Override
    public void connectionLost(long taskId) {
    }

    private boolean isUrlNSFW(String url) {
        return url.contains(YOUPORN) || url.contains(XHAMSTER)
                || url.contains(XVIDEOS) || url.contains(XTUBE) || url.contains(REDTUBE);
    }

    /**
     * A response code of 402 becomes an UnParsableException carrying the code. Any other response
     * must list at least one format; otherwise its error message is raised. The save folder is
     * chosen from mUrl, which downloadVideo sets, and the download manager is set up again for
     * each download with this object as listener.
     */
    public void fetchVideoAndDownload(String url) {
        mService.getDownloadVideoObject(API_KEY, url)
                .subscribe(downloadVideoDto -> {
                    if (downloadVideoDto.getCode() != 402) {
                        mDownloadVideoDto = downloadVideoDto;
                        // A response without formats is raised as an error below.
                        if (downloadVideoDto != null && downloadVideoDto.getFormats() != null &&
                                downloadVideoDto.getFormats().size() > 0) {
                            File saveFolder;
                            if(isUrlNSFW(mUrl)) {
                                saveFolder = new File(mActivityRef.get().getExternalFilesDir(
                                        Environment.DIRECTORY_MOVIES), DOWNLOADS_FOLDER_NSFW);
                            } else {
                                saveFolder = new File(mActivityRef.get().getExternalFilesDir(
                                        Environment.DIRECTORY_MOVIES), DOWNLOADS_FOLDER);
                            }
                            // Passing this registers the manager's callbacks, such as
                            // onDownloadProcess and OnDownloadCompleted.
                            mDownloadManager.init(saveFolder, 1, this);
                            // Only the first listed format is downloaded.
                            FormatDto format = downloadVideoDto.getFormats().get(0);
                            // Quotes are removed and both slash kinds become '_' so the title is a
                            // single file name; for example a/b "c" becomes a_b c.
                            String title = Utils.normalize(downloadVideoDto.getTitle())
                                    .replace('/', '_').replace('\\', '_');
                            // The returned id is kept so that progress, cancel and error handling
                            // can find this task.
                            mDownloadTaskId = mDownloadManager.addTask(title, format.getUrl(), false, false);
                            try {
                                mDownloadManager.startDownload(mDownloadTaskId);

                            } catch (IOException e) {
                                throwError(e);
                            }
                        } else {
                            throwError(new Exception(downloadVideoDto.getError_msg()));
                        }
                    } else {
                        throwError(new UnParsableException(downloadVideoDto.getError_msg(), downloadVideoDto.getCode()));
                    }
                }, e -> {
                    throwError(e);
                });
    }

    /**
     * Central failure path: it clears the downloading flag, removes the task if one exists,
     * reports to the callbacks and turns the notification into an error.
     */
    private void throwError(Throwable e) {
        mIsDownloading = false;
        // Skipped when the failure happens before addTask, since no task exists yet.
        if (mDownloadTaskId != 0) {
            mDownloadManager.delete(mDownloadTaskId, true);
            mDownloadManager.dispose();
        }
        e.printStackTrace();
        if (mDownloadCallbacks != null) {
            mDownloadCallbacks.onDownloadError(e);
        }
        // Cancels the initial id-0 notification and the task's one, then reposts under the task
        // id, so the progress notification becomes a non-ongoing error notification.
        mNotifyManager.cancel(0);
        mNotifyManager.cancel(mDownloadTaskId);
        mNotificationBuilder.setOngoing(false);
        mNotificationBuilder.setContentTitle("Error downloading video");
        mNotificationBuilder.setProgress(0, 0, false);
        mNotificationBuilder.setContentText(e.getMessage());
        mNotifyManager.notify(mDownloadTaskId, mNotificationBuilder.build());
    }

    /**
     * Removes only the database row with this id; Cupboard returns true when a row was deleted.
     */
    public boolean deleteVideo(long videoId) {
        return cupboard().withDatabase(mDatabase).delete(DownloadVideoDAO.class, videoId);
    }

    /**
     * The fragment implements DownloadCallbacks, which lets it be stored in that field.
     */
    public void registerDownloadCallback(DownloadDialogFragment downloadCallback) {
        mDownloadCallbacks = downloadCallback;
    }

    /**
     * Every callback use is guarded by a null check, so after this the download continues and only
     * the notification shows its state.
     */
    public void unregisterDownloadCallback() {
        mDownloadCallbacks = null;
    }

    /**
     * Lets the UI check whether a download is still running between downloadVideo and its
     * completion or failure.
     */
    public boolean isDownloading () {
        return mIsDownloading;
    }

    /**
     * Receives download events for the UI: progress from 0 to 100, errors, and a finish signal
     * sent after the row is saved and the final notification is posted.
     */
    public interface DownloadCallbacks {
        void onDownloadError(Throwable e);
        void onProgress(int progress);
        void onDownloadFinish();
    }
}
