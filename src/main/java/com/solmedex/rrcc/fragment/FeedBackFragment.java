/*
 * Collects user feedback and sends it as an email. The form has a body text with a 500-character
 * counter, a checkbox that shows or hides a list of issue types (the chosen type becomes the
 * checkbox label), and a contact field. Submit checks both fields and the network, builds an HTML
 * body with device details into feedbackBody, starts sendMailTask on a new thread and shows a
 * loading dialog. That thread reads feedbackBody and the checkbox label, sends the mail, then on
 * the UI thread dismisses the dialog and either swaps the form for a success panel or toasts a
 * failure. The phone link confirms, then dials, asking for CALL_PHONE first when needed.
 */
package com.solmedex.rrcc.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.interfaces.IMainOpListener;
import com.solmedex.omsdk.interfaces.IMenuFragment;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.email.MultiMailsender;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;

public class FeedBackFragment extends Fragment implements IMenuFragment{
    @BindView(R.id.ll_back)
    LinearLayout llBack;
    @BindView(R.id.et_feed_back)
    EditText etFeedBack;
    @BindView(R.id.tv_count)
    TextView tvCount;
    @BindView(R.id.rl_feed_back)
    RelativeLayout rlFeedBack;
    @BindView(R.id.cb_type)
    CheckBox cbType; //问题类型
    @BindView(R.id.lv_feed_back_type)
    ListView lvFeedBackType; //问题类型
    @BindView(R.id.et_contact)
    EditText etContact;
    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.btn_submit)
    TextView btnSubmit;
    @BindView(R.id.rl_feed_back_suc)
    RelativeLayout rlFeedBackSuc;
    @BindView(R.id.btn_to_home)
    TextView btnToHome;

    /**
     * Backs the issue-type list, showing the feed_back string array with om_spinner_item_layout
     * rows.
     */
    private ArrayAdapter typeAdapter; //问题类型列表
    /**
     * Created once in initViews, shown on submit, and dismissed by sendMailTask on the UI thread
     * after either result.
     */
    private Dialog loadingDialog;
    /**
     * Captured from tvCount before any typing, so the counter can return to its layout colour
     * after turning red.
     */
    private ColorStateList countColors; //计数默认颜色

    /**
     * Written on the UI thread just before the send thread starts and read by that thread. Each
     * submit overwrites it.
     */
    private String feedbackBody; //邮件内容

    private IMainOpListener listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_feed_back, container, false);
        // Binding must come before initViews, which uses tvCount, lvFeedBackType, cbType and
        // tvTel.
        ButterKnife.bind(this, v);
        initViews();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews() {
        loadingDialog = new MDLoadingDialog(getContext(), "提交建议反馈");
        countColors = tvCount.getTextColors();

        // Kept final so the click listener can index it. The clicked position maps straight into
        // the same array the adapter shows.
        final String[] feedBackTypes = getResources().getStringArray(R.array.feed_back);

        typeAdapter = new ArrayAdapter(getContext(), R.layout.om_spinner_item_layout, feedBackTypes);

        lvFeedBackType.setAdapter(typeAdapter);
        lvFeedBackType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("====== " + feedBackTypes[position]);
                cbType.setText(feedBackTypes[position]);
                // Unchecking hides the list again through setCheckedRecording.
                cbType.setChecked(false);
            }
        });

        // The font tags colour the label gray and the number green.
        tvTel.setText(Html.fromHtml("<font color=\"#999999\">联系我们:  </font><font color=\"#55be50\">4000-000-000</font>"));
    }

    @OnFocusChange({R.id.et_feed_back, R.id.et_contact})
    void setOnFocusChange(View v, boolean hasFocus) {
        // Focusing either text field collapses the type list. Losing focus does nothing.
        if (hasFocus)
            cbType.setChecked(false);
    }

    @OnCheckedChanged(R.id.cb_type)
    void setCheckedRecording(boolean isChecked) {
        // The checkbox state alone decides whether the type list is visible.
        if (isChecked) {
            lvFeedBackType.setVisibility(View.VISIBLE);
        } else {
            lvFeedBackType.setVisibility(View.GONE);
        }
    }

    @OnTextChanged(R.id.et_feed_back)
    void setOnTextChanged(CharSequence text) {
        // The count is rewritten only up to 500, and red applies only at exactly 500. For example,
        // 499 characters shows "499/500" in the default colour, and 500 shows "500/500" in red.
        if (text.length() <= 500) {
            tvCount.setText(text.length() + "/500");
        }

        if (text.length() == 500) {
            tvCount.setTextColor(Color.parseColor("#ff0000"));
        } else {
            tvCount.setTextColor(countColors);
        }
    }

    @OnClick({R.id.ll_back, R.id.rl_feed_back, R.id.btn_submit, R.id.btn_to_home, R.id.tv_tel})
    void setOnClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Clears the inputs before leaving, so the form starts empty on return.
                resetForm();
                // The keyboard is hidden only when some view has focus, since its window token
                // comes from that view.
                if (getActivity().getCurrentFocus() != null) {
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                }
                listener.changeFragment(IMainOpListener.FragementType.index);
                break;

            case R.id.rl_feed_back:
                cbType.setChecked(false);
                break;

            case R.id.btn_submit:
                // Trimming makes whitespace-only input count as empty. Returning here leaves the
                // form as it is.
                if (StringUtils.isEmpty(etFeedBack.getText().toString().trim())) {
                    Toast.makeText(getContext(), "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtils.isEmpty(etContact.getText().toString().trim())) {
                    Toast.makeText(getContext(), "联系方式不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // A network type of 0 brings up a tip saying no network is available. Both dialog
                // buttons do nothing, so the tip only informs, and the submit stops.
                if (NetworkUtils.getNetworkType(getContext()) == 0) {
                    new TipsDialog(getContext(), "温馨提示", "当前无可用网络，请检查网络连接", new TipsDialog.TipsDialogListener() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                    return;
                }
                // Produces HTML lines such as "反馈内容：text<br> 联系方式：contact<br> 系统信息：<br>
                // versionName: …". buildSystemInfo adds its own leading <br> before each field.
                feedbackBody = "反馈内容：" + etFeedBack.getText().toString().trim() + "<br> 联系方式：" + etContact.getText().toString().trim()
                        + "<br> 系统信息：" + buildSystemInfo(getContext());
                // Network I/O on the main thread throws NetworkOnMainThreadException, hence the
                // separate thread. Dismissal is posted through runOnUiThread and cannot run before
                // this click handler returns, so the dialog is shown before it is dismissed.
                new Thread(sendMailTask).start();

                loadingDialog.show();
                break;

            case R.id.btn_to_home:
                resetForm();
                listener.changeFragment(IMainOpListener.FragementType.index);
                break;

            case R.id.tv_tel:
                // Asks for confirmation before any call is placed.
                new TipsDialog(getContext(), "温馨提示", "是否拨打4000000000？", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Without CALL_PHONE this branch requests the permission with request code 1;
                        // onRequestPermissionsResult dials once it is granted.
                        if (ContextCompat.checkSelfPermission(FeedBackFragment.this.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            FeedBackFragment.this.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
                        } else {
                            FeedBackFragment.this.dialServicePhone();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
                break;
        }
    }

    /**
     * Clears both text fields and collapses the type list. The checkbox's chosen label and the
     * visibility of the form and success panels are left unchanged.
     */
    public void resetForm() {
        etFeedBack.setText("");
        etContact.setText("");
        cbType.setChecked(false);
    }

    /**
     * Runs on the worker thread started by each submit. It touches views only inside runOnUiThread
     * blocks.
     */
    private Runnable sendMailTask = new Runnable() {
        @Override
        public void run() {
            final Activity activity = FeedBackFragment.this.getActivity();
            // The fragment may have been detached by the time the thread runs. Without an activity
            // there is nothing to post results to.
            if (activity == null) {
                return;
            }
            // SMTP settings: host, port 25, and setValidate(true) passed to MultiMailsender.
            MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
            mailInfo.setMailServerHost("smtp.exmail.qq.com");
            mailInfo.setMailServerPort("25");
            mailInfo.setValidate(true);

            mailInfo.setUserName("feedback@mail.example");
            mailInfo.setPassword("YOUR_MAIL_PASSWORD");//您的邮箱密码
            mailInfo.setFromAddress("feedback@mail.example");
            mailInfo.setToAddress("feedback@mail.example");
            // The subject embeds the checkbox's current label, which is the issue type last picked
            // from the list.
            mailInfo.setSubject("rrcc - android " + cbType.getText() + " 意见反馈");
            mailInfo.setContent(feedbackBody);
            String[] recievers = {"feedback@mail.example"};
            mailInfo.setReceivers(recievers);
            // The same one-address array serves as both receiver list and CC list.
            mailInfo.setCcs(recievers);

            // The boolean result picks the UI outcome. Both outcomes are posted to the main thread
            // because views may only change there.
            if (MultiMailsender.sendMailtoMultiCC(mailInfo)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismiss();
                        // On success the form is hidden and the success panel shown. Its home
                        // button resets the form and navigates back.
                        rlFeedBack.setVisibility(View.GONE);
                        rlFeedBackSuc.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(activity, "提交失败");
                        loadingDialog.dismiss();
                    }
                });

            }
        }
    };

    @Override
    public void setIMainOpListener(IMainOpListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches the request made in the phone dialog. Only one permission was requested,
        // so grantResults[0] is its result. A denial or an empty result (a cancelled request) does
        // nothing.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            dialServicePhone();
        }
    }

    private void dialServicePhone() {
        try {
            // ACTION_CALL places the call directly rather than opening the dialer, which is why
            // CALL_PHONE is needed. Any exception from startActivity ends in the failure toast.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), "拨号失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拼接软件版本与设备信息，附在反馈邮件中
     */
    private String buildSystemInfo(Context context) {
        // Reads this app's own package info for the version fields, logs each value, and returns
        // them joined as HTML.
        PackageManager manager = context.getPackageManager();

        PackageInfo packageInfo = null;

        try {
            packageInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        LogUtil.d("versionName  " + packageInfo.versionName);
        LogUtil.d("versionCode  " + packageInfo.versionCode);
        LogUtil.d("MODEL  " + android.os.Build.MODEL);
        LogUtil.d("SDK_INT  " + android.os.Build.VERSION.SDK_INT);
        LogUtil.d("RELEASE  " + android.os.Build.VERSION.RELEASE);

        // Each entry starts with "<br>", so every value lands on its own line in the HTML mail
        // body.
        StringBuilder sb = new StringBuilder()
                .append("<br>" + " versionName:  " + packageInfo.versionName)
                .append("<br>" + " versionCode:  " + packageInfo.versionCode)
                .append("<br>" + " 手机型号:  " + android.os.Build.MODEL)
                .append("<br>" + " SDK_INT:  " + android.os.Build.VERSION.SDK_INT)
                .append("<br>" + " 系统版本:  " + android.os.Build.VERSION.RELEASE);

        return sb.toString();
    }
}
