/*
 * Wires the download dialog's views, click handler and two strings into the target fragment from
 * the inflated layout. bind looks up each required view by id, casts it to the field's type and
 * stores it. unbind clears only the three view fields and leaves the strings set.
 */
package sk.alvinex.dvideo2.ui.fragment;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import sk.alvinex.dvideo2.R;

// Generated code from Butter Knife. Do not modify!
public class DownloadDialogFragment$$ViewBinder<T extends sk.alvinex.dvideo2.ui.fragment.DownloadDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.url, "field 'mUrlEdit'");
    target.mUrlEdit = finder.castView(view, R.id.url, "field 'mUrlEdit'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.button_download, "field 'mDownloadButton' and method 'startDownload'");
    target.mDownloadButton = view;
    // The debouncing listener sends a tap on the download button to startDownload and ignores
    // rapid repeat taps.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.startDownload();
      }
    });
    // Both strings are read from the resources of the context behind source, not from the target.
    Resources res = finder.getContext(source).getResources();
    target.mDownload = res.getString(R.string.download);
    target.mInProgress = res.getString(R.string.in_progress);
  }

  @Override public void unbind(T target) {
    target.mUrlEdit = null;
    target.mProgressBar = null;
    target.mDownloadButton = null;
  }
}
