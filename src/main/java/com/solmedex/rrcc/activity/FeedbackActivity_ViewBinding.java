/*
 * Wires a FeedbackActivity's views to its fields and callbacks, then undoes that wiring. The
 * constructor looks up each view in source through the Finder, stores it on the target, and
 * attaches listeners that forward focus, text, click and check events to the target's
 * setOnFocusChange, setOnTextChanged, setOnClick and setCheckedRecording methods. Views that carry
 * listeners are also kept in private fields so unbind can detach exactly those listeners later.
 * unbind must come after the constructor and works once; a second call throws.
 */
package com.solmedex.rrcc.activity;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class FeedbackActivity_ViewBinding<T extends FeedbackActivity> implements Unbinder {
  /**
   * The activity whose fields are filled and whose methods receive the events. unbind sets it to
   * null, and that is how a repeated unbind is detected.
   */
  protected T target;

  private View viewEtFeedBack;

  /**
   * Kept so unbind can pass the same watcher instance to removeTextChangedListener, which removes
   * only the object it is given.
   */
  private TextWatcher viewEtFeedBackTextWatcher;

  private View viewEtContact;

  private View viewBtnSubmit;

  private View viewTvTel;

  private View viewRlFeedBack;

  private View viewBtnToHome;

  private View viewCbType;

  private View viewIvMenu;

  public FeedbackActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rvPhoto = finder.findRequiredViewAsType(source, R.id.rv_photo, "field 'rvPhoto'", RecyclerView.class);
    // One lookup serves both the field and the listeners. findRequiredView throws if the id is
    // absent, and the description string names what needed the view in that error.
    view = finder.findRequiredView(source, R.id.et_feed_back, "field 'etFeedBack', method 'setOnFocusChange', and method 'setOnTextChanged'");
    target.etFeedBack = finder.castView(view, R.id.et_feed_back, "field 'etFeedBack'", EditText.class);
    viewEtFeedBack = view;
    // The same setOnFocusChange also serves etContact, so the view v is passed along with
    // hasFocus.
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.setOnFocusChange(v, hasFocus);
      }
    });
    // Only onTextChanged forwards, and it passes just the new text s. The before and after
    // callbacks stay empty because the TextWatcher interface requires all three.
    viewEtFeedBackTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.setOnTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEtFeedBackTextWatcher);
    target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    view = finder.findRequiredView(source, R.id.et_contact, "field 'etContact' and method 'setOnFocusChange'");
    target.etContact = finder.castView(view, R.id.et_contact, "field 'etContact'", EditText.class);
    viewEtContact = view;
    view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.setOnFocusChange(v, hasFocus);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'setOnClick'");
    target.btnSubmit = finder.castView(view, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    viewBtnSubmit = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click's re-enable
    // has run on the main thread, so a quick double tap reaches setOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tel, "field 'tvTel' and method 'setOnClick'");
    target.tvTel = finder.castView(view, R.id.tv_tel, "field 'tvTel'", TextView.class);
    viewTvTel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_feed_back, "field 'rlFeedBack' and method 'setOnClick'");
    // rlFeedBack is stored as a plain View with no castView, so no type check is made for it.
    target.rlFeedBack = view;
    viewRlFeedBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_to_home, "field 'btnToHome' and method 'setOnClick'");
    target.btnToHome = finder.castView(view, R.id.btn_to_home, "field 'btnToHome'", TextView.class);
    viewBtnToHome = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    target.rlFeedBackSuc = finder.findRequiredViewAsType(source, R.id.rl_feed_back_suc, "field 'rlFeedBackSuc'", RelativeLayout.class);
    // Only the new checked state reaches setCheckedRecording; the CompoundButton itself is not
    // passed.
    view = finder.findRequiredView(source, R.id.cb_type, "field 'cbType' and method 'setCheckedRecording'");
    target.cbType = finder.castView(view, R.id.cb_type, "field 'cbType'", CheckBox.class);
    viewCbType = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.setCheckedRecording(isChecked);
      }
    });
    target.lvFeedBackType = finder.findRequiredViewAsType(source, R.id.lv_feed_back_type, "field 'lvFeedBackType'", ListView.class);
    // iv_menu has no field on the target. viewIvMenu is the only reference kept, and it is used
    // solely to clear the listener.
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'setOnClick'");
    viewIvMenu = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here, since the last step below nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitle = null;
    target.rvPhoto = null;
    target.etFeedBack = null;
    target.tvCount = null;
    target.etContact = null;
    target.btnSubmit = null;
    target.tvTel = null;
    target.rlFeedBack = null;
    target.btnToHome = null;
    target.rlFeedBackSuc = null;
    target.cbType = null;
    target.lvFeedBackType = null;

    // The listeners capture target, so detaching them stops these views from holding the activity
    // after unbind. Each stored view is nulled right after its listener is removed.
    viewEtFeedBack.setOnFocusChangeListener(null);
    ((TextView) viewEtFeedBack).removeTextChangedListener(viewEtFeedBackTextWatcher);
    viewEtFeedBackTextWatcher = null;
    viewEtFeedBack = null;
    viewEtContact.setOnFocusChangeListener(null);
    viewEtContact = null;
    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
    viewTvTel.setOnClickListener(null);
    viewTvTel = null;
    viewRlFeedBack.setOnClickListener(null);
    viewRlFeedBack = null;
    viewBtnToHome.setOnClickListener(null);
    viewBtnToHome = null;
    ((CompoundButton) viewCbType).setOnCheckedChangeListener(null);
    viewCbType = null;
    viewIvMenu.setOnClickListener(null);
    viewIvMenu = null;

    // Done last, so the null check above trips on any later call.
    this.target = null;
  }
}
