/*
 * Lets the user file a complaint: a text body with a live length counter, an optional contact, a
 * type chosen from a drop-down ListView toggled by a checkbox, and a photo grid filled from the
 * photo picker. initView wires the views, then fetches the server's report-type info into
 * typeBean. Submit needs non-empty text, a loaded typeBean and a network. It then posts the
 * contact, the text, the chosen or server type and the server type id, and finishes on code 200.
 * The hotline label opens a confirm dialog that calls at once when CALL_PHONE is granted, or
 * requests it first and calls from onRequestPermissionsResult.
 */
package com.solmedex.rrcc.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.poster.PosterPhotoPickActivity;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.DividerGridItemDecoration;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.adapter.PhotoGridAdapter;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.BaseBean;
import com.solmedex.rrcc.net.bean.ComplaintsReportTypeBean;
import com.solmedex.rrcc.net.bean.GetComplaintsReportTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 投诉举报
 */
public class ComplaintsReportActivity extends BaseActivity {

    /**
     * The checkbox works as a drop-down toggle: checked shows the type list, unchecked hides it.
     * Picking an item, tapping the form area or focusing either text field unchecks it, which
     * closes the list.
     */
    @OnCheckedChanged(R.id.cb_type) void setCheckedRecording(boolean isChecked){
        if (isChecked) {
            lvFeedBackType.setVisibility(View.VISIBLE);
        } else {
            lvFeedBackType.setVisibility(View.GONE);
        }

    }

    /**
     * Gaining focus in either input closes the type list; losing focus changes nothing.
     */
    @OnFocusChange({R.id.et_feed_back, R.id.et_contact})
    void setOnFocusChange(View view, boolean isFocused) {
        if (isFocused) {
            cbType.setChecked(false);
        }
    }

    /**
     * Updates only up to 100 chars, e.g. "37/100". The color turns red at 100 or more and goes
     * back to the original color below 100.
     */
    @OnTextChanged(R.id.et_feed_back)
    void setOnTextChanged(CharSequence s) {
        // Captures the counter's starting colours on the first text change, so they can be
        // restored once the length drops back below 100.
        if (countColors == null) {
            countColors = tvCount.getTextColors();
        }
        if (s.length() <= 100) {
            tvCount.setText(s.length() + "/" + 100);
        }
        if (s.length() >= 100) {
            tvCount.setTextColor(Color.parseColor("#ff0000"));
        } else {
            tvCount.setTextColor(countColors);
        }
    }

