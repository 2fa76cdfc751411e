/*
 * Shows one station's page, picking one of three panels: a detail panel (header, banner pager and
 * column tabs over works pages), a two-column recommendation grid, or a WebView. A horizontal
 * strip of recent stations can slide in above the panel. initViews requests the station list, and
 * showStations rebuilds the strip, chooses the panel and the current station, then asks the
 * repository for site info and detail. The station view callbacks (showOnAir, showOffAir,
 * showStationView, showCache, showFollowState) fill in the header, tabs and login state.
 * currentStation, stationId, siteInfoUrl, topPanelShown and pageLoaded are shared across these
 * callbacks, the EventBus handlers and the touch listeners. onStop writes the last station detail
 * to ACache as JSON.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.solmedex.common.utils.ACache;
import com.solmedex.common.utils.CardPageTransformer;
import com.solmedex.common.utils.CommonUtils;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.TabFragmentAdapter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.common.view.CommonPopupWindow;
import com.solmedex.common.view.MultiLineRadioGroup;
import com.solmedex.omsdk.base.BaseResumeFragment;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.net.BaseUrlManager;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.AppBarStateChangeListener;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.net.bean.ColumnTree;
import com.solmedex.rrcc.net.bean.RadioStaionSpecialTopicListBean;
import com.solmedex.rrcc.net.bean.RadioStationViewInfoByIdBean;
import com.solmedex.rrcc.net.bean.RadioStationWorksListBean;
import com.solmedex.rrcc.net.bean.RadioStationsSearchRecommendBean;
import com.solmedex.rrcc.radiostation.AddRadioStationActivity;
import com.solmedex.rrcc.radiostation.MyRadioStationActivity;
import com.solmedex.rrcc.radiostation.RadioStationDetailActivity;
import com.solmedex.rrcc.radiostation.StationDetailActivity;
import com.solmedex.rrcc.radiostation.adapter.BannerPagerAdapter;
import com.solmedex.rrcc.radiostation.adapter.RecommendStationAdapter;
import com.solmedex.rrcc.radiostation.adapter.StationManageAdapter;
import com.solmedex.rrcc.radiostation.mvp.FollowStationPresenter;
import com.solmedex.rrcc.radiostation.mvp.PlaybackView;
import com.solmedex.rrcc.radiostation.mvp.RadioStationRepository;
import com.solmedex.rrcc.radiostation.mvp.RadioStationRepositoryImpl;
import com.solmedex.rrcc.radiostation.mvp.RadioStationView;
import com.solmedex.rrcc.radiostation.mvp.SearchRecommendView;
import com.solmedex.rrcc.views.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment passes itself to both presenters and reacts through the two view interfaces it
 * implements.
 */
