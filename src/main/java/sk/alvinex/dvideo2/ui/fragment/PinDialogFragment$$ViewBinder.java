/*
 * Binds the PIN dialog's input field and check button into the target fragment. Button taps go to
 * checkPin through a debouncing listener that ignores rapid repeat taps. unbind clears both view
 * references so the fragment holds no views after teardown.
 */
package sk.alvinex.dvideo2.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import sk.alvinex.dvideo2.R;

// Generated code from Butter Knife. Do not modify!
public class PinDialogFragment$$ViewBinder<T extends sk.alvinex.dvideo2.ui.fragment.PinDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the layout, instead of leaving the field
    // null.
    view = finder.findRequiredView(source, R.id.pin, "field 'mPin'");
    target.mPin = finder.castView(view, R.id.pin, "field 'mPin'");
    view = finder.findRequiredView(source, R.id.check_pin, "field 'mCheckPin' and method 'checkPin'");
    target.mCheckPin = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.checkPin();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mPin = null;
    target.mCheckPin = null;
  }
}