    @OnClick({R.id.btn_to_home, R.id.tv_tel, R.id.iv_menu, R.id.rl_feed_back, R.id.btn_submit})
    void setOnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                // 返回按钮
                if (getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus()
                            .getWindowToken(), 0);
                }
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            case R.id.tv_tel:
                //打电话
                new TipsDialog(this, "温馨提示", "是否拨打4000000000？", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // A result of 0 means granted. Any other result requests CALL_PHONE with
                        // request code 1, which onRequestPermissionsResult matches before dialing.
                        if (ContextCompat.checkSelfPermission(ComplaintsReportActivity.this,
                                Manifest.permission.CALL_PHONE) != 0) {
                            // 先申请权限
                            ActivityCompat.requestPermissions(ComplaintsReportActivity.this,
                                    new String[]{Manifest.permission.CALL_PHONE}, 1);
                        } else {
                            callHotline();
                        }

                    }
                }).show();
                break;
            case R.id.rl_feed_back:
                cbType.setChecked(false);
                break;

            case R.id.btn_submit:
                // Checks run in this order: empty text, then type info not yet loaded, then no
                // network. Each failure shows a message and returns without sending anything.
                if (StringUtils.isEmpty(etFeedBack.getText().toString().trim())) {
                    Toast.makeText(ComplaintsReportActivity.this, "举报投诉内容不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (typeBean == null) {
                    Toast.makeText(ComplaintsReportActivity.this, "无法获取到投诉举报类型列表", Toast.LENGTH_SHORT).show();
                    return;
                }
                //检查网络
                int networkState = NetworkUtils.getNetworkType(ComplaintsReportActivity.this);
                // Network type 0 is the case this screen treats as offline, and the dialog reports
                // that no network is available.
                if(networkState == 0){
                    new TipsDialog(ComplaintsReportActivity.this, "温馨提示", "当前无可用网络，请检查网络连接",
                            new TipsDialog.TipsDialogListener() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onConfirm() {
                                }
                            }).show();
                    return;
                }

                // The trimmed values are kept in fields, and the request below sends exactly
                // these.
                feedBack = etFeedBack.getText().toString().trim();
                contact = etContact.getText().toString().trim();
                // The type name sent is the user's pick if there is one, otherwise typeBean's own
                // jubao_type. The type id in this call comes from typeBean whichever name is sent.
                RadioApiClient.getInstance().reportComplaint(contact, feedBack, chosenType != null ? chosenType : typeBean.getJubao_type(), typeBean.getJubao_type_id(), new NetTaskCallBack() {
                    @Override
                    public void onPre() {
                        // The loading dialog opens in onPre and is dismissed first thing in
                        // onDone, so it closes on both success and error.
                        LoadingDialogManager.getInstance().show(ComplaintsReportActivity.this, "举报投诉中");
                    }

                    @Override
                    public void onDone(Object o, Throwable throwable) {
                        LoadingDialogManager.getInstance().dismiss();
                        if (throwable != null) {
                            ToastUtils.showShortToast(context, "举报投诉错误：" + throwable.getMessage());
                        } else {
                            // Only a BaseBean with code 200 counts as success and closes the
                            // screen. Other codes toast the server message, and a null or
                            // differently typed result shows nothing.
                            if (o != null && o instanceof BaseBean) {
                                BaseBean baseBean = (BaseBean) o;
                                if (baseBean.getCode() == 200) {
                                    ToastUtils.showShortToast(context, "举报投诉成功");
                                    finish();
                                } else {
                                    ToastUtils.showShortToast(context, baseBean.getMsg());
                                }
                            }
                        }
                    }
                });
                break;
            case R.id.btn_to_home:
                // Finishes with RESULT_OK but, unlike the back button, attaches no data intent.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    private void callHotline() {
        // Checks the permission again because ACTION_CALL requires it. This method is reached from
        // the dialog only after a grant check, and from the permission result only on a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
        } else {
            Toast.makeText(ComplaintsReportActivity.this, "拨号失败", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 from the dial dialog is handled; a denial or empty result does
        // nothing more.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callHotline();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @BindView(R.id.tv_tel)
    TextView tvTel;

    @BindView(R.id.cb_type)
    CheckBox cbType;

    @BindView(R.id.rv_photo)
    RecyclerView rvPhoto;

    @BindView(R.id.btn_submit)
    TextView btnSubmit;

    @BindView(R.id.rl_feed_back)
    View rlFeedBack;

    @BindView(R.id.rl_feed_back_suc)
    RelativeLayout rlFeedBackSuc;

    @BindView(R.id.btn_to_home)
    TextView btnToHome;

    @BindView(R.id.et_feed_back)
    EditText etFeedBack;

    @BindView(R.id.et_contact)
    EditText etContact;

    @BindView(R.id.tv_count)
    TextView tvCount;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.lv_feed_back_type)
    ListView lvFeedBackType;



    /**
     * The most recently submitted text and contact, both trimmed.
     */
    private String feedBack;
    private String contact;
    /**
     * Assigned in initView. The network callbacks use it for toasts.
     */
    private Context context;
    /**
     * Report-type info from loadReportTypes. It stays null until that call returns code 200, and
     * submit refuses to send while it is null.
     */
    private ComplaintsReportTypeBean typeBean;
    // The type picked from the list; until one is picked the server's type is sent.
    private String chosenType;
    private Dialog loadingDialog;

    /**
     * 图片adapter
     */
    private PhotoGridAdapter photoAdapter;
    /**
     * Backing list shared with photoAdapter. Its last entry stands for the add tile, so picked
     * paths are inserted before it.
     */
    private List<String> photoPaths;
    private ArrayAdapter typeAdapter;
    /**
     * The counter's original colours, captured lazily by setOnTextChanged.
     */
    private ColorStateList countColors;


    @Override
    public void initView() {
        // Must be set before loadReportTypes runs, because its callback and the submit callback
        // toast through this field.
        context = this;

        tvTitle.setText(R.string.complaints_report);
        //init progress dialog
        loadingDialog = new MDLoadingDialog(this, "提交建议反馈");

        //init type list
        final String[] types = getResources().getStringArray(R.array.feed_back);
        // The feed_back string array supplies both the list rows and the values written to
        // chosenType and to the checkbox label.
        typeAdapter = new ArrayAdapter<String>(this, R.layout.om_spinner_item_layout, types);
        lvFeedBackType.setAdapter(typeAdapter);
        lvFeedBackType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("====== " + types[position]);
                cbType.setText(types[position]);
                chosenType = types[position];
                cbType.setChecked(false);
            }
        });

        tvTel.setText(Html.fromHtml("<font color=\"#999999\">联系我们:  </font>" + "<font color=\"#FF0000\">4000-000-000</font>"));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        rvPhoto.setLayoutManager(gridLayoutManager);
        rvPhoto.addItemDecoration(new DividerGridItemDecoration(context, getResources().getDrawable(R.drawable.divider_bg_10_grid_no_color)));
        photoPaths = new ArrayList<>();
        // Seeds one entry that PhotoGridAdapter renders as the add tile because it sits in the
        // last position.
        photoPaths.add("");
        photoAdapter = new PhotoGridAdapter(R.layout.item_photo_square, photoPaths);
        rvPhoto.setAdapter(photoAdapter);
        photoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_del:
                        // 删除当前图片
                        photoPaths.remove(position);
                        photoAdapter.notifyDataSetChanged();
                        break;
                    case R.id.sdv_add:
                        // 点击插入图片
                        if (photoPaths.size() > 0 && position == photoPaths.size() - 1) {
                            // 前往相册界面（选择图片界面）
                            Intent intent = new Intent(ComplaintsReportActivity.this, PosterPhotoPickActivity.class);
                            intent.putExtra("pick_type", 1);
                            // Request code 1001 is what onActivityResult matches to accept the
                            // picked photo.
                            startActivityForResult(intent, 1001);
                        }
                        break;
                }
            }
        });
        loadReportTypes();
    }

    private void loadReportTypes(){
        // Called once from initView. The data is kept only on code 200; an error or any other code
        // is reported with a toast.
        RadioApiClient.getInstance().getPlatformInfo(new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object o, Throwable throwable) {
                if(throwable != null){
                    ToastUtils.showShortToast(context, "获取投诉举报类型列表错误：" + throwable.getMessage());
                } else {

                    if(o != null && o instanceof GetComplaintsReportTypeBean){
                        GetComplaintsReportTypeBean baseBean = (GetComplaintsReportTypeBean) o;
                        if(baseBean.getCode() == 200){
                            typeBean = baseBean.getData();
                        } else {
                            ToastUtils.showShortToast(context, baseBean.getMsg());
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // The picker returns a serializable Photo under "photo". Its path goes just before the
            // add-tile entry, so [a, tile] becomes [a, b, tile].
            Photo photo = (Photo) data.getSerializableExtra("photo");
            photoPaths.add(photoPaths.size() - 1, photo.getPath());
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_complaints_report;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
