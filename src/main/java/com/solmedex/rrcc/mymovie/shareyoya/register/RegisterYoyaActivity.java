/*
 * Runs the sign-up screen, where the user enters a phone number, the picture code shown by the
 * presenter, an SMS code and a password. Taps hand these to a RegisterContract presenter, which
 * answers through the view methods. Two pieces of view state carry meaning: a field whose text is
 * Color.RED holds an error message rather than input, and the SMS button's label is either the
 * idle request text or a countdown. Text listeners repaint the SMS and register buttons green or
 * gray according to which fields are filled, and the click handler re-checks emptiness itself.
 */
package com.solmedex.rrcc.mymovie.shareyoya.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;

public class RegisterYoyaActivity extends Activity implements RegisterContract.RegisterView {
    @BindView(R.id.ic_close)
    ImageView icClose;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.edt_phone_number)
    EditText edtPhoneNumber;
    @BindView(R.id.edt_image_verify_code)
    EditText edtImageVerifyCode;
    @BindView(R.id.iv_verify_code)
    ImageView ivVerifyCode;
    @BindView(R.id.edt_sms_verify_code)
    EditText edtSmsVerifyCode;
    @BindView(R.id.tv_sms_verify_code)
    TextView tvSmsVerifyCode;
    @BindView(R.id.edt_psw)
    EditText edtPsw;
    @BindView(R.id.tv_agreement)
    TextView tvAgreement;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.btn_register)
    Button btnRegister;
    /**
     * Receives focus after a send or register tap, which moves focus off the visible fields.
     */
    @BindView(R.id.edt_hide)
    EditText edtHide;

    /**
     * At most one timer runs: startSmsCountdown cancels the previous one, and onDestroy cancels
     * and clears it.
     */
    private SmsCountDownTimer countDownTimer;
    RegisterContract.RegisterPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register_yoya);
        // Binding must come first, because setupViews writes to tvAgreement and tvLogin and the
        // presenter may call back into bound views.
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        presenter = new RegisterYoyaPresenter(this);
        // Requests the first picture code; the image arrives later through showVerifyCode.
        presenter.loadVerifyCode();

        // Each Html.fromHtml call builds one line in two colors: gray or white lead text followed
        // by a green part.
        tvAgreement.setText(Html.fromHtml("<font color=\"#999999\">同意</font>" +
                "<font color=\"#55be50\">《示例服务协议》</font>"));
        tvLogin.setText(Html.fromHtml("<font color=\"#ffffff\">已有账号？</font>" +
                "<font color=\"#55be50\"> 登录</font>"));
    }


    @OnClick({R.id.tv_sms_verify_code, R.id.btn_register, R.id.ic_close, R.id.iv_verify_code,
            R.id.tv_agreement, R.id.tv_login})
    void setOnClick(View v) {
        switch (v.getId()) {
            // Close and the already-have-account link both just finish this screen.
            case R.id.ic_close:
            case R.id.tv_login:
                finish();
                break;
            // Tapping the picture asks the presenter for a new code.
            case R.id.iv_verify_code:
                presenter.loadVerifyCode();
                break;
            case R.id.tv_agreement:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
            case R.id.tv_sms_verify_code:
                String text = tvSmsVerifyCode.getText().toString();
                // The label doubles as a lock. During the countdown it reads something like
                // 45s后获取, which fails this match, so taps are ignored until onFinish restores the
                // idle text.
                if (!text.equalsIgnoreCase("获取验证码")) return;

                //获取验证码之前，验证图片验证码的输入有效性(为空)
                if (!StringUtils.isEmpty(edtPhoneNumber.getText().toString())
                        && !StringUtils.isEmpty(edtImageVerifyCode.getText().toString())) {
                    //发送验证码
                    if (NetworkUtils.getNetworkType(this)==0) {

                        TipsDialog dialog = new TipsDialog(RegisterYoyaActivity.this, "温馨提示", "当前无可用网络，请检查网络连接", new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.show();
                        return;
                    }
                    // The countdown is not started here; it begins only when the presenter calls
                    // startCountdown.
                    presenter.sendSmsCode(edtPhoneNumber.getText().toString(), edtImageVerifyCode.getText().toString());
                    //清除焦点
                    edtHide.requestFocus();
                }
                break;
            case R.id.btn_register:
                //注册
                //不为空
                if (StringUtils.isEmpty(edtPhoneNumber.getText().toString())
                        || StringUtils.isEmpty(edtImageVerifyCode.getText().toString())
                        || StringUtils.isEmpty(edtSmsVerifyCode.getText().toString())
                        || StringUtils.isEmpty(edtPsw.getText().toString())) return;

                if (NetworkUtils.getNetworkType(this)==0) {

                    TipsDialog dialog = new TipsDialog(RegisterYoyaActivity.this, "温馨提示", "当前无可用网络，请检查网络连接", new TipsDialog.TipsDialogListener() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                    return;
                }
                //进行注册
                presenter.register(edtPhoneNumber.getText().toString(),
                        edtSmsVerifyCode.getText().toString(), edtPsw.getText().toString());
                //清除焦点
                edtHide.requestFocus();
                break;

        }
    }

    //手机号输入框变化监听
    @OnTextChanged(R.id.edt_phone_number)
    void setOnPhoneNumberChanged(CharSequence s, int start, int before, int count) {
        // Phone number and picture code gate both buttons. For example, if both are filled and the
        // label is idle, the SMS button turns green; the register button also needs the SMS code
        // and password, or it stays gray. The colors are visual only.
        if (StringUtils.isEmpty(edtPhoneNumber.getText().toString())
                || StringUtils.isEmpty(edtImageVerifyCode.getText().toString())) {
            tvSmsVerifyCode.setBackgroundResource(R.drawable.round_register_gray);
            btnRegister.setBackgroundResource(R.drawable.round_register_gray);
        } else {
            if ("获取验证码".equalsIgnoreCase(tvSmsVerifyCode.getText().toString().trim())) {
                tvSmsVerifyCode.setBackgroundResource(R.drawable.round_register_green);
            } else {
                tvSmsVerifyCode.setBackgroundResource(R.drawable.round_register_gray);
            }
            if (StringUtils.isEmpty(edtSmsVerifyCode.getText().toString())
                    || StringUtils.isEmpty(edtPsw.getText().toString())) {
                btnRegister.setBackgroundResource(R.drawable.round_register_gray);
            } else {
                btnRegister.setBackgroundResource(R.drawable.round_register_green);
            }
        }


    }

    //图形验证码输入框变化监听
    @OnTextChanged(R.id.edt_image_verify_code)
    void setOnVerifyCodeChanged(CharSequence s, int start, int before, int count) {
        // Same rules as setOnPhoneNumberChanged, so an edit in either field repaints the buttons
        // identically; keep the two in step.
        if (StringUtils.isEmpty(edtPhoneNumber.getText().toString())
                || StringUtils.isEmpty(edtImageVerifyCode.getText().toString())) {
            tvSmsVerifyCode.setBackgroundResource(R.drawable.round_register_gray);
            btnRegister.setBackgroundResource(R.drawable.round_register_gray);
        } else {
            if ("获取验证码".equalsIgnoreCase(tvSmsVerifyCode.getText().toString().trim())) {
                tvSmsVerifyCode.setBackgroundResource(R.drawable.round_register_green);
            } else {
                tvSmsVerifyCode.setBackgroundResource(R.drawable.round_register_gray);
            }
            if (StringUtils.isEmpty(edtSmsVerifyCode.getText().toString())
                    || StringUtils.isEmpty(edtPsw.getText().toString())) {
                btnRegister.setBackgroundResource(R.drawable.round_register_gray);
            } else {
                btnRegister.setBackgroundResource(R.drawable.round_register_green);
            }
        }
    }

    //短信验证码输入框变化监听
    @OnTextChanged(R.id.edt_sms_verify_code)
    void setOnSmsVerifyCodeChanged(CharSequence s, int start, int before, int count) {
        // The SMS code and password listeners touch only the register button, which turns green
        // only when all four fields are non-empty.
        if (StringUtils.isEmpty(edtSmsVerifyCode.getText().toString())
                || StringUtils.isEmpty(edtPhoneNumber.getText().toString())
                || StringUtils.isEmpty(edtImageVerifyCode.getText().toString())
                || StringUtils.isEmpty(edtPsw.getText().toString())) {
            btnRegister.setBackgroundResource(R.drawable.round_register_gray);
        } else {

            btnRegister.setBackgroundResource(R.drawable.round_register_green);
        }
    }

    //密码框监听
    @OnTextChanged(R.id.edt_psw)
    void setOnPSWChanged(CharSequence s, int start, int before, int count) {
        // Mirror of setOnSmsVerifyCodeChanged with the checks reordered; the result is the same.
        if (StringUtils.isEmpty(edtPsw.getText().toString())
                || StringUtils.isEmpty(edtPhoneNumber.getText().toString())
                || StringUtils.isEmpty(edtImageVerifyCode.getText().toString())
                || StringUtils.isEmpty(edtSmsVerifyCode.getText().toString())) {
            btnRegister.setBackgroundResource(R.drawable.round_register_gray);
        } else {
            btnRegister.setBackgroundResource(R.drawable.round_register_green);
        }
    }


    /**
     * A field whose current color is exactly Color.RED is showing a message from one of the
     * show*Error methods. On focus gain it is emptied and set back to the #666666 input gray,
     * while losing focus only logs.
     */
    @OnFocusChange({R.id.edt_phone_number, R.id.edt_image_verify_code, R.id.edt_sms_verify_code, R.id.edt_psw})
    void onFocusChanged(View view, boolean hasFocus) {
        switch (view.getId()) {
            case R.id.edt_phone_number:
                LogUtil.d("phone == " + hasFocus);
                if (hasFocus) {
                    if (edtPhoneNumber.getCurrentTextColor() == Color.RED) {
                        edtPhoneNumber.setText("");
                        edtPhoneNumber.setTextColor(Color.parseColor("#666666"));
                    }
                }
                break;
            case R.id.edt_image_verify_code:
                LogUtil.d("image == " + hasFocus);
                if (hasFocus) {
                    if (edtImageVerifyCode.getCurrentTextColor() == Color.RED) {
                        edtImageVerifyCode.setText("");
                        edtImageVerifyCode.setTextColor(Color.parseColor("#666666"));
                    }
                }
                break;
            case R.id.edt_sms_verify_code:
                LogUtil.d("sms == " + hasFocus);
                if (hasFocus) {
                    if (edtSmsVerifyCode.getCurrentTextColor() == Color.RED) {
                        //短信验证码
                        edtSmsVerifyCode.setText("");
                        edtSmsVerifyCode.setTextColor(Color.parseColor("#666666"));
                    }
                }
                break;
            case R.id.edt_psw:
                LogUtil.d("psw == " + hasFocus);
                if (hasFocus) {
                    // Besides clearing, the password field gets back single-line mode and password
                    // masking, undoing what showAccountError changed.
                    if (edtPsw.getCurrentTextColor() == Color.RED) {
                        edtPsw.setText("");
                        edtPsw.setSingleLine(true);
                        edtPsw.setTextColor(Color.parseColor("#666666"));
                        edtPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
                break;
        }

    }


    @Override
    public void showToast(String msg) {
        ToastUtils.showShortToast(this, msg);
    }

    /**
     * Each error method writes its message into one input field in red: the phone field for
     * showInputError, picture code for showLimitError, SMS code for showPasswordError and password
     * for showAccountError. onFocusChanged clears the message later.
     */
    @Override
    public void showInputError(String error) {
        edtPhoneNumber.setText(error);
        edtPhoneNumber.setTextColor(Color.RED);
    }

    @Override
    public void showLimitError(String error) {
        edtImageVerifyCode.setText(error);
        edtImageVerifyCode.setTextColor(Color.RED);
    }

    @Override
    public void showPasswordError(String error) {
        edtSmsVerifyCode.setText(error);
        edtSmsVerifyCode.setTextColor(Color.RED);
    }

    @Override
    public void showAccountError(String error) {
        // Masking is removed and multi-line input allowed so the message is readable inside a
        // password field.
        edtPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        edtPsw.setSingleLine(false);
        edtPsw.setText(error);
        edtPsw.setTextColor(Color.RED);
    }

    @Override
    public void showVerifyCode(Bitmap bitmap) {
        ivVerifyCode.setImageBitmap(bitmap);
    }

    /**
     * The presenter's hook for starting the SMS button lock; see startSmsCountdown.
     */
    @Override
    public void startCountdown() {
        startSmsCountdown();
    }

    @Override
    public void onRegisterSuccess() {
        // Shows a toast, then finishes and returns to whatever started this screen.
        showToast("注册成功，请登录");
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels before super.onDestroy so no further ticks write to this activity's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }


    private void startSmsCountdown() {

        // Cancelling first keeps two timers from writing the label in turn if this method runs
        // again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Grays the button immediately rather than waiting for the first tick.
        tvSmsVerifyCode.setBackgroundResource(R.drawable.round_register_gray);
        // 60 000 ms in total, with a tick every 1 000 ms.
        countDownTimer = new SmsCountDownTimer(60 * 1000, 1000);
        countDownTimer.start();

    }


    /**
     * An inner, non-static class, so it can write tvSmsVerifyCode of the enclosing activity.
     */
    public class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division of the remaining time: 59 400 ms shows 59s后获取.
            tvSmsVerifyCode.setText(millisUntilFinished / 1000 + "s" + "后获取");
            LogUtil.d("onTick", "millisUntilFinished-->" + millisUntilFinished / 1000);
        }

        @Override
        public void onFinish() {
            // This text must match the idle string that setOnClick and the text listeners compare
            // against, or the SMS button stays locked.
            tvSmsVerifyCode.setText("获取验证码");
            tvSmsVerifyCode.setBackgroundResource(R.drawable.round_register_green);
        }
    }
}
