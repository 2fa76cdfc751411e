/*
 * Shows one station work in a looping video player, with a slide-up comment panel, typed and quick
 * comments, and like and share actions. The fragment acts as the view for a StationWorksPlayer
 * presenter, which must be set through setPresenter before initViews runs. initViews asks the
 * presenter for the work detail, and the public methods showDetail, showComments, removeComment
 * and updateLikeState take results back into the views. Comment paging state (pageIndex,
 * isLoadingMore, reloadComments) is shared by the scroll listener, the send button and
 * showComments. Playback pauses on onPause, on an EventBus ItemWrapper of type 106 and when the
 * phone starts ringing; the listeners for the last two are registered in initViews and removed in
 * onDestroyView.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.media.fullscreen.FullscreenController;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.net.beans.StationWorkCommBean;
import com.solmedex.omsdk.net.beans.StationWorkCommInitBean;
import com.solmedex.omsdk.net.beans.StationWorksDetailBean;
import com.solmedex.omsdk.utils.AlarmListener;
import com.solmedex.omsdk.utils.AlarmReceiver;
import com.solmedex.omsdk.utils.KeyBoardUtils;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.radiostation.StationWorkVideoPlayer;
import com.solmedex.rrcc.radiostation.adapter.ClassicAdapter;
import com.solmedex.rrcc.radiostation.adapter.CommentAdapter;
import com.solmedex.rrcc.radiostation.adapter.QuickCommentAdapter;
import com.solmedex.rrcc.radiostation.mvp.StationWorksPlayer;
import com.solmedex.rrcc.views.dialog.ShareCCHWorksDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StationWorksVideoFragment extends BaseFragment {

    @BindView(R.id.vv_video)
    StationWorkVideoPlayer vvVideo;
    @BindView(R.id.et_comm)
    EditText etComment;
    @BindView(R.id.tv_comment)      //评论
    TextView tvComment;
    @BindView(R.id.tv_cch_name)
    TextView tvCchName;
    @BindView(R.id.tv_work_name)
    TextView tvWorkName;
    @BindView(R.id.view_comment)
    View vComment;
    @BindView(R.id.tv_total_comm)
    TextView tvTotalComm;
    @BindView(R.id.rcv_comm)
    RecyclerView rcvComm;
    @BindView(R.id.tv_like)
    TextView tvLike;
    @BindView(R.id.tv_no_comm_data)
    TextView tvNoCommData;
    @BindView(R.id.iv_quick_comm)
    ImageView ivQuickComm;
    @BindView(R.id.rl_quick_comm)
    RelativeLayout rlQuickComm;
    @BindView(R.id.rlv_quick_comm_content)
    RecyclerView rcvQuickCommContent;
    @BindView(R.id.rl_seekbar)
    RelativeLayout rlSeekbar;
    @BindView(R.id.rlv_quick_comm)
    RecyclerView rcvQuickTypeComm;
    @BindView(R.id.view_station_works_bottom)
    View vSwBottom;
    @BindView(R.id.tv_share)
    TextView tvShare;
    @BindView(R.id.seekbar)
    SeekBar sbVideo;

    /**
     * Created in setupVideo once the detail arrives, and the fullscreen button toggles through it,
     * so it stays null until then.
     */
    private FullscreenController fullscreenController;
    /**
     * Screen size in pixels, read once in initViews; screenHeight sets the comment panel height
     * and the portrait video margin.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;
    private CommentAdapter commentAdapter;
    private ClassicAdapter quickTypeAdapter;
    private QuickCommentAdapter quickContentAdapter;
    /**
     * Loaded comments across all fetched pages, in arrival order. The list is passed to
     * CommentAdapter at creation and edited in place, each time followed by notifyDataSetChanged.
     */
    private List comments = new ArrayList();
    /**
     * Quick comment categories from presenter.getCommentClassics; the selected category decides
     * which templates fill quickComments.
     */
    private List classics = new ArrayList();
    private List quickComments = new ArrayList();
    /**
     * Set by the send button so that the next showComments call replaces the list and resets
     * paging instead of appending.
     */
    private boolean reloadComments = false;
    /**
     * Keeps the scroll listener from requesting another page while one is pending; cleared at the
     * start of showComments.
     */
    private boolean isLoadingMore = false;
    /**
     * Last requested comment page, counted from 1. showDetail loads page 1, each bottom scroll
     * asks for the next page, and a reload sets it back to 1.
     */
    private int pageIndex = 1;
    private StationWorksPlayer presenter;
    private CallStateListener callStateListener;
    private TelephonyManager telephonyManager;
    private AlarmReceiver alarmReceiver;
    private AlarmListener alarmListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_station_works_video;
    }

    /**
     * Must be called before initViews, which uses the presenter straight away.
     */
    public void setPresenter(StationWorksPlayer presenter) {
        this.presenter = presenter;
    }

    /*
    收到 AlarmReceiver 发出的事件时暂停视频播放
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemWrapper wrapper) {
        LogUtil.d("AlarmReceiver======onReceive even bus.");
        // Only wrappers of type 106 pause playback; the null check covers an event arriving while
        // the player view is not bound.
        if (wrapper.getType() == 106) {
            if (vvVideo == null) {
                return;
            }

            vvVideo.onVideoPause();
        }
    }

    @Override
    public void initViews() {
        // Each of the three registrations here (EventBus, alarm receiver, call-state listener) is
        // undone in onDestroyView.
        EventBus.getDefault().register(this);
        alarmReceiver = new AlarmReceiver();
        alarmListener = new AlarmListener(alarmReceiver, hostActivity);
        alarmListener.registerAlarmReceiver();

        //监听来电状态
        telephonyManager = (TelephonyManager) hostActivity.getSystemService(Service.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        // Call-state changes arrive in CallStateListener, which pauses the video when the phone
        // rings.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        screenHeight = ScreenUtils.getScreenHeight();
        screenWidth = ScreenUtils.getScreenWidth();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vComment.getLayoutParams();
        // Integer division runs first: a 1920 px screen gives 1920 / 3 = 640, times 2 = 1280 px,
        // so the panel covers two thirds of the screen.
        lp.height = screenHeight / 3 * 2;
        vComment.setLayoutParams(lp);
        rlSeekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the surrounding layout is forwarded to the seek bar and consumed,
                // so the whole strip can drag the play position.
                sbVideo.onTouchEvent(event);
                return true;
            }
        });
        // Called before any video is set up; adjustVideoLayout returns early while the player
        // reports a height of 0, and onPrepared repeats the call.
        adjustVideoLayout(Configuration.ORIENTATION_PORTRAIT);
        // Requests the detail; showDetail then sets up the video and loads comment page 1.
        presenter.loadWorkDetail();
        rcvComm.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false));
        rcvQuickTypeComm.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        // Three columns, so a span of 3 fills a whole row.
        rcvQuickCommContent.setLayoutManager(new GridLayoutManager(hostActivity, 3, GridLayoutManager.VERTICAL, false));
        quickContentAdapter = new QuickCommentAdapter(R.layout.item_sw_quick_comm_content, quickComments);
        quickContentAdapter.setEditText(etComment);
        quickTypeAdapter = new ClassicAdapter(R.layout.item_sw_quick_comm_type, classics);
        commentAdapter = new CommentAdapter(R.layout.item_station_work_comm, comments);

        /**
         * 根据快捷评论的文字长度设置所占格数：不超过8个字占1格，9到13个字占2格，更长占3格
         * */
        quickContentAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager manager, int position) {
                StationWorkCommInitBean.Temp data = (StationWorkCommInitBean.Temp) quickComments.get(position);
                // For example, a 6-character template takes 1 of the 3 cells, an 11-character one
                // takes 2, and a 20-character one takes the full row.
                int len = data.content.length();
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

        //设置快捷评论的上边距
        rcvQuickCommContent.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // Puts 8 dp, converted to pixels, above every quick comment cell.
                outRect.top = ScreenUtils.dpToPx(hostActivity, 8);
            }
        });

        //快捷评论分类的 item listener
        quickTypeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.tv_content) {
                    // Marks the tapped category, then replaces the template list with that
                    // category's templates from the presenter.
                    quickTypeAdapter.setSelectedPosition(position);
                    quickComments.clear();
                    StationWorkCommInitBean.Classic data = (StationWorkCommInitBean.Classic) classics.get(position);
                    String id = data.comment_classic_id;
                    quickComments.addAll(presenter.getCommentTemps(id));
                    quickContentAdapter.notifyDataSetChanged();

                }
            }
        });

        //快捷评论item
        quickContentAdapter.setTempClickListener(new QuickCommentAdapter.OnTempClickListener() {
            @Override
            public void onTempClick(int position, Object item) {
                StationWorkCommInitBean.Temp data = (StationWorkCommInitBean.Temp) item;
                String preContent = etComment.getText().toString().trim();
                String newContent = "";
                // A tap toggles the template. With input "Nice work。" and template "Nice work",
                // replace removes every occurrence and leaves ""; a second tap appends "Nice
                // work。" again.
                if (preContent.contains(data.content + "。")) {
                    newContent = preContent.replace(data.content + "。", "");
                } else {
                    newContent = preContent + data.content + "。";
                }

                // The 100-character limit counts the whole new text, sentence marks included; when
                // it is exceeded the input stays as it was.
                if (newContent.length() > 100) {
                    ToastUtils.showShortToast(hostActivity, "评论最多100个字");
                    return;
                }

                // The caret moves to the end of the new text. The grid is redrawn after the text
                // changes; its adapter was handed etComment in initViews.
                int index = newContent.length();
                etComment.setText(newContent);
                etComment.setSelection(index);
                quickContentAdapter.notifyDataSetChanged();
            }
        });

        /*
         评论列表的 item Listener
         */
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                if (view.getId() == R.id.tv_del) {
                    // Deleting needs the same presenter.isLoggedIn() check as sending; otherwise
                    // the user is sent to login.
                    if (!presenter.isLoggedIn()) {
                        gotoLogin();
                        return;
                    }

                    new TipsDialog(hostActivity, getString(R.string.warm_tips), "确定删除该评论？",
                            new TipsDialog.TipsDialogListener() {
                                @Override
                                public void onConfirm() {
                                    StationWorkCommBean.Comment comm = (StationWorkCommBean.Comment) comments.get(position);
                                    // Only the comment id is handed to presenter.deleteComment; the local
                                    // list is not changed here.
                                    presenter.deleteComment(comm.comment_id);
                                }

                                @Override
                                public void onCancel() {

                                }
                            }).show();
                } else {
                    // Any other child click in a comment row only hides the keyboard.
                    KeyBoardUtils.closeKeybord(etComment, hostActivity);
                }
            }
        });

        etComment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Runs on every touch event, not only ACTION_UP: it focuses the field and hides
                // the quick panel even before the login check below.
                showKeyboardInput();
                //点击时如果不是 登录用户
                if (event.getAction() == MotionEvent.ACTION_UP && !presenter.isLoggedIn()) {
                    LogUtil.d("onTouch etComment goto login");
                    ToastUtils.showShortToast(hostActivity, "请登录");
                    gotoLogin();
                    // Returning true consumes the event, so the EditText does not handle the tap.
                    return true;
                }

                //非诚信用户只允许快捷评论
                if (event.getAction() == MotionEvent.ACTION_UP && !presenter.isSincereUser()) {
                    // The toast appears only when the field is empty, so text placed by quick
                    // comments stays; the keyboard is closed either way.
                    if (TextUtils.isEmpty(etComment.getText().toString().trim())) {
                        ToastUtils.showShortToast(hostActivity, "非诚信用户只允许快捷评论");
                    }
                    KeyBoardUtils.closeKeybord(etComment, getAppContext());
                    return true;
                }

                // Logged-in sincere users fall through here, leaving the touch to the EditText.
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
                //最后一个可见的item
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The bottom is reached when the last visible position is the final adapter
                // position, and dy > 0 limits this to downward scrolls. With 20 loaded comments, a
                // downward scroll that shows position 19 requests page pageIndex + 1.
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                //判断是否滚动到底部，并且是向下滚动
                if (lastVisibleItem >= totalItemCount - 1 && dy > 0) {
                    //加载更多功能的代码
                    if (isLoadingMore) {
                        return;
                    }
                    // The flag stays set until showComments runs, so further scroll callbacks
                    // return early; pageIndex is raised before the request is made.
                    isLoadingMore = true;
                    pageIndex++;
                    presenter.loadCommentPage(pageIndex);
                }
            }
        });
    }

    @OnClick({R.id.tv_like, R.id.tv_comment, R.id.tv_share, R.id.tv_send,
            R.id.iv_quick_comm, R.id.tv_close_comment})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.iv_quick_comm:    //普通评论和快捷评论的切换
                // Switching modes needs a login. If the quick panel is showing, the tap returns to
                // keyboard input; otherwise it opens the quick panel.
                if (!presenter.isLoggedIn()) {
                    ToastUtils.showShortToast(hostActivity, "请登录");
                    gotoLogin();
                    return;
                }

                if (rlQuickComm.getVisibility() == View.VISIBLE) {
                    showKeyboardInput();
                } else {
                    showQuickPanel();
                }
                break;
            case R.id.tv_comment:
                TalkingDataConstants.onEvent(hostActivity, "作品播放页", "评论按钮");
                showComment();
                break;
            case R.id.tv_close_comment:
                hideComment();
                break;
            case R.id.tv_like:
                // presenter.isLiked() is the same condition showDetail uses to show the liked
                // icon. When true, nothing is sent.
                if (presenter.isLiked()) {
                    ToastUtils.showShortToast(hostActivity, "已点赞");
                    return;
                }
                presenter.likeWork();
                break;
            case R.id.tv_share:
                StationWorksDetailBean detailBean = presenter.getWorksDetail();
                // Sharing needs the loaded detail for its url, file path, title and text; before
                // the detail arrives only a toast is shown.
                if (detailBean == null) {
                    ToastUtils.showShortToast(hostActivity, "作品详情获取中～");
                    return;
                }

                TalkingDataConstants.onEvent(hostActivity, "作品播放页", "分享按钮");
                ShareCCHWorksDialog dialog = new ShareCCHWorksDialog(hostActivity);
                dialog.setShareUrl(detailBean.data.share_path);
                dialog.setFilePath(detailBean.data.res_path);
                dialog.setShareText(detailBean.data.create_user_name);
                dialog.setShareTitle(detailBean.data.res_name);
                dialog.show();
                break;
            case R.id.tv_send:
                //是否登录
                if (!presenter.isLoggedIn()) {
                    ToastUtils.showShortToast(hostActivity, "请登录");
                    gotoLogin();
                    return;
                }

                String comment = etComment.getText().toString().trim();
                if (TextUtils.isEmpty(comment)) {
                    ToastUtils.showShortToast(hostActivity, "请输入评论内容");
                    return;
                }

                // Marks the next showComments result as a fresh first page.
                reloadComments = true;
                TalkingDataConstants.onEvent(hostActivity, "作品播放页", "发送评论按钮");
                presenter.addComment(comment);
                // The input is cleared as soon as the text is handed to presenter.addComment,
                // whatever the result.
                etComment.setText("");
                KeyBoardUtils.closeKeybord(etComment, hostActivity);
                break;
        }
    }

    private void hideComment() {
        // The input is cleared and the keyboard closed even when the panel is already hidden.
        etComment.setText("");
        KeyBoardUtils.closeKeybord(etComment, hostActivity);
        if (vComment.getVisibility() != View.VISIBLE) {
            return;
        }
        // Slides the panel down by its own full height over 250 ms; the visibility is set to GONE
        // right after the animation starts.
        TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f);
        ani.setDuration(250);
        vComment.startAnimation(ani);
        vComment.setVisibility(View.GONE);
    }

    private void showQuickPanel() {
        // Quick mode: the button shows the keyboard icon for switching back, and the keyboard is
        // closed while the template panel is shown.
        ivQuickComm.setImageResource(R.mipmap.ic_sw_comm_keyborad);
        rlQuickComm.setVisibility(View.VISIBLE);
        KeyBoardUtils.closeKeybord(etComment, hostActivity);
    }

    private void showKeyboardInput() {
        etComment.requestFocus();
        // The keyboard opens only when presenter.isSincereUser() is true, matching the touch rule that
        // blocks typing otherwise. Focus is requested either way.
        if (presenter.isSincereUser()) {
            KeyBoardUtils.openKeybord(etComment, hostActivity);
        }
        // Keyboard mode: the button shows the quick icon and the template panel is hidden.
        ivQuickComm.setImageResource(R.mipmap.ic_sw_comm_quick);
        rlQuickComm.setVisibility(View.GONE);
    }

    private void showComment() {
        // Mirror of hideComment: the panel starts one own height lower and slides up into place.
        TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f);
        ani.setDuration(250);
        vComment.startAnimation(ani);
        vComment.setVisibility(View.VISIBLE);
    }

    private void setupVideo(String vUrl) {
        vvVideo.setUp(vUrl, true, "");
        vvVideo.setLooping(true);

        vvVideo.setVideoAllCallBack(new StationWorkVideoPlayer.PlayerEventAdapter() {
            @Override
            public void onPrepared(String url, Object... objects) {
                // Runs once the player has prepared. The loading dialog is dismissed and the
                // portrait margins are recomputed, now that getCurrentVideoHeight can report a
                // size.
                LoadingDialogManager.getInstance().dismiss();
                adjustVideoLayout(Configuration.ORIENTATION_PORTRAIT);
            }
        });
        //显示标题
        vvVideo.getTitleTextView().setVisibility(View.VISIBLE);

        //设置全屏按键功能
        fullscreenController = new FullscreenController(hostActivity, vvVideo);
        vvVideo.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullscreenController.toggleFullscreen();
            }
        });

        vvVideo.setIsTouchWiget(true);
        // Playback starts as soon as the detail is shown.
        vvVideo.startPlayLogic();
    }

    public void updateLikeState() {
        TalkingDataConstants.onEvent(hostActivity, "作品播放页", "点赞按钮");
        // Reads praise_num from the presenter's current detail, so getWorksDetail must be non-null
        // here, then switches the icon to the liked drawable. The like analytics event is recorded
        // here, not on the click.
        tvLike.setText(presenter.formatCount(presenter.getWorksDetail().data.praise_num));
        Drawable drawable = getResources().getDrawable(R.mipmap.btn_sw_like);
        tvLike.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    public void removeComment(String s) {
        // An id of "-1" returns before anything changes.
        if ("-1".equalsIgnoreCase(s)) {
            return;
        }
        int index = -1;
        // Finds the first comment whose id matches, ignoring case. With no match the list is
        // unchanged, but the adapter and the total are still refreshed.
        for (int i = 0; i < comments.size(); i++) {
            StationWorkCommBean.Comment comment = (StationWorkCommBean.Comment) comments.get(i);
            if (s.equalsIgnoreCase(comment.comment_id)) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            comments.remove(index);
        }
        commentAdapter.notifyDataSetChanged();
        // The total comes from presenter.getCommentCount, not from the size of the loaded list,
        // which may hold only some pages.
        int count = presenter.getCommentCount();
        tvTotalComm.setText(count + "条评论");
    }

    public void showDetail(Object data) {
        StationWorksDetailBean worksDetailBean = (StationWorksDetailBean) data;
        //设置数据
        tvCchName.setText("@" + worksDetailBean.data.create_user_name);
        tvWorkName.setText(worksDetailBean.data.res_name);
        tvComment.setText(presenter.formatCount(worksDetailBean.data.comment_count));
        tvLike.setText(presenter.formatCount(worksDetailBean.data.praise_num));
        setupVideo(worksDetailBean.data.res_path);
        presenter.loadCommentPage(1);

        //已点赞时显示点赞图标
        if (presenter.isLiked()) {
            Drawable drawable = getResources().getDrawable(R.mipmap.btn_sw_like);
            tvLike.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        // Categories are refilled, and the template list defaults to the first category; with no
        // categories the template list stays empty.
        classics.clear();
        classics.addAll(presenter.getCommentClassics());
        quickComments.clear();
        //获取第一个分类的快捷评论
        if (classics.size() != 0) {
            StationWorkCommInitBean.Classic data1 = (StationWorkCommInitBean.Classic) classics.get(0);
            String id = data1.comment_classic_id;
            quickComments.addAll(presenter.getCommentTemps(id));
        }

        // The comment button is hidden when the presenter reports that the station for its radio
        // id is not uploadable.
        if (!presenter.isUploadableStation(presenter.getRadioId())) {
            tvComment.setVisibility(View.GONE);
        }
    }

    public void showComments(Object data) {
        // Any result ends a pending page load, so the scroll listener may request the next page
        // again.
        if (isLoadingMore) {
            isLoadingMore = false;
        }
        StationWorkCommBean commBean = (StationWorkCommBean) data;
        // After a send, the list is rebuilt from this response and paging restarts at 1; otherwise
        // the page is appended. For example, 10 loaded plus a page of 10 gives 20, but after a
        // send the same response leaves 10.
        if (reloadComments) {
            reloadComments = false;
            comments.clear();
            pageIndex = 1;
        }
        comments.addAll(commBean.data.list);
        // The header shows the server total from the response, which can differ from
        // comments.size().
        tvTotalComm.setText(commBean.data.total + "条评论");
        commentAdapter.notifyDataSetChanged();
        // An empty list swaps the RecyclerView for the no-data text.
        if (comments.size() == 0) {
            rcvComm.setVisibility(View.GONE);
            tvNoCommData.setVisibility(View.VISIBLE);
        } else {
            rcvComm.setVisibility(View.VISIBLE);
            tvNoCommData.setVisibility(View.GONE);
        }
    }

    /**
     * 竖屏时根据屏幕高度与视频高度之差调整视频和开始按钮的上边距，其余情况边距置零
     */
    private void adjustVideoLayout(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Example with limitHeight at 270 px (90 dp at density 3): screen 1920 and player 1080
            // give a difference of 840 > 540, so marginTop = 270 - 420 = -150 and the start button
            // gets -75. A player of 1500 gives 420, so both margins are 0.
            int playerHeight = vvVideo.getCurrentVideoHeight();
            // A height of 0 leaves the current margins untouched.
            if (playerHeight == 0) {
                return;
            }
            int remainHeight = screenHeight;
            int limitHeight = ScreenUtils.dpToPx(90);
            int diffHeight = remainHeight - playerHeight;

            // Because the difference exceeds 2 * limit here, marginTop = limit - diff / 2 is zero
            // or negative, and the start button is offset by half of it.
            if (diffHeight > 2 * limitHeight) {
                int marginTop = limitHeight - diffHeight / 2;
                vvVideo.setMarginTop(marginTop);
                Log.i("ReseUI", "more");

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vvVideo.getStartButton().getLayoutParams();
                params.setMargins(0, marginTop / 2, 0, 0);
                vvVideo.getStartButton().setLayoutParams(params);
            } else {
                vvVideo.setMarginTop(0);
                Log.i("ReseUI", "less");

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vvVideo.getStartButton().getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                vvVideo.getStartButton().setLayoutParams(params);
            }
        } else {
            // Landscape and any other orientation reset both margins to 0.
            vvVideo.setMarginTop(0);
            Log.i("ReseUI", "less");

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) vvVideo.getStartButton().getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            vvVideo.getStartButton().setLayoutParams(params);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.d("onConfigurationChanged=================sv");

        /*
        横竖屏切换
         */
        adjustVideoLayout(newConfig.orientation);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        alarmListener.unRegisterAlarmReceiver();
        // Listening with LISTEN_NONE detaches the call-state listener from the TelephonyManager.
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }

    //监听电话状态
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // state 当前状态 incomingNumber 未使用
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: //空闲状态
                    LogUtil.e("onCallStateChanged=====空闲状态");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //接听状态
                    LogUtil.e("onCallStateChanged=====通话状态");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:  //响铃状态
                    LogUtil.e("onCallStateChanged=====响铃");
                    // Only ringing pauses playback; idle and off-hook are just logged. The value
                    // 274 must match the one checked in handleMessage.
                    handler.sendEmptyMessage(274);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment, and the pause runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            //来电响铃时暂停视频
            if (msg.what == 274) {
                vvVideo.onVideoPause();
            }
        }
    };

    /**
     * 跳转登录页，携带 radioId 和 radioName
     */
    private void gotoLogin() {
        Intent intent = new Intent(hostActivity, LoginActivity.class);
        intent.putExtra("radioId", presenter.getRadioId());
        intent.putExtra("radioName", presenter.getRadioName());
        // Login opens for a result with request code 4130.
        startActivityForResult(intent, 4130);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses playback; the null check covers a pause while the player view
        // is not bound.
        if (vvVideo != null) {
            vvVideo.onVideoPause();
        }
    }
}
