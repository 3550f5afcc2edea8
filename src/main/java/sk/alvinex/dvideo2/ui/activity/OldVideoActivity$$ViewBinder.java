/*
 * Binds OldVideoActivity's two views, the fullscreen video layout and its enclosing frame, to the
 * activity's fields. unbind sets both fields back to null.
 */
package sk.alvinex.dvideo2.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import sk.alvinex.dvideo2.R;

// Binds views of OldVideoActivity
public class OldVideoActivity$$ViewBinder<T extends OldVideoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing. The string only names the field in that
    // failure message.
    view = finder.findRequiredView(source, R.id.video_view, "field 'mVideoLayout'");
    target.mVideoLayout = finder.castView(view, R.id.video_view, "field 'mVideoLayout'");
    view = finder.findRequiredView(source, R.id.frame, "field 'mFrame'");
    target.mFrame = finder.castView(view, R.id.frame, "field 'mFrame'");
  }

  @Override public void unbind(T target) {
    target.mVideoLayout = null;
    target.mFrame = null;
  }
}
