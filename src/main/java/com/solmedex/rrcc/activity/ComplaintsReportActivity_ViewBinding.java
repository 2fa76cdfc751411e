/*
 * Connects the complaint and feedback form to the target activity. Twelve views become fields, and
 * their events go to four target methods: setOnClick for taps, setOnFocusChange for the two text
 * inputs, setOnTextChanged for each edit of the feedback text, and setCheckedRecording for the
 * type checkbox. The binder keeps its own reference to every view it gave a listener, plus the
 * text watcher, since unbind must remove that exact watcher object. After unbind, the target
 * fields and the binder's references are null, and a second call throws.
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

public class ComplaintsReportActivity_ViewBinding<T extends ComplaintsReportActivity> implements Unbinder {
  protected T target;

  private View etFeedBackView;

  private TextWatcher etFeedBackTextWatcher;

  private View etContactView;

  private View btnSubmitView;

  private View tvTelView;

  private View rlFeedBackView;

  private View btnToHomeView;

  private View cbTypeView;

  private View ivMenuView;

  public ComplaintsReportActivity_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.tvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.rvPhoto = finder.findRequiredViewAsType(source, R.id.rv_photo, "field 'rvPhoto'", RecyclerView.class);
    View view;
    // et_feed_back carries three bindings on one view: the etFeedBack field, the focus listener
    // and the text watcher. The description names all three for the error raised when the id is
    // missing.
    view = finder.findRequiredView(source, R.id.et_feed_back, "field 'etFeedBack', method 'setOnFocusChange', and method 'setOnTextChanged'");
    target.etFeedBack = finder.castView(view, R.id.et_feed_back, "field 'etFeedBack'", EditText.class);
    etFeedBackView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.setOnFocusChange(v, hasFocus);
      }
    });
    // The watcher is kept in a field because removeTextChangedListener needs the same instance.
    // Only onTextChanged forwards, passing the current text; the before and after callbacks do
    // nothing.
    etFeedBackTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.setOnTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count,
          int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(etFeedBackTextWatcher);
    target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    view = finder.findRequiredView(source, R.id.et_contact, "field 'etContact' and method 'setOnFocusChange'");
    target.etContact = finder.castView(view, R.id.et_contact, "field 'etContact'", EditText.class);
    etContactView = view;
    // Both edit boxes share setOnFocusChange; the view argument is what separates them.
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.setOnFocusChange(v, hasFocus);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'setOnClick'");
    target.btnSubmit = finder.castView(view, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    btnSubmitView = view;
    // Submit, phone number, feedback area, back-to-home and menu taps all go to setOnClick through
    // debouncing listeners, which ignore rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_tel, "field 'tvTel' and method 'setOnClick'");
    target.tvTel = finder.castView(view, R.id.tv_tel, "field 'tvTel'", TextView.class);
    tvTelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_feed_back, "field 'rlFeedBack' and method 'setOnClick'");
    // rlFeedBack is kept as a plain View, so no cast is done here, unlike the other typed fields.
    target.rlFeedBack = view;
    rlFeedBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_to_home, "field 'btnToHome' and method 'setOnClick'");
    target.btnToHome = finder.castView(view, R.id.btn_to_home, "field 'btnToHome'", TextView.class);
    btnToHomeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setOnClick(v);
      }
    });
    target.rlFeedBackSuc = finder.findRequiredViewAsType(source, R.id.rl_feed_back_suc, "field 'rlFeedBackSuc'", RelativeLayout.class);
    // The checkbox change is not debounced like the taps. Every change of checked state, including
    // one made with setChecked in code, reaches setCheckedRecording with the new state.
    view = finder.findRequiredView(source, R.id.cb_type, "field 'cbType' and method 'setCheckedRecording'");
    target.cbType = finder.castView(view, R.id.cb_type, "field 'cbType'", CheckBox.class);
    cbTypeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.setCheckedRecording(isChecked);
      }
    });
    // The list and rlFeedBackSuc are fields only; they get no listener, so unbind just nulls them.
    target.lvFeedBackType = finder.findRequiredViewAsType(source, R.id.lv_feed_back_type, "field 'lvFeedBackType'", ListView.class);
    view = finder.findRequiredView(source, R.id.iv_menu, "method 'setOnClick'");
    ivMenuView = view;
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

    // The focus listener and the text watcher are both detached from the feedback box before its
    // reference is dropped. Removing the watcher needs the cast back to TextView, just as adding
    // it did.
    etFeedBackView.setOnFocusChangeListener(null);
    ((TextView) etFeedBackView).removeTextChangedListener(etFeedBackTextWatcher);
    etFeedBackTextWatcher = null;
    etFeedBackView = null;
    etContactView.setOnFocusChangeListener(null);
    etContactView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    tvTelView.setOnClickListener(null);
    tvTelView = null;
    rlFeedBackView.setOnClickListener(null);
    rlFeedBackView = null;
    btnToHomeView.setOnClickListener(null);
    btnToHomeView = null;
    ((CompoundButton) cbTypeView).setOnCheckedChangeListener(null);
    cbTypeView = null;
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;

    // Nulling target last lets the check at the top of unbind reject a repeat call.
    this.target = null;
  }
}
