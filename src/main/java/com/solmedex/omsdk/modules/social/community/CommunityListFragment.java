/*
 * Shows one paged list of community moments as a fragment: the all-moments list (type 0), the
 * hot-sorted list (type 1) or the user's own list with a statistics header (type 2). Requests go
 * through the presenter, which calls back into the View2 methods. Those callbacks fill the shared
 * moments list, or post ItemWrapper events on the default EventBus. Every registered list fragment
 * then receives those events in onEvent, so like counts, view counts, deletions and statistics
 * stay in step across all tabs. Scrolling to the bottom loads the next page, and a sticky type-116
 * event restarts the list with a new keyword.
 */
package com.solmedex.omsdk.modules.social.community;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.view.CommonPopupWindow;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.social.community.adapter.CommunityMomentAdapter;
import com.solmedex.omsdk.modules.social.community.contract.CircleMomentContract;
import com.solmedex.omsdk.modules.social.community.presenter.CommunityMomentPresenter;
import com.solmedex.omsdk.net.beans.CircleMyStaticticsBean;
import com.solmedex.omsdk.net.beans.community.CircleMoment;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.ListDividerDecoration;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Which list this instance shows is fixed by type, and type drives the sort key, the item layout,
 * the header, the empty prompt and the adapter position offset.
 */
