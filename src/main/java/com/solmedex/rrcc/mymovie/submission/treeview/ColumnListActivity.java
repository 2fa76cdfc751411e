/*
 * Lets the user pick a submission column from a server-supplied tree for one station, then passes
 * the choice on. initView runs loadColumnTree, which reads the station id from the intent, the
 * saved account from SpUtils and the station record from the local database, then requests the
 * tree. On success it fills a TreeItemAdapter over the ListView and installs a click listener. A
 * leaf click records columnId and columnFlag and enables the button. The button then either
 * relaunches OuterSubmitActivity or returns the choice as a result. The shared fields columnId,
 * radioId and url are what both exits send.
 */
package com.solmedex.rrcc.mymovie.submission.treeview;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.RadioStationDao;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.rrcc.BaseApplication;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.activity.OuterSubmitActivity;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.mymovie.submission.treeview.adapter.TreeItemAdapter;
import com.solmedex.rrcc.mymovie.submission.treeview.bean.TreeNodeBean;
import com.solmedex.rrcc.mymovie.submission.treeview.core.TreeNode;
import com.solmedex.rrcc.mymovie.submission.treeview.core.adapter.BaseTreeAdapter;
import com.solmedex.rrcc.net.RadioApiClient;
import com.solmedex.rrcc.net.bean.ColumnListBean;
import com.solmedex.rrcc.radiostation.RadioStationDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 树状栏目列表
 */

public class ColumnListActivity extends BaseActivity {

