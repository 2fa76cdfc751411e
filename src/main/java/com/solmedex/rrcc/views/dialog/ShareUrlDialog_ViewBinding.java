/*
 * Wires a ShareUrlDialog to its inflated views. The constructor looks up six clickable views.
 * Cancel and link are stored as dialog fields; cancel calls setClick and link calls onViewClick.
 * WeChat, Weibo, QQ and QQ Zone are only given listeners that call onViewClick, with no field on
 * the dialog. unbind may run only once: it nulls the two dialog fields and detaches all six
 * listeners.
 */
package com.solmedex.rrcc.views.dialog;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class ShareUrlDialog_ViewBinding<T extends ShareUrlDialog> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can find the views again and remove their listeners.
   */
  private View cancelView;
  private View linkView;
  private View wechatView;
  private View weiboView;
  private View qqView;
  private View qqzoneView;

  public ShareUrlDialog_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The lookup throws if the id is absent under source or the view is not an ImageView, and the
    // description string names the field and method in the error.
    view = finder.findRequiredView(source, R.id.iv_cancel, "field 'ivCancel' and method 'setClick'");
    target.ivCancel = finder.castView(view, R.id.iv_cancel, "field 'ivCancel'", ImageView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.setClick(clickedView);
      }
    });
    // The link image shares onViewClick with the share targets, so that method receives the
    // clicked view and has to tell the five apart itself.
    view = finder.findRequiredView(source, R.id.iv_link, "field 'ivLink' and method 'onViewClick'");
    target.ivLink = finder.castView(view, R.id.iv_link, "field 'ivLink'", ImageView.class);
    linkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    // This view is needed only for its click, so it is found but never cast or stored on the
    // dialog.
    view = finder.findRequiredView(source, R.id.iv_wechat, "method 'onViewClick'");
    wechatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_weibo, "method 'onViewClick'");
    weiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_qq, "method 'onViewClick'");
    qqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_qqzone, "method 'onViewClick'");
    qqzoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only ivCancel and ivLink were assigned on the dialog, so only they are cleared.
    target.ivCancel = null;
    target.ivLink = null;

    // Detaching each listener drops the view's reference to the captured target.
    cancelView.setOnClickListener(null);
    cancelView = null;
    linkView.setOnClickListener(null);
    linkView = null;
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
