/*
 * Shows the circles the user has joined as a list, with pull-to-refresh, leaving a circle after
 * confirmation, and a plus-button popup that leads to search or create screens. initView sets up
 * the list and refresh header, then asks MyCirclePresenter for the joined circles. Results come
 * back through showCircles, showError and onExitSuccess. ItemWrapper events of types 117 and 119
 * can also fill the list or ask for a reload. The circles list is shared with the adapter and
 * changed only in place. EventBus registration in initView is paired with unregistration in
 * onDestroy.
 */
package com.solmedex.omsdk.modules.social.community;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.common.view.CommonPopupWindow;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.adapter.CircleManageAdapter;
import com.solmedex.omsdk.modules.social.community.contract.CircleJoinedContract;
import com.solmedex.omsdk.modules.social.community.presenter.MyCirclePresenter;
import com.solmedex.omsdk.net.beans.community.CircleBasicInfoBean;
import com.solmedex.omsdk.views.ListDividerDecoration;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CManageActivity extends BaseActivity implements CircleJoinedContract.View2 {

    @BindView(R.mipmap.om_icon_guide)
    TwinklingRefreshLayout refreshLayout;

    @BindView(R.mipmap.refresh_loading03)
    RecyclerView rvFile;

    @BindView(R.mipmap.om_btn_gdx_scene_p)
    ImageView ivFollowRad;

    @BindView(R2.id.tv_title)
    TextView tvTitle;

    private CommonPopupWindow pop;

    private Context context;
    /**
     * Same list instance handed to the adapter in initRecyclerView; it is cleared and refilled,
     * never reassigned, so the adapter always renders it.
     */
    private List<CircleBasicInfoBean> circles;
    private RecyclerView.ItemDecoration itemDecoration;
    private BaseQuickAdapter adapter;
    private MyCirclePresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_c_manage;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void initView() {
        // The context must be set first, because the presenter, the list setup and the popup all
        // use it.
        context = this;
        tvTitle.setText(R.string.has_join_community);
        presenter = new MyCirclePresenter(this, context);
        circles = new ArrayList<>();
        // Registers onEvent for ItemWrapper posts; it must stay paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        ivFollowRad.setVisibility(View.VISIBLE);
        ivFollowRad.setImageResource(R.mipmap.ic_add);

        // The adapter and refresh layout are built before the first load, since showCircles and
        // showError touch both.
        initRecyclerView();
        initRefreshLayout();
        loadData();
    }

    private void initRecyclerView() {
        // The cast requires the RecyclerView's parent to be a RelativeLayout, or it throws
        // ClassCastException; all margins are then reset to zero.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rvFile.getLayoutParams();
        rlp.setMargins(0, 0, 0, 0);
        rvFile.setLayoutParams(rlp);
        rvFile.setHasFixedSize(true);
        rvFile.setItemAnimator(new DefaultItemAnimator());
        itemDecoration = new ListDividerDecoration(context, LinearLayoutManager.VERTICAL, getResources().getDrawable(R.drawable.divider_bg_1_gray));
        rvFile.addItemDecoration(itemDecoration);
        rvFile.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CircleManageAdapter(R.layout.item_community_manage, circles);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Row positions index straight into circles, because the adapter was built on that
                // same list.
                Intent intent = new Intent(context, CommunityActivity.class);
                startActivity(intent);
                // 132 passes the chosen circle to the community screen
                EventBus.getDefault().post(new ItemWrapper(132, circles.get(position)));
            }
        });

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the exit button among the row's child views is handled; the confirmation
                // dialog gets that row's circle_id.
                if (view.getId() == R.id.bt_exit) {
                    showExitDialog(circles.get(position).circle_id);

                }
            }
        });
        rvFile.setAdapter(adapter);

        // The adapter shows this view only while circles is empty; its button opens search and
        // finishes this screen, so going back from search does not return here.
        View view = LayoutInflater.from(context).inflate(R.layout.courseware_list_empty, null);
        adapter.setEmptyView(view);
        TextView tvPrompt = view.findViewById(R.id.tv_prompt);
        tvPrompt.setText(R.string.list_empty_prompt_community_join);
        TextView tvGo = view.findViewById(R.id.tv_go);
        tvGo.setVisibility(View.VISIBLE);
        tvGo.setText(R.string.join_community);
        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CommunitySearchActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    private void loadData() {
        presenter.loadJoinedCircles();
    }

    private void initRefreshLayout() {
        // The header uses height 140 and can be pulled to at most 240; float refresh keeps the
        // list visible under the header.
        ProgressLayout header = new ProgressLayout(context);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull-down reloads the whole joined list; load-more is turned off below, so
                // pulling up does nothing.
                presenter.loadJoinedCircles();
            }
        });

        refreshLayout.setEnableLoadmore(false);
    }

    @OnClick({R2.id.iv_menu, R2.id.iv_follow_rad})
    public void onClick(View v) {
        // The menu icon closes the screen; the plus icon opens the popup anchored under itself.
        if (v.getId() == R.id.iv_menu) {
            finish();
        } else if (v.getId() == R.id.iv_follow_rad) {
            showAddPopup(ivFollowRad);
        }
    }

    @Override
    public void showError(String message) {
        // Stops any running refresh spinner before the toast, so a failed pull does not leave the
        // header spinning.
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }

        ToastUtils.showShortToast(context, message);
    }

    @Override
    public void showCircles(List<CircleBasicInfoBean> list) {
        refreshLayout.finishRefreshing();

        // Replaces the contents in place rather than the list object, which would detach the
        // adapter; e.g. 3 shown circles and a 2-item result leave exactly those 2.
        circles.clear();
        circles.addAll(list);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onExitSuccess() {
        // Logs the exit, confirms it to the user, then reloads so the circle just left drops out
        // of the list.
        TalkingDataConstants.onEvent(activity, "退出圈子", "成功退圈");
        ToastUtils.showShortToast(context, "退出成功");
        presenter.loadJoinedCircles();
    }

    private void showExitDialog(final String circleId) {
        TipsDialog dialog = new TipsDialog(activity, "温馨提示", "是否退出该圈子?", new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm() {
                // Sends the chosen circle id together with the number of circles currently listed.
                presenter.exitCircle(circleId, circles.size());
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    // 117 carries the joined circle list (or asks for a reload when empty); 119 asks for a reload
    @Subscribe
    public void onEvent(ItemWrapper wrapper) {
        // Any other type is ignored. For 117 the cast only checks that the payload is a List, so
        // elements of another type would fail later, when they are used as CircleBasicInfoBean.
        switch (wrapper.getType()) {
            case 117:
                if (wrapper.getData() == null || wrapper.getData().equals("")) {
                    loadData();
                } else {
                    showCircles((List<CircleBasicInfoBean>) wrapper.getData());
                }
                break;
            case 119:
                presenter.loadJoinedCircles();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops bus delivery so events no longer reach this destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示弹出框
     */
    private void showAddPopup(View view) {
        // An old popup still showing is closed before a new one is built, so repeated taps don't
        // stack windows.
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
        }

        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this)
                .inflate(R.layout.pop_window_community_new, null);
        TextView tvJoin = (TextView) contentView.findViewById(R.id.tv_join);
        TextView tvNew = (TextView) contentView.findViewById(R.id.tv_new);
        LinearLayout llPopBg = (LinearLayout) contentView.findViewById(R.id.ll_pop_bg);

        tvJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TalkingDataConstants.onEvent(activity, "加入圈子", "右上角加号弹出的加入圈子按钮");
                // pop is assigned below before the window is shown, so it is set by the time any
                // of these clicks can fire.
                pop.dismiss();

                Intent intent = new Intent(context, CommunitySearchActivity.class);
                startActivity(intent);
            }
        });

        tvNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TalkingDataConstants.onEvent(activity, "加入圈子", "右上角加号弹出的创建圈子按钮");
                pop.dismiss();

                startActivity(new Intent(context, CCreateActivity.class));
            }
        });

        // Taps on the popup's background area only close it.
        llPopBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        pop = new CommonPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setTouchable(true);
        pop.setOutsideTouchable(true);
        // A transparent background drawable lets outside touches dismiss the window, given
        // setOutsideTouchable(true).
        pop.setBackgroundDrawable(new ColorDrawable(0x0000));
        // Drops below the anchor, shifted up by 10 dp converted to pixels so it overlaps the
        // button slightly.
        pop.showAsDropDown(view, 0, ScreenUtils.dpToPx(-10));
    }
}
