/*
 * Connects the login screen's views to its activity. The constructor looks up each view in source
 * by id, stores it in the matching activity field and attaches listeners that call back into the
 * activity. tvBack, btnSignIn and ivLoginClear all send their clicks to the one setClick method,
 * so that method must tell them apart by the view passed in. The two text fields each get a
 * TextWatcher that forwards only onTextChanged. The raw views and watchers are kept in private
 * fields so unbind can detach them, and unbind runs once, after which the activity's view fields
 * are null.
 */
package com.solmedex.rrcc.mymovie.submission.login;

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

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder{
    protected T target;

    public LoginActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;
        // findRequiredView throws if the id is missing from the layout; the description text only
        // feeds that error message.
        View view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'setClick'");
        target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'", TextView.class);
        tvBackView = view;
        // DebouncingOnClickListener drops rapid repeat clicks before setClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.edt_name, "field 'edtName' and method 'onEdtNameChanged'");
        target.edtName = finder.castView(view, R.id.edt_name, "field 'edtName'", EditText.class);
        edtNameView = view;
        // The name watcher passes only the new text; the before and after change callbacks do
        // nothing.
        edtNameWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onEdtNameChanged(p0);
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(edtNameWatcher);
        view = finder.findRequiredView(source, R.id.edt_password, "field 'edtPassword' and method 'onEdtPasswordChanged'");
        target.edtPassword = finder.castView(view, R.id.edt_password, "field 'edtPassword'", EditText.class);
        edtPasswordView = view;
        // Unlike the name field, the password callback also receives start, before and count, so
        // typing one character at position 3 gives 3, 0, 1.
        edtPasswordWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onEdtPasswordChanged(p0, p1, p2, p3);
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            @Override
            public void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(edtPasswordWatcher);
        view = finder.findRequiredView(source, R.id.btn_sign_in, "field 'btnSignIn' and method 'setClick'");
        target.btnSignIn = finder.castView(view, R.id.btn_sign_in, "field 'btnSignIn'", Button.class);
        signInView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setClick(p0);
            }
        });
        // The clear icon shares setClick with back and sign-in.
        view = finder.findRequiredView(source, R.id.iv_login_clear, "field 'ivLoginClear' and method 'setClick'");
        target.ivLoginClear = finder.castView(view, R.id.iv_login_clear, "field 'ivLoginClear'", ImageView.class);
        loginClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setClick(p0);
            }
        });
        // These two views only fill fields. With no listener there is nothing to detach, so no raw
        // view is kept for unbind.
        target.sdvRadioLogo = finder.findRequiredViewAsType(source, R.id.sdv_radio_logo, "field 'sdvRadioLogo'", ImageView.class);
        target.tvRadioName = finder.findRequiredViewAsType(source, R.id.tv_radio_name, "field 'tvRadioName'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.tvBack = null;
        target.edtName = null;
        target.edtPassword = null;
        target.btnSignIn = null;
        target.ivLoginClear = null;
        target.sdvRadioLogo = null;
        target.tvRadioName = null;
        // Each listener and watcher is detached before its view reference is dropped. A watcher
        // can only be removed with the same instance that was added, which is why the watchers
        // were stored.
        tvBackView.setOnClickListener(null);
        tvBackView = null;
        ((TextView) edtNameView).removeTextChangedListener(edtNameWatcher);
        edtNameWatcher = null;
        edtNameView = null;
        ((TextView) edtPasswordView).removeTextChangedListener(edtPasswordWatcher);
        edtPasswordWatcher = null;
        edtPasswordView = null;
        signInView.setOnClickListener(null);
        signInView = null;
        loginClearView.setOnClickListener(null);
        loginClearView = null;
        // Cleared last, so a repeat call hits the check above and throws.
        this.target = null;
    }

    /**
     * Kept only so unbind can remove the listeners and watchers the constructor added.
     */
    private View tvBackView;
    private View edtNameView;
    private TextWatcher edtNameWatcher;
    private View edtPasswordView;
    private TextWatcher edtPasswordWatcher;
    private View signInView;
    private View loginClearView;
}
