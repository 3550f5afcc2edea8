/*
 * Replacement for the download manager of package com.golshadi.majid, which no registry serves:
 * the members that DataManager calls. Each task downloads its URL with OkHttp on a thread of its
 * own, through one connection whatever the number of chunks, into the folder given to init.
 */
package com.golshadi.majid.core;

import android.content.Context;

import com.golshadi.majid.report.ReportStructure;
import com.golshadi.majid.report.listener.DownloadManagerListener;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class DownloadManagerPro {

    private final OkHttpClient mClient = new OkHttpClient();
    private final Map<Integer, Task> mTasks = new HashMap<>();
    private File mFolder;
    private DownloadManagerListener mListener;
    private int mLastId;

    /**
     * The context goes unused and tasks live only in this object's map, so a new instance knows
     * none of the earlier tasks and ids start again at 1, unlike the library, which keeps its
     * tasks in a database reached through the context.
     */
    public DownloadManagerPro(Context context) {
    }

    public void init(File folder, int chunks, DownloadManagerListener listener) {
        mFolder = folder;
        mListener = listener;
    }

    /**
     * @return the new task's id, from 1 up
     */
    public synchronized int addTask(String name, String url, boolean overwrite, boolean priority) {
        String path = url.replaceAll("[?#].*", "");
        int dot = path.lastIndexOf('.');
        String extension = dot > path.lastIndexOf('/') ? path.substring(dot) : "";
        File file = new File(mFolder, name + extension);
        for (int n = 1; !overwrite && file.exists(); n++) {
            file = new File(mFolder, name + "-" + n + extension);
        }
        Task task = new Task();
        task.report.id = ++mLastId;
        task.report.name = name;
        task.report.url = url;
        task.report.saveAddress = file.getPath();
        task.report.state = "ready";
        mTasks.put(task.report.id, task);
        return task.report.id;
    }

    public void startDownload(int taskId) throws IOException {
        Task task = task(taskId);
        if (task == null) {
            throw new IOException("No download task " + taskId);
        }
        File folder = new File(task.report.saveAddress).getParentFile();
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        task.paused = false;
        task.thread = new Thread(() -> download(task), "download-" + taskId);
        task.thread.start();
    }

    /**
     * Stops the task's download and waits for its thread before telling the listener.
     */
    public void pauseDownload(int taskId) {
        Task task = task(taskId);
        if (task == null) {
            return;
        }
        stop(task);
        task.report.state = "paused";
        mListener.OnDownloadPaused(taskId);
    }

    public void delete(int taskId, boolean deleteFile) {
        Task task;
        synchronized (this) {
            task = mTasks.remove(taskId);
        }
        if (task != null) {
            stop(task);
            if (deleteFile) {
                new File(task.report.saveAddress).delete();
            }
        }
    }

    /**
     * Stops every download and forgets the tasks.
     */
    public void dispose() {
        Task[] tasks;
        synchronized (this) {
            tasks = mTasks.values().toArray(new Task[0]);
            mTasks.clear();
        }
        for (Task task : tasks) {
            stop(task);
        }
    }

    public ReportStructure singleDownloadStatus(int taskId) {
        Task task = task(taskId);
        return task == null ? null : task.report;
    }

    private synchronized Task task(int taskId) {
        return mTasks.get(taskId);
    }

    /**
     * Marks the task paused, cancels its call so that a waiting read ends, and waits for its
     * thread.
     */
    private void stop(Task task) {
        task.paused = true;
        Call call = task.call;
        if (call != null) {
            call.cancel();
        }
        Thread thread = task.thread;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void download(Task task) {
        ReportStructure report = task.report;
        long id = report.id;
        task.call = mClient.newCall(new Request.Builder().url(report.url).build());
        try {
            Response response = task.call.execute();
            if (!response.isSuccessful()) {
                response.body().close();
                throw new IOException("HTTP " + response.code() + " for " + report.url);
            }
            report.fileSize = response.body().contentLength();
            report.downloadLength = 0;
            report.state = "downloading";
            mListener.OnDownloadStarted(id);
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(report.saveAddress)) {
                int read;
                while (!task.paused && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    report.downloadLength += read;
                    report.percent = report.fileSize > 0 ? 100.0 * report.downloadLength / report.fileSize : 0;
                    mListener.onDownloadProcess(id, report.percent, report.downloadLength);
                }
            }
        } catch (IOException e) {
            if (!task.paused) {
                report.state = "failed";
                mListener.connectionLost(id);
            }
            return;
        }
        if (!task.paused) {
            report.percent = 100;
            report.state = "finished";
            mListener.OnDownloadFinished(id);
            mListener.OnDownloadCompleted(id);
        }
    }

    private static class Task {
        final ReportStructure report = new ReportStructure();
        volatile boolean paused;
        volatile Thread thread;
        volatile Call call;
    }
}
