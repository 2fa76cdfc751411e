/*
 * Hosts the community screen: a header for the current circle, three list pages in a tabbed pager,
 * a pull-to-refresh wrapper and a slide-down strip of the user's circles. initViews builds the
 * views, then loadCommunityConfig reads the stored token and circle id and either asks
 * CirclePresenter for circles or shows the empty state. Presenter callbacks fill the strip and
 * header. EventBus events of several ItemWrapper types drive circle switching, strip and
 * release-button visibility, and reloads. The strip's list always ends with a blank placeholder
 * item that opens circle management, and taps on the buttons, strip items and content collapse the
 * strip first.
 */
package com.solmedex.omsdk.modules.social.community;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.transition.Slide;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.TabFragmentAdapter;
import com.solmedex.common.utils.CommonUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.adapter.StationTopAdapter;
import com.solmedex.omsdk.modules.social.community.contract.CircleListContract;
import com.solmedex.omsdk.modules.social.community.presenter.CirclePresenter;
import com.solmedex.omsdk.net.beans.community.CircleBasicInfoBean;
import com.solmedex.omsdk.net.beans.community.CircleInfoBean;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.AppBarStateChangeListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityFragment extends BaseFragment implements CircleListContract.View2 {

    @BindView(R2.id.iv_bg)
    ImageView ivBg;
    @BindView(R2.id.iv_icon)
    ImageView ivIcon;
    @BindView(R2.id.appBar)
    AppBarLayout appBarLayout;
    @BindView(R2.id.cl_station_detail)
    CoordinatorLayout clStationDetail;
    @BindView(R2.id.tl_main)
    TabLayout tabLayout;
    @BindView(R2.id.vp_main)
    ViewPager viewPager;
    @BindView(R2.id.rv_station_recently)
    RecyclerView rvStationRecently;
    @BindView(R2.id.swipeRefresh)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R2.id.view_add)
    View viewAdd;
    @BindView(R2.id.rl_release)
    RelativeLayout rlRelease;
    @BindView(R2.id.iv_release)
    ImageView ivRelease;
    @BindView(R2.id.tv_station_name)
    TextView tvStationName;
    @BindView(R2.id.tv_station_num)
    TextView tvStationNum;
    @BindView(R2.id.iv_top)
    ImageView ivTop;

    Unbinder unbinder;

    private Context context;
    private List<Fragment> fragments;
    private CirclePresenter presenter;

    /**
     * Id of the circle shown in the header, or empty when none is selected. It is loaded from the
     * community_config preferences and replaced by the first loaded circle when the stored one is
     * not in the list.
     */
    private String communityId = "";
    /**
     * True while the circle strip is expanded; only toggleRadioTop flips it.
     */
    private boolean radioTopShown;
    /**
     * Last value passed to toggleRadioTop; when true, showing the strip also expands the app bar.
     */
    private boolean expandOnShow;

    /**
     * App bar state from the previous callback, compared with the new one to detect the change
     * from EXPANDED to IDLE; starts as COLLAPSED.
     */
    private AppBarStateChangeListener.State appBarState = AppBarStateChangeListener.State.COLLAPSED;

    /**
     * Bound here but replaced in initStationTop by a freshly inflated panel, which is the instance
     * the toggle acts on.
     */
    @BindView(R2.id.view_radio_top)
    View viewRadioTop;
    RecyclerView.ItemDecoration itemDecoration;
    /**
     * Backing list handed to the strip adapter, so changes here appear after notifyDataSetChanged.
     * Its last element is always a blank CircleBasicInfoBean, so three loaded circles give a size
     * of four.
     */
    private List<CircleBasicInfoBean> circles;
    private BaseQuickAdapter stationAdapter;// 适配器（社区头部快速切换）

    private ShowTopTask showTask;
    private HideTopTask hideTask;
    /**
     * Runs ShowTopTask and HideTopTask after a delay; its pending callbacks are cleared before
     * each new post and in onDestroy.
     */
    private BaseFragmentActivity.WeakActivityHandler handler;

    /**
     * Creates the fragment with an empty arguments bundle; nothing here reads arguments.
     */
    public static CommunityFragment newInstance() {
        CommunityFragment fragment = new CommunityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_community;
    }

    /**
     * Uses the views bound in onCreateView. The presenter, both lists, the EventBus registration
     * and the handler are set up before initViews2 and loadCommunityConfig, because the strip
     * adapter wraps circles and the event handlers use presenter and handler.
     */
    @Override
    public void initViews() {
        context = getActivity();
        presenter = new CirclePresenter(this, context);
        fragments = new ArrayList<>();
        circles = new ArrayList<>();
        // EventBus注册
        EventBus.getDefault().register(this);
        // handler
        handler = new BaseFragmentActivity.WeakActivityHandler(getActivity());

        initViews2();
        // 先拉取配置信息
        loadCommunityConfig();
    }

    private void initViews2() {
        initRefreshLayout();
        initStationTop();
        // 设置tabLayout
        setupViewPager();
    }

    /**
     * Rebuilds the three list pages from scratch, clearing old fragments and tabs first so a
     * repeated call adds no duplicates. It runs from initViews2 before loadCommunityConfig, so
     * each page receives communityId as it stands at that moment.
     */
    private void setupViewPager() {
        fragments.clear();

        tabLayout.removeAllTabs();
        viewPager.removeAllViews();

        fragments.add(CommunityListFragment.newInstance(0, communityId));
        fragments.add(CommunityListFragment.newInstance(1, communityId));
        fragments.add(CommunityListFragment.newInstance(2, communityId));

        String[] strs = getResources().getStringArray(R.array.community_title);
        tabLayout.setupWithViewPager(viewPager);
        TabFragmentAdapter mAdapter = new TabFragmentAdapter(getChildFragmentManager(), fragments, strs);
        viewPager.setAdapter(mAdapter);
        // With three pages, a limit of 2 keeps all three list fragments alive whichever page is
        // shown.
        viewPager.setOffscreenPageLimit(2);
        CommonUtils.setTabStripMargins(tabLayout, 20, 20);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    /**
     * Re-reads the token and circle id from the community_config preferences on every call, so it
     * also serves as the full reload used by type 117 with an empty payload and by onCircleLoaded.
     */
    private void loadCommunityConfig() {
        // 先检查有无token
        String token = SpUtils.readData(context, "community_config", "community_token");
        communityId = SpUtils.readData(context, "community_config", "community_id");
        if (!TextUtils.isEmpty(token)) {
            // 如果有token，拉取圈子数据
            presenter.loadCircles(false);
        } else {
            // 如果没有token，清除圈子数据
            SpUtils.writeData(context, "community_config", "community_id", "");
            // Re-adding the blank item after clearing keeps the trailing management entry in the
            // strip in the empty state.
            communityId = "";
            circles.clear();
            circles.add(new CircleBasicInfoBean());
            setContentState(0);
        }
    }

    /**
     * Sets up pull-to-refresh so it is usable only while the app bar is fully expanded; load-more
     * is turned off.
     */
    private void initRefreshLayout() {
        ProgressLayout header = new ProgressLayout(context);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // The indicator is closed at once instead of waiting for the reload; this listener
                // only requests new circles.
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                }
                presenter.loadCircles(false);
            }
        });
        refreshLayout.setEnableLoadmore(false);
        // 监听AppBarLayout滑动
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int i) {
                // Pull-to-refresh is enabled only at EXPANDED; in every other state it is disabled
                // and nested scrolling is turned on.
                if (state == State.EXPANDED) {
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableOverScroll(false);
                    refreshLayout.setNestedScrollingEnabled(false);
                } else {
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableOverScroll(false);
                    refreshLayout.setNestedScrollingEnabled(true);
                    // Collapses the strip when the bar starts moving away from full expansion,
                    // that is, when the previous state was EXPANDED and the new one is IDLE. Other
                    // transitions leave the strip open.
                    if (radioTopShown && appBarState == State.EXPANDED && state == State.IDLE) {
                        collapseRadioTop();
                    }
                }

                // Stored last so the check above compares against the state from the previous
                // callback.
                appBarState = state;
            }
        });
    }

    /**
     * Builds the strip panel by inflation and attaches it to the coordinator in a hidden state.
     * The adapter is created over circles, so circles must be initialised before this runs.
     */
    private void initStationTop() {
        // 初始化站点头部快速切换
        viewRadioTop = LayoutInflater.from(context).inflate(R.layout.view_radio_top, null);
        // Overwrites the bound reference with the RecyclerView inside the inflated panel, which is
        // the one the animations later fade.
        rvStationRecently = (RecyclerView) viewRadioTop.findViewById(R.id.rv_station_recently);
        LinearLayout.LayoutParams layoutParams2 = new
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        viewRadioTop.setLayoutParams(layoutParams2);
        viewRadioTop.setVisibility(View.GONE);
        // Seeds the list with the blank placeholder so the management entry shows before any
        // circles load.
        circles.add(new CircleBasicInfoBean());
        stationAdapter = new StationTopAdapter(R.layout.item_station_top, circles);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvStationRecently.setLayoutManager(linearLayoutManager);
        // The null check keeps the 25 dp right spacing from being added twice to the same
        // RecyclerView.
        if (itemDecoration == null) {
            itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    outRect.right = ScreenUtils.dpToPx(context, 25);
                }
            };
            rvStationRecently.addItemDecoration(itemDecoration);
        }
        rvStationRecently.setAdapter(stationAdapter);
        stationAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                collapseRadioTop();
                // The last position is always the placeholder. With circles [A, B, placeholder],
                // position 2 opens CManageActivity, while position 0 or 1 posts type 132 with that
                // circle, handled in onEvent below.
                if (position == circles.size() - 1) {
                    startActivity(new Intent(context, CManageActivity.class));
                } else {
                    // 通知替换圈子信息
                    CircleBasicInfoBean data = circles.get(position);
                    EventBus.getDefault().post(new ItemWrapper(132, data));
                }
            }
        });
        // The int argument is read as a child index; MATCH_PARENT is -1, which appends the panel
        // after the coordinator's existing children.
        clStationDetail.addView(viewRadioTop, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            // Dropping all callbacks removes a pending ShowTopTask or HideTopTask, so no type-130
            // event is posted after the fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @OnClick({R2.id.iv_release, R2.id.tv_add, R2.id.tv_circle_manager})
    public void onClick(View view) {
        if (view.getId() == R.id.iv_release) {
            TalkingDataConstants.onEvent(context, "发布动态", "右下角的发布按钮");
            collapseRadioTop();
            ReleaseDStateActivity.start2(getActivity());

        } else if (view.getId() == R.id.tv_add) {
            collapseRadioTop();
            TalkingDataConstants.onEvent(hostActivity, "加入圈子", "空状态页的加入圈子banner");
            startActivity(new Intent(context, CommunitySearchActivity.class));
        } else if (view.getId() == R.id.tv_circle_manager) {
            collapseRadioTop();
            // The current communityId is passed as circle_id, so the info screen opens for the
            // circle shown in the header.
            startActivity(new Intent(context, CommunityCircleInfoActivity.class).putExtra("circle_id", communityId));
        }
    }

    /**
     * Runs on the posting thread. It shares the ItemWrapper event type with onEventMain, and each
     * method ignores the types the other one handles.
     */
    @Subscribe
    public void onEvent(ItemWrapper wrapper) {
        switch (wrapper.getType()) {
            case 120:
                collapseRadioTop();
                break;
            // A non-empty type-117 payload is cast to a ready circle list. An empty payload, as
            // CommunityJoinActivity posts after a join, triggers a full reload from preferences.
            case 117:
                // 圈子更新
                if (wrapper.getData() != null && !wrapper.getData().equals("")) {
                    onCirclesLoaded((List<CircleBasicInfoBean>) wrapper.getData());
                } else {
                    loadCommunityConfig();
                }
                break;
            case 127:
                if (refreshLayout != null) {
                    refreshLayout.finishRefreshing();
                }
                break;
            // Type 132 comes from a strip click. The chosen id is written to preferences before
            // entering the circle, so a later loadCommunityConfig finds it as the stored circle.
            case 132:
                CircleBasicInfoBean bean = (CircleBasicInfoBean) wrapper.getData();
                if (bean != null) {
                    SpUtils.writeData(context, "community_config", "community_id", bean.circle_id);
                    presenter.enterCircle(bean);
                }
                break;
        }
    }

    /**
     * Runs on the main thread because these cases change views and post to the handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(ItemWrapper wrapper) {
        switch (wrapper.getType()) {
            // Types 128 and 129 cancel any pending task and schedule a new one, so only the latest
            // request takes effect. A 128 followed within 500 ms by a 129 cancels the delayed
            // show, and the button ends up hidden.
            case 128:
                // 创建辅助类对象
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                showTask = new ShowTopTask();
                handler.postDelayed(showTask, 500);
                break;
            case 129:
                // 创建辅助类对象
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                hideTask = new HideTopTask();
                // A zero delay still runs the task later from the handler's queue, not inline.
                handler.postDelayed(hideTask, 0);
                break;
            case 130:
                // 发布提示的显示或隐藏
                int mode = (int) wrapper.getData();
                if (mode == 1) {
                    setReleaseVisible(true);
                } else {
                    setReleaseVisible(false);
                }
                break;
            case 133:
                // Resets the strip to only the placeholder entry.
                circles.clear();
                circles.add(new CircleBasicInfoBean());
                stationAdapter.notifyDataSetChanged();
                break;
        }
    }

    // 以滑动动画显示或隐藏发布按钮
    private void setReleaseVisible(boolean flag) {
        Transition anim = new Slide(Gravity.RIGHT);
        // The delayed transition records rlRelease's current layout, so the visibility change on
        // the next line animates as a slide from the right edge.
        TransitionManager.beginDelayedTransition(rlRelease, anim);
        ivRelease.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    // 设置内容状态
    public void setContentState(int state) {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        // Only state 0 counts as empty; any other value shows the app bar, pager and release
        // button with refresh enabled.
        if (state == 0) {
            viewAdd.setVisibility(View.VISIBLE);
            appBarLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            ivRelease.setVisibility(View.GONE);
            refreshLayout.setEnableRefresh(false);
            refreshLayout.setEnableOverScroll(false);
        } else {
            viewAdd.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            ivRelease.setVisibility(View.VISIBLE);
            refreshLayout.setEnableRefresh(true);
            refreshLayout.setEnableOverScroll(false);
        }

        // Reattached on every call. Each of these views collapses the strip on touch, and the
        // listener returns false so the touch still reaches the view.
        appBarLayout.setOnTouchListener(touchListener);
        viewPager.setOnTouchListener(touchListener);
        tabLayout.setOnTouchListener(touchListener);
        viewAdd.setOnTouchListener(touchListener);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            collapseRadioTop();
            return false;
        }
    };

    @Override
    public void showError(String error) {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
        ToastUtils.showShortToast(context, error);
    }

    /**
     * Rebuilds the strip from data plus the trailing placeholder, then picks the circle to show:
     * the stored communityId when data contains it, otherwise the first circle.
     */
    @Override
    public void onCirclesLoaded(List<CircleBasicInfoBean> data) {
        circles.clear();
        if (data.size() == 0) {
            // 如果当前没有圈子，清除圈子ID
            communityId = "";
            SpUtils.writeData(context, "community_config", "community_id", "");
            setContentState(0);
            circles.add(new CircleBasicInfoBean());
            stationAdapter.notifyDataSetChanged();
        } else {
            circles.addAll(data);
            circles.add(new CircleBasicInfoBean());
            stationAdapter.notifyDataSetChanged();
            setContentState(1);
            boolean flag = false;
            // An empty id skips the search and goes straight to the fallback.
            if (!TextUtils.isEmpty(communityId)) {
                for (int i = 0; i < data.size(); i++) {
                    if (communityId.equals(data.get(i).circle_id)) {
                        flag = true;
                        break;
                    }
                }
            }
            // For example, a stored id B with data [A, B] fetches B, while a stored id C or an
            // empty id switches to A. The fallback changes only the field, so preferences keep the
            // old id until a selection or a join writes a new one.
            if (flag) {
                // 有社区ID，拉取下当前社区的信息
                presenter.fetchCircle(communityId);
            } else {
                // 社区ID不对，取个默认
                communityId = data.get(0).circle_id;
                presenter.fetchCircle(data.get(0).circle_id);
            }
        }
    }

    @Override
    public void onMoreCirclesLoaded(List<CircleBasicInfoBean> data) {
        circles.clear();
        circles.addAll(data);
        circles.add(new CircleBasicInfoBean());
        stationAdapter.notifyDataSetChanged();
    }

    /**
     * Fills the header from the fetched circle, then posts communityId as a sticky type-116 event,
     * so subscribers that register later still receive the latest value.
     */
    @Override
    public void onCircleInfoLoaded(CircleInfoBean data) {
        // 更新当前圈子的信息
        tvStationName.setText(data.circle_name);
        tvStationNum.setText("圈号：" + data.circle_no + "             成员：" + data.members);
        ImageLoader.loadImage(context, data.circle_icon, ivIcon,
                R.mipmap.om_ic_default_square, R.mipmap.om_ic_default_square, 5);
        ImageLoader.loadImage(context, data.circle_cover, ivBg,
                R.mipmap.om_ic_bg_community_info, R.mipmap.om_ic_bg_community_info);
        // 发送当前圈子ID（粘性事件）
        EventBus.getDefault().postSticky(new ItemWrapper(116, communityId));
    }

    /**
     * Static, so a queued task holds no reference to the fragment; it only posts type 130 with
     * payload 1, which onEventMain handles.
     */
    static class ShowTopTask implements Runnable {
        @Override
        public void run() {
            EventBus.getDefault().post(new ItemWrapper(130, 1));
        }
    }

    /**
     * Same as ShowTopTask, but with payload 0, which hides the release button.
     */
    static class HideTopTask implements Runnable {
        @Override
        public void run() {
            EventBus.getDefault().post(new ItemWrapper(130, 0));
        }
    }

    /**
     * Any loaded circle triggers a full reload, which re-reads the token and stored id and
     * requests the list again.
     */
    @Override
    public void onCircleLoaded(CircleBasicInfoBean data) {
        loadCommunityConfig();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Binds the @BindView fields to the root view created by the base class and keeps the
        // Unbinder for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Flips the strip between shown and hidden. Hiding sets the panel GONE at once while the
     * content slides back up. Showing makes it visible, slides the content down and, when expand
     * is true, expands the app bar.
     */
    public void toggleRadioTop(boolean expand) {
        expandOnShow = expand;
        if (radioTopShown) {
            viewRadioTop.setVisibility(View.GONE);
            animateRadioTopHide();
        } else {
            viewRadioTop.setVisibility(View.VISIBLE);
            animateRadioTopShow();
            if (expandOnShow) {
                appBarLayout.setExpanded(true);
            }
        }
        // Flipped after the branch, so the branch reads the state from before the toggle.
        radioTopShown = !radioTopShown;
    }

    private void animateRadioTopHide() {
        // Moves the app bar, pager and empty view from 325 px down back to 0 while fading the
        // strip list out, all together over 500 ms.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(appBarLayout, "translationY", 325, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewPager, "translationY", 325, 0);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(viewAdd, "translationY", 325, 0);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(rvStationRecently, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.play(animator1).with(animator2).with(animator3).with(animator4);
        set.setDuration(500);
        set.start();
    }

    private void animateRadioTopShow() {
        // The reverse of animateRadioTopHide: the three views slide from 0 down to 325 px as the
        // strip list fades in.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(appBarLayout, "translationY", 0, 325);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewPager, "translationY", 0, 325);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(viewAdd, "translationY", 0, 325);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(rvStationRecently, "alpha", 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.play(animator1).with(animator2).with(animator3).with(animator4);
        set.setDuration(500);
        set.start();
    }

    private void collapseRadioTop() {
        // Does nothing when the strip is already hidden, so callers can invoke it on every touch
        // and click.
        if (radioTopShown) {
            toggleRadioTop(false);
        }
    }
}
