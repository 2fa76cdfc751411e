/*
 * Collects a cooperation request form and sends it by mail. A background thread started in
 * initView reads a province/city/area JSON asset into three parallel lists that feed a three-level
 * area picker. Two AgencyDialog pickers fill the type and size fields through onAgencySelected. On
 * submit, onViewClick checks the network and submitForm validates the required fields. It then
 * reads the views again inside an asynchronous task that builds an HTML mail body and sends it.
 * The Boolean result decides between a failure toast and closing the screen, and the dataLoaded
 * flag is the only link between the loader thread and the picker.
 */
package com.solmedex.rrcc.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.utils.KeyBoardUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.email.MultiMailsender;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.bean.PCABean;
import com.solmedex.rrcc.views.dialog.AgencyDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ObtainPlanActivity extends BaseActivity implements AgencyDialog.OnAgencySelectedListener {

    @BindView(R.id.et_agency_name)
    EditText etAgencyName;

    @BindView(R.id.tv_agency_type)
    TextView tvAgencyType;

    @BindView(R.id.tv_agency_size)
    TextView tvAgencySize;

    @BindView(R.id.et_contact_person)
    EditText etContactPersion;

    @BindView(R.id.et_job_title)
    EditText etJobTitle;

    @BindView(R.id.et_phone_call)
    EditText etPhoneCall;

    @BindView(R.id.tv_area)
    TextView tvArea;

    @BindView(R.id.et_memo)
    EditText etMemo;

    @BindView(R.id.iv_menu)
    ImageView ivBack;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * Holds the most recently opened picker; each type or size click replaces it, and
     * onAgencySelected asks it which kind of selection it was opened for.
     */
    private AgencyDialog pickerDialog;

    /**
     * The last chosen type and size are kept so a reopened dialog can start at the previous index.
     */
    private AgencyDialog.AgencyOption selectedType;

    private AgencyDialog.AgencyOption selectedSize;

    @Override
    public void onAgencySelected(AgencyDialog.AgencyOption option) {
        // Any selection type other than "type" (case-insensitive) is treated as size, so the
        // dialog must be tagged with setSelectionType before it is shown.
        if ("type".equalsIgnoreCase(pickerDialog.getSelectionType())) {
            tvAgencyType.setText(option.label);
            selectedType = option;
        } else {
            tvAgencySize.setText(option.label);
            selectedSize = option;
        }
    }

    /**
     * pcaList, cityNames and areaNames are parallel: index i is a province, cityNames[i][c] is one
     * of its city names and areaNames[i][c] holds that city's area names. All three are written by
     * the loader thread.
     */
    private ArrayList<PCABean> pcaList = new ArrayList<>();

    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();

    private ArrayList<ArrayList<ArrayList<String>>> areaNames = new ArrayList<>();

    /**
     * volatile makes the loader thread's write visible to the UI thread; because it is set after
     * the lists are filled, reading true also makes the filled lists visible.
     */
    private volatile boolean dataLoaded = false;

    /**
     * Checks fields in screen order and stops at the first empty one, so the user sees one toast
     * at a time; the memo is optional. The phone format is checked last, and isValidPhone shows
     * its own toast.
     */
    private boolean validateForm() {

        String agencyName = etAgencyName.getText().toString().trim();
        String agencyType = tvAgencyType.getText().toString().trim();
        String agencySize = tvAgencySize.getText().toString().trim();
        String contactPersion = etContactPersion.getText().toString().trim();
        String jobTitle = etJobTitle.getText().toString().trim();
        String phoneCall = etPhoneCall.getText().toString().trim();
        String area = tvArea.getText().toString().trim();
        if (TextUtils.isEmpty(agencyName)) {
            ToastUtils.showShortToast(this, "机构名称不能为空");
            return false;
        }
        if (TextUtils.isEmpty(agencyType)) {
            ToastUtils.showShortToast(this, "机构类型不能为空");
            return false;
        }
        if (TextUtils.isEmpty(agencySize)) {
            ToastUtils.showShortToast(this, "规模不能为空");
            return false;
        }
        if (TextUtils.isEmpty(contactPersion)) {
            ToastUtils.showShortToast(this, "联系人不能为空");
            return false;
        }
        if (TextUtils.isEmpty(jobTitle)) {
            ToastUtils.showShortToast(this, "职务不能为空");
            return false;
        }
        if (TextUtils.isEmpty(phoneCall)) {
            ToastUtils.showShortToast(this, "手机号码不能为空");
            return false;
        }
        if (TextUtils.isEmpty(area)) {
            ToastUtils.showShortToast(this, "所属地区不能为空");
            return false;
        }
        if (!this.isValidPhone(phoneCall)) {
            return false;
        }
        return true;
    }

    public String readAssetFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        // readLine drops line terminators, so lines are joined with no separator, which JSON
        // tolerates. On IOException the text read so far is returned, and it may not parse.
        try (BufferedReader br = new BufferedReader(new InputStreamReader(am.open(fileName)))) {
            String next = "";
            while (null != (next = br.readLine())) {
                sb.append(next);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


    public ArrayList<PCABean> parsePcaJson(String data) {
        ArrayList<PCABean> provinces = new ArrayList<>();
        try {
            JSONArray provinceArray = new JSONArray(data);
            Gson gson = new Gson();
            for (int i = 0; i < provinceArray.length(); i++) {
                // optJSONObject yields null for a non-object entry and the following toString then
                // throws; the catch below ends the loop, and the provinces parsed so far are
                // returned.
                JSONObject bean = provinceArray.optJSONObject(i);
                // Each element is serialized back to text and bound to PCABean by Gson.
                PCABean provinceBean = gson.fromJson(bean.toString(), PCABean.class);
                provinces.add(provinceBean);
            }
        } catch (Exception e) {
            LogUtil.e("ObtainPlanActivity parseData province city ara error:" + e.getMessage());
            e.printStackTrace();
        }

        return provinces;
    }

    /**
     * Runs on the background thread started in initView(). It fills the lists first and only then sets
     * dataLoaded.
     */
    private void loadPcaData() {
        String pcaJson = readAssetFile(this, "province.json");
        ArrayList<PCABean> provinceList = parsePcaJson(pcaJson);
        // pcaList is replaced outright while cityNames and areaNames are appended to, so their
        // entries follow the same province order as pcaList.
        pcaList = provinceList;
        for (int i = 0; i < pcaList.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<String>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> areaList_temp = new ArrayList<ArrayList<String>>();//该省的所有地区列表（第三极）
            for (int c = 0; c < pcaList.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String cityName = pcaList.get(i).getCityList().get(c).getName();
                cityList.add(cityName);//添加城市
                ArrayList<String> cityAreaList = new ArrayList<>();

                // A city with a null or empty area list gets a single blank entry, so every
                // third-level column has at least one item. For example, a province with cities X
                // (areas a, b) and Y (none) gives cityNames[i] = [X, Y] and areaNames[i] = [[a,
                // b], [blank]].
                if (pcaList.get(i).getCityList().get(c).getArea() == null || pcaList.get(i).getCityList().get(c).getArea().size() == 0) {
                    cityAreaList.add("");
                } else {
                    cityAreaList.addAll(pcaList.get(i).getCityList().get(c).getArea());
                }
                areaList_temp.add(cityAreaList);
            }
            cityNames.add(cityList);
            areaNames.add(areaList_temp);
        }
        LogUtil.d("ObtainPlanActivity initJsonData is Success!");
        dataLoaded = true;
    }

    public void showAreaPicker() {

        // Until the loader thread sets dataLoaded, no picker is built and a please-wait toast is
        // shown instead.
        if (!dataLoaded) {
            ToastUtils.showShortToast(this, "数据加载中，请耐心等待");
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = pcaList.get(options1).getPickerViewText() + "-" +
                        cityNames.get(options1).get(options2) + "-" +
                        areaNames.get(options1).get(options2).get(options3);
                // The three indices address the parallel lists, and the choice is shown as
                // province-city-area, e.g. P-C-A, or P-C- when the city had only the blank area
                // entry.
                tvArea.setText(tx);
            }
        }).setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK)
                .setContentTextSize(20).build();
        // These are the same three lists that onOptionsSelect above indexes with the chosen
        // positions.
        pvOptions.setPicker(pcaList, cityNames, areaNames);//三级选择器
        pvOptions.show();
    }

    public boolean isValidPhone(String phone) {

        // Length is checked first so a wrong length gets its own message; only an 11-character
        // string reaches the pattern.
        if (phone.length() != 11) {
            ToastUtils.showShortToast(this, "手机号码应为11位");
            return false;
        } else {
            // The whole string must be one of the listed three-digit prefixes followed by exactly
            // eight digits; the pattern is compiled on every call.
            Pattern p = Pattern.compile("^((13[0-9])|(14[579])|(15([0-3]|[5-9]))|(17[0135678])|(18[0-9])|(19[89]))\\d{8}$");
            Matcher m = p.matcher(phone);
            boolean isMatch = m.matches();
            if (!isMatch) {
                ToastUtils.showShortToast(this, "请填入正确的手机号");
                return false;
            }
            return true;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_obtain_plan;
    }

    @Override
    public void initView() {
        // Keeps the soft keyboard hidden when the screen appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        initViews();
        // Asset reading and parsing run on a plain thread so initView returns at once; the thread
        // is not kept, and the picker relies only on dataLoaded to know it has finished.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                loadPcaData();
            }
        });
        t.start();

    }

    private void initViews() {
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText("获取方案");
        // The title width is 180 dp converted to pixels for the device's density.
        tvTitle.setWidth(ScreenUtils.dpToPx(this, 180.0F));

        etMemo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Stops the parent from intercepting the rest of this gesture, so drags inside the
                // memo field scroll the field instead of the parent; returning false lets the
                // EditText handle the touch normally.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @OnClick({R.id.iv_menu, R.id.ll_memo, R.id.ll_agency_type, R.id.ll_agency_size, R.id.ll_area, R.id.tv_submit})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_menu:
                finish();
                break;
            case R.id.ll_memo:
                // Tapping anywhere on the memo row focuses the memo field and opens the keyboard.
                etMemo.requestFocus();
                KeyBoardUtils.openKeybord(etMemo, this);
                break;
            case R.id.ll_agency_type:
                // The keyboard is closed, with the agency-name field as anchor, before the dialog
                // covers the form.
                KeyBoardUtils.closeKeybord(etAgencyName, this);
                // A dialog that is still visible is dismissed before a new one replaces the
                // pickerDialog reference, so only the newest dialog routes its selection.
                if (pickerDialog != null && pickerDialog.isShowing()) {
                    pickerDialog.dismiss();
                }
                pickerDialog = new AgencyDialog(this);
                if (selectedType != null) {
                    pickerDialog.setSelectedIndex(selectedType.index);
                }
                // Must be set before a selection is made, because onAgencySelected branches on it.
                pickerDialog.setSelectionType("type");
                pickerDialog.setListener(this);
                pickerDialog.show();
                break;
            case R.id.ll_agency_size:
                KeyBoardUtils.closeKeybord(etAgencyName, this);
               // Follows the same steps as the type row, tagged "size" so onAgencySelected writes
               // to the size field.
               if (pickerDialog != null && pickerDialog.isShowing()) {
                    pickerDialog.dismiss();
                }
                pickerDialog = new AgencyDialog(this);
                if (selectedSize != null) {
                    pickerDialog.setSelectedIndex(selectedSize.index);
                }
                pickerDialog.setSelectionType("size");
                pickerDialog.setListener(this);
                pickerDialog.show();
                break;
            case R.id.ll_area:
                KeyBoardUtils.closeKeybord(etAgencyName, this);

                showAreaPicker();
                break;
            case R.id.tv_submit:
                KeyBoardUtils.closeKeybord(etAgencyName, this);
                // The network is checked before validation, so with no connection the fields are
                // not validated and only the network toast appears.
                if (!NetworkUtils.hasNet(this)) {
                    ToastUtils.showShortToast(this, "当前无可用网络");
                    return;
                }
                submitForm();
                break;
        }
    }

    private void submitForm() {
        // A failed validation returns before the loading dialog is set up or any task starts.
        if (!validateForm()) {
            return;
        }
        // setCancelable(false) is applied before onPreRun shows the loading dialog.
        LoadingDialogManager.getInstance().setCancelable(false);
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                // The field values are read again here rather than passed from validateForm,
                // trimmed the same way.
                String agencyName = etAgencyName.getText().toString().trim();
                String agencyType = tvAgencyType.getText().toString().trim();
                String agencySize = tvAgencySize.getText().toString().trim();
                String contactPersion = etContactPersion.getText().toString().trim();
                String jobTitle = etJobTitle.getText().toString().trim();
                String phoneCall = etPhoneCall.getText().toString().trim();
                String area = tvArea.getText().toString().trim();
                String memo = etMemo.getText().toString().trim();
                MultiMailsender.MultiMailSenderInfo mailInfo = new MultiMailsender.MultiMailSenderInfo();
                mailInfo.setMailServerHost("smtp.exmail.qq.com");
                mailInfo.setMailServerPort("25");
                mailInfo.setValidate(true);
                mailInfo.setUserName("service@mail.example");
                mailInfo.setPassword("YOUR_MAIL_PASSWORD");
                mailInfo.setFromAddress("service@mail.example");
                mailInfo.setToAddress("service@mail.example");
                mailInfo.setSubject("人人出彩 - android - 商务合作信息");
                // user input is HTML-escaped because the mail body is HTML
                mailInfo.setContent("机构名称：" + TextUtils.htmlEncode(agencyName) + "<br>" +
                        "机构类型：" + TextUtils.htmlEncode(agencyType) + "<br>" +
                        "规模：" + TextUtils.htmlEncode(agencySize) + "<br>" +
                        "联系人：" + TextUtils.htmlEncode(contactPersion) + "<br>" +
                        "职务：" + TextUtils.htmlEncode(jobTitle) + "<br>" +
                        "手机号码：" + TextUtils.htmlEncode(phoneCall) + "<br>" +
                        "所属地区：" + TextUtils.htmlEncode(area) + "<br>" +
                        "备注：" + TextUtils.htmlEncode(memo) + "<br>");
                // The same single-address array is used for both the receivers and the CC list.
                String[] receivers = {"service@mail.example"};
                mailInfo.setReceivers(receivers);
                mailInfo.setCcs(receivers);
                // The send result is logged and returned so onDone can report it.
                boolean isSuccess = MultiMailsender.sendMailtoMultiCC(mailInfo);
                if (isSuccess) {
                    LogUtil.d("ObtainPlanActivity do submit is success!");
                } else {
                    LogUtil.d("ObtainPlanActivity do submit is failed!");
                }
                return isSuccess;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LoadingDialogManager.getInstance().show(ObtainPlanActivity.this, "提交中");
            }

            @Override
            public void onDone(Object result) {
                LoadingDialogManager.getInstance().dismiss();
                // Anything other than Boolean.TRUE, including null, counts as failure, and the
                // form stays open so the user can try again.
                if (!Boolean.TRUE.equals(result)) {
                    ToastUtils.showShortToast(ObtainPlanActivity.this, "提交失败");
                    return;
                }
                // On success the screen closes after the toast.
                ToastUtils.showShortToast(ObtainPlanActivity.this, "信息提交成功，我们将会有专业人员与您联系！");
                finish();
            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showShortToast(ObtainPlanActivity.this, "提交失败:" + e.getMessage());
                // Like onDone, onError dismisses the loading dialog, so a thrown exception does
                // not leave it on screen.
                LoadingDialogManager.getInstance().dismiss();
                LogUtil.d("ObtainPlanActivity do submit is failed! error msg:" + e.getMessage());
                e.printStackTrace();
            }
        });
    }
}
