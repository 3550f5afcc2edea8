/*
 * Receives the stored video list, errors and toast texts pushed by DataManager.
 */
package sk.alvinex.dvideo2.data;

import java.util.List;

import sk.alvinex.dvideo2.data.api.DownloadVideoDAO;

public interface DataListener {
    void onData(List<DownloadVideoDAO> videos);
    void onError(Throwable t);
    void showToast(String text);
}
