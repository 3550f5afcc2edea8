/*
 * Replacement for the download manager of package com.golshadi.majid, which no registry serves:
 * the events that DownloadManagerPro tells its listener, as DataManager receives them.
 */
package com.golshadi.majid.report.listener;

public interface DownloadManagerListener {
    void OnDownloadStarted(long taskId);

    void OnDownloadPaused(long taskId);

    /**
     * @param percent          share of the file downloaded so far, 0 to 100
     * @param downloadedLength bytes downloaded so far
     */
    void onDownloadProcess(long taskId, double percent, long downloadedLength);

    /**
     * All bytes are written; OnDownloadCompleted follows once the file is closed.
     */
    void OnDownloadFinished(long taskId);

    void OnDownloadRebuildStart(long taskId);

    void OnDownloadRebuildFinished(long taskId);

    void OnDownloadCompleted(long taskId);

    void connectionLost(long taskId);
}
