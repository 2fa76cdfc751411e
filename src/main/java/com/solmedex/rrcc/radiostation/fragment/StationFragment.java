/*
 * Hosts one child fragment under a shared title bar. The tab type read from the arguments in
 * onCreate decides, in initViews, whether the child is a CommunityFragment (type 1) or a
 * StationDetailFragment (any other value). If a child tagged with the class's simple name already
 * exists, it is reused. The add button posts two EventBus events and then either opens
 * AddRadioStationActivity or shows a join/create popup, depending on the child. The menu button
 * asks the child to toggle its top panel.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.view.CommonPopupWindow;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.CCreateActivity;
import com.solmedex.omsdk.modules.social.community.CommunityFragment;
import com.solmedex.omsdk.modules.social.community.CommunitySearchActivity;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.radiostation.AddRadioStationActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 派表 圈子
 */
public class StationFragment extends BaseFragment {
    /**
     * 0-派表 1-圈子
     */
    private int tabType = 0;
    /**
     * 添加按钮
     */
    @BindView(R.id.iv_follow_rad)
    ImageView ivFollowRad;
    /**
     * 改变样式
     */
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    /**
     * 显示的具体内容
     */
    private Fragment contentFragment;
    /**
     * A new popup is created on every showAddMenu call, and any popup still showing is dismissed
     * first.
     */
    CommonPopupWindow popupWindow;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    private Context context;

    /**
     * 使用此方法新建StationFragment
     *
     * @param Type 0-派表 1-圈子
     */
    public static StationFragment newInstance(int Type) {
        final StationFragment fragment = new StationFragment();
        final Bundle args = new Bundle();
        // The type is stored under "param1", the key that onCreate reads back.
        args.putInt("param1", Type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, tabType stays 0, which selects the station child.
        if (getArguments() != null) {
            tabType = getArguments().getInt("param1");
        }
    }

    @Override
    public void initViews() {
        setupContent();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_station;
    }

    /**
     * 显示内容
     */
    private void setupContent() {
        context = getActivity();
        // 资源初始化
        ivMenu.setVisibility(View.VISIBLE);
        ivFollowRad.setVisibility(View.VISIBLE);
        ivFollowRad.setImageResource(R.mipmap.ic_add);
        ivMenu.setImageResource(R.mipmap.om_ic_change);
        // 穿插Fragment构造
        String[] stringArray = getResources().getStringArray(R.array.tab_station);
        // The title index is the reverse of the type. Type 1 shows tab_station[0] with
        // CommunityFragment, while type 0, or any other value such as 2, shows tab_station[1] with
        // StationDetailFragment.
        if (tabType == 1) {
            tvTitle.setText(stringArray[0]);
            // 圈子
            contentFragment = CommunityFragment.newInstance();
        } else {
            tvTitle.setText(stringArray[1]);
            // 出彩号
            contentFragment = StationDetailFragment.newInstance("", "", false);
        }
        // 穿插 Fragment 添加到控件中
        Fragment restored = getChildFragmentManager().findFragmentByTag(contentFragment.getClass().getSimpleName());
        // A fragment restored under the same tag replaces the instance just built. Later
        // instanceof checks and method calls then reach the child that is actually attached, and
        // no second copy is added.
        if (restored != null) {
            contentFragment = restored;
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // A child is added only when none is already present, tagged with the class's simple name.
        transaction.add(R.id.container, contentFragment, contentFragment.getClass().getSimpleName());
        // commit runs asynchronously, so the child is attached after this method returns.
        transaction.commit();
    }

    @OnClick({R.id.iv_follow_rad, R.id.iv_menu})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_follow_rad:// 添加按钮点击
                // ItemWrapper codes 120 and 121 are posted on every add tap, before the branch on
                // the child type.
                EventBus.getDefault().post(new ItemWrapper(120, ""));
                EventBus.getDefault().post(new ItemWrapper(121, ""));
                // A station child opens the add-station screen and logs an analytics event. A
                // community child gets the join/create popup anchored to the add button.
                if (contentFragment instanceof StationDetailFragment) {
                    TalkingDataConstants.onEvent(hostActivity, "添加出彩号", "右上角添加按钮");
                    startActivity(new Intent(context, AddRadioStationActivity.class));
                } else {
                    showAddMenu(ivFollowRad);
                }
                break;
            // Only two child types are ever set, so anything that is not a StationDetailFragment
            // is cast to CommunityFragment, and each is asked to toggle its top area.
            case R.id.iv_menu:// 修改布局样式
                // 派表
                if (contentFragment instanceof StationDetailFragment) {
                    ((StationDetailFragment) contentFragment).toggleTopPanel(true);
                } else {
                    ((CommunityFragment) contentFragment).toggleRadioTop(true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * An open popup is dismissed before a new one is built, so only one is ever shown.
     */
    private void showAddMenu(View anchor) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        View popView = LayoutInflater.from(context).inflate(R.layout.pop_window_community_new, null);
        TextView joinView = (TextView) popView.findViewById(R.id.tv_join);
        TextView newView = (TextView) popView.findViewById(R.id.tv_new);
        LinearLayout bgLayout = (LinearLayout) popView.findViewById(R.id.ll_pop_bg);
        // Both menu entries log an event, dismiss the popup and then start their screen. Tapping
        // the background only dismisses.
        joinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalkingDataConstants.onEvent(hostActivity, "加入圈子", "右上角加号弹出的加入圈子按钮");
                popupWindow.dismiss();
                Intent intent = new Intent(context, CommunitySearchActivity.class);
                startActivity(intent);
            }
        });
        newView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalkingDataConstants.onEvent(hostActivity, "加入圈子", "右上角加号弹出的创建圈子按钮");
                popupWindow.dismiss();
                startActivity(new Intent(context, CCreateActivity.class));
            }
        });
        bgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // The popup wraps its content, accepts outside touches and gets a fully transparent
        // background. It is shown 10dp higher than the anchor's bottom edge because of the
        // negative y offset.
        popupWindow = new CommonPopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.showAsDropDown(anchor, 0, ScreenUtils.dpToPx(-10));
    }
}
