/*
 * Binds an app share dialog's close image, six share icons and two layouts to its fields. The
 * close image sends debounced clicks to setClick, and each of the six icons sends them to
 * onViewClick; the layouts get no listener. Every clickable view is also kept in a private field
 * so unbind can detach its listener, after which target is nulled so a repeat unbind throws.
 */
package com.solmedex.rrcc.views.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class ShareAppDialog_ViewBinding<T extends ShareAppDialog> implements Unbinder {
  protected T target;

  private View cancelView;

  private View wechatView;

  private View weiboView;

  private View qqView;

  private View qqzoneView;

  private View linkView;

  private View qrView;

  public ShareAppDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Lookups run in order and each throws IllegalStateException on a missing or wrongly typed
    // view, so a failure partway through leaves the earlier fields set on target and no binding
    // object returned.
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'setClick'");
    target.ivCancel = finder.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    cancelView = view;
    // The debouncing listener ignores further clicks until it re-enables itself on the main
    // thread, so a double tap reaches setClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setClick(v);
      }
    });
    // From here on six icons share onViewClick, so the dialog has to switch on the view passed in,
    // for instance its id, to pick wechat, weibo, qq, qqzone, link or qr.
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
    // llQr and llTip are fetched only as references, type-checked against LinearLayout and given
    // no listener, so they have no private field.
    target.llQr = finder.findRequiredViewAsType(source, R.id.ll_qr, "field 'llQr'", LinearLayout.class);
    target.llTip = finder.findRequiredViewAsType(source, R.id.ll_tip, "field 'llTip'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The dialog's fields are nulled first and the listeners removed after; the listeners capture
    // target, so clearing them stops the views from holding on to the dialog.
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
