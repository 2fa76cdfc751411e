/*
 * Shows one station work as a zoomable image with a slide-up comment panel, a like button, a share
 * action and a quick-comment picker built from comment categories and their templates. The
 * presenter must be set before initViews runs, because initViews immediately asks it to load the
 * work detail; the public show, refresh and remove methods then render what the presenter
 * supplies. The comments, classics and quickComments lists are handed to their adapters in
 * initViews, so they are cleared and refilled in place and each change is followed by
 * notifyDataSetChanged. Comment paging is coordinated through the page, loadingMore and
 * reloadComments fields, which the scroll listener and send button set and showCommentList
 * consumes.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.github.chrisbanes.photoview.PhotoView;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.net.beans.StationWorkCommBean;
import com.solmedex.omsdk.net.beans.StationWorkCommInitBean;
import com.solmedex.omsdk.net.beans.StationWorksDetailBean;
import com.solmedex.omsdk.utils.KeyBoardUtils;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.radiostation.adapter.ClassicAdapter;
import com.solmedex.rrcc.radiostation.adapter.CommentAdapter;
import com.solmedex.rrcc.radiostation.adapter.QuickCommentAdapter;
import com.solmedex.rrcc.radiostation.mvp.StationWorksPlayer;
import com.solmedex.rrcc.views.dialog.ShareCCHWorksDialog;

import java.util.ArrayList;
import java.util.List;

public class StationWorksPicFragment extends BaseFragment {

    @BindView(R.id.tv_comment)
    TextView tvComment;
    @BindView(R.id.tv_total_comm)
    TextView tvTotalComm;
    @BindView(R.id.rcv_comm)
    RecyclerView rcvComm;
    @BindView(R.id.view_comment)
    View vComment;
    @BindView(R.id.pv_img)
    PhotoView pvImg;
    @BindView(R.id.ll_bottom_text)
    LinearLayout llBottomText;
    @BindView(R.id.tv_like)
    TextView tvLike;
    @BindView(R.id.ll_media_control)
    FrameLayout flMediaControl;
    @BindView(R.id.iv_quick_comm)
    ImageView ivQuickComm;
    @BindView(R.id.rlv_quick_comm)
    RecyclerView rcvQuickTypeComm;
    @BindView(R.id.rlv_quick_comm_content)
    RecyclerView rcvQuickCommContent;
    @BindView(R.id.et_comm)
    EditText etComment;
    @BindView(R.id.rl_quick_comm)
    RelativeLayout rlQuickComm;
    @BindView(R.id.tv_no_comm_data)
    TextView tvNoCommData;

    private StationWorksPlayer presenter;
    private CommentAdapter commentAdapter;
    /**
     * Comment entries of every loaded page, appended page by page; this same instance backs
     * commentAdapter, which is why it is never reassigned.
     */
    private List comments = new ArrayList();
    private ClassicAdapter quickTypeAdapter;
    private QuickCommentAdapter quickContentAdapter;
    /**
     * Comment categories from the presenter, shown in the horizontal type strip.
     */
    private List classics = new ArrayList<>();
    /**
     * Templates of the currently selected category, shown in the three-column grid.
     */
    private List quickComments = new ArrayList<>();
    /**
     * Set when a comment is sent, so the next showCommentList replaces the list and resets page to
     * 1 instead of appending.
     */
    private boolean reloadComments = false;
    /**
     * Stops the scroll listener from requesting another page while one is pending; cleared when a
     * page arrives.
     */
    private boolean loadingMore = false;
    /**
     * Number of the last requested comment page; page 1 is requested by showWorksDetail.
     */
    private int page = 1;

    /**
     * Must be called before initViews, which dereferences presenter without a null check.
     */
    public void setPresenter(StationWorksPlayer presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_station_works_pic;
    }

    /**
     * Casts the argument to StationWorksDetailBean, so any other type throws ClassCastException
     * before anything is shown.
     */
    public void showWorksDetail(Object detail) {
        StationWorksDetailBean bean = ((StationWorksDetailBean) detail);
        String imgUrl = bean.data.res_path;

        // Skipping both the memory and disk caches makes each call fetch the image again rather
        // than reuse a stored copy; fitCenter scales it to fit inside the PhotoView.
        RequestOptions options = new RequestOptions().fitCenter().dontAnimate().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        ImageLoader.loadImage(this.hostActivity, imgUrl, pvImg, options);

        // The first page is appended to whatever comments already holds, since reloadComments is
        // not set here.
        presenter.loadCommentPage(1);
        // Only switches to the liked icon; an unliked work keeps the drawable from the layout.
        if (presenter.isLiked()) {
            Drawable img = getResources().getDrawable(R.mipmap.btn_sw_like);
            tvLike.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
        }

        classics.clear();

        tvLike.setText(presenter.formatCount(bean.data.praise_num));
        classics.addAll(presenter.getCommentClassics());

        quickComments.clear();

        tvComment.setText(presenter.formatCount(bean.data.comment_count));
        // show the quick comments of the first classic by default
        if (classics.size() != 0) {
            String id = ((StationWorkCommInitBean.Classic) classics.get(0)).comment_classic_id;
            quickComments.addAll(presenter.getCommentTemps(id));
        }
        // Both adapters are notified only after both lists are refilled, so neither draws a
        // half-updated list.
        quickTypeAdapter.notifyDataSetChanged();
        quickContentAdapter.notifyDataSetChanged();
        // The comment button is only ever hidden here, never shown again, so a previous hide
        // persists.
        if (!presenter.isUploadableStation(presenter.getRadioId())) {
            tvComment.setVisibility(View.GONE);
        }
    }

    /**
     * Rereads praise_num from the presenter's current detail and sets the liked icon regardless of
     * the like state.
     */
    public void refreshLikeState() {
        TalkingDataConstants.onEvent(this.hostActivity, "作品播放页", "点赞按钮");
        tvLike.setText(presenter.formatCount(presenter.getWorksDetail().data.praise_num));
        Drawable img = getResources().getDrawable(R.mipmap.btn_sw_like);
        tvLike.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
    }

    public void showCommentList(Object data) {
        // Clearing the flag lets the scroll listener request the following page.
        if (loadingMore) {
            loadingMore = false;
        }
        StationWorkCommBean bean = ((StationWorkCommBean) data);
        // After a send, the arriving data replaces the list; for example, with pages 1 to 3
        // loaded, sending a comment resets page to 1, so the next scroll to the bottom requests
        // page 2.
        if (reloadComments) {
            reloadComments = false;
            comments.clear();
            page = 1;
        }
        comments.addAll(bean.data.list);
        // Uses the total reported with the page rather than comments.size(), so the header shows
        // the full count even when only some pages are loaded.
        tvTotalComm.setText(bean.data.total + "条评论");
        commentAdapter.notifyDataSetChanged();
        // Swaps between the list and the empty-state text depending on whether any comment is
        // loaded.
        if (comments.size() == 0) {
            rcvComm.setVisibility(View.GONE);
            tvNoCommData.setVisibility(View.VISIBLE);
        } else {
            rcvComm.setVisibility(View.VISIBLE);
            tvNoCommData.setVisibility(View.GONE);
        }
    }

    public void removeComment(String commId) {
        // An id of "-1" is ignored entirely, with no list or count change.
        if ("-1".equalsIgnoreCase(commId)) {
            return;
        }
        int p = -1;
        // Case-insensitive linear search; only the first matching comment is removed.
        for (int i = 0; i < comments.size(); i++) {
            if (commId.equalsIgnoreCase(((StationWorkCommBean.Comment) comments.get(i)).comment_id)) {
                p = i;
                break;
            }
        }
        if (p >= 0) {
            comments.remove(p);
        }
        // Counts are refreshed from presenter.getCommentCount even when no entry matched, so they
        // never derive from the local list size.
        commentAdapter.notifyDataSetChanged();
        int totalComm = presenter.getCommentCount();
        tvComment.setText(presenter.formatCount(totalComm));
        tvTotalComm.setText(totalComm + "条评论");
    }

    @Override
    public void initViews() {
        // Tapping the picture closes the comment panel and clears any draft.
        pvImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCommentPanel();
            }
        });
        pvImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                TipsDialog dialog = new TipsDialog(hostActivity, getString(R.string.warm_tips),
                        "确定保存到相册？", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.setFullScreen(true);
                // Returning true consumes the long press, so no click and no panel close follow
                // it.
                return true;
            }
        });
        // The text strip and media controls are hidden because a picture has no playback.
        llBottomText.setVisibility(View.GONE);
        flMediaControl.setVisibility(View.GONE);

        // Starts the detail load; this is why the presenter must already be set.
        presenter.loadWorkDetail();

        int screentHeight = ScreenUtils.getScreenHeight();

        FrameLayout.LayoutParams slp = ((FrameLayout.LayoutParams) vComment.getLayoutParams());
        // Integer division runs first: a 1920 px screen gives 1920 / 3 * 2 = 1280, and a 2000 px
        // screen gives 666 * 2 = 1332.
        slp.height = screentHeight / 3 * 2;
        vComment.setLayoutParams(slp);

        rcvComm.setLayoutManager(new LinearLayoutManager(hostActivity, OrientationHelper.VERTICAL, false));
        rcvQuickTypeComm.setLayoutManager(new LinearLayoutManager(hostActivity, OrientationHelper.HORIZONTAL, false));
        // A three-column grid whose per-item width is set by the span lookup below.
        rcvQuickCommContent.setLayoutManager(new GridLayoutManager(hostActivity, 3, OrientationHelper.VERTICAL, false));

        quickContentAdapter = new QuickCommentAdapter(R.layout.item_sw_quick_comm_content, quickComments);
        quickContentAdapter.setEditText(etComment);
        quickTypeAdapter = new ClassicAdapter(R.layout.item_sw_quick_comm_type, classics);
        commentAdapter = new CommentAdapter(R.layout.item_station_work_comm, comments);

        quickTypeAdapter.bindToRecyclerView(rcvQuickTypeComm);
        // Templates of up to 8 characters take one of three columns, 9 to 13 take two, longer ones
        // a whole row; a 10-character template gets span 2.
        quickContentAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                int len = ((StationWorkCommInitBean.Temp) quickComments.get(position)).content.length();
                LogUtil.d("getSpanSize=====len:" + len);
                if (len <= 8) {
                    return 1;
                } else if (len > 8 && len <= 13) {
                    return 2;
                }
                return 3;
            }
        });
        commentAdapter.bindToRecyclerView(rcvComm);
        commentAdapter.setUserProvider(presenter);
        quickContentAdapter.bindToRecyclerView(rcvQuickCommContent);
        // Adds an 8 dp gap above every template cell.
        rcvQuickCommContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                outRect.top = ScreenUtils.dpToPx(hostActivity, 8.0F);
            }
        });
        // Tapping a category's text selects it and refills the grid with that category's
        // templates.
        quickTypeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_content) {
                    quickTypeAdapter.setSelectedPosition(position);
                    quickComments.clear();
                    String comment_classic_id = ((StationWorkCommInitBean.Classic) classics.get(position)).comment_classic_id;
                    quickComments.addAll(presenter.getCommentTemps(comment_classic_id));
                    quickContentAdapter.notifyDataSetChanged();
                }
            }
        });
        // Toggles a template in the draft: template "Nice" with an empty draft gives "Nice。", and
        // tapping it again removes "Nice。" (replace removes every occurrence).
        quickContentAdapter.setTempClickListener(new QuickCommentAdapter.OnTempClickListener() {
            @Override
            public void onTempClick(int position, Object data) {
                StationWorkCommInitBean.Temp temp = ((StationWorkCommInitBean.Temp) data);
                // The draft is trimmed first, so trailing spaces are dropped before a template is
                // appended.
                String commOrigin = etComment.getText().toString().trim();
                String commResult;
                // toggle the quick comment in the input text
                if (commOrigin.contains(temp.content + "。")) {
                    commResult = commOrigin.replace(temp.content + "。", "");
                } else {
                    commResult = commOrigin + temp.content + "。";
                }
                // If the result would exceed 100 characters a toast is shown and the draft stays
                // unchanged.
                if (commResult.length() > 100) {
                    ToastUtils.showShortToast(hostActivity, "评论最多100个字");
                    return;
                }
                // Moves the cursor to the end of the new text; lastPos equals the length of the
                // text just set.
                int lastPos = commResult.length();
                etComment.setText(commResult);
                etComment.setSelection(lastPos);
                quickContentAdapter.notifyDataSetChanged();
            }
        });
        // Tapping anything other than the delete control only closes the keyboard; deleting
        // requires login and a confirmation.
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                if (view.getId() != R.id.tv_del) {
                    KeyBoardUtils.closeKeybord(etComment, hostActivity);
                } else {
                    if (presenter.isLoggedIn()) {
                        TipsDialog dialog = new TipsDialog(hostActivity, getString(R.string.warm_tips),
                                "确定删除该评论？", new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onConfirm() {
                                StationWorkCommBean.Comment comment = ((StationWorkCommBean.Comment) comments.get(position));
                                presenter.deleteComment(comment.comment_id);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.show();
                    } else {
                        goToLogin();
                    }
                }
            }
        });

        // Every touch on the input hides the quick panel first; the login and sincere-user checks
        // run only on ACTION_UP.
        etComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideQuickCommentPanel();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!presenter.isLoggedIn()) {
                        LogUtil.d("onTouch etComment goto login");
                        ToastUtils.showShortToast(hostActivity, "请登录");
                        goToLogin();
                        return true;
                    }
                    // A user who is not sincere gets the keyboard closed and the touch consumed,
                    // so the draft can only be filled by templates; the toast appears only while
                    // the draft is empty.
                    if (!presenter.isSincereUser()) {
                        if (TextUtils.isEmpty(etComment.getText().toString().trim())) {
                            ToastUtils.showShortToast(hostActivity, "非诚信用户只允许快捷评论");
                        }
                        KeyBoardUtils.closeKeybord(etComment, getAppContext());
                        return true;
                    }
                }
                // Returning false lets the EditText handle the touch normally for allowed users.
                return false;
            }
        });

        rcvComm.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                // When the last item is visible during a downward scroll, the next page is
                // requested once; for example, with 20 items a last visible index of 19 requests
                // page 2, and no further request is made until showCommentList clears loadingMore.
                if (lastPosition >= recyclerView.getLayoutManager().getItemCount() - 1) {
                    if (dy > 0) {
                        if (!loadingMore) {
                            loadingMore = true;
                            page++;
                            presenter.loadCommentPage(page);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens login for a result, passing the radio id and name.
     */
    private void goToLogin() {
        Intent intent = new Intent(hostActivity, LoginActivity.class);
        intent.putExtra("radioId", presenter.getRadioId());
        intent.putExtra("radioName", presenter.getRadioName());
        startActivityForResult(intent, 0x1022);
    }

    @OnClick({R.id.tv_close_comment, R.id.iv_quick_comm, R.id.tv_send, R.id.tv_comment, R.id.tv_like, R.id.tv_share})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_close_comment:
                closeCommentPanel();
                break;
            case R.id.iv_quick_comm:
                // Toggling the quick panel requires login; otherwise the user is sent to login.
                if (!presenter.isLoggedIn()) {
                    ToastUtils.showShortToast(hostActivity, "请登录");
                    goToLogin();
                    return;
                }

                if (rlQuickComm.getVisibility() == View.VISIBLE) {
                    hideQuickCommentPanel();
                } else {
                    showQuickCommentPanel();
                }
                break;
            case R.id.tv_like:
                // A like is sent only once; an already liked work just shows a toast.
                if (!presenter.isLiked()) {
                    presenter.likeWork();
                } else {
                    ToastUtils.showShortToast(hostActivity, "已点赞");
                }
                break;
            case R.id.tv_comment:
                TalkingDataConstants.onEvent(this.hostActivity, "作品播放页", "评论按钮");
                openCommentPanel();
                break;
            case R.id.tv_send:
                if (!presenter.isLoggedIn()) {
                    ToastUtils.showShortToast(hostActivity, "请登录");
                    goToLogin();
                    return;
                }

                // The draft is trimmed and blank input is rejected before anything is sent.
                String content = etComment.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShortToast(hostActivity, "请输入评论内容");
                    return;
                }
                // Set before addComment so the comment page that follows replaces the list instead
                // of appending.
                reloadComments = true;
                TalkingDataConstants.onEvent(this.hostActivity, "作品播放页", "发送评论按钮");
                presenter.addComment(content);
                // The input is cleared immediately after the request, not after it succeeds.
                etComment.setText("");
                KeyBoardUtils.closeKeybord(etComment, hostActivity);
                break;
            case R.id.tv_share:
                StationWorksDetailBean shareContent = presenter.getWorksDetail();
                // The detail is null until loaded, so sharing is refused with a toast until then.
                if (shareContent == null) {
                    ToastUtils.showShortToast(hostActivity, "作品详情获取中～");
                    return;
                }
                TalkingDataConstants.onEvent(this.hostActivity, "作品播放页", "分享按钮");
                ShareCCHWorksDialog dialog = new ShareCCHWorksDialog(hostActivity);
                dialog.setShareUrl(shareContent.data.share_path);
                dialog.setShareText(shareContent.data.create_user_name);
                dialog.setShareTitle(shareContent.data.res_name);
                dialog.setFilePath(shareContent.data.res_path);
                dialog.show();
            default:
                break;
        }
    }

    /**
     * Shows the quick panel in place of the keyboard and swaps the icon to a keyboard symbol.
     */
    private void showQuickCommentPanel() {
        ivQuickComm.setImageResource(R.mipmap.ic_sw_comm_keyborad);
        rlQuickComm.setVisibility(View.VISIBLE);
        KeyBoardUtils.closeKeybord(etComment, hostActivity);
    }

    /**
     * Focuses the input and opens the keyboard only for sincere users, then restores the quick
     * icon and hides the panel.
     */
    private void hideQuickCommentPanel() {
        etComment.requestFocus();
        if (presenter.isSincereUser()) {
            KeyBoardUtils.openKeybord(etComment, hostActivity);
        }
        ivQuickComm.setImageResource(R.mipmap.ic_sw_comm_quick);
        rlQuickComm.setVisibility(View.GONE);
    }

    /**
     * Clears the draft and keyboard even when the panel is already hidden; only the slide-out is
     * skipped then.
     */
    private void closeCommentPanel() {
        etComment.setText("");
        KeyBoardUtils.closeKeybord(etComment, hostActivity);
        if (vComment.getVisibility() != View.VISIBLE)
            return;
        // Slides the panel down by its own full height (toY 1 relative to itself) over 250 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,//fromXType,fromXValue
                Animation.RELATIVE_TO_SELF, 0f,//toXType,toXValue
                Animation.RELATIVE_TO_SELF, 0f,//fromYType,fromYValue
                Animation.RELATIVE_TO_SELF, 1f //toYType,toYValue
        );
        animation.setDuration(250);
        vComment.startAnimation(animation);
        vComment.setVisibility(View.GONE);
    }

    private void openCommentPanel() {
        // Slides the panel up from one full height below into place over 250 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        animation.setDuration(250);
        vComment.startAnimation(animation);
        vComment.setVisibility(View.VISIBLE);
    }
}
