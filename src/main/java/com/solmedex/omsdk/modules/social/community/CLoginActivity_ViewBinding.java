/*
 * Construction writes nine views from source into the login activity's fields and gives send,
 * login and the menu icon a debounced listener that calls target.onViewClick with the tapped view.
 * btnResendCode is bound but gets no listener here, while the menu icon gets a listener but no
 * field. unbind nulls the nine fields, detaches the three listeners and then clears target.
 */
package com.solmedex.omsdk.modules.social.community;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.omsdk.R;

/**
 * Binds the views of a CLoginActivity activity and routes clicks on btn_login, iv_menu, btn_send
 * to its onViewClick. unbind may run only once.
 */
public class CLoginActivity_ViewBinding<T extends CLoginActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can remove the listeners, each of which holds the final target.
   */
  private View viewBtnLogin;
  private View viewIvMenu;
  private View viewBtnSend;

  public CLoginActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // vLine is found as a plain View, so no class check applies to it.
    target.vLine = finder.findRequiredView(source, R.id.v_line, "field 'vLine'");
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.etPhoneNum = finder.findRequiredViewAsType(source, R.id.et_phone_num, "field 'etPhoneNum'", EditText.class);
    target.etVerifyMsg = finder.findRequiredViewAsType(source, R.id.et_verify_msg, "field 'etVerifyMsg'", EditText.class);
    target.etNickName = finder.findRequiredViewAsType(source, R.id.et_nick_name, "field 'etNickName'", EditText.class);
    // One lookup fills btnSend and receives the listener; castView throws if btn_send is not a
    // Button.
    view = finder.findRequiredView(source, R.id.btn_send, "field 'btnSend' and method 'onViewClick'");
    target.btnSend = finder.castView(view, R.id.btn_send, "field 'btnSend'", Button.class);
    viewBtnSend = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.btnResendCode = finder.findRequiredViewAsType(source, R.id.btn_resend_code, "field 'btnResendCode'", Button.class);
    view = finder.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClick'");
    target.btnLogin = finder.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    viewBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.llBody = finder.findRequiredViewAsType(source, R.id.ll_body, "field 'llBody'", LinearLayout.class);
    // Looked up without a cast, since the activity keeps no field for the menu icon.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'onViewClick'");
    viewIvMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vLine = null;
    target.tvTitle = null;
    target.etPhoneNum = null;
    target.etVerifyMsg = null;
    target.etNickName = null;
    target.btnSend = null;
    target.btnResendCode = null;
    target.btnLogin = null;
    target.llBody = null;

    // Detaching the listeners releases the target captured by each anonymous listener.
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;
    viewBtnSend.setOnClickListener(null);
    viewBtnSend = null;

    this.target = null;
  }
}
