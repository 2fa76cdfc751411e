/*
 * Connects the views of a FeedBackFragment layout to the fragment's fields and forwards their
 * events to its handlers, looking each view up in source by resource id through ButterKnife's
 * Finder. The constructor does every lookup and attaches every listener at once, and unbind undoes
 * all of it; unbind may be called only once. Five clickable views share setOnClick, and both text
 * fields share setOnFocusChange. The feedback field also reports text changes, and the checkbox
 * reports its checked state.
 */
package com.solmedex.rrcc.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class FeedBackFragment_ViewBinding<T extends FeedBackFragment> implements Unbinder {
  /**
   * Set by the constructor and nulled as the last step of unbind; that null is how a second unbind
   * call is detected.
   */
  protected T target;

  private View llBackView;

  private View etFeedBackView;

  /**
   * Kept so unbind can pass this same watcher instance to removeTextChangedListener; a new
   * instance would not match, and this one would stay attached.
   */
  private TextWatcher feedBackTextWatcher;

  private View etContactView;

  private View btnSubmitView;

  private View tvTelView;

  private View rlFeedBackView;

  private View btnToHomeView;

  private View cbTypeView;

  /**
   * Each required lookup throws when the id is missing from the layout, with the quoted field or
   * method description in its message, and castView throws if the view is not of the stated class.
   * Every listener attached here captures target, which is why unbind detaches them all again.
   */
  public FeedBackFragment_ViewBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    view = finder.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'setOnClick'");
    target.llBack = finder.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    llBackView = view;
    // The debouncing listener ignores clicks that arrive before its posted re-enable has run, so a
    // fast double tap reaches setOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed on so that one handler can serve all five clickable views.
        target.setOnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.et_feed_back, "field 'etFeedBack', method 'setOnFocusChange', and method 'setOnTextChanged'");
    target.etFeedBack = finder.castView(view, R.id.et_feed_back, "field 'etFeedBack'", EditText.class);
    etFeedBackView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        // etFeedBack and etContact both report focus changes here, and the view argument is what
        // separates them.
        target.setOnFocusChange(v, hasFocus);
      }
    });
    feedBackTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only the current text is forwarded; the start, before and count offsets are dropped, and
        // the other two callbacks do nothing.
        target.setOnTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(feedBackTextWatcher);
    // tvCount has no listener, so no private View is kept for it, and unbind only clears the
    // fragment field.
    target.tvCount = finder.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    view = finder.findRequiredView(source, R.id.et_contact, "field 'etContact' and method 'setOnFocusChange'");
    target.etContact = finder.castView(view, R.id.et_contact, "field 'etContact'", EditText.class);
    etContactView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        target.setOnFocusChange(v, hasFocus);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'setOnClick'");
    target.btnSubmit = finder.castView(view, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    btnSubmitView = view;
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
    target.rlFeedBack = finder.castView(view, R.id.rl_feed_back, "field 'rlFeedBack'", RelativeLayout.class);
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
    view = finder.findRequiredView(source, R.id.cb_type, "field 'cbType' and method 'setCheckedRecording'");
    target.cbType = finder.castView(view, R.id.cb_type, "field 'cbType'", CheckBox.class);
    cbTypeView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the new checked state is forwarded, not the button itself.
        target.setCheckedRecording(isChecked);
      }
    });
    target.lvFeedBackType = finder.findRequiredViewAsType(source, R.id.lv_feed_back_type, "field 'lvFeedBackType'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeated call throws here, before any field is touched, because the first call left target
    // null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing these fields drops the fragment's references to the views of this layout.
    target.llBack = null;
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

    // Each listener holds target, so detaching them stops these views from calling into the
    // fragment after unbind; each private View is nulled right after.
    llBackView.setOnClickListener(null);
    llBackView = null;
    etFeedBackView.setOnFocusChangeListener(null);
    ((TextView) etFeedBackView).removeTextChangedListener(feedBackTextWatcher);
    feedBackTextWatcher = null;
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

    this.target = null;
  }
}
