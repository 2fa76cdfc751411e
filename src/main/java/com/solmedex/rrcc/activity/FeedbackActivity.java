/*
 * Collects written feedback, a contact, a feedback type chosen from a dropdown-style list and
 * optional photos, and sends them as one e-mail. Submitting checks both text fields and the
 * network, builds an HTML-style body that includes app and device details, then runs sendMailTask
 * on a new thread while a loading dialog is shown. That task compresses the photos into temporary
 * JPEGs, sends the mail, deletes the temporaries, and back on the UI thread either shows the
 * success panel or a failure toast. photoPaths starts with one empty entry used as the grid's add
 * tile, and picked photos are inserted in front of the last entry. Tapping the phone line asks for
 * confirmation, then dials once CALL_PHONE is granted.
 */
package com.solmedex.rrcc.activity;

import static android.Manifest.permission.CALL_PHONE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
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
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.poster.PosterPhotoPickActivity;
import com.solmedex.omsdk.utils.DividerGridItemDecoration;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.email.MultiMailsender;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.adapter.PhotoGridAdapter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedbackActivity extends BaseActivity {

    /**
     * Backing list of the photo grid. The last entry is the empty add-tile entry, so the real
     * photo count is size() - 1.
     */
    private List<String> photoPaths;
    private PhotoGridAdapter photoAdapter;

    @BindView(R.id.tv_tel)
    TextView tvTel;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.cb_type)
    CheckBox cbType;
    @BindView(R.id.et_feed_back)
    EditText etFeedBack;
    @BindView(R.id.rv_photo)
    RecyclerView rvPhoto;
    @BindView(R.id.et_contact)
    EditText etContact;

    @BindView(R.id.btn_submit)
    TextView btnSubmit;
    @BindView(R.id.rl_feed_back_suc)
    RelativeLayout rlFeedBackSuc;
    @BindView(R.id.tv_count)
    TextView tvCount;

    @BindView(R.id.btn_to_home)
    TextView btnToHome;
    @BindView(R.id.lv_feed_back_type)
    ListView lvFeedBackType;
    @BindView(R.id.rl_feed_back)
    View rlFeedBack;
    private Context context;

    private ArrayAdapter typeAdapter;

    private Dialog loadingDialog;
    private String feedbackContent;
    /**
     * Set by compressPhoto to the temporary file it last wrote, so sendMailTask can collect it for
     * deletion.
     */
    private File compressedPhoto;
    /**
     * The counter's own text colours, captured in initView so setOnTextChanged can restore them
     * after turning the counter red.
     */
    private ColorStateList countColors;

    /**
     * Runs on a worker thread started from the submit handler, so every view change goes through
     * runOnUiThread. It reads feedbackContent and photoPaths as they stood when it started.
     */
    private Runnable sendMailTask = new Runnable() {
        @Override
        public void run() {
            MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
            mailInfo.setMailServerHost("smtp.exmail.qq.com");
            mailInfo.setMailServerPort("25");
            mailInfo.setValidate(true);
            mailInfo.setUserName("feedback@mail.example");
            mailInfo.setPassword("MAIL_PASSWORD_PLACEHOLDER");// 邮箱密码
            mailInfo.setFromAddress("feedback@mail.example");

            mailInfo.setToAddress("feedback@mail.example");
            // The subject carries whatever feedback type is currently shown on cbType.
            mailInfo.setSubject("rrcc - android " + cbType.getText() + " 意见反馈");

            mailInfo.setContent(feedbackContent);

            String[] receivers = new String[]{"feedback@mail.example"};
            mailInfo.setReceivers(receivers);

            String[] ccs = new String[]{"feedback@mail.example"};
            mailInfo.setCcs(ccs);


            // The last entry is the add tile, so only the first size - 1 entries are attached. For
            // example, two photos give ["a", "b", ""], size 3, and two attachments.
            int photoSize = photoPaths.size();
            List<File> tempFiles = new ArrayList<>();
            if (photoSize > 1) {
                String[] files = new String[photoSize - 1];
                for (int i = 0; i < photoSize - 1; i++) {
                    // Each attachment is the compressed copy, or the original path when
                    // compression throws an IOException.
                    files[i] = compressPhoto(photoPaths.get(i));
                    if (compressedPhoto != null) {
                        tempFiles.add(compressedPhoto);
                    }
                }
                mailInfo.setAttachFileNames(files);
            }
            boolean sent = MultiMailsender.sendMailtoMultiCC(mailInfo);
            // Temporaries are deleted after the send, whether it succeeded or not.
            for (File tempFile : tempFiles) {
                FileUtils.deleteFile(tempFile);
            }
            if (sent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is dismissed on both outcomes; only success swaps the
                        // form for the success panel.
                        loadingDialog.dismiss();
                        rlFeedBack.setVisibility(View.GONE);
                        rlFeedBackSuc.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(FeedbackActivity.this, "提交失败");
                        loadingDialog.dismiss();
                    }
                });
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void initView() {
        context = this;
        tvTitle.setText(R.string.feedback);
        // Read before any text change, so this is the layout's own colour and not the red set at
        // 500 characters.
        countColors = tvCount.getTextColors();
        loadingDialog = new MDLoadingDialog(this, "提交建议反馈");
        final String[] feedbackTypes = getResources().getStringArray(R.array.feed_back);
        // The type list is a plain ListView shown and hidden by cbType. Picking an item copies its
        // text to cbType and unchecks it, which hides the list again.
        typeAdapter = new ArrayAdapter(this, R.layout.om_spinner_item_layout, feedbackTypes);
        lvFeedBackType.setAdapter(typeAdapter);
        lvFeedBackType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogUtil.d("====== " + feedbackTypes[position]);
                cbType.setText(feedbackTypes[position]);
                cbType.setChecked(false);
            }
        });
        String tel;
        tel = "<font color=\"#999999\">联系我们:  </font><font color=\"#FF0000\">4000-123-456</font>";
        tvTel.setText(Html.fromHtml(tel));


        // Three photo tiles per row.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        rvPhoto.setLayoutManager(manager);
        rvPhoto.addItemDecoration(new DividerGridItemDecoration(context, getResources().getDrawable(R.drawable.divider_bg_10_grid_no_color)));

        photoPaths = new ArrayList<>();
        // The empty path is the add tile. The adapter gets the same list instance, so later edits
        // to photoPaths only need notifyDataSetChanged.
        photoPaths.add("");
        photoAdapter = new PhotoGridAdapter(R.layout.item_photo_square, photoPaths);
        rvPhoto.setAdapter(photoAdapter);

        photoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.iv_del:
                        // Removes the tapped photo. Indices in the adapter and in photoPaths match
                        // one to one.
                        photoPaths.remove(position);
                        photoAdapter.notifyDataSetChanged();
                        break;
                    case R.id.sdv_add:
                        // Only the last tile, the add tile, opens the picker. Its answer arrives
                        // in onActivityResult under request code 1001.
                        if (photoPaths.size() > 0 && position == photoPaths.size() - 1) {
                            Intent intent = new Intent(FeedbackActivity.this, PosterPhotoPickActivity.class);
                            intent.putExtra("pick_type", 1);
                            startActivityForResult(intent, 1001);
                        }
                        break;
                }
            }
        });


    }

    @OnFocusChange({R.id.et_feed_back, R.id.et_contact})
    void setOnFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            cbType.setChecked(false);
        }
    }

    @OnCheckedChanged(R.id.cb_type)
    void setCheckedRecording(boolean isChecked) {
        if (isChecked) {
            lvFeedBackType.setVisibility(View.VISIBLE);
        } else {
            lvFeedBackType.setVisibility(View.GONE);
        }
    }

    @OnTextChanged(R.id.et_feed_back)
    void setOnTextChanged(CharSequence charSequence) {
        // The counter updates only while the length is at most 500. It turns red at exactly 500
        // and back to its own colour below 500.
        if (charSequence.length() <= 500) {
            tvCount.setText(charSequence.length() + "/500");
        }

        if (charSequence.length() == 500) {
            tvCount.setTextColor(Color.parseColor("#ff0000"));
        } else if (charSequence.length() < 500 && countColors != null) {
            tvCount.setTextColor(countColors);
        }

    }

    @OnClick({R.id.rl_feed_back, R.id.btn_to_home, R.id.iv_menu, R.id.tv_tel, R.id.btn_submit})
    void setOnClick(View view) {
        switch (view.getId()) {
            case R.id.rl_feed_back:
                // Tapping the form background also closes the type list.
                cbType.setChecked(false);
                break;
            case R.id.btn_to_home:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.iv_menu:
                // The soft keyboard is hidden only when some view holds focus, since the window
                // token comes from that view.
                if (getCurrentFocus() != null)
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);

                setResult(Activity.RESULT_OK, new Intent());
                finish();
                break;
            case R.id.tv_tel:

                TipsDialog dialog = new TipsDialog(this, "温馨提示", "是否拨打4000123456？", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Request code 1. When permission is missing here, the call is placed by
                        // onRequestPermissionsResult once it is granted.
                        if (ContextCompat.checkSelfPermission(FeedbackActivity.this, CALL_PHONE)!= PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(FeedbackActivity.this, new String[]{CALL_PHONE}, 1);
                        } else {
                            callHotline();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show();
                break;

            case R.id.btn_submit:
                // Trimmed fields are checked in order, feedback first and contact second. Only the
                // first empty one is reported.
                if (StringUtils.isEmpty(etFeedBack.getText().toString().trim())) {
                    Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isEmpty(etContact.getText().toString().trim())) {
                    Toast.makeText(this, "联系方式不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    int networkType = NetworkUtils.getNetworkType(this);
                    // A network type of 0 is treated as no connection: a notice is shown and
                    // nothing is sent.
                    if (networkType == 0) {

                        TipsDialog dialog2 = new TipsDialog(this, "温馨提示", "当前无可用网络，请检查网络连接", new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onConfirm() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog2.show();
                    } else {
                        // The body is assembled on the UI thread before the worker starts. The
                        // fields are joined with "<br>", so the mail content is treated as
                        // HTML-style text.
                        feedbackContent = "反馈内容：" + etFeedBack.getText().toString().trim() + "<br> 联系方式：" + etContact.getText().toString().trim() + "<br> 系统信息：" + buildSystemInfo(this);
                        new Thread(sendMailTask).start();
                        loadingDialog.show();
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, because this request asks for the single CALL_PHONE
        // permission.
        if (requestCode == 1 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callHotline();
        }
    }

    private void callHotline() {
        // Checks the permission again before placing the call, and shows a toast instead when it
        // is not held.
        if (ActivityCompat.checkSelfPermission(this, CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:4000123456"));
            startActivity(intent);
        } else {
            Toast.makeText(this, "拨号失败", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 获取当前app的版本信息
     */
    private String buildSystemInfo(Context context) {
        // Builds the system-info suffix for the mail body: version name and code of this package,
        // device model, SDK level and release string, each starting with "<br>". The values are
        // also logged.
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // 当前应用的版本名称
        String versionName = info.versionName;
        // 当前版本的版本号
        int versionCode = info.versionCode;
        LogUtil.d("versionName  " + versionName);
        LogUtil.d("versionCode  " + versionCode);
        String MODEL = android.os.Build.MODEL;// 手机型号
        LogUtil.d("MODEL  " + MODEL);
        int SDK_INT = android.os.Build.VERSION.SDK_INT;// 系统版本号
        LogUtil.d("SDK_INT  " + SDK_INT);
        String systemVersionPre = android.os.Build.VERSION.RELEASE;
        LogUtil.d("RELEASE  " + systemVersionPre);
        return "<br> versionName:  " + versionName + "<br> versionCode:  " + versionCode + "<br> 手机型号:  " + MODEL + "<br> SDK_INT:  " + SDK_INT + "<br> 系统版本:  " + systemVersionPre;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker result is used only when the request code is 1001 and the result is OK. The
        // Photo comes from the "photo" extra.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            Photo photo = (Photo) data.getSerializableExtra("photo");
            // Inserts in front of the add tile. For example, ["a", ""] becomes ["a", "b", ""].
            photoPaths.add(photoPaths.size() - 1, photo.getPath());
            photoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Decodes the image at srcPath, scales it with PictureUtil, and writes it as a quality-100
     * JPEG into the external storage root, named by the current time in milliseconds. It returns
     * the new path, or srcPath if any IOException occurs.
     */
    private String compressPhoto(String srcPath) {

        //获取统一资源标志符
        Uri originalUri = Uri.fromFile(new File(srcPath));

        try {
            //将Uri转化为Bitmap
            Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), originalUri);
            Bitmap compressedBitmap = PictureUtil.scaleCompressImage(originalBitmap);
            compressedPhoto = new File(Environment.getExternalStorageDirectory().getPath(), System.currentTimeMillis() + ".jpg");
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(compressedPhoto));
            // Closing in finally releases the file handle even when compress or flush throws.
            try {
                compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                bufferedOutputStream.flush();
            } finally {
                bufferedOutputStream.close();
            }
            return compressedPhoto.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return srcPath;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }
}