public class CommunityListFragment extends BaseFragment implements
        CircleMomentContract.View2 {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static String ARG_TYPE = "type";
    private static String ARG_ID = "id";
    //0:公共;1:热门;2:我的
    private int type;

    private CommunityMomentPresenter presenter;
    /**
     * The same list instance is handed to the adapter in initRecyclerView, so every change here
     * must be followed by a notify call to reach the screen.
     */
    private List<CircleMoment> moments;
    private RecyclerView.ItemDecoration itemDecoration;
    private BaseQuickAdapter adapter;

    @BindView(R2.id.rv_file)
    RecyclerView rvFile;

    TextView tvStatisticsTitle;
    TextView tvStatisticsInfo;
    /**
     * Last statistics shown in the type-2 header; the like, delete and share handlers adjust its
     * counters in place and redraw the header from it.
     */
    private CircleMyStaticticsBean.Data statisticsData;

    private Context context;

    private PopupWindow morePopWindow;

    private boolean isMine = false;
    /**
     * Page number sent with the next request; page 1 means the result replaces the list instead of
     * being appended.
     */
    private int page = 1;
    private int pageSize = 10;
    private String keyword = "";
    private String sortType = "";
    /**
     * True while a scroll-triggered page request is in flight; it is reset by onMomentsLoaded or
     * showError.
     */
    private boolean loadingMore = false;

    /**
     * Only used to clear suppressMoreClick 150 ms after an outside touch closes the popup.
     */
    private Handler handler = new Handler();

    /**
     * The id argument is stored as the initial search keyword, so a null or empty id means nothing
     * is loaded until a type-116 event supplies a keyword.
     */
    public static CommunityListFragment newInstance(int type, String id) {
        CommunityListFragment fragment = new CommunityListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putString(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString returns null when the key is absent; loadData checks it with
        // TextUtils.isEmpty, so null is treated like an empty keyword.
        if (getArguments() != null) {
            type = getArguments().getInt(ARG_TYPE);
            keyword = getArguments().getString(ARG_ID);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_community_list;
    }

    /**
     * Order matters here: the presenter and the moments list must exist before initRecyclerView
     * hands the list to the adapter, and the adapter must exist before loadData or any event can
     * touch it.
     */
    @Override
    public void initViews() {
        context = getActivity();
        presenter = new CommunityMomentPresenter(this, context);
        moments = new ArrayList<>();
        // Type 1 requests the "hot" sort, and types 0 and 2 send an empty sort; only type 2 asks
        // for the user's own moments.
        if (type == 1) sortType = "hot";
        else sortType = "";
        if (type == 2) {
            isMine = true;
        }
        initRecyclerView();
        loadData();
        // Paired with EventBus.getDefault().unregister(this) in onDestroy, so both subscriber methods below stay
        // live until the fragment is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Because this subscriber is sticky, registering in initViews immediately delivers the last
     * posted ItemWrapper on the main thread. A type-116 one then restarts at page 1 even though
     * loadData may have already started a request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMain(ItemWrapper bean) {
        if (bean.getType() == 116) {
            page = 1;
            // A blank payload keeps the previous keyword. For example, with keyword "abc" and a
            // blank payload, "abc" is reloaded from page 1.
            if (!TextUtils.isEmpty(bean.getData().toString())) {
                keyword = bean.getData().toString();
            }
            // With no keyword there is nothing to search, so the list is emptied locally without a
            // request.
            if (TextUtils.isEmpty(keyword)) {
                moments.clear();
                adapter.notifyDataSetChanged();
                return;
            } else {
                presenter.loadMoments(isMine, page, pageSize, keyword, sortType);
            }
        }

    }

    /**
     * A posting-thread subscriber for ItemWrapper events, dispatched by type code. The codes below
     * are posted by this class's own callbacks, and all registered list fragments receive each
     * one.
     */
    @Subscribe
    public void onEvent(ItemWrapper obj) {
        switch (obj.getType()) {
            // Posted on every item child click with the list type as tag; only the fragment whose
            // type matches asks the presenter to record the view.
            case 123:
                if ((int) obj.getTag() == this.type) {
                    presenter.viewMoment((CircleMoment) obj.getData());
                }
                break;
            case 124:
                break;
            // The tag carries the like action, 1 or 2, as passed to onMomentUpdated.
            case 1001:
                int type = (int) obj.getTag();
                updateLikeState(type, (CircleMoment) obj.getData());
                break;
            // Removes the first moment with the same post id. In the type-2 list it also lowers
            // the header's post count, for example from 8 to 7.
            case 1002:
                int pos = indexOfMoment((CircleMoment) obj.getData());
                if (pos < 0) return;
                moments.remove(pos);
                adapter.notifyDataSetChanged();
                if (2 == this.type && statisticsData != null) {
                    statisticsData.post_num--;
                    onStatisticsLoaded(statisticsData);
                }
                break;
            // Bumps the stored view count and patches the visible counter without rebinding. If
            // the row is off screen, only the data changes.
            case 1003:
                int i = indexOfMoment((CircleMoment) obj.getData());
                if (i < 0) return;
                int num = moments.get(i).getView_num() + 1;
                moments.get(i).setView_num(num);
                // In the type-2 list the header occupies adapter position 0, so data index i is
                // drawn at position i + 1.
                int index = (2 == this.type ? i + 1 : i);
                TextView textView = (TextView) adapter.getViewByPosition(index, R.id.tv_scan);
                if (textView == null) return;
                textView.setText("" + num);
                break;
            // Only the type-2 header tracks the share count; other lists ignore this event.
            case 1004:
                if (2 != this.type || statisticsData == null) break;
                statisticsData.share_num += 1;
                onStatisticsLoaded(statisticsData);
                break;
            // Only the type-2 fragment forwards the collect request, so a single presenter call is
            // made even though every list receives the event.
            case 1005:
                if (2 != this.type) break;
                CircleMoment moment = null;
                moment = (CircleMoment) obj.getData();
                presenter.collectMoment(moment);
                break;
        }
    }

    /**
     * Builds the list, its click handling, and its empty view, footer and optional header; it runs
     * once, from initViews.
     */
    private void initRecyclerView() {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rvFile.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        rvFile.setLayoutParams(lp);

        rvFile.setHasFixedSize(true);
        rvFile.setItemAnimator(new DefaultItemAnimator());

        itemDecoration = new ListDividerDecoration(context, 1,
                getResources().getDrawable(R.drawable.divider_bg_10_gray));
        rvFile.addItemDecoration(itemDecoration);

        rvFile.setLayoutManager(new LinearLayoutManager(context));

        int layoutId = R.layout.item_community;
        if (this.type == 2) {
            layoutId = R.layout.item_community_my;
        }
        // Type 2 uses its own item layout, and the adapter is told the list type so it can bind
        // rows for that list.
        adapter = new CommunityMomentAdapter(layoutId, moments);
        ((CommunityMomentAdapter) adapter).setListType(this.type);
        adapter.bindToRecyclerView(rvFile);

        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, final int
                    pos) {
                LogUtil.d("onItemChildClick ==========pos:" + pos);
                // Guards against a click position outside the data, for example on a header or
                // footer row.
                if (moments == null || pos >= moments.size()) return;
                final CircleMoment moment = moments.get(pos);
                int id = view.getId();
                if (id == R.id.ll_love) {
                    TalkingDataConstants.onEvent(hostActivity, "圈子动态","点赞按钮");
                    // An empty up_log_id means the moment is not yet liked, so action 1 is sent;
                    // otherwise action 2 is sent.
                    if (StringUtils.isEmpty(moment.getUp_log_id())) {
                        presenter.likeMoment(1, moment);
                    } else {
                        presenter.likeMoment(2, moment);
                    }
                } else if (id == R.id.iv_more) {
                    // Swallows the click that lands on the more button right after an outside
                    // touch closed the popup, so the popup is not reopened at once.
                    if (suppressMoreClick) {
                        suppressMoreClick = false;
                        return;
                    }
                    showMorePopWindow(view, moment);
                } else if (id == R.id.tv_expand) {
                    // The row views are looked up by adapter position, which in the type-2 list is
                    // one past the data index because of the header.
                    int i = pos;
                    if (CommunityListFragment.this.type == 2) i++;
                    TextView textView = (TextView) baseQuickAdapter.getViewByPosition(i, R.id
                            .tv_expand);
                    TextView tvInfo = (TextView) baseQuickAdapter.getViewByPosition(i, R.id
                            .tv_info);
                    if (textView != null) {
                        // The label text decides the state: expanding lifts the line limit to 500,
                        // and collapsing restores 5 lines and scrolls the row back into view.
                        if (textView.getText().toString().equals("展开")) {
                            tvInfo.setMaxLines(500);
                            textView.setText("收起");
                        } else {
                            tvInfo.setMaxLines(5);
                            textView.setText("展开");
                            rvFile.getLayoutManager().scrollToPosition(i);
                        }
                    }
                }

                //发送广播
                ItemWrapper wrapper = new ItemWrapper(123, moment);
                // Every child click, whether like, more or expand, is also broadcast as type 123,
                // and it is delivered synchronously to all registered fragments.
                wrapper.setTag(CommunityListFragment.this.type);
                EventBus.getDefault().post(wrapper);
            }
        });
        rvFile.setAdapter(adapter);

        // Shown by the adapter when the moments list is empty; its prompt text is chosen per type
        // below.
        View emptyView = LayoutInflater.from(context).inflate(R.layout
                .courseware_list_empty, null);
        adapter.setEmptyView(emptyView);

        View header = LayoutInflater.from(context).inflate(R.layout
                .head_community_statistics, null);
        View footer = LayoutInflater.from(context).inflate(R.layout
                .foot_community, null);
        tvStatisticsTitle = (TextView) header.findViewById(R.id.tv_statistics_title);
        tvStatisticsInfo = (TextView) header.findViewById(R.id.tv_statistics_info);
        TextView textView = (TextView) footer.findViewById(R.id.tv_foot);
        textView.setText("没有更多内容了~");
        // The footer is always attached, so the adapter's item count includes it when the scroll
        // listener checks for the bottom.
        adapter.setFooterView(footer);

        TextView tv = (TextView) emptyView.findViewById(R.id.tv_prompt);
        switch (this.type) {
            case 0:
                tv.setText(R.string.list_empty_prompt_community);
                break;
            case 1:
                tv.setText(R.string.list_empty_prompt_community_hot);
                break;
            // Only the type-2 list gets the statistics header, which is why the index shifts
            // elsewhere apply only when type is 2.
            case 2:
                tv.setText(R.string.list_empty_prompt_community_my);
                adapter.setHeaderView(header);
                break;
        }
        // setupScrollListener also resets page to 1, so the first request from loadData asks for
        // page 1.
        setupScrollListener();
        rvFile.setFocusableInTouchMode(false);
    }

    /**
     * Skips the request when the keyword is null or empty; in that case the list waits for a
     * type-116 event.
     */
    private void loadData() {
        if (!TextUtils.isEmpty(keyword)) requestMoments();
    }

    private void setupScrollListener() {
        rvFile.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // itemCount includes the header and footer rows, so the bottom is reached when the
                // footer becomes visible; dy > 0 limits this to downward scrolls.
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager
                        ()).findLastVisibleItemPosition();
                boolean isBottom = lastVisibleItem >= recyclerView.getLayoutManager()
                        .getItemCount() - 1 && dy > 0;
                // loadingMore blocks further page increments until onMomentsLoaded or showError
                // clears it.
                if (isBottom && !loadingMore) {
                    loadingMore = true;
                    page++;
                    requestMoments();
                }
            }
        });
        page = 1;
    }

    private void requestMoments() {
        presenter.loadMoments(isMine, page, pageSize, keyword, sortType);
    }

    /**
     * Ends the loading state via event 127, and if a next-page request failed, it rolls page back
     * so the same page is retried on the next scroll.
     */
    @Override
    public void showError(String error) {
        EventBus.getDefault().post(new ItemWrapper(127, ""));
        if (loadingMore) {
            loadingMore = false;
            page--;
        }
        ToastUtils.showShortToast(context, error);
    }

    /**
     * Event 127 is posted on both success and failure. For page 1 the list is replaced and, in the
     * type-2 list, statistics are requested again; later pages are appended.
     */
    @Override
    public void onMomentsLoaded(List<CircleMoment> moments) {
        EventBus.getDefault().post(new ItemWrapper(127, ""));

        if (this.loadingMore) this.loadingMore = false;
        if (page == 1) {
            this.moments.clear();
            if (type == 2) presenter.loadStatistics(keyword);
        }
        this.moments.addAll(moments);
        adapter.notifyDataSetChanged();
        // A fresh first page is shown from the top.
        if (page == 1) rvFile.getLayoutManager().scrollToPosition(0);
    }

    /**
     * Matches moments by post id, ignoring case, and returns the first match or -1.
     */
    private int indexOfMoment(CircleMoment moment) {
        for (int i = 0; i < moments.size(); i++) {
            if (moment.getCircle_post_id().equalsIgnoreCase(moments.get(i).getCircle_post_id())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Applies a like (action 1) or unlike (any other action) to the local copy and redraws the
     * row. For example, up_num 5 with action 1 becomes 6 with the red heart, while action 2 makes
     * it 4 with the plain heart.
     */
    private void updateLikeState(int type, CircleMoment moment) {
        LogUtil.d("community->mType:" + this.type);
        int i = indexOfMoment(moment);
        if (i < 0) return;
        LogUtil.d("community->mType:" + this.type + ",pos:" + i);
        int num = moments.get(i).getUp_num();
        if (1 == type) {
            num = num + 1;
            // Any non-empty up_log_id makes the next click on this row send action 2.
            moments.get(i).setUp_log_id("123");
        } else {
            num = num - 1;
            moments.get(i).setUp_log_id(null);
        }
        moments.get(i).setUp_num(num);

        // Adapter position of the row; in the type-2 list it is shifted past the header, and the
        // header's like total is adjusted too.
        int index = i;
        if (2 == this.type) {
            index += 1; //我的圈子需要加上第一行说明文字
            if (statisticsData != null) {
                if (type == 1) statisticsData.up_num += 1;
                else statisticsData.up_num -= 1;
                onStatisticsLoaded(statisticsData);
            }
        }

        // Only rows currently laid out have a view; for off-screen rows the updated data is used
        // when they are next bound.
        TextView tvLove = (TextView) adapter.getViewByPosition(index, R.id.tv_love);
        if (tvLove == null) return;

        LogUtil.d("community->mType:" + this.type + ",pos:" + index + ",tvLove:" + tvLove);
        Drawable drawableLeft = null;
        if (type == 1) {
            drawableLeft = getResources().getDrawable(R.mipmap.om_ic_love_red);
        } else {
            drawableLeft = getResources().getDrawable(R.mipmap.om_ic_love);
        }
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
                drawableLeft.getMinimumHeight());
        tvLove.setCompoundDrawables(drawableLeft, null, null, null);
        tvLove.setText("" + num);
    }

    /**
     * Broadcasts the like result as event 1001, so every list fragment holding this moment updates
     * its count, not just this one.
     */
    @Override
    public void onMomentUpdated(int type, CircleMoment moment) {
        ItemWrapper wrapper = new ItemWrapper(1001, moment);
        wrapper.setTag(type);
        EventBus.getDefault().post(wrapper);
    }

    /**
     * Set by an outside touch on the popup and cleared after 150 ms or by the next more-button
     * click.
     */
    private boolean suppressMoreClick = false;

    /**
     * A second tap on the more button while the popup is open only closes it. Otherwise a new
     * popup is built each time, whose delete entry asks for confirmation before calling the
     * presenter.
     */
    private void showMorePopWindow(final View anchor, final CircleMoment moment) {
        LogUtil.e("showMorePopWindow=====");
        if (morePopWindow != null && morePopWindow.isShowing()) {
            morePopWindow.dismiss();
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout
                .pop_window_community_item_more, null);
        TextView tvDel = (TextView) view.findViewById(R.id.tv_del);

        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                morePopWindow.dismiss();

                TipsDialog tipsDialog = new TipsDialog(context, getString(R.string
                        .warm_tips), getString(R.string.confirm_del_post), new TipsDialog
                        .TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        presenter.deleteMoment(moment);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                tipsDialog.show();
            }
        });
        morePopWindow = new CommonPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        morePopWindow.setTouchable(true);
        // The listener returns false, so touches keep their normal handling; it only closes the
        // popup and arms suppressMoreClick for an ACTION_OUTSIDE touch.
        morePopWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (morePopWindow != null && morePopWindow.isShowing()) morePopWindow
                            .dismiss();
                    suppressMoreClick = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            suppressMoreClick = false;
                        }
                    }, 150);
                }
                return false;
            }
        });

        // Outside touches are delivered to the interceptor above as ACTION_OUTSIDE, and the
        // transparent background keeps the popup free of a visible frame.
        morePopWindow.setOutsideTouchable(true);
        morePopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The -10 dp vertical offset pulls the popup up so it overlaps the anchor's bottom edge.
        morePopWindow.showAsDropDown(anchor, 0, ScreenUtils.dpToPx(-10));
    }

    /**
     * Relayed as event 1003, which increments the moment's view count in every list fragment.
     */
    @Override
    public void onMomentLoaded(CircleMoment moment) {
        ItemWrapper wrapper = new ItemWrapper(1003, moment);
        EventBus.getDefault().post(wrapper);
    }

    /**
     * Relayed as event 1004, which the type-2 list handles by incrementing the share count in its
     * header.
     */
    @Override
    public void onMomentRemoved(CircleMoment moment) {
        ItemWrapper wrapper = new ItemWrapper(1004, moment);
        EventBus.getDefault().post(wrapper);
    }

    /**
     * Relayed as event 1002, which removes the moment from every list fragment that holds it.
     */
    @Override
    public void onMomentChanged(CircleMoment moment) {
        ItemWrapper wrapper = new ItemWrapper(1002, moment);
        EventBus.getDefault().post(wrapper);
    }

    /**
     * Needs the header views set up by initRecyclerView. Each of the three counts is followed by
     * six spaces before it is put into the format string.
     */
    @Override
    public void onStatisticsLoaded(CircleMyStaticticsBean.Data data) {
        statisticsData = data;
        tvStatisticsTitle.setText(Html.fromHtml("<font color=\"#333333\">您已经记录下 " +
                "</font><font color=\"#df4132\"><big>" + data.post_num + "</big></font>" +
                "<font color=\"#333333\">" + "个精彩瞬间" + "</font>"));
        String info = String.format(getString(R.string.my_statistics_info_format),
                data.up_num + "      ", data.view_num + "      ", data.share_num + "      ");
        tvStatisticsInfo.setText(info);
    }

    /**
     * Shows the same header with all counts at zero; statisticsData is left as it was.
     */
    @Override
    public void onLoadFinished() {
        tvStatisticsTitle.setText(Html.fromHtml("<font color=\"#333333\">您已经记录下 " +
                "</font><font color=\"#df4132\"><big>" + "0" + "</big></font>" +
                "<font color=\"#333333\">" + "个精彩瞬间" + "</font>"));
        String info = String.format(getString(R.string.my_statistics_info_format),
                0 + "      ", 0 + "      ", 0 + "      ");
        tvStatisticsInfo.setText(info);
    }

    /**
     * Shows the message in the shared loading dialog, not as a toast; dismissToast closes it
     * again.
     */
    @Override
    public void showToast(String message) {
        LoadingDialogManager.getInstance().show(hostActivity, message);
    }

    @Override
    public void dismissToast() {
        LoadingDialogManager.getInstance().dismiss();
    }
}
