/*
 * Shows the locally stored music items for the type code in musicTypeCode as a one-column list,
 * and lets the user select items and delete them. onCreate finds the views and attaches click
 * handlers. initData then creates the presenter and the adapter and asks the presenter for the
 * local list. The presenter answers through the LocalView callbacks showLoading, hideLoading and
 * showScList. Selection state lives in the adapter, which reports the selected count back so the
 * activity can show or hide the cancel text and the delete bar. A delete first asks for
 * confirmation, then hands the selected items to the presenter and releases the adapter's player.
 */
package com.solmedex.omsdk.modules.sourcematerial.music;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.model.ScModel;
import com.solmedex.omsdk.modules.sourcematerial.SpacingItemDecoration;
import com.solmedex.omsdk.modules.sourcematerial.mvp.LocalScContract;
import com.solmedex.omsdk.modules.sourcematerial.mvp.LocalScPresenter;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import java.util.List;

/**
 * 音乐管理列表
 */

public class ManageMusicActivity extends Activity implements LocalScContract.LocalView {

    RelativeLayout titleLayout;
    ImageView backButton;
    TextView titleText;
    TextView cancelText;

    RecyclerView recyclerView;
    RelativeLayout failLayout;

    LinearLayout delLayout;
    TextView countText;
    ImageButton deleteButton;

    LinearLayout dataLayout;
    private MDLoadingDialog loadingDialog;
    private GridLayoutManager layoutManager;
    private LocalScPresenter presenter;
    private LocalMusicAdapter adapter;

    /**
     * The same code is used both to load the list and to delete from it. The download screens load
     * their categories with this same string.
     */
    private String musicTypeCode = "SFL012";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_manage_renwu);
        // initViews must run before initData, because initData sets the title text and configures
        // the RecyclerView found here.
        initViews();
        initData();
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        cancelText = (TextView) findViewById(R.id.tv_cancel);
        recyclerView = (RecyclerView) findViewById(R.id.rlv_renwu);

        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        delLayout = (LinearLayout) findViewById(R.id.ll_del);
        countText = (TextView) findViewById(R.id.tv_count);
        deleteButton = (ImageButton) findViewById(R.id.ibtn_del);
        titleText = (TextView) findViewById(R.id.tv_title);
        failLayout = (RelativeLayout) findViewById(R.id.rl_fail);
        dataLayout = (LinearLayout) findViewById(R.id.ll_data);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hides the selection UI and clears the adapter's selection. The adapter is
                // assigned in initData, which runs right after this listener is attached and
                // before any click can arrive.
                cancelText.setVisibility(View.INVISIBLE);
                delLayout.setVisibility(View.GONE);
                adapter.clearSelection();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipsDialog dialog = new TipsDialog(
                        ManageMusicActivity.this,
                        "温馨提示",
                        "确认要删除选中的对象？",
                        new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onConfirm() {
                                // Deletes the currently selected items under the same type code,
                                // then releases the adapter's player.
                                presenter.deleteLocal(musicTypeCode, adapter.getSelectedItems());
                                adapter.releasePlayer();
                            }

                            @Override
                            public void onCancel() {
                            }
                        }
                );
                dialog.show();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter is always set by this point, because initData runs in onCreate.
        adapter.releasePlayer();
    }

    private void initData() {
        titleText.setText("音乐管理");
        presenter = new LocalScPresenter(this);
        // A grid with a single span and vertical orientation behaves as a plain vertical list,
        // with 15dp spacing added by the decoration below.
        layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(1, ScreenUtils.dpToPx(this, 15.0F), true));
        recyclerView.setHasFixedSize(true);
        adapter = new LocalMusicAdapter(this);
        recyclerView.setAdapter(adapter);
        // The result arrives through showLoading, hideLoading and showScList.
        presenter.loadLocalList(musicTypeCode);
        adapter.setSelectListener(new LocalMusicAdapter.OnSelectCountListener() {
            @Override
            public void onSelectCountChanged(int selectedCount) {
                // For example, selecting 3 items shows the cancel text and the delete bar, with 3
                // formatted into the tv_sc_del string. Dropping back to 0 hides both again.
                if (selectedCount > 0) {
                    cancelText.setVisibility(View.VISIBLE);
                    delLayout.setVisibility(View.VISIBLE);
                    countText.setText(String.format(getResources().getString(R.string.tv_sc_del), selectedCount));
                } else {
                    cancelText.setVisibility(View.INVISIBLE);
                    delLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showLoading() {
        // The dialog is created on first use and reused afterwards.
        if (loadingDialog == null) {
            loadingDialog = new MDLoadingDialog(this);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showScList(List<ScModel> list) {
        adapter.setData(list);
        // Every list delivered here resets the selection UI.
        cancelText.setVisibility(View.INVISIBLE);
        delLayout.setVisibility(View.GONE);
        // An empty list swaps the RecyclerView out for the failure layout.
        if (list.size() == 0) {
            failLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }
}
