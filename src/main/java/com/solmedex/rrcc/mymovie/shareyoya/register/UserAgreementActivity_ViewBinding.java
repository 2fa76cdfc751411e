/*
 * Wires the user-agreement screen's views into its activity at construction. The only interaction
 * bound is the back row, whose view is kept in llBackView so that its listener can be removed
 * later.
 */
package com.solmedex.rrcc.mymovie.shareyoya.register;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

/**
 * Same pattern as RegisterYoyaActivity_ViewBinding. wvUserAgreement is bound without a listener,
 * llBack routes clicks to onBackClick, and unbind clears both fields and the click listener.
 */
public class UserAgreementActivity_ViewBinding<T extends UserAgreementActivity> implements Unbinder {
  protected T target;

  private View llBackView;

  public UserAgreementActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.wvUserAgreement = finder.findRequiredViewAsType(source, R.id.wv_user_agreement, "field 'wvUserAgreement'", WebView.class);
    // The back row is looked up once as a plain View and then cast to LinearLayout for the field,
    // so the field and the clicked view are the same instance.
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onBackClick'");
    target.llBack = finder.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    llBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind after target has been nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wvUserAgreement = null;
    target.llBack = null;

    llBackView.setOnClickListener(null);
    llBackView = null;

    this.target = null;
  }
}