public class StationDetailFragment extends BaseResumeFragment
        implements RadioStationView, SearchRecommendView {

    /**
     * Argument key for the station id read into stationId in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    /**
     * Argument key for the site info URL read into siteInfoUrl in onCreate.
     */
    private static final String ARG_PARAM2 = "param2";

    /**
     * Created only on the first setupRecommendList call, so repeated calls do not stack spacing
     * decorations on rvStation.
     */
    private SpaceItemDecoration recommendDecoration;
    private RecommendStationAdapter recommendAdapter;
    private List<RadioStationsSearchRecommendBean.RecommendStation> recommendList;
    /**
     * Set by openStation and read later inside its network-check callback.
     */
    private RadioStationModel selectedStation;

    @BindView(R.id.cl_station_detail)
    CoordinatorLayout clStationDetail;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.tv_station_name)
    TextView tvStationName;
    @BindView(R.id.bt_concern)
    TextView btConcern;
    @BindView(R.id.bt_login)
    TextView btLogin;
    @BindView(R.id.tv_station_num)
    TextView tvStationNum;
    @BindView(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @BindView(R.id.view_pager_banner)
    ViewPager viewPagerBanner;
    @BindView(R.id.view_radio_top)
    View viewRadioTop;
    @BindView(R.id.rv_station_recently)
    RecyclerView rvStationRecently;
    @BindView(R.id.appbar)
    AppBarLayout appBarLayout;
    @BindView(R.id.view_recommend)
    View viewRecommend;
    @BindView(R.id.rv_station)
    RecyclerView rvStation;
    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.view_webview)
    View viewWebview;
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.iv_icon)
    ImageView ivIcon;

    /**
     * Top-level columns of the current station; index i matches tab i and fragments[i].
     */
    List<ColumnTree> columnTrees;
    CommonPopupWindow tabPopup;
    /**
     * Checked for null before creation so the strip's 25dp spacing is added to rvStationRecently
     * only once.
     */
    RecyclerView.ItemDecoration itemDecoration;
    private StationManageAdapter recentAdapter;
    /**
     * After every rebuild an empty RadioStationModel sits at the end, and the strip's click
     * handler treats that last position as the manage entry.
     */
    private List<RadioStationModel> recentStations;
    private Context context;
    private String[] tabTitles;
    private TabFragmentAdapter pagerAdapter;
    private List<String> bannerUrls;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Column code of the selected tab; sent as type_id when a sub-type is picked.
     */
    private String columnCode = "";
    /**
     * Chosen child column code; an empty string stands for the first popup entry, which covers
     * every child.
     */
    private String secondTypeCode = "";
    private String stationId = "";
    private String siteInfoUrl;
    private boolean isConcerned = false;
    private String searchKeyword = "";
    private String extraKeyword = "";
    private float itemWidth;
    /**
     * After fillTabs this holds the last tab index, because the loop overwrites it for each
     * column.
     */
    private int currentTabIndex = 0;
    /**
     * Whether the recent-station strip is showing; only toggleTopPanel flips it.
     */
    private boolean topPanelShown;
    private boolean expandOnShow;
    private boolean popupDismissed;
    /**
     * When true, showStations keeps the station handed in through setStation and does not switch
     * panels.
     */
    private boolean fromDetailActivity = false;
    /**
     * Page size and page number passed to loadRecommendations.
     */
    private int pageSize = 4;
    private int pageNo = 1;
    /**
     * Set by a follow tap in the grid; from then on every onFollowChanged result also schedules a
     * list reload one second later.
     */
    private boolean followPending = false;
    private int popupTabIndex = 0;
    /**
     * The previous app bar state, kept so setupRefresh can detect a move from EXPANDED to IDLE.
     */
    private AppBarStateChangeListener.State appBarState = AppBarStateChangeListener.State.COLLAPSED;
    /**
     * Last station detail received; cacheStationView writes it on stop, and clearStation nulls it
     * so nothing is cached.
     */
    private RadioStationViewInfoByIdBean.DataBean stationInfo;
    private RadioStationRepository stationPresenter = new RadioStationRepositoryImpl(this);
    private PlaybackView recommendPresenter = new FollowStationPresenter(this);
    /**
     * WebView navigation gate: while false the next navigation loads in place, and once true
     * further navigations open RadioStationDetailActivity.
     */
    private boolean pageLoaded = false;
    private String pendingUrl = "";
    private RadioStationModel currentStation;
    /**
     * Selecting a tab only updates columnCode, with a bounds check on columnTrees. Reselecting a
     * tab that has children opens the sub-type popup, so the first tap selects a tab and the
     * second tap shows its children.
     */
    TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if (columnTrees.size() > tab.getPosition()) {
                columnCode = columnTrees.get(tab.getPosition()).getColumn_code();
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            List<ColumnTree> children = columnTrees.get(tab.getPosition()).getChildren();
            if (children != null && children.size() > 0) {
                showSubTypePopup(tab.getPosition());
            }
        }
    };

    /**
     * param1 becomes the station id and param2 the site info URL; the flag decides whether
     * showStations may replace the station.
     */
    public static StationDetailFragment newInstance(String param1, String param2, boolean isFromDetailActivity) {
        StationDetailFragment fragment = new StationDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putBoolean("isFromStationDetailActivity", isFromDetailActivity);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used before loading so that showStations works with this station when the fragment is hosted
     * by the detail activity.
     */
    public void setStation(RadioStationModel ss) {
        currentStation = ss;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to empty strings and false.
        if (getArguments() != null) {
            stationId = getArguments().getString(ARG_PARAM1, "");
            siteInfoUrl = getArguments().getString(ARG_PARAM2, "");
            fromDetailActivity = getArguments().getBoolean("isFromStationDetailActivity", false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_station_detail;
    }

    @Override
    public void initViews() {
        // Registered here and unregistered in onDestroy; both subscriber methods need this
        // registration.
        EventBus.getDefault().register(this);
        context = getActivity();
        recentStations = new ArrayList<>();
        bannerUrls = new ArrayList<>();
        columnTrees = new ArrayList<>();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflates a standalone copy of the strip and rebinds both fields to it; hideAllPanels
        // re-adds this copy to the coordinator each time the panel changes.
        viewRadioTop = layoutInflater.inflate(R.layout.view_radio_top, null);
        rvStationRecently = viewRadioTop.findViewById(R.id.rv_station_recently);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        viewRadioTop.setLayoutParams(params);
        // Hidden until toggleTopPanel shows it.
        viewRadioTop.setVisibility(View.GONE);

        // Placeholder so the strip shows the manage entry before any station data arrives.
        recentStations.add(new RadioStationModel());
        recentAdapter = new StationManageAdapter(R.layout.item_station_top, recentStations);
        LinearLayoutManager linearlayoutmanager = new LinearLayoutManager(context);
        linearlayoutmanager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvStationRecently.setLayoutManager(linearlayoutmanager);
        if (itemDecoration == null) {
            itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Puts a 25dp gap to the right of every strip item.
                    outRect.right = ScreenUtils.dpToPx(context, 25);
                }
            };
            rvStationRecently.addItemDecoration(itemDecoration);
        }
        rvStationRecently.setAdapter(recentAdapter);
        itemWidth = CommonUtils.measureViewSize(rvStationRecently, true);
        recentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Resets the WebView gate and closes the strip first, so the next panel starts
                // clean.
                pageLoaded = false;
                if (topPanelShown) {
                    toggleTopPanel(false);
                }
                // The last position is always the trailing placeholder, so it opens station
                // management instead of switching stations.
                if (position == recentStations.size() - 1) {
                    TalkingDataConstants.onEvent(hostActivity, "切换出彩号", "管理按钮");
                    startActivity(new Intent(context, MyRadioStationActivity.class));
                } else {
                    TalkingDataConstants.onEvent(hostActivity, "切换出彩号", "出彩号头像点击");
                    RadioStationModel ss = recentStations.get(position);
                    stationPresenter.updateBrowseTime(ss);
                    // siteInfoUrl is cleared here; showStations refills it only when it replaces
                    // currentStation with the first station.
                    stationId = ss.getId();
                    siteInfoUrl = "";
                    currentStation = ss;
                    LogUtil.e("acache_read_view_changeto:-----radioId:" + currentStation.getId());
                    // Reloading the list makes showStations pick the panel. A followed station
                    // chosen here is kept, while an unfollowed type "0" station is replaced by the
                    // first list entry.
                    stationPresenter.loadAllStations(true);
                    stationPresenter.updateBrowseTime(ss);
                }
            }
        });

        //设置下拉刷新
        setupRefresh();
        // First list request; the response arrives in showStations.
        stationPresenter.loadAllStations(true);

    }

    /**
     * Rebuilds tabs, fragments and the pager from scratch. The listener is detached during the
     * rebuild so setup and the select(0) call do not fire it, and columnCode is set directly
     * instead. Null or empty children leave no tabs and an empty pager.
     */
    private void fillTabs(List<ColumnTree> children) {
        columnTrees.clear();
        tabLayout.removeAllTabs();
        tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        fragments.clear();
        viewPager.removeAllViews();
        if (children != null && children.size() > 0) {
            columnTrees.addAll(children);
        }
        List<String> tabs = new ArrayList<String>();
        for (int i = 0; i < columnTrees.size(); i++) {
            tabs.add(columnTrees.get(i).getColumn_name());
            currentTabIndex = i;
            // Each works page gets its tab index, its column code and the current station.
            fragments.add(StationWorksFragment.newInstance(
                    currentTabIndex, columnTrees.get(i).getColumn_code(),
                    currentStation));
        }
        tabTitles = new String[tabs.size()];
        tabTitles = tabs.toArray(tabTitles);
        pagerAdapter = new TabFragmentAdapter(getChildFragmentManager(), fragments, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager recreates the tabs from the adapter titles, so the custom views must
        // be attached after this call.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(createTabView(i));
        }
        // Four or more columns scroll; three or fewer share the width equally.
        if (columnTrees.size() > 3) {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
        // Tab 0 is null when there are no columns, so columnCode keeps its previous value in that
        // case.
        if (tabLayout.getTabAt(0) != null) {
            tabLayout.getTabAt(0).select();
            columnCode = columnTrees.get(0).getColumn_code();
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener);
    }

    /**
     * Names longer than 8 characters keep their first 7 plus an ellipsis, so a 10-character name
     * shows as 8. Two-character names get a space between them, so "AB" becomes "A B". The arrow
     * appears only for columns with children. The text color list is copied from the TabLayout so
     * that selected and unselected tabs are colored the same way as plain tabs.
     */
    public View createTabView(final int position) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.item_tab_type, null);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        String resultName = columnTrees.get(position).getColumn_name();
        if (resultName.length() > 8) {
            resultName = resultName.substring(0, 7) + "…";
        }
        if (resultName.length() == 2) {
            resultName = resultName.substring(0, 1) + " " + resultName.substring(1);
        }
        title.setText(resultName);
        image.setVisibility(View.GONE);
        if (columnTrees.get(position).getChildren() != null && columnTrees.get(position).getChildren().size() > 0) {
            image.setImageResource(R.drawable.ic_arrow_down_selector);
            image.setVisibility(View.VISIBLE);
        }
        title.setTextColor(tabLayout.getTabTextColors());
        return convertView;
    }

    /**
     * Entry 0 is an extra first item and child i sits at index i+1. A previous secondTypeCode is
     * checked again only if it matches a child of this column; otherwise the choice resets to
     * entry 0 and the code to empty.
     */
    public void showSubTypePopup(final int position) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.lay_pop_type, null, false);
        MultiLineRadioGroup multiLineRadioGroup = (MultiLineRadioGroup) inflate.findViewById(R.id.multiline_radio_group);
        tabPopup = new CommonPopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Setting a background drawable with outside touch enabled lets taps outside the window
        // reach the ACTION_OUTSIDE check below.
        tabPopup.setBackgroundDrawable(new ColorDrawable());
        tabPopup.setOutsideTouchable(true);
        tabPopup.setFocusable(true);
        tabPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    tabPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        tabPopup.showAsDropDown(tabLayout);
        popupDismissed = false;

        popupTabIndex = position;
        final List<ColumnTree> children = columnTrees.get(position).getChildren();
        multiLineRadioGroup.setChoiceMode(true);
        multiLineRadioGroup.addItem("全部");
        boolean isChecked = false;
        for (int i = 0; children != null && i < children.size(); i++) {
            multiLineRadioGroup.addItem(children.get(i).getColumn_name());
            if (!TextUtils.isEmpty(secondTypeCode) && secondTypeCode.equals(children.get(i).getColumn_code())) {
                multiLineRadioGroup.setItemChecked(i + 1);
                secondTypeCode = children.get(i).getColumn_code();
                isChecked = true;
            }
        }
        if (!isChecked) {
            secondTypeCode = "";
            multiLineRadioGroup.setItemChecked(0);
        }
        // A touch on the root outside the group closes the popup.
        inflate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tabPopup.dismiss();
                return false;
            }
        });
        // The group consumes touches that its items leave unhandled, so they do not bubble up to
        // the root and close the popup.
        multiLineRadioGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        multiLineRadioGroup.setOnCheckChangedListener(new MultiLineRadioGroup.OnCheckChangedListener() {
            @Override
            public void onItemChecked(MultiLineRadioGroup group, int checkedItem, boolean checked) {
                String name = "";
                // Index 0 or an uncheck maps to an empty code; for example checkedItem 2 maps to
                // children[1]. The ItemWrapper of type 1 carries the column code, sub-code and
                // sub-name.
                if (checked && checkedItem > 0) {
                    secondTypeCode = children.get((checkedItem - 1)).getColumn_code();
                    name = children.get((checkedItem - 1)).getColumn_name();
                } else {
                    secondTypeCode = "";
                }
                Map<String, String> parammap = new HashMap<>();
                parammap.put("type_id", columnCode);
                parammap.put("second_type_id", secondTypeCode);
                parammap.put("second_type_name", name);
                EventBus.getDefault().post(new ItemWrapper(1, parammap));
                tabPopup.dismiss();
            }
        });
    }

    /**
     * Pushes the app bar and all three panels down 325 px over 500 ms while the strip fades in;
     * animateTopOut runs the same values in reverse, so both must change together for the content
     * to return to 0.
     */
    private void animateTopIn() {
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(appBarLayout, "translationY", 0, 325);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(viewPager, "translationY", 0, 325);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewRecommend, "translationY", 0, 325);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(viewWebview, "translationY", 0, 325);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(rvStationRecently, "alpha", 0, 1);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator0).with(animator1).with(animator2).with(animator3).with(animator4);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    private void animateTopOut() {
        ObjectAnimator animator0 = ObjectAnimator.ofFloat(appBarLayout, "translationY", 325, 0);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(viewPager, "translationY", 325, 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(viewRecommend, "translationY", 325, 0);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(viewWebview, "translationY", 325, 0);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(rvStationRecently, "alpha", 1, 0);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator0).with(animator1).with(animator2).with(animator3).with(animator4);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    /**
     * Flips the strip and logs an analytics event on each call. Showing the strip also reloads the
     * list with false and, if toggle is true, expands the app bar; when hiding, toggle only
     * updates expandOnShow. Every call in this class passes false.
     */
    public void toggleTopPanel(boolean toggle) {
        TalkingDataConstants.onEvent(hostActivity, "切换出彩号", "左上角切换按钮");
        expandOnShow = toggle;
        if (topPanelShown) {
            viewRadioTop.setVisibility(View.GONE);
            animateTopOut();
        } else {
            viewRadioTop.setVisibility(View.VISIBLE);
            animateTopIn();
            stationPresenter.loadAllStations(false);
            if (expandOnShow) {
                appBarLayout.setExpanded(true);
            }
        }
        // Flipped after the branch, because the branch reads the old value.
        topPanelShown = !topPanelShown;
    }

    /**
     * The banner pager is 8/9 of the screen width, for example 960 px on a 1080 px screen, with a
     * negative 20dp page margin so neighbouring cards overlap.
     */
    private void setupBanner() {
        BannerPagerAdapter adapter = new BannerPagerAdapter(bannerUrls, getActivity());
        viewPagerBanner.setAdapter(adapter);
        viewPagerBanner.setPageTransformer(true, new CardPageTransformer());
        viewPagerBanner.setOffscreenPageLimit(2);
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 8f / 9);
        ViewGroup.LayoutParams params = viewPagerBanner.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            params.width = width;
        }
        viewPagerBanner.setLayoutParams(params);
        viewPagerBanner.setPageMargin(-ScreenUtils.dpToPx(context, 20));
        // Starts at a multiple of the banner count far from 0, for example item 150 for 3 banners.
        viewPagerBanner.setCurrentItem(bannerUrls.size() * 50);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the cached login state of the current station each time the fragment resumes.
        if (currentStation != null && stationPresenter != null)
            stationPresenter.restoreStationCache(context, currentStation);
    }

    @Override
    public void showStationView(RadioStationViewInfoByIdBean.DataBean data) {
        if (data == null) {
            clearStation();
            return;
        }
        stationInfo = data;
        showStationHeader(currentStation.getName(), data.res_num, data.access_num, data.cover_img);
        bannerUrls.clear();
        stationPresenter.restoreStationCache(context, currentStation);
        if (data.banners != null && data.banners.length > 0) {
            for (int i = 0; i < data.banners.length; i++) {
                bannerUrls.add(data.banners[i]);
            }
            viewPagerBanner.setVisibility(View.VISIBLE);
            setupBanner();
        } else {
            viewPagerBanner.setVisibility(View.GONE);
        }
        fillTabs(data.columnTree);
    }

    @Override
    public void showWorks(RadioStationWorksListBean.DataBean data) {
        // Only shows the total when the list has items.
        if (data != null && data.list.size() > 0) {
            ToastUtils.showShortToast(context, String.valueOf(data.total));
        }
    }

    @Override
    public void showMessage(String message) {
        ToastUtils.showShortToast(context, message);
    }

    @Override
    public void showFollowState(boolean result, boolean showMessage) {
        this.isConcerned = result;
        if (result) {
            btConcern.setVisibility(View.GONE);
            btLogin.setVisibility(View.VISIBLE);
            btLogin.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (showMessage) {
                ToastUtils.showShortToast(context, "关注成功");
            }
        } else {
            btConcern.setVisibility(View.VISIBLE);
            btLogin.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.tv_search, R.id.bt_concern, R.id.bt_login})
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_search:
                startActivity(new Intent(context, AddRadioStationActivity.class));
                break;
            case R.id.bt_concern:
                // Stations whose is_sj is "0" reject both follow and login with the unavailable
                // prompt.
                if (currentStation.getIs_sj().equals("0")) {
                    ToastUtils.showShortToast(context, getString(R.string.prompt_station_unable));
                    return;
                }
                boolean isFollowed = stationPresenter.isFollowed(currentStation);
                if (!isFollowed) {
                    stationPresenter.followStation(currentStation, true);
                } else {
                    ToastUtils.showShortToast(context, "您已关注");
                }
                break;
            case R.id.bt_login:
                if (currentStation.getIs_sj().equals("0")) {
                    ToastUtils.showShortToast(context, getString(R.string.prompt_station_unable));
                    return;
                }
                // An empty stored token for this station id sends the user to login; otherwise the
                // station's user info page opens with type 2.
                if (SpUtils.readData(context, currentStation.getId(), "token").equals("")) {
                    openLogin(currentStation.getId(), currentStation.getName(), currentStation.getLocalUrl());
                } else {
                    String str = BaseUrlManager.getRadioStationUserInfoWebUrl(context, currentStation);
                    intent = new Intent(context, RadioStationDetailActivity.class);
                    intent.putExtra("data_url", str);
                    intent.putExtra("title", currentStation.getName());
                    intent.putExtra("type", 2);
                    intent.putExtra("data", currentStation);
                    context.startActivity(intent);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Uses request code 0, which onActivityResult checks before re-reading the login cache.
     */
    public void openLogin(String radioId, String radioName, String localUrl) {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtra("radioId", radioId);
        intent.putExtra("radioName", radioName);
        intent.putExtra("localUrl", localUrl);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-reads the cache whatever the result code, so a cancelled login also refreshes the
        // button.
        if (requestCode == 0) {
            stationPresenter.restoreStationCache(context, currentStation);
        }
    }

    @Override
    public void showCache(Map<String, ?> map) {
        if (map == null) {
            btLogin.setText("登录");
            btLogin.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            String userName = (String) map.get("user_name");
            btLogin.setText(userName);
            Drawable drawable = getResources().getDrawable(R.mipmap.ic_people_small);
            btLogin.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            btLogin.setCompoundDrawablePadding(ScreenUtils.dpToPx(context, 4));
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void showStations(List<RadioStationModel> stations, boolean fromServer) {
        pageLoaded = false;
        refreshLayout.finishRefreshing();
        recentStations.clear();
        recentStations.addAll(stations);
        recentStations.add(new RadioStationModel());
        recentAdapter.notifyDataSetChanged();
        if (!fromServer) {
            return;
        }
        if (!fromDetailActivity) {
            // Size 1 means only the placeholder is left, that is, no stations.
            if (recentStations.size() == 1) {
                switchPanel(1);
                setupRecommendList();
                return;
            } else if (!recentStations.get(0).getType().equals("0")) {
                switchPanel(2);
                Log.e("web_url", "web_url" + recentStations.get(0).getDetailUrl());
                setupWebView(recentStations.get(0).getDetailUrl(), recentStations.get(0).getType());
                return;
            } else if ((currentStation != null
                    && !stationPresenter.isFollowed(currentStation)
                    && currentStation.getType().equals("0")) || currentStation == null) {
                currentStation = recentStations.get(0);
                stationId = currentStation.getId();
                siteInfoUrl = currentStation.getInterfaceMap().get("getSiteInfo");
            }
            switchPanel(0);
            // Saved under config/recently_station.
            SpUtils.writeData(context, "config", "recently_station", currentStation.getId());

        }
        stationPresenter.restoreStationCache(context, currentStation);
        // Counts start at 0, which hides them until showStationView supplies real values.
        showStationHeader(currentStation.getName(), 0, 0, "");
        showFollowState(stationPresenter.isFollowed(currentStation), false);
        stationPresenter.readStationView(currentStation.getId(), context);
        // An empty site info result stops here, so loadStationDetail runs only for stations that
        // return site info.
        if (stationPresenter.getSiteInfo(currentStation.getId(), siteInfoUrl).equals("")) {
            clearStation();
            return;
        } else {
            stationPresenter.loadStationDetail(stationId);
        }
    }

    @Override
    public void showOnAir() {
        currentStation.setIs_sj("1");
        fillTabs((List<ColumnTree>) null);
        stationPresenter.loadStationView(stationId, siteInfoUrl, currentStation.getUrl());
    }

    @Override
    public void showOffAir() {
        currentStation.setIs_sj("0");
        clearStation();
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        webview.onResume();
        webview.resumeTimers();
    }

    @Override
    protected void onHidden() {
        // Hiding the fragment also closes the strip so it is not left open.
        super.onHidden();
        if (topPanelShown) {
            toggleTopPanel(false);
        }
        webview.onPause();
        webview.pauseTimers();
    }

    @Override
    public void showSpecialTopics(RadioStaionSpecialTopicListBean.DataBean list) {

    }

    @Override
    public void showRecommendations(List<RadioStationsSearchRecommendBean.RecommendStation> list) {
        recommendList.clear();
        recommendList.addAll(list);
        recommendAdapter.notifyDataSetChanged();
    }

    //关注
    @Override
    public void onFollowChanged(boolean result, int position) {
        if (recommendList != null && recommendList.size() > position) {
            recommendList.get(position).is_concern = result;
            ToastUtils.showShortToast(context, result ? "关注成功" : "已取消关注");
            recommendAdapter.notifyDataSetChanged();
            if (followPending) {
                Message message = new Message();
                message.arg1 = 1;
                handler.sendMessageDelayed(message, 1000);
            }
        }
    }

    @Override
    public void showEmpty() {

    }

    @Override
    public void onStationClicked(RadioStationModel station) {
        Intent intent = new Intent(getActivity(), StationDetailActivity.class);
        intent.putExtra("station_id", station.getId());
        intent.putExtra("station_url", station.getInterfaceMap().get("getSiteInfo"));
        intent.putExtra("model", station);
        startActivity(intent);
    }

    /**
     * Creates a new list and adapter on each call, while the two-column staggered layout and the
     * 5dp spacing are added only on the first call. A card tap for a type "0" station fetches it
     * through the presenter, and any other type opens it directly.
     */
    private void setupRecommendList() {
        recommendList = new ArrayList<>();

        if (recommendDecoration == null) {
            recommendDecoration = new SpaceItemDecoration(ScreenUtils.dpToPx(context, 5));
            rvStation.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            rvStation.addItemDecoration(recommendDecoration);
        }
        recommendAdapter = new RecommendStationAdapter(R.layout.item_station_recommend, recommendList);
        rvStation.setAdapter(recommendAdapter);
        View emptyView = LayoutInflater.from(context).inflate(R.layout.courseware_list_empty, null);
        TextView prompt = (TextView) emptyView.findViewById(R.id.tv_prompt);
        prompt.setText(R.string.empty_prompt_station);
        recommendAdapter.setEmptyView(emptyView);

        recommendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A plain item click starts the detail activity without extras.
                Intent intent = new Intent(context, StationDetailActivity.class);
                startActivity(intent);
            }
        });

        recommendAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (topPanelShown) {
                    toggleTopPanel(false);
                }
                switch (view.getId()) {
                    case R.id.bt_concern:
                        // From here on, every follow result also schedules a list reload.
                        followPending = true;
                        recommendPresenter.toggleFollow(recommendList.get(position).sid,
                                recommendList.get(position).is_concern, position);
                        break;
                    case R.id.cv_station:
                        if (recommendList.get(position).type.equals("0")) {
                            recommendPresenter.fetchStation(recommendList.get(position).sid, position);
                        } else {
                            openStation(recommendList.get(position));
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        recommendPresenter.loadRecommendations(pageSize, pageNo);

    }

    /**
     * Removes every child of the coordinator and re-adds only the strip; switchPanel then adds a
     * single panel, so the strip stays first and the panel is drawn over it.
     */
    private void hideAllPanels() {
        appBarLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        viewRecommend.setVisibility(View.GONE);
        viewWebview.setVisibility(View.GONE);
        appBarLayout.setOnTouchListener(null);
        viewPager.setOnTouchListener(null);
        viewRecommend.setOnTouchListener(null);
        viewWebview.setOnTouchListener(null);
        clStationDetail.removeAllViews();
        clStationDetail.addView(viewRadioTop, -1);
    }

    /**
     * 0 is the detail panel, 1 the recommendations and 2 the WebView; pull-to-refresh is turned
     * off only for the WebView. An ItemWrapper of type 101 with the panel number is posted each
     * time.
     */
    private void switchPanel(int type) {
        switch (type) {
            case 0:
                hideAllPanels();
                appBarLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                clStationDetail.addView(appBarLayout);
                clStationDetail.addView(viewPager);
                appBarLayout.setOnTouchListener(touchListener);
                viewPager.setOnTouchListener(touchListener);
                // The banner pager and the tab strip are inside the app bar, so they get the
                // listener separately.
                viewPagerBanner.setOnTouchListener(touchListener);
                tabLayout.setOnTouchListener(touchListener);
                refreshLayout.setEnableRefresh(true);
                break;
            case 1:
                hideAllPanels();
                viewRecommend.setVisibility(View.VISIBLE);
                viewRecommend.setOnTouchListener(touchListener);
                clStationDetail.addView(viewRecommend);
                refreshLayout.setEnableRefresh(true);
                break;
            case 2:
                hideAllPanels();
                viewWebview.setVisibility(View.VISIBLE);
                viewWebview.setOnTouchListener(touchListener);
                clStationDetail.addView(viewWebview);
                refreshLayout.setEnableRefresh(false);
                break;
            default:
                break;
        }
        EventBus.getDefault().post(new ItemWrapper(101, Integer.valueOf(type)));
    }

    /**
     * A pull reloads the list with true, and load-more stays off. Refresh is allowed only while
     * the app bar is fully expanded, so a pull does not clash with collapsing the bar.
     */
    private void setupRefresh() {
        ProgressLayout header = new ProgressLayout(context);
        refreshLayout.setHeaderView(header);
        //空间浮动
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setHeaderHeight(140);
        refreshLayout.setMaxHeadHeight(240);
        refreshLayout.setOnRefreshListener(new com.lcodecore.tkrefreshlayout.RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                stationPresenter.loadAllStations(true);
            }
        });
        refreshLayout.setEnableLoadmore(false);
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {
                if (state == State.EXPANDED) {//展开状态
                    refreshLayout.setEnableRefresh(true);
                    refreshLayout.setEnableOverScroll(false);
                    expandOnShow = false;
                } else {
                    refreshLayout.setEnableRefresh(false);
                    refreshLayout.setEnableOverScroll(false);
                    // The strip closes when the bar leaves EXPANDED for IDLE, which needs the
                    // previous state held in appBarState.
                    if (topPanelShown && appBarState == State.EXPANDED && state == State.IDLE) {
                        if (topPanelShown) {
                            toggleTopPanel(false);
                        }
                    }
                }
                appBarState = state;
            }
        });

    }

    /**
     * Resets the gate so the first navigation loads inside the view and later ones open a new
     * screen. Type "4" stations are gated in shouldOverrideUrlLoading and all other types in
     * onPageStarted. For example, with type "2", loadUrl starts a page while pageLoaded is false,
     * which records pendingUrl and sets pageLoaded; the next page start stops loading and opens
     * openWebDetail.
     */
    private void setupWebView(final String url, final String type) {
        pageLoaded = false;
        webview.clearCache(true);
        WebSettings settings = webview.getSettings();
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAppCachePath(getAppContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        // GBK is used for pages that do not declare their own charset.
        settings.setDefaultTextEncodingName("GBK");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // These two setters exist from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            //根据cache-control决定是否从网络上取数据。
        }

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                LogUtil.e("Url-->" + "progress:" + newProgress);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            // 监听所有的链接，当链接被点击时，执行该方法
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String loadUrl) {
                Log.d(tag, "shouldOverrideUrlLoading----------------" + loadUrl);
                if (type.equals("4")) {
                    view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    if (pageLoaded) {
                        webview.stopLoading();
                        openWebDetail(loadUrl);
                        return true;
                    } else {
                        pendingUrl = loadUrl;
                    }
                    pageLoaded = true;
                }
                return super.shouldOverrideUrlLoading(view, loadUrl);
            }

            @Override
            public void onPageStarted(WebView view, String loadUrl, Bitmap favicon) {
                Log.d(tag, "onPageStarted----------------" + loadUrl);
                if (!type.equals("4")) {
                    if (pageLoaded) {
                        webview.stopLoading();
                        openWebDetail(loadUrl);
                    } else {
                        pendingUrl = loadUrl;
                    }
                    pageLoaded = true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String loadUrl) {
                Log.d(tag, "onPageFinished----------------" + loadUrl);
                // Only URLs containing "sai" get the scroll script.
                if (loadUrl.contains("sai")) {
                    runSaiScript(view);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any TLS certificate error cancels the load.
                handler.cancel();
            }
        });
        // Consumes long presses so the WebView's default long-press handling does not run.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        webview.loadUrl(url);
        webview.setOnTouchListener(touchListener);
    }

    /**
     * Sets overflow to scroll on the first element with class p-container so its content can
     * scroll inside the WebView; the script assumes that element exists.
     */
    private void runSaiScript(WebView view) {
        Log.e("KaKaKa", "handleSaiScrollKaKaKa");
        view.loadUrl("javascript:var body = document.getElementsByTagName('body')[0];"
                + "var element = document.getElementsByClassName(\"p-container\");"
                + "element[0].style.overflow='scroll';"
                + "console.log(element[0].style.overflow);");
    }

    /**
     * Opens the URL with the current station attached.
     */
    public void openWebDetail(String url) {
        Intent intent = new Intent(getActivity(), RadioStationDetailActivity.class);
        intent.putExtra("data_url", url);
        intent.putExtra("data", currentStation);
        startActivity(intent);
    }

    @Override
    public void onStop() {
        // Caches before super.onStop.
        cacheStationView();
        super.onStop();
    }

    /**
     * Skipped when there is no detail or no station. Otherwise the detail is stored as Gson JSON
     * under "station_view_" plus the id, for example station_view_12.
     */
    private void cacheStationView() {
        if (stationInfo == null || currentStation == null) {
            return;
        }
        Gson gson = new Gson();
        String dataStr = gson.toJson(stationInfo);
        ACache.get(context).put("station_view_" + currentStation.getId(), dataStr);
        LogUtil.e("acache_write_view" + ":-----radioId:" + currentStation.getId() + "------dataStr:" + dataStr);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webview = null;
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMain(ItemWrapper wrapper) {
        if (wrapper.getType() == 2) {
            LogUtil.d("onEvent======TYPE_OLD_FOLLOW_STATION_CHANGE");
            stationPresenter.loadAllStations(true);
        }
    }

    @Subscribe
    public void onEvent(ItemWrapper wrapper) {
        switch (wrapper.getType()) {
            case 4:
                stationPresenter.loadAllStations(false);
                break;
            case 3:
                btLogin.setText(R.string.login);
                btLogin.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case 121:
                if (topPanelShown) {
                    toggleTopPanel(false);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Recommendation entries are copied field by field into a new model, and a model argument is
     * used as is. Once the network check passes, a station with is_sj and status both other than
     * "0" opens through its app schema when that URI can be opened, and otherwise in
     * RadioStationDetailActivity with its detail URL. A failed network check does nothing.
     */
    private void openStation(Object o) {
        selectedStation = new RadioStationModel();
        if (o instanceof RadioStationsSearchRecommendBean.RecommendStation) {
            RadioStationsSearchRecommendBean.RecommendStation rs = (RadioStationsSearchRecommendBean.RecommendStation) o;
            selectedStation.setName(rs.name);
            selectedStation.setIs_sj(rs.isSj);
            selectedStation.setStatus(rs.status);
            selectedStation.setAppSchema(rs.app_schema);
            selectedStation.setDetailUrl(rs.app_web);
        } else if (o instanceof RadioStationModel) {
            selectedStation = (RadioStationModel) o;
        }
        if (selectedStation == null) {
            return;
        }
        NetworkUtils.checkNet(context, new NetworkUtils.canUpLoadListener() {
            @Override
            public void onCanUpLoad(boolean up) {

                if (up) {
                    if (!"0".equalsIgnoreCase(selectedStation.getIs_sj())
                            && !"0".equalsIgnoreCase(selectedStation.getStatus())) {
                        if (!StringUtils.isEmpty(selectedStation.getAppSchema())
                                && CommonUtils.canOpenUri(context, selectedStation.getAppSchema())) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedStation.getAppSchema()));
                            try {
                                context.startActivity(intent);
                            } catch (Exception e) {
                                ToastUtils.showShortToast(context, "数据不存在");
                                LogUtil.e("打开出彩号失败：" + e.getMessage());
                            }
                        } else {
                            Intent clickIntent = new Intent(context, RadioStationDetailActivity.class);
                            clickIntent.putExtra("data_url", selectedStation.getDetailUrl());
                            clickIntent.putExtra("data", selectedStation);
                            context.startActivity(clickIntent);
                        }
                    } else {
                        ToastUtils.showShortToast(context, getString(R.string.prompt_station_unable));
                    }
                }
            }
        });
    }

    /**
     * Zero counts are left out, so 12 works and 0 views show "12个作品  ". The icon always comes from
     * currentStation, whatever name is passed in.
     */
    private void showStationHeader(String name, int totalCount, int viewCOunt, String coverImg) {
        tvStationName.setText(name);
        String count = (totalCount == 0) ? "" : totalCount + "个作品  ";
        String view = (viewCOunt == 0) ? "" : viewCOunt + "浏览  ";
        tvStationNum.setText(count + view);
        ImageLoader.loadImage(context, coverImg, ivBg,
                R.mipmap.ic_default_banner, R.mipmap.ic_default_banner);
        ImageLoader.loadImage(context, currentStation.getWebUrl(), ivIcon,
                R.mipmap.om_ic_default_rrcc_gray, R.mipmap.om_ic_default_rrcc_gray);
    }

    /**
     * Nulling stationInfo keeps onStop from caching a cleared station.
     */
    private void clearStation() {
        bannerUrls.clear();
        viewPagerBanner.setVisibility(View.GONE);
        fillTabs((List<ColumnTree>) null);
        ImageLoader.loadImage(context, "", ivBg,
                R.mipmap.ic_default_banner, R.mipmap.ic_default_banner);
        stationInfo = null;
    }

    /**
     * Message arg1 1 reloads the station list; onFollowChanged is the only code that sends it.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.arg1 == 1) {
                stationPresenter.loadAllStations(true);
            }
        }
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment.
     */
    MessageHandler handler = new MessageHandler();

    /**
     * Any touch on an attached panel closes the strip; returning false lets the touch continue to
     * the view.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (topPanelShown) {
                toggleTopPanel(false);
            }
            return false;
        }
    };

}