    /**
     * Views are injected by ColumnListActivity_ViewBinding and stay null until it binds and again after unbind.
     */
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.lv_column)
    ListView lvColumn;
    @BindView(R.id.btn_column)
    Button btnColumn;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.tv_change)
    TextView tvChange;
    /**
     * Filled only once, on a successful response, and handed to the adapter as its node list.
     */
    private List<TreeNodeBean> nodes;
    private TreeItemAdapter<TreeNodeBean> treeAdapter;
    /**
     * Submit flag of the last tapped leaf; "0" blocks the button. It is null until a leaf is
     * tapped.
     */
    private String columnFlag;
    /**
     * Both exits send these three, so any that was never set goes out as null.
     */
    private String columnId = null;
    private String radioId = null;
    private String url = null;
    /**
     * Made afresh for each relaunch of OuterSubmitActivity; only a relaunch carrying it starts the upload.
     */
    public static String relaunchToken;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_column_tree;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }


    @Override
    public void initView() {
        // Runs loadColumnTree, which already touches tvAccount and btnColumn, so views must be
        // bound before this call.
        loadColumnTree();

    }

    @OnClick({R.id.btn_column, R.id.tv_back, R.id.tv_change})
    void setClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.btn_column:
                // A "0" flag keeps the activity open with a toast, so the user can pick another
                // leaf.
                if ("0".equalsIgnoreCase(columnFlag)) {
                    ToastUtils.showShortToast(ColumnListActivity.this, "该栏目不可投稿");
                    return;
                }
                // 判断是否已经存在投稿页面
                if (!(ActivityStack.getInstance().hasActivity(OuterSubmitActivity.class)) && getIntent().getBooleanExtra("fromOuterSubmit", false)) {
                    // 跳转到投稿页面
                    Intent intent = getIntent();
                    // The incoming intent is reused with only its target class swapped, so every
                    // extra it arrived with (radioName, localUrl, fromOuterSubmit and others)
                    // reaches OuterSubmitActivity alongside the new ones.
                    intent.setClass(BaseApplication.instance, OuterSubmitActivity.class);
                    intent.putExtra("columnId", columnId);
                    intent.putExtra("radioId", radioId);
                    intent.putExtra("url", url);
                    intent.putExtra("fromColumListActivity", true);
                    // A new random token is made on every relaunch and kept in a static field, so
                    // the latest value is shared by all instances and survives this activity
                    // finishing.
                    relaunchToken = UUID.randomUUID().toString();
                    intent.putExtra("relaunch_token", relaunchToken);
                    startActivity(intent);
                } else {
                    // Taken when OuterSubmitActivity is already on the stack or this screen was
                    // not opened from it; the caller gets the choice through onActivityResult.
                    Intent intent = new Intent();
                    intent.putExtra("columnId", columnId);
                    intent.putExtra("radioId", radioId);
                    intent.putExtra("url", url);
                    setResult(RESULT_OK, intent);
                }
                // Both branches close this screen, so the column list is never left behind the
                // submit page.
                finish();
                break;
            case R.id.tv_change:
                // 切换账号登录
                SpUtils.destroyData(ColumnListActivity.this, radioId);
                // The saved account for this radioId has just been erased, so the login screen
                // starts clean; radioName and localUrl are forwarded from the incoming intent.
                Intent intent = new Intent(ColumnListActivity.this, LoginActivity.class);
                intent.putExtra("radioId", radioId);
                intent.putExtra("radioName", getIntent().getStringExtra("radioName"));
                intent.putExtra("localUrl", getIntent().getStringExtra("localUrl"));
                startActivityForResult(intent, 0);
                // Finishing right after startActivityForResult means the login result is never
                // handled by this activity.
                finish();
                break;
        }
    }

    private void setItemClickListener() {
        treeAdapter.setOnTreeNodeClickListener(new BaseTreeAdapter.OnItemClickListener2() {
            @Override
            public void onClick(TreeNode node, AdapterView<?> parent, View view, int position) {
                // Only leaves change the selection; taps on parent nodes leave columnId,
                // columnFlag and the button as they were.
                if (node.isLeaf()) {
                    columnId = node.getId();
                    columnFlag = node.getSubmitFlag();
                    LogUtil.w("===mColumnId " + columnId);
                    // A leaf with an empty id still overwrites columnId, but the button turns grey
                    // and unclickable, so it cannot be submitted.
                    if (StringUtils.isEmpty(columnId)) {
                        btnColumn.setBackgroundResource(R.drawable.round_borther_gray_bg);
                        btnColumn.setClickable(false);
                    } else {
                        btnColumn.setBackgroundResource(R.drawable.round_borther_login_btn);
                        btnColumn.setClickable(true);
                    }

                }

            }
        });
    }

    /**
     * 加载获取栏目树
     */
    private void loadColumnTree() {
        // radioId is the key for both the SpUtils account data and the station database row.
        radioId = getIntent().getStringExtra("radioId");
        tvAccount.setText("账号：" + SpUtils.readData(ColumnListActivity.this, radioId).get("name"));
        nodes = new ArrayList<>();
        // columnId is null on first load, so the button starts grey and unclickable until a leaf
        // is tapped.
        if (StringUtils.isEmpty(columnId)) {
            btnColumn.setBackgroundResource(R.drawable.round_borther_gray_bg);
            btnColumn.setClickable(false);
        }
        // The same saved map, read as strings; its user_id and token go with the request.
        Map<String, String> userInfo = (Map<String, String>) SpUtils.readData(ColumnListActivity.this, radioId);
        final MDLoadingDialog loadingDialog = new MDLoadingDialog(ColumnListActivity.this, "数据处理中");
        RadioStationDao radioStationDao = LocalDataManager.getInstance().getRadioStationDao();
        RadioStationModel stationModel = radioStationDao.query(radioId);
        String type = stationModel.getType();
        LogUtil.d("== type : " + type);
        String orgId = null;
        // Only a station whose type is "2" sends its ref_id as orgId; every other type sends null.
        if (type.equalsIgnoreCase("2")) {
            orgId = stationModel.getRef_id();
        }
        // The endpoint is looked up under "getColumnTree" in the station's interface map. onPre
        // shows the loading dialog and onDone always dismisses it first.
        RadioApiClient.getInstance().getUserBizInfo(radioStationDao.query(radioId).getInterfaceMap().get("getColumnTree"), orgId, userInfo.get("user_id"), userInfo.get("token"), new NetTaskCallBack() {
            @Override
            public void onPre() {
                loadingDialog.show();
            }

            @Override
            public void onDone(Object data, Throwable throwable) {
                loadingDialog.dismiss();
                if (throwable != null) {
                    LogUtil.e("error : " + throwable.getMessage());
                    ToastUtils.showShortToast(ColumnListActivity.this, "获取数据失败");
                    ColumnListActivity.this.finish();
                } else {
                    ColumnListBean columnListBean = (ColumnListBean) data;
                    // An expired login returns result code 11 with the station id, name and local
                    // url, then closes.
                    if (columnListBean.code == 401) {
                        Intent intent = new Intent();
                        intent.putExtra("radioId", radioId);
                        intent.putExtra("radioName", getIntent().getStringExtra("radioName"));
                        intent.putExtra("localUrl", getIntent().getStringExtra("localUrl"));
                        setResult(11, intent);
                        ToastUtils.showShortToast(ColumnListActivity.this, "登录过期，请重新登录");
                        finish();
                        return;
                    }
                    // Code 916 opens the detail page at redirectUrl with "&token=" plus the saved
                    // token appended. Since it does not return, the next check also fires and this
                    // screen shows msg and finishes.
                    if (columnListBean.code == 916) {
                        String redirectUrl = columnListBean.redirectUrl + "&token=" + userInfo.get("token");
                        LogUtil.d("==" + columnListBean.redirectUrl);
                        Intent intent = new Intent(ColumnListActivity.this, RadioStationDetailActivity.class);
                        intent.putExtra("data_url", redirectUrl);
                        intent.putExtra("radioName", getIntent().getStringExtra("radioName"));
                        startActivity(intent);
                    }
                    if (columnListBean.code != 200) {
                        ToastUtils.showShortToast(ColumnListActivity.this, columnListBean.msg);
                        ColumnListActivity.this.finish();
                        return;
                    }
                    // On code 200 the response's redirectUrl is kept as url and later sent along
                    // with the chosen column.
                    url = columnListBean.redirectUrl;
                    nodes.addAll(columnListBean.toOrgBeanList());
                    try {
                        // Expand level 1 is the initial depth. If the constructor throws, the
                        // error is only printed, leaving an empty list with no click listener.
                        treeAdapter = new TreeItemAdapter<TreeNodeBean>(ColumnListActivity.this, lvColumn, nodes, 1);
                        lvColumn.setAdapter(treeAdapter);
                        // Installed only after treeAdapter exists, because the listener is set on
                        // it.
                        setItemClickListener();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
}
