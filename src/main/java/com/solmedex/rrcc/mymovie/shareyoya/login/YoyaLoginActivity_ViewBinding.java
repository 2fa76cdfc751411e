/*
 * Connects YoyaLoginActivity's views to its fields and routes clicks on the close icon, sign-in
 * button and register text to setClick through debounced listeners. It also forwards each text
 * change in the name field to onEdtNameChanged. The constructor does all lookups against source
 * and stops at the first missing or mistyped view. unbind reverses every field, listener and
 * watcher and may run only once.
 */
package com.solmedex.rrcc.mymovie.shareyoya.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.solmedex.rrcc.R;

public class YoyaLoginActivity_ViewBinding<T extends YoyaLoginActivity> implements Unbinder {
    protected T target;

    /**
     * Together with the other stored views, this lets unbind detach listeners after the activity's
     * fields have already been nulled.
     */
    private View icCloseView;

    /**
     * Kept together with edtNameView, because both are needed to remove the watcher later.
     */
    private TextWatcher edtNameTextWatcher;

    private View edtNameView;

    private View btnSignInView;

    private View tvRegisterView;

    public YoyaLoginActivity_ViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        // One lookup serves both the field and the listener, so a missing ic_close gives an error
        // naming both. castView then checks that it is an ImageView.
        view = finder.findRequiredView(source, R.id.ic_close, "field 'icClose' and method 'setClick'");
        target.icClose = finder.castView(view, R.id.ic_close, "field 'icClose'", ImageView.class);
        icCloseView = view;
        // Debounced, so a quick second tap is dropped before it reaches setClick. Three views
        // share setClick, and each passes the clicked view as the argument.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setClick(p0);
            }
        });
        target.ivLogo = finder.findRequiredViewAsType(source, R.id.iv_logo, "field 'ivLogo'", ImageView.class);
        target.imgvName = finder.findRequiredViewAsType(source, R.id.imgv_name, "field 'imgvName'", ImageView.class);
        view = finder.findRequiredView(source, R.id.edt_name, "field 'edtName' and method 'onEdtNameChanged'");
        target.edtName = finder.castView(view, R.id.edt_name, "field 'edtName'", EditText.class);
        edtNameView = view;
        // The watcher is stored because removeTextChangedListener needs this exact instance, and a
        // fresh watcher would leave this one attached.
        edtNameTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {

            }

            // Only the current text p0 is forwarded. The start and count arguments are dropped,
            // and the other two callbacks do nothing.
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onEdtNameChanged(p0);
            }

            @Override
            public void afterTextChanged(Editable p0) {

            }
        };
        ((TextView) view).addTextChangedListener(edtNameTextWatcher);
        target.rlyLoginName = finder.findRequiredViewAsType(source, R.id.rly_login_name, "field 'rlyLoginName'", LinearLayout.class);
        target.imgvPsw = finder.findRequiredViewAsType(source, R.id.imgv_psw, "field 'imgvPsw'", ImageView.class);
        // edtPassword is field-only with no listener, so unbind only nulls it.
        target.edtPassword = finder.findRequiredViewAsType(source, R.id.edt_password, "field 'edtPassword'", EditText.class);
        target.rlyLoginPsw = finder.findRequiredViewAsType(source, R.id.rly_login_psw, "field 'rlyLoginPsw'", LinearLayout.class);
        view = finder.findRequiredView(source, R.id.btn_sign_in, "field 'btnSignIn' and method 'setClick'");
        target.btnSignIn = finder.castView(view, R.id.btn_sign_in, "field 'btnSignIn'", Button.class);
        btnSignInView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setClick(p0);
            }
        });
        target.llyData = finder.findRequiredViewAsType(source, R.id.lly_data, "field 'llyData'", LinearLayout.class);
        view = finder.findRequiredView(source, R.id.tv_register, "field 'tvRegister' and method 'setClick'");
        target.tvRegister = finder.castView(view, R.id.tv_register, "field 'tvRegister'", TextView.class);
        tvRegisterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since target is nulled at the end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Fields are nulled first. The removals below use the views stored in this class, not
        // these fields.
        target.icClose = null;
        target.ivLogo = null;
        target.imgvName = null;
        target.edtName = null;
        target.rlyLoginName = null;
        target.imgvPsw = null;
        target.edtPassword = null;
        target.rlyLoginPsw = null;
        target.btnSignIn = null;
        target.llyData = null;
        target.tvRegister = null;

        icCloseView.setOnClickListener(null);
        icCloseView = null;
        ((TextView) edtNameView).removeTextChangedListener(edtNameTextWatcher);
        edtNameTextWatcher = null;
        edtNameView = null;
        btnSignInView.setOnClickListener(null);
        btnSignInView = null;
        tvRegisterView.setOnClickListener(null);
        tvRegisterView = null;

        // Cleared last, and its null value is the marker the guard checks.
        this.target = null;
    }
}
