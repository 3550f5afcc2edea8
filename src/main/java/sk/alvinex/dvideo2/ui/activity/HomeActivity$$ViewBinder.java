/*
 * Binds HomeActivity's views: it looks up the recycler view and the floating button, assigns them
 * to the activity's fields, and wires button clicks to onDownloadClick. unbind clears both fields.
 */
package sk.alvinex.dvideo2.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import sk.alvinex.dvideo2.R;

// Binds views and click handling of HomeActivity
public class HomeActivity$$ViewBinder<T extends HomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    // findRequiredView fails when the id is missing from the layout. The string is used only in
    // that failure message.
    view = finder.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onDownloadClick'");
    target.mFab = finder.castView(view, R.id.fab, "field 'mFab'");
    // ButterKnife's debouncing listener ignores clicks that follow too quickly after an earlier
    // one, so repeated taps open at most one dialog per burst.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.onDownloadClick();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mFab = null;
  }
}
