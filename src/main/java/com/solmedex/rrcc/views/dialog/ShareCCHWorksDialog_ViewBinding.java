/*
 * Binds a works share dialog's close image, six share icons and two layouts onto its fields. Each
 * clickable view is looked up, type-checked as an ImageView, stored on the dialog and given a
 * debounced listener: the close image calls setClick and the icons call onViewClick. unbind must
 * follow a successful construction and may run only once; it nulls nine dialog fields, removes
 * seven listeners and drops target.
 */
package com.solmedex.rrcc.views.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class ShareCCHWorksDialog_ViewBinding<T extends ShareCCHWorksDialog> implements Unbinder {
  protected T target;

  /**
   * These seven fields mirror the clickable views so unbind can remove each listener, even though
   * the dialog's own fields are nulled first.
   */
  private View cancelView;

  private View wechatView;

  private View weiboView;

  private View qqView;

  private View qqzoneView;

  private View linkView;

  private View qrView;

  public ShareCCHWorksDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView and castView both throw IllegalStateException, naming the field, if
    // iv_cancel is missing or is not an ImageView; nothing after that point gets bound.
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'setClick'");
    target.ivCancel = finder.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setClick(v);
      }
    });
    // All six icons call onViewClick with the clicked view, so the dialog must branch on that view
    // to choose a share target; because the debounce is shared across listeners, taps on two icons
    // before it re-enables on the main thread collapse into one call.
    view = finder.findRequiredView(source, R.id.iv_wechat, "field 'ivWechat' and method 'onViewClick'");
    target.ivWechat = finder.castView(view, R.id.iv_wechat, "field 'ivWechat'", ImageView.class);
    wechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_weibo, "field 'ivWeibo' and method 'onViewClick'");
    target.ivWeibo = finder.castView(view, R.id.iv_weibo, "field 'ivWeibo'", ImageView.class);
    weiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_qq, "field 'ivQq' and method 'onViewClick'");
    target.ivQq = finder.castView(view, R.id.iv_qq, "field 'ivQq'", ImageView.class);
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_qqzone, "field 'ivQqzone' and method 'onViewClick'");
    target.ivQqzone = finder.castView(view, R.id.iv_qqzone, "field 'ivQqzone'", ImageView.class);
    qqzoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_link, "field 'ivLink' and method 'onViewClick'");
    target.ivLink = finder.castView(view, R.id.iv_link, "field 'ivLink'", ImageView.class);
    linkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_qr, "field 'ivQr' and method 'onViewClick'");
    target.ivQr = finder.castView(view, R.id.iv_qr, "field 'ivQr'", ImageView.class);
    qrView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // The two layouts are bound after all the icons, so a missing ll_qr or ll_tip throws only
    // after every listener above is attached.
    target.llQr = finder.findRequiredViewAsType(source, R.id.ll_qr, "field 'llQr'", LinearLayout.class);
    target.llTip = finder.findRequiredViewAsType(source, R.id.ll_tip, "field 'llTip'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The null check makes a second unbind fail at once with IllegalStateException instead of a
    // NullPointerException on the cleared listener fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivCancel = null;
    target.ivWechat = null;
    target.ivWeibo = null;
    target.ivQq = null;
    target.ivQqzone = null;
    target.ivLink = null;
    target.ivQr = null;
    target.llQr = null;
    target.llTip = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
    wechatView.setOnClickListener(null);
    wechatView = null;
    weiboView.setOnClickListener(null);
    weiboView = null;
    qqView.setOnClickListener(null);
    qqView = null;
    qqzoneView.setOnClickListener(null);
    qqzoneView = null;
    linkView.setOnClickListener(null);
    linkView = null;
    qrView.setOnClickListener(null);
    qrView = null;

    this.target = null;
  }
}
