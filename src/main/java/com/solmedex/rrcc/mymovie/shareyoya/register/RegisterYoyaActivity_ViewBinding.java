/*
 * Binds the registration screen's close icon, title, four text inputs, verify-code image, SMS-code
 * link, register button, agreement and login links and a hidden EditText into the activity's
 * fields. Every clickable view forwards to the activity's one setOnClick, and every input forwards
 * focus changes to the shared onFocusChanged. Each input also gets its own TextWatcher that
 * forwards only onTextChanged to a handler for that field. Views and watchers are held in fields
 * because unbind must detach exactly the listener instances it attached.
 */
package com.solmedex.rrcc.mymovie.shareyoya.register;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class RegisterYoyaActivity_ViewBinding<T extends RegisterYoyaActivity> implements Unbinder {
  protected T target;

  /**
   * Each *View field remembers a view that received a listener, so unbind can detach it after
   * nulling the target's own field.
   */
  private View icCloseView;

  private View edtPhoneNumberView;

  /**
   * Watchers are kept because removeTextChangedListener needs the same instance that was added; a
   * new TextWatcher would not match, and the old one would stay attached.
   */
  private TextWatcher phoneNumberWatcher;

  private View edtImageVerifyCodeView;

  private TextWatcher imageVerifyCodeWatcher;

  private View ivVerifyCodeView;

  private View edtSmsVerifyCodeView;

  private TextWatcher smsVerifyCodeWatcher;

  private View tvSmsVerifyCodeView;

  private View edtPswView;

  private TextWatcher pswWatcher;

  private View btnRegisterView;

  private View tvAgreementView;

  private View tvLoginView;

  public RegisterYoyaActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // If ic_close is missing from the layout, the lookup fails with this description in its
    // message; castView then types the same view as an ImageView for the field.
    view = finder.findRequiredView(source, R.id.ic_close, "field 'icClose' and method 'setOnClick'");
    target.icClose = finder.castView(view, R.id.ic_close, "field 'icClose'", ImageView.class);
    icCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setOnClick(p0);
      }
    });
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.edt_phone_number, "field 'edtPhoneNumber', method 'onFocusChanged', and method 'setOnPhoneNumberChanged'");
    target.edtPhoneNumber = finder.castView(view, R.id.edt_phone_number, "field 'edtPhoneNumber'", EditText.class);
    edtPhoneNumberView = view;
    // Focus changes from all four inputs go to one onFocusChanged, which receives the view and the
    // new focus state: true on gaining focus, false on losing it.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    // Only onTextChanged is forwarded, with the new text, start index, replaced count and inserted
    // count; typing one digit after "138" calls setOnPhoneNumberChanged("1384", 3, 0, 1).
    phoneNumberWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.setOnPhoneNumberChanged(p0, p1, p2, p3);
      }

      // beforeTextChanged and afterTextChanged stay empty because TextWatcher requires all three
      // methods.
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(phoneNumberWatcher);
    view = finder.findRequiredView(source, R.id.edt_image_verify_code, "field 'edtImageVerifyCode', method 'onFocusChanged', and method 'setOnVerifyCodeChanged'");
    target.edtImageVerifyCode = finder.castView(view, R.id.edt_image_verify_code, "field 'edtImageVerifyCode'", EditText.class);
    edtImageVerifyCodeView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    // This watcher has the same shape as the phone one but is routed to setOnVerifyCodeChanged;
    // the view is cast to TextView when added because findRequiredView returns a plain View.
    imageVerifyCodeWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.setOnVerifyCodeChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(imageVerifyCodeWatcher);
    // ivVerifyCode shares setOnClick with the other clickables, and setOnClick can tell them apart
    // only by the View it is passed.
    view = finder.findRequiredView(source, R.id.iv_verify_code, "field 'ivVerifyCode' and method 'setOnClick'");
    target.ivVerifyCode = finder.castView(view, R.id.iv_verify_code, "field 'ivVerifyCode'", ImageView.class);
    ivVerifyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setOnClick(p0);
      }
    });
    // The SMS-code input and the tv_sms_verify_code link are separate views: the input gets focus
    // and text listeners, the link only a click listener.
    view = finder.findRequiredView(source, R.id.edt_sms_verify_code, "field 'edtSmsVerifyCode', method 'onFocusChanged', and method 'setOnSmsVerifyCodeChanged'");
    target.edtSmsVerifyCode = finder.castView(view, R.id.edt_sms_verify_code, "field 'edtSmsVerifyCode'", EditText.class);
    edtSmsVerifyCodeView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    smsVerifyCodeWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.setOnSmsVerifyCodeChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(smsVerifyCodeWatcher);
    view = finder.findRequiredView(source, R.id.tv_sms_verify_code, "field 'tvSmsVerifyCode' and method 'setOnClick'");
    target.tvSmsVerifyCode = finder.castView(view, R.id.tv_sms_verify_code, "field 'tvSmsVerifyCode'", TextView.class);
    tvSmsVerifyCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setOnClick(p0);
      }
    });
    // The password input follows the same focus-plus-watcher pattern and forwards text changes to
    // setOnPSWChanged.
    view = finder.findRequiredView(source, R.id.edt_psw, "field 'edtPsw', method 'onFocusChanged', and method 'setOnPSWChanged'");
    target.edtPsw = finder.castView(view, R.id.edt_psw, "field 'edtPsw'", EditText.class);
    edtPswView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChanged(p0, p1);
      }
    });
    pswWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.setOnPSWChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(pswWatcher);
    // Register button clicks also go to setOnClick; the debouncing listener lets a quick double
    // tap reach it only once.
    view = finder.findRequiredView(source, R.id.btn_register, "field 'btnRegister' and method 'setOnClick'");
    target.btnRegister = finder.castView(view, R.id.btn_register, "field 'btnRegister'", Button.class);
    btnRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_agreement, "field 'tvAgreement' and method 'setOnClick'");
    target.tvAgreement = finder.castView(view, R.id.tv_agreement, "field 'tvAgreement'", TextView.class);
    tvAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setOnClick(p0);
      }
    });
    // edtHide is bound with no listener, so unbind only nulls its field and detaches nothing for
    // it.
    target.edtHide = finder.findRequiredViewAsType(source, R.id.edt_hide, "field 'edtHide'", EditText.class);
    view = finder.findRequiredView(source, R.id.tv_login, "field 'tvLogin' and method 'setOnClick'");
    target.tvLogin = finder.castView(view, R.id.tv_login, "field 'tvLogin'", TextView.class);
    tvLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setOnClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first one nulled target at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icClose = null;
    target.tvTitle = null;
    target.edtPhoneNumber = null;
    target.edtImageVerifyCode = null;
    target.ivVerifyCode = null;
    target.edtSmsVerifyCode = null;
    target.tvSmsVerifyCode = null;
    target.edtPsw = null;
    target.btnRegister = null;
    target.tvAgreement = null;
    target.edtHide = null;
    target.tvLogin = null;

    icCloseView.setOnClickListener(null);
    icCloseView = null;
    // Each input loses both listeners: its focus listener is set to null and its kept watcher is
    // removed, then the watcher reference itself is dropped.
    edtPhoneNumberView.setOnFocusChangeListener(null);
    ((TextView) edtPhoneNumberView).removeTextChangedListener(phoneNumberWatcher);
    phoneNumberWatcher = null;
    edtPhoneNumberView = null;
    edtImageVerifyCodeView.setOnFocusChangeListener(null);
    ((TextView) edtImageVerifyCodeView).removeTextChangedListener(imageVerifyCodeWatcher);
    imageVerifyCodeWatcher = null;
    edtImageVerifyCodeView = null;
    ivVerifyCodeView.setOnClickListener(null);
    ivVerifyCodeView = null;
    edtSmsVerifyCodeView.setOnFocusChangeListener(null);
    ((TextView) edtSmsVerifyCodeView).removeTextChangedListener(smsVerifyCodeWatcher);
    smsVerifyCodeWatcher = null;
    edtSmsVerifyCodeView = null;
    tvSmsVerifyCodeView.setOnClickListener(null);
    tvSmsVerifyCodeView = null;
    edtPswView.setOnFocusChangeListener(null);
    ((TextView) edtPswView).removeTextChangedListener(pswWatcher);
    pswWatcher = null;
    edtPswView = null;
    btnRegisterView.setOnClickListener(null);
    btnRegisterView = null;
    tvAgreementView.setOnClickListener(null);
    tvAgreementView = null;
    tvLoginView.setOnClickListener(null);
    tvLoginView = null;

    // Nulling target last makes the guard above reject any later call.
    this.target = null;
  }
}
