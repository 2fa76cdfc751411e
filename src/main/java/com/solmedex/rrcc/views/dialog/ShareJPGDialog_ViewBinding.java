/*
 * Wires a ShareJPGDialog to its inflated views. The cancel, WeChat, Weibo, QQ and QQ Zone images
 * are each stored in a dialog field and given a debouncing click listener: cancel calls setClick
 * and the others call onViewClick. Five more views (ivLink, ivQr, llQr, llTip, llyLink) are only
 * looked up, cast and stored, with no listener. unbind, allowed only once, nulls all ten dialog
 * fields and detaches the five listeners.
 */
package com.solmedex.rrcc.views.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class ShareJPGDialog_ViewBinding<T extends ShareJPGDialog> implements Unbinder {
  protected T target;

  private View cancelView;

  private View wechatView;

  private View weiboView;

  private View qqView;

  private View qqzoneView;

  public ShareJPGDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each lookup fails immediately if the id is missing or the view has the wrong type, and the
    // description string names the affected field and method in the error.
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'setClick'");
    target.ivCancel = finder.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    cancelView = view;
    // The listener holds target, so the view keeps the dialog reachable until unbind clears the
    // listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setClick(v);
      }
    });
    // Unlike the plain share dialog, these share targets are also exposed as fields so the dialog
    // can change them, while their clicks still all go to the single onViewClick.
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
    // findRequiredViewAsType finds and casts in one step; these views get no click handling here,
    // so taps on them reach no dialog method through this binding.
    target.ivLink = finder.findRequiredViewAsType(source, R.id.iv_link, "field 'ivLink'", ImageView.class);
    target.ivQr = finder.findRequiredViewAsType(source, R.id.iv_qr, "field 'ivQr'", ImageView.class);
    target.llQr = finder.findRequiredViewAsType(source, R.id.ll_qr, "field 'llQr'", LinearLayout.class);
    target.llTip = finder.findRequiredViewAsType(source, R.id.ll_tip, "field 'llTip'", LinearLayout.class);
    target.llyLink = finder.findRequiredViewAsType(source, R.id.lly_link, "field 'llyLink'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field assigned in the constructor is nulled here, so the dialog must not use these
    // view fields after unbinding.
    target.ivCancel = null;
    target.ivWechat = null;
    target.ivWeibo = null;
    target.ivQq = null;
    target.ivQqzone = null;
    target.ivLink = null;
    target.ivQr = null;
    target.llQr = null;
    target.llTip = null;
    target.llyLink = null;

    // Only the five views that received listeners are kept, so only they are detached.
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

    this.target = null;
  }
}
