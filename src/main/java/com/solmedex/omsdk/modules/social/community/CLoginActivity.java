/*
 * Logs a user in by phone number and SMS code. The send button asks the presenter for a code,
 * onCodeSent starts a 60-second countdown on the send and resend buttons, and the login button
 * submits phone, code and nickname. On success it posts ItemWrapper events 117 and 119 and
 * finishes. It also observes the soft keyboard. Only on screens shorter than minScreenHeight does
 * it drop llBody's top padding while the keyboard is shown and restore it afterwards.
 */
package com.solmedex.omsdk.modules.social.community;

import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.base.BaseActivity;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.SoftKeyboardObserver;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.contract.LoginContract;
import com.solmedex.omsdk.modules.social.community.presenter.LoginPresenter;
import com.solmedex.omsdk.modules.social.community.view.SmsCountdownTimer;
import com.solmedex.common.utils.LengthInputFilter;

import org.greenrobot.eventbus.EventBus;

public class CLoginActivity extends BaseActivity implements SoftKeyboardObserver.KeyboardListener, LoginContract.View2 {

    @BindView(2131493998)
    View vLine;
    @BindView(2131493962)
    TextView tvTitle;
    @BindView(R.mipmap.ic_pip_lb_n)
    EditText etPhoneNum;
    @BindView(R.mipmap.ic_pip_rb_n)
    EditText etVerifyMsg;
    @BindView(R.mipmap.ic_pip_full_p)
    EditText etNickName;
    @BindView(R.mipmap.btn_poster_cutout_p)
    Button btnSend;
    @BindView(R.mipmap.btn_poster_crop_p)
    Button btnResendCode;
    @BindView(R.mipmap.btn_music_volume_n)
    Button btnLogin;
    LoginPresenter presenter;
    private Context context;
    /**
     * Read once in initView. The keyboard callbacks compare it with minScreenHeight.
     */
    private int screenHeight;
    private SmsCountdownTimer countdownTimer;
    @BindView(R.mipmap.om_btn_video_order_n)
    LinearLayout llBody;

    @Override
    public int getLayoutId() {
        return R.layout.activity_c_login;
    }

    @Override
    public void onKeyboardShown(int height) {
        // The height argument is unused. With screenHeight 1920 this returns at once, while 1280
        // (below 1850) clears the padding.
        if (screenHeight >= minScreenHeight) return;
        llBody.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onKeyboardHidden(int height) {
        if (screenHeight >= minScreenHeight) return;
        // Restores a 60 dp top padding, converted to pixels for this activity.
        llBody.setPadding(0, ScreenUtils.dpToPx(activity, 60.0F), 0, 0);
    }

    @Override
    public void initView() {
        screenHeight = ScreenUtils.getScreenHeight();
        tvTitle.setText(R.string.login);
        context = this;
        presenter = new LoginPresenter(this);
        // The nickname is capped at 16, as counted by LengthInputFilter.
        etNickName.setFilters(new InputFilter[]{new LengthInputFilter(16)});
        SoftKeyboardObserver.observe(activity, this);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @OnClick({2131492943, 2131493250, 2131492952})
    void onViewClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_login) {
            // The nickname is sent even while its field is hidden, and no local check of the
            // fields is made here.
            presenter.login(etPhoneNum.getText().toString(), etVerifyMsg.getText().toString(), etNickName.getText().toString());
        } else if (id == R.id.btn_send) {
            TalkingDataConstants.onEvent(activity,"登录","发送验证码");
            presenter.sendVerifyCode(etPhoneNum.getText().toString());
        } else if (id == R.id.iv_menu) {
            finish();
        }
    }

    /**
     * Field initialisers run at construction, so this value is set before any keyboard callback
     * even though it is declared below them.
     */
    private final int minScreenHeight = 1850;

    @Override
    public void showMessage(String content) {
        ToastUtils.showShortToast(context, content);
    }

    /**
     * existFlag == 0 reveals the divider and nickname field. Any other value keeps them hidden.
     */
    @Override
    public void onCodeSent(String sessionId, int existFlag) {
        if (existFlag == 0) {
            //显示填写信息的控件
            vLine.setVisibility(View.VISIBLE);
            etNickName.setVisibility(View.VISIBLE);
        }
        // Cancelling the old timer keeps a second send from running two countdowns at once.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // 60000 ms in total with a 1000 ms interval, so one tick per second for 60 seconds.
        countdownTimer = new SmsCountdownTimer(60000L, 1000L, btnSend, btnResendCode);
        countdownTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy so no countdown keeps running after the activity is
        // gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoginSuccess(String headUrl, String nickname) {
        TalkingDataConstants.onEvent(activity,"登录","登录成功");
        ToastUtils.showShortToast(context, "登录成功");
        // 117 is posted before 119. CCreateActivity answers 119 by resubmitting its circle
        // creation.
        EventBus.getDefault().post(new ItemWrapper(117,""));
        EventBus.getDefault().post(new ItemWrapper(119,""));
        finish();
    }

    @Override
    public void showLoginError(String message) {
        ToastUtils.showShortToast(context, message);
    }

    @Override
    public Context getContext() {
        return this.context;
    }
}
