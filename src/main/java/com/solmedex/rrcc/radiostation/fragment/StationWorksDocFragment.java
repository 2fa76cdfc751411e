/*
 * Shows one document-type station work: fills the author, title, like and comment counts from the
 * work detail, runs a slide-up comment panel with paged comments and quick-comment templates, and
 * opens the document in another app, downloading it first if needed. A StationWorksPlayer must be
 * given through setPresenter before initViews runs, because initViews asks it to load the detail.
 * The presenter then calls back into showWorkDetail, showComments, refreshLikeState and
 * removeComment. The comments, quickTypes and quickContents lists are shared with their adapters,
 * so they are changed in place and then followed by notifyDataSetChanged. Download progress,
 * finish and error from the FileDownloader callback reach the views through a Handler as messages
 * 1, 2 and 3.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.net.beans.StationWorkCommBean;
import com.solmedex.omsdk.net.beans.StationWorkCommInitBean;
import com.solmedex.omsdk.net.beans.StationWorksDetailBean;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.IntentUitl;
import com.solmedex.omsdk.utils.KeyBoardUtils;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.radiostation.adapter.ClassicAdapter;
import com.solmedex.rrcc.radiostation.adapter.CommentAdapter;
import com.solmedex.rrcc.radiostation.adapter.QuickCommentAdapter;
import com.solmedex.rrcc.radiostation.mvp.StationWorksPlayer;
import com.solmedex.rrcc.utils.FileDownloader;
import com.solmedex.rrcc.views.dialog.ShareCCHWorksDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StationWorksDocFragment extends BaseFragment {

    @BindView(R.id.iv_loading)
    ImageView ivLoading;
    @BindView(R.id.fl_loading)
    FrameLayout flLoading;
    @BindView(R.id.ll_media_control)
    FrameLayout flMediaControl;
    @BindView(R.id.iv_quick_comm)
    ImageView ivQuickComm;
    @BindView(R.id.rl_quick_comm)
    RelativeLayout rlQuickComm;
    @BindView(R.id.ll_bottom_text)
    LinearLayout llBottomText;
    @BindView(R.id.ll_normal)
    LinearLayout llNormal;
    @BindView(R.id.iv_doc)
    ImageView ivDocument;
    @BindView(R.id.tv_cch_name)
    TextView tvCchName; // 播音名称
    @BindView(R.id.tv_work_name)
    TextView tvWorkName; // 作品名字
    @BindView(R.id.tv_like)
    TextView tvLike; // 点赞数
    @BindView(R.id.tv_comment)
    TextView tvComment; // 评论数
    @BindView(R.id.rlv_quick_comm)
    RecyclerView rcvQuickTypeComm; // 快捷评论分类
    @BindView(R.id.rlv_quick_comm_content)
    RecyclerView rcvQuickCommContent; // 快捷评论列表
    @BindView(R.id.rcv_comm)
    RecyclerView rcvComm; // 评论列表
    @BindView(R.id.tv_no_comm_data)
    TextView tvNoCommData; // 没有评论数据
    @BindView(R.id.tv_total_comm)
    TextView tvTotalComm; // 标题栏的总评论数
    @BindView(R.id.view_comment)
    View vComment; // 评论布局
    @BindView(R.id.et_comm)
    EditText etComment; // 输入框
    @BindView(R.id.tv_progress)
    TextView tvProgress;

    private QuickCommentAdapter quickContentAdapter;
    private ClassicAdapter quickTypeAdapter;
    private CommentAdapter commentAdapter;

    /**
     * These raw lists are the same instances handed to the adapters in initViews, so they must
     * never be reassigned, only cleared and refilled.
     */
    private List comments = new ArrayList();
    private List quickTypes = new ArrayList();
    private List quickContents = new ArrayList();

    private StationWorksPlayer presenter;
    /**
     * While true, the next showComments result replaces the list instead of being appended to it.
     */
    private boolean commentSent = false; // 表示已经发表了评论
    /**
     * Last comment page requested: the scroll listener increments it, and showComments resets it
     * to 1 after a posted comment.
     */
    private int page = 1;
    /**
     * Set by the scroll listener when it requests a page and cleared in showComments, so only one
     * extra page request is pending at a time.
     */
    private boolean loadingMore = false;

    /**
     * One handler for the eight clickable views bound below, switched on the view id.
     */
    @OnClick({R.id.iv_quick_comm, R.id.tv_no_comm_data, R.id.tv_comment,
            R.id.tv_like, R.id.tv_close_comment, R.id.tv_send,
            R.id.tv_share, R.id.tv_other_app_open})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_quick_comm:
                // When isLoggedIn() is false, the user is treated as not logged in: a toast is
                // shown and the login screen opens.
                if (!presenter.isLoggedIn()) {
                    ToastUtils.showShortToast(hostActivity, "请登录");
                    gotoLogin();
                    return;
                }
                // The same button toggles the quick-comment panel open and closed.
                if (rlQuickComm.getVisibility() == View.VISIBLE) {
                    hideQuickComment();
                } else {
                    showQuickComment();
                }
                break;
            case R.id.tv_no_comm_data:
                // Tapping the empty-list text only dismisses the keyboard.
                KeyBoardUtils.closeKeybord(etComment, hostActivity);
                break;
            case R.id.tv_comment:
                TalkingDataConstants.onEvent(hostActivity, "作品播放页", "评论按钮");
                showComment();
                break;
            case R.id.tv_like:
                // When isLiked() is true, the work counts as already liked and the click does
                // nothing more.
                if (presenter.isLiked()) { // 已点赞
                    ToastUtils.showShortToast(hostActivity, "已点赞");
                    return;
                }
                // The count and icon are not changed here; refreshLikeState updates them when the
                // presenter reports the like.
                presenter.likeWork();
                break;
            case R.id.tv_close_comment:
                hideComment();
                break;
            case R.id.tv_send:
                if (!presenter.isLoggedIn()) {
                    ToastUtils.showShortToast(hostActivity, "请登录");
                    gotoLogin();
                    return;
                }
                // Because the text is trimmed, input made only of whitespace is treated as empty
                // and rejected.
                String content = etComment.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showShortToast(hostActivity, "请输入评论内容");
                    return;
                }
                // Set before addComment, so the next comment result reloads from page 1 and the
                // new comment can appear, instead of being appended after pages already shown.
                commentSent = true;
                TalkingDataConstants.onEvent(hostActivity, "作品播放页", "发送评论按钮");
                presenter.addComment(content);
                etComment.setText("");
                KeyBoardUtils.closeKeybord(etComment, hostActivity);
                break;
            case R.id.tv_share:
                // The detail stays null until loading finishes, and the share dialog needs its
                // URL, author, title and file path.
                StationWorksDetailBean bean = presenter.getWorksDetail();
                if (bean == null) {
                    ToastUtils.showShortToast(hostActivity, "作品详情获取中～");
                    return;
                }
                TalkingDataConstants.onEvent(hostActivity, "作品播放页", "分享按钮");
                ShareCCHWorksDialog dialog = new ShareCCHWorksDialog(hostActivity);
                dialog.setShareUrl(bean.data.share_path);
                dialog.setShareText(bean.data.create_user_name);
                dialog.setShareTitle(bean.data.res_name);
                dialog.setFilePath(bean.data.res_path);
                dialog.show();
                break;
            case R.id.tv_other_app_open:
                if (presenter.getWorksDetail() == null) {
                    ToastUtils.showShortToast(hostActivity, "作品详情获取中～");
                    return;
                }
                // A file already in the download folder under the same name is opened directly,
                // with no new download.
                if(isWorkDownloaded()){ // 已下载
                    openWithOtherApp();
                    return;
                }
                // The loading overlay stays up until handler message 2 or 3 hides it.
                showLoading();
                downloadWork();
                break;
        }
    }

    /**
     * Passes the radio id and name to the login screen, which is started for a result with request
     * code 4130.
     */
    private void gotoLogin() {
        Intent intent = new Intent(hostActivity, LoginActivity.class);
        intent.putExtra("radioId", presenter.getRadioId());
        intent.putExtra("radioName", presenter.getRadioName());
        startActivityForResult(intent, 4130);
    }

    /**
     * showLoading and hideLoading swap between the normal layout and the loading frame; at any
     * time only one of the two is visible.
     */
    private void showLoading(){
        llNormal.setVisibility(View.GONE);
        flLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        llNormal.setVisibility(View.VISIBLE);
        flLoading.setVisibility(View.GONE);
    }

    public void setPresenter(StationWorksPlayer presenter) {
        this.presenter = presenter;
    }

    /**
     * Casts the response to StationWorkCommBean, so any other type throws ClassCastException.
     * Normally the page is appended. After a posted comment the list is cleared and page is reset
     * to 1, so scrolling continues from page 2.
     */
    public void showComments(Object response) {
        // Clearing the flag lets the scroll listener ask for the next page again.
        if(loadingMore){
            loadingMore = false;
        }
        StationWorkCommBean bean = (StationWorkCommBean) response;
        if (commentSent) { // 当用户发表评论后,更新评论列表
            commentSent = false;
            comments.clear();
            page = 1; // 重新加载第一页
        }
        this.comments.addAll(bean.data.list);
        // The header shows the total count from the response, not the number of comments loaded so
        // far.
        tvTotalComm.setText(bean.data.total + "条评论");
        commentAdapter.notifyDataSetChanged(); // 自动更新评论列表
        // The empty view is chosen from the accumulated list. One empty page after earlier pages
        // keeps the list visible.
        if (comments.size() == 0) {
            rcvComm.setVisibility(View.GONE);
            tvNoCommData.setVisibility(View.VISIBLE);
        } else {
            rcvComm.setVisibility(View.VISIBLE);
            tvNoCommData.setVisibility(View.GONE);
        }
    }

    /**
     * Casts the response to StationWorksDetailBean. Fills the header and counts, asks for comment
     * page 1, and fills the template grid from the first category.
     */
    public void showWorkDetail(Object response) {
        StationWorksDetailBean bean = (StationWorksDetailBean) response;
        tvCchName.setText("@" + bean.data.create_user_name);
        tvWorkName.setText(bean.data.res_name);
        tvComment.setText(presenter.formatCount(bean.data.comment_count));
        tvLike.setText(presenter.formatCount(bean.data.praise_num));
        presenter.loadCommentPage(1);
        // 已点赞
        if (presenter.isLiked()) {
            Drawable drawable = getResources().getDrawable(R.mipmap.btn_sw_like);
            tvLike.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }
        quickTypes.clear();
        quickTypes.addAll(presenter.getCommentClassics());
        quickContents.clear();
        // With no categories, the template grid is left empty instead of reading index 0.
        if (quickTypes.size() > 0) {
            String classicId = ((StationWorkCommInitBean.Classic) quickTypes.get(0)).comment_classic_id;
            quickContents.addAll(presenter.getCommentTemps(classicId));
        }
        quickTypeAdapter.notifyDataSetChanged();
        quickContentAdapter.notifyDataSetChanged();
        ImageLoader.loadImage(hostActivity, bean.data.res_img, ivDocument);
        // The comment button is hidden when isUploadableStation rejects the station id.
        if (!presenter.isUploadableStation(presenter.getRadioId())) {
            tvComment.setVisibility(View.GONE);
        }
    }

    /**
     * Reads praise_num from the presenter's current detail, so the presenter must already hold the
     * updated count. The like event is recorded here, once the like has gone through.
     */
    public void refreshLikeState() {
        TalkingDataConstants.onEvent(hostActivity, "作品播放页", "点赞按钮");
        tvLike.setText(presenter.formatCount(presenter.getWorksDetail().data.praise_num));
        Drawable drawable = getResources().getDrawable(R.mipmap.btn_sw_like);
        tvLike.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public void removeComment(String commentId) {
        // A "-1" id is ignored, and in that case nothing is refreshed.
        if ("-1".equalsIgnoreCase(commentId)) {
            return;
        }
        int pos = -1;
        // Matches ids without regard to case and removes only the first match. If nothing matches,
        // the list is left as it is, but the counts below are still refreshed.
        for (int i = 0; i < comments.size(); i++) {
            if (commentId.equalsIgnoreCase(((StationWorkCommBean.Comment) comments.get(i)).comment_id)) {
                pos = i;
                break;
            }
        }
        if (pos >= 0) {
            comments.remove(pos);
        }
        commentAdapter.notifyDataSetChanged();
        // The displayed totals come from presenter.getCommentCount(), not from the size of the local
        // list.
        int workCount = presenter.getCommentCount();
        tvComment.setText(presenter.formatCount(workCount));
        tvTotalComm.setText(workCount + "条评论");
    }

    /**
     * Carries FileDownloader callbacks to this fragment's views. Code 1 sets the progress text, 2
     * hides loading and opens the file, 3 hides loading and shows the error message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    String progress = (String) msg.obj;
                    tvProgress.setText(progress);
                    break;
                case 2:
                    hideLoading();
                    openWithOtherApp();
                    break;
                case 3:
                    Throwable val = (Throwable) msg.obj;
                    hideLoading();
                    ToastUtils.showShortToast(hostActivity, "下载文件失败：" + val.getMessage());
                    break;
            }
        }
    };

    private void downloadWork(){
        // Only one download runs at a time: a second tap while downloading does nothing, and the
        // loading overlay already shown stays up.
        if(FileDownloader.isDownloading()){ // 已经在下载中
            return;
        }
        StationWorksDetailBean detailBean = presenter.getWorksDetail();
        String url = detailBean.data.res_path;

        // Creates the download folder and any missing parents before the target path is used.
        if(!new File(FilePathManager.sFileDownloadPath).exists()){
            new File(FilePathManager.sFileDownloadPath).mkdirs();
        }
        // The local name is the last path segment of the URL, so ".../docs/a.pdf" becomes
        // "<download dir>/a.pdf". isWorkDownloaded and openWithOtherApp build the same path.
        String filePath = FilePathManager.sFileDownloadPath + File.separator +
                new File(url).getName();
        FileDownloader.download(url, filePath, new FileDownloader.DownloadCallback(){
            @Override
            public void onError(Throwable t) {
                // The throwable travels in msg.obj, and the handler reads its message for the
                // toast.
                Message msg = new Message();
                msg.what = 3;
                msg.obj = t;
                handler.sendMessage(msg);
            }

            @Override
            public void onFinish() {
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onProgress(long total, long pro) {
                // Dividing as a double avoids integer division truncating to 0. For example, 500
                // of 2000 bytes gives 0.25 × 100 = 25, sent as "25%".
                int progress = (int) ((pro/(double)total) * 100);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = progress + "%";
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops any running download once the view is gone, so its callbacks no longer drive these
        // views.
        FileDownloader.cancel();
    }

    @Override
    public void initViews() {
        ImageLoader.loadImage(hostActivity, R.mipmap.download_doc, ivLoading); // 加载文档资源下载loading
        // INVISIBLE hides the media controls but keeps their space in the layout.
        flMediaControl.setVisibility(View.INVISIBLE);
        int screenHeight = ScreenUtils.getScreenHeight();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vComment.getLayoutParams();
        // Two-thirds of the screen height, dividing first with integers: a height of 1000 gives
        // 1000 / 3 = 333, then 333 × 2 = 666 px.
        params.height = screenHeight / 3 * 2;
        vComment.setLayoutParams(params);

        presenter.loadWorkDetail();
        rcvComm.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false));
        rcvQuickTypeComm.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        // A three-column grid; each template's width in columns comes from the span lookup below.
        rcvQuickCommContent.setLayoutManager(new GridLayoutManager(hostActivity, 3, GridLayoutManager.VERTICAL, false));

        quickContentAdapter = new QuickCommentAdapter(R.layout.item_sw_quick_comm_content, quickContents);
        quickContentAdapter.setEditText(etComment);
        quickTypeAdapter = new ClassicAdapter(R.layout.item_sw_quick_comm_type, quickTypes);
        commentAdapter = new CommentAdapter(R.layout.item_station_work_comm, comments);

        quickContentAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                // Span depends on template text length: up to 8 characters takes 1 column, 9 to 13
                // take 2, and anything longer fills the row. A 10-character template spans 2
                // columns.
                int len = ((StationWorkCommInitBean.Temp) quickContents.get(i)).content.length();
                LogUtil.d("getSpanSize=====len:" + len);
                if (len <= 8) {
                    return 1;
                } else if (len > 8 && len <= 13) {
                    return 2;
                } else {
                    return 3;
                }
            }
        });

        quickTypeAdapter.bindToRecyclerView(rcvQuickTypeComm);
        commentAdapter.bindToRecyclerView(rcvComm);
        commentAdapter.setUserProvider(presenter);
        quickContentAdapter.bindToRecyclerView(rcvQuickCommContent);

        rcvQuickCommContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
                super.getItemOffsets(outRect, position, parent);
                // Adds 8dp of space above every template cell.
                outRect.top = ScreenUtils.dpToPx(hostActivity, 8.0F);
            }
        });

        quickTypeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_content:
                        // Choosing a category replaces the template list with that category's
                        // templates.
                        quickTypeAdapter.setSelectedPosition(position);
                        quickContents.clear();
                        String classicId = ((StationWorkCommInitBean.Classic) quickTypes.get(position)).comment_classic_id;
                        quickContents.addAll(presenter.getCommentTemps(classicId));
                        quickContentAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });

        quickContentAdapter.setTempClickListener(new QuickCommentAdapter.OnTempClickListener() {
            @Override
            public void onTempClick(int position, Object obj) {
                StationWorkCommInitBean.Temp temp = (StationWorkCommInitBean.Temp) obj;
                String comment = etComment.getText().toString().trim();
                // Tapping a template toggles its text followed by the full-stop character. With
                // input "A。", tapping B gives "A。B。", and tapping A again gives "B。".
                if (comment.contains(temp.content + "。")) { // 已被选中
                    comment = comment.replace(temp.content + "。", ""); // 去除选中标记
                } else {
                    comment = comment + temp.content + "。";
                }
                // The 100-character limit is checked on the result, so a change that would exceed
                // it is dropped and the input stays as it was.
                if (comment.length() > 100) {
                    ToastUtils.showShortToast(hostActivity, "评论最多100个字");
                    return;
                }
                // Puts the cursor at the end of the new text.
                int pos = comment.length();
                etComment.setText(comment);
                etComment.setSelection(pos);
                // Redraws the template items after the input text changes.
                quickContentAdapter.notifyDataSetChanged();
            }
        });

        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_del:
                        // Deleting needs a logged-in user; a guest is sent to login without a
                        // dialog.
                        if (!presenter.isLoggedIn()) { // 游客
                            LogUtil.d("setOnItemChildClickListener goto login");
                            gotoLogin();
                            return;
                        }
                        new TipsDialog(hostActivity, getString(R.string.warm_tips),
                                "确定删除该评论？", new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onConfirm() {
                                // The comment is looked up by the clicked position only when the
                                // user confirms. It leaves the list later, when removeComment is
                                // called with its id.
                                StationWorkCommBean.Comment comm =
                                        (StationWorkCommBean.Comment) comments.get(position);
                                presenter.deleteComment(comm.comment_id);
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();
                        break;
                    default:
                        // A click on any other child view of a comment only closes the keyboard.
                        KeyBoardUtils.closeKeybord(etComment, hostActivity);
                }
            }
        });

        etComment.setLongClickable(false); // 禁止长按
        etComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the input hides the quick panel, which requests focus and may
                // reopen the keyboard.
                hideQuickComment();
                // On ACTION_UP, returning true consumes the event so the EditText does not go on
                // to its normal handling. This happens when isLoggedIn() is false, which sends the
                // user to login.
                if (event.getAction() == MotionEvent.ACTION_UP && !presenter.isLoggedIn()) { // 游客未登录
                    LogUtil.d("onTouch etComment goto login");
                    ToastUtils.showShortToast(hostActivity, "请登录");
                    gotoLogin();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP && !presenter.isSincereUser()) {
                    if (TextUtils.isEmpty(etComment.getText().toString().trim())) {
                        ToastUtils.showShortToast(hostActivity, "非诚信用户只允许快捷评论");
                    }
                    KeyBoardUtils.closeKeybord(etComment, getAppContext());
                    return true;
                }
                // Other touches and eligible users fall through to normal EditText handling.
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
                // The cast depends on rcvComm having been given a LinearLayoutManager above.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Asks for the next page once the last item is visible during a downward drag.
                // With 20 items, the last visible position 19 is at least 20 - 1, so page 2 is
                // requested.
                if(lastVisibleItem >= recyclerView.getLayoutManager().getItemCount() -1
                        && dy > 0 && !loadingMore){// (dy>0)表示向上滚动
                    loadingMore = true; // 防止重复回调
                    page++;
                    presenter.loadCommentPage(page);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_station_works_doc;
    }

    /**
     * Shows the templates in place of the keyboard and swaps the button to the keyboard icon.
     */
    private void showQuickComment() {
        ivQuickComm.setImageResource(R.mipmap.ic_sw_comm_keyborad);
        rlQuickComm.setVisibility(View.VISIBLE);
        KeyBoardUtils.closeKeybord(etComment, hostActivity);
    }

    /**
     * The keyboard opens again only when isSincereUser() is true, which matches the typing rule in the
     * input's touch listener.
     */
    private void hideQuickComment() {
        etComment.requestFocus();
        if (presenter.isSincereUser()) {
            KeyBoardUtils.openKeybord(etComment, hostActivity);
        }
        ivQuickComm.setImageResource(R.mipmap.ic_sw_comm_quick);
        rlQuickComm.setVisibility(View.GONE);
    }

    /**
     * Clears the draft and the keyboard even when the panel is already hidden, then slides the
     * panel down by its own height over 250 ms.
     */
    private void hideComment() {
        etComment.setText("");
        KeyBoardUtils.closeKeybord(etComment, hostActivity);
        if (vComment.getVisibility() != View.VISIBLE) {
            return;
        }
        TranslateAnimation travelAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        travelAnimation.setDuration(250);
        vComment.startAnimation(travelAnimation);
        // Visibility changes at once; the started animation still plays the slide.
        vComment.setVisibility(View.GONE);
    }

    /**
     * Slides the panel up from one panel height below its place over 250 ms, then makes it
     * visible.
     */
    private void showComment() {
        TranslateAnimation travelAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        travelAnimation.setDuration(250);
        vComment.startAnimation(travelAnimation);
        vComment.setVisibility(View.VISIBLE);
    }

    /**
     * 检测当前作品是否已下载
     */
    private boolean isWorkDownloaded(){
        // Needs a loaded detail; both callers check it first. Only whether the file exists is
        // tested, not its size or contents.
        StationWorksDetailBean detailBean = presenter.getWorksDetail();
        String docUrl = detailBean.data.res_path;
        String docPath = FilePathManager.sFileDownloadPath + File.separator +
                new File(docUrl).getName();
        if(new File(docPath).exists()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Returns early when detached. The file path is built the same way as in downloadWork. If
     * starting the activity fails, for example because no app handles the file, the exception
     * message is shown in a toast.
     */
    public void openWithOtherApp(){
        if(hostActivity == null) return;
        StationWorksDetailBean detailBean = presenter.getWorksDetail();
        String docUrl = detailBean.data.res_path;
        String docPath = FilePathManager.sFileDownloadPath + File.separator +
                new File(docUrl).getName();
        Intent intent = IntentUitl.getOpenFileIntent(hostActivity, new File(docPath));
        try {
            hostActivity.startActivity(intent);
        }catch (Exception e){
            ToastUtils.showShortToast(hostActivity, "其他应用打开失败："+e.getMessage());
        }
    }
}
