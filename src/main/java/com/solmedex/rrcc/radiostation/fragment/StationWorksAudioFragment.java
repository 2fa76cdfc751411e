/*
 * Plays one radio-station work's audio with a seek bar and a timed play/pause overlay, and shows
 * the work's details, like and share buttons and a slide-up comment panel with quick phrase
 * templates. A StationWorksPlayer presenter carries every request: the fragment calls
 * loadWorkDetail, loadCommentPage, addComment, deleteComment and likeWork, and the presenter
 * answers through the public onWorkDetailLoaded, onCommentsLoaded, removeComment and
 * onLikeSuccess. Comment paging state (pageNo, isLoadingMore, refreshComments) is shared by the
 * scroll listener, the send button and onCommentsLoaded. One Handler serves both the overlay hide
 * timer and the stop message sent on an incoming call. setPresenter must run before initViews, and
 * the EventBus, alarm and call-state registrations made in initViews are undone in onDestroyView.
 */
package com.solmedex.rrcc.radiostation.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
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
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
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
import com.solmedex.omsdk.views.player.YyAlbumPlayer;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.radiostation.StationWorkAudioPlayer;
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

public class StationWorksAudioFragment extends BaseFragment {

    /**
     * Supplies login state, counts, quick-comment templates and the loaded work detail, and
     * receives each load, comment and like request made here.
     */
    private StationWorksPlayer presenter;

    @BindView(R.id.et_comm)
    EditText etComment;
    @BindView(R.id.rcv_comm)
    RecyclerView rcvComm;
    @BindView(R.id.rl_quick_comm)
    RelativeLayout rlQuickComm;
    @BindView(R.id.rlv_quick_comm)
    RecyclerView rcvQuickTypeComm;
    @BindView(R.id.rlv_quick_comm_content)
    RecyclerView rcvQuickCommContent;
    @BindView(R.id.ll_bottom_text)
    View vBottomText;
    @BindView(R.id.ll_sw_right)
    View vRightArea;
    @BindView(R.id.tv_cch_name)
    TextView tvCchName;
    @BindView(R.id.tv_work_name)
    TextView tvWorkName;
    @BindView(R.id.tv_comment)
    TextView tvComment;
    @BindView(R.id.tv_like)
    TextView tvLike;
    @BindView(R.id.iv_quick_comm)
    ImageView ivQuickComm;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.iv_bg)
    ImageView ivBgView;
    @BindView(R.id.tv_total_comm)
    TextView tvTotalComm;
    @BindView(R.id.view_comment)
    View vComment;
    @BindView(R.id.tv_no_comm_data)
    TextView tvNoCommData;
    /**
     * Its listener, set in initViews, feeds the seek bar and the two time labels. The player is
     * released in onDestroyView.
     */
    @BindView(R.id.sw_audio_player)
    StationWorkAudioPlayer mStationWorkAudioPlayer;

    @BindView(R.id.rl_player)
    RelativeLayout playerContainer;
    @BindView(R.id.ll_media_control)
    FrameLayout flMediaControl;
    /*滑动条*/
    @BindView(R.id.seekbar)
    SeekBar sbProgress;
    @BindView(R.id.tv_playing_time)
    TextView tvPlayingTime;
    @BindView(R.id.tv_total_time)
    TextView tvTotalTime;

    /**
     * Raw list of StationWorkCommBean.Comment shared by reference with commentAdapter. It is
     * changed in place and then notified, and adapter positions index straight into it.
     */
    private List commentList = new ArrayList<>();
    private ClassicAdapter quickTypeAdapter;
    /**
     * Holds StationWorkCommInitBean.Classic items for the horizontal category row. It is refilled
     * in onWorkDetailLoaded.
     */
    private List quickCommTypes = new ArrayList<>();
    /**
     * Holds StationWorkCommInitBean.Temp items for the selected category. The span lookup reads
     * it, and category taps refill it in place, so the same list object stays bound to
     * quickContentAdapter.
     */
    private List quickCommContents = new ArrayList<>();
    private QuickCommentAdapter quickContentAdapter;
    private CommentAdapter commentAdapter;
    /**
     * Mirrors the orientation requested by the toggle button, and updateLayoutForOrientation reads
     * it. It starts false, so initViews ends by applying the portrait layout.
     */
    private boolean isLandscape = false;

    @BindView(R.id.iv_mask)
    View bgMaskView;

    /**
     * Created and registered through alarmListener in initViews, and unregistered in
     * onDestroyView.
     */
    private AlarmReceiver alarmReceiver;
    private AlarmListener alarmListener;

    private int screenWidth;
    private int screenHeight;

    /**
     * Must be called before initViews, which calls presenter.loadWorkDetail() and gives presenter to
     * the comment adapter.
     */
    public void setPresenter(StationWorksPlayer presenter) {
        this.presenter = presenter;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ItemWrapper even) {
        LogUtil.d("AlarmReceiver======onReceive even bus.");
        if (even.getType() == 106) {
            if (mStationWorkAudioPlayer == null) {
                return;
            }
            mStationWorkAudioPlayer.stop();
            //更新控件
            resetPlayButton();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_station_works_audio;
    }

    /**
     * Set just before a comment is sent. The next onCommentsLoaded then clears the list and resets
     * pageNo instead of appending.
     */
    private boolean refreshComments = false;
    /**
     * Last requested comment page. Page 1 is requested from onWorkDetailLoaded, and the scroll
     * listener increments this before each further request.
     */
    private int pageNo = 1;
    /**
     * Keeps the scroll listener from requesting the next page twice. It is cleared when any page
     * arrives in onCommentsLoaded.
     */
    private boolean isLoadingMore = false;

    @Override
    public void initViews() {

        EventBus.getDefault().register(this);

        alarmReceiver = new AlarmReceiver();
        alarmListener = new AlarmListener(alarmReceiver, hostActivity);
        alarmListener.registerAlarmReceiver();

        // Incoming-call detection: CallStateListener sends a stop message through the handler when
        // the phone rings.
        telephonyManager = (TelephonyManager) hostActivity.getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener();
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        screenWidth = ScreenUtils.getScreenHeight();
        screenHeight = ScreenUtils.getScreenWidth();

        flMediaControl.setVisibility(View.VISIBLE);
        int height2 = ScreenUtils.getScreenHeight();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) vComment.getLayoutParams();
        // The comment panel takes two thirds of the screen height. The division happens first, so
        // a 1000 px screen gives 1000 / 3 * 2 = 666, not 667.
        lp.height = height2 / 3 * 2;
        vComment.setLayoutParams(lp);

        // The detail request goes out before the adapters below exist. onWorkDetailLoaded notifies
        // those adapters, so they must be built by the time its result is delivered.
        presenter.loadWorkDetail();

        rcvComm.setLayoutManager(new LinearLayoutManager(hostActivity, OrientationHelper.VERTICAL, false));
        rcvQuickTypeComm.setLayoutManager(new LinearLayoutManager(hostActivity, OrientationHelper.HORIZONTAL, false));
        // Quick phrases sit in a three-column grid. Each phrase's width in columns comes from the
        // span lookup below.
        rcvQuickCommContent.setLayoutManager(new GridLayoutManager(hostActivity, 3, OrientationHelper.VERTICAL, false));

        quickContentAdapter = new QuickCommentAdapter(R.layout.item_sw_quick_comm_content, quickCommContents);
        quickContentAdapter.setEditText(etComment);
        quickTypeAdapter = new ClassicAdapter(R.layout.item_sw_quick_comm_type, quickCommTypes);
        commentAdapter = new CommentAdapter(R.layout.item_station_work_comm, commentList);

        quickContentAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                // Span follows phrase length: up to 8 characters takes 1 column, 9 to 13 takes 2,
                // and longer takes the full row of 3. For example, a 10-character phrase gets 2
                // spans and a 20-character one gets 3.
                int len = ((StationWorkCommInitBean.Temp) quickCommContents.get(i)).content.length();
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
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                super.getItemOffsets(outRect, itemPosition, parent);
                // Adds 8 dp above every quick phrase cell. This decoration adds no side or bottom
                // offset.
                outRect.top = ScreenUtils.dpToPx(hostActivity, 8);
            }
        });

        quickTypeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only taps on the label count. Selecting a category swaps the phrase list in
                // place for the presenter's templates of that category.
                if (view.getId() == R.id.tv_content) {
                    quickTypeAdapter.setSelectedPosition(position);
                    quickCommContents.clear();

                    final String comment_classic_id = ((StationWorkCommInitBean.Classic) quickCommTypes.get(position)).comment_classic_id;
                    quickCommContents.addAll(presenter.getCommentTemps(comment_classic_id));

                    quickContentAdapter.notifyDataSetChanged();
                }
            }
        });
        quickContentAdapter.setTempClickListener(new QuickCommentAdapter.OnTempClickListener() {
            @Override
            public void onTempClick(int position, Object item) {
                // Tapping a phrase toggles it in the input, and each phrase is stored with a
                // trailing 。. With "好听。" in the box, tapping 好听 removes it and leaves "", while
                // tapping 加油 gives "好听。加油。". The replace drops every copy of the phrase.
                StationWorkCommInitBean.Temp temp = (StationWorkCommInitBean.Temp) item;
                final String currentVal = etComment.getText().toString().trim();
                String newVal;
                if (currentVal.contains(temp.content + "。")) {
                    newVal = currentVal.replace(temp.content + "。", "");
                } else {
                    newVal = currentVal + temp.content + "。";
                }
                // The 100-character cap is checked on the resulting text. A change that would pass
                // it is refused with a toast, and the field keeps its old text.
                if (newVal.length() > 100) {
                    ToastUtils.showShortToast(hostActivity, "评论最多100个字");
                    return;
                }
                int len = newVal.length();
                // The cursor goes to the end of the new text. The adapter is refreshed afterwards
                // because QuickCommentAdapter was given this same EditText through setEditText.
                etComment.setText(newVal);
                etComment.setSelection(len);
                quickContentAdapter.notifyDataSetChanged();
            }
        });
        commentAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.tv_del:
                        // When presenter.isLoggedIn() is false, the user is sent to login instead.
                        // On confirm, only comment_id goes to presenter.deleteComment. The list itself
                        // changes later, in removeComment.
                        if (!presenter.isLoggedIn()) {
                            gotoLogin();
                            return;
                        }
                        new TipsDialog(hostActivity, getString(R.string.warm_tips), "确定删除该评论？", new TipsDialog.TipsDialogListener() {
                            @Override
                            public void onConfirm() {
                                // The comment is read from commentList at the tapped position when
                                // the user confirms, not when the dialog opens.
                                final StationWorkCommBean.Comment comment = (StationWorkCommBean.Comment) commentList.get(position);
                                presenter.deleteComment(comment.comment_id);
                            }

                            @Override
                            public void onCancel() {
                            }
                        }).show();
                        break;
                    default:
                        // Any other child tap in a comment row only closes the keyboard.
                        KeyBoardUtils.closeKeybord(etComment, hostActivity);
                }
            }
        });
        // Every touch event opens the input panel. On ACTION_UP with isLoggedIn() false, the user
        // goes to login. On ACTION_UP with isSincereUser() false, the keyboard is closed and a toast
        // is shown only if the field is empty. Both cases return true to consume the event.
        // Otherwise false lets the EditText handle the touch normally.
        etComment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showCommentInput();
                if (event.getAction() == MotionEvent.ACTION_UP && !presenter.isLoggedIn()) {
                    LogUtil.d("onTouch etComment goto login");
                    ToastUtils.showShortToast(hostActivity, "请登录");
                    gotoLogin();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP && !presenter.isSincereUser()) {
                    if (TextUtils.isEmpty(etComment.getText().toString().trim())) {
                        ToastUtils.showShortToast(hostActivity, "非诚信用户只允许快捷评论");
                    }
                    KeyBoardUtils.closeKeybord(etComment, getHostActivity());
                    return true;
                }
                return false;
            }
        });

        mStationWorkAudioPlayer.setOnYyAlbumPlayerListener(new YyAlbumPlayer.YyAlbumPlayerListener() {
            @Override
            public void onPrepared(int duration) {
                LogUtil.d("swaf:===onPrepared:duration:" + duration);
                // The seek bar max and progress use the units the player reports in onPrepared and
                // onProgress, so TimeFormatter formats both labels the same way.
                sbProgress.setMax(duration);
                tvTotalTime.setText(TimeFormatter.formatMinSec(duration));
                showPlayButton();
            }

            @Override
            public void onProgress(int progress) {
                LogUtil.d("swaf:===onPlaying:progress:" + progress);
                sbProgress.setProgress(progress);
                tvPlayingTime.setText(TimeFormatter.formatMinSec(progress));
            }

            @Override
            public void onPlayFinished() {
                LogUtil.d("swaf:===onPlaying:onPlayCompleted:");
                // Progress is reset to 0 and then playback starts from sbProgress.getProgress(),
                // which is now 0. A finished track therefore restarts from the beginning with the
                // pause icon shown for 3 seconds.
                sbProgress.setProgress(0);
                tvPlayingTime.setText(TimeFormatter.formatMinSec(0));
                showPlayButton();

                mStationWorkAudioPlayer.play(sbProgress.getProgress());
            }

            @Override
            public void onSnapshot(Bitmap bitmap) {

            }
        });

        sbProgress.setProgress(0);
        sbProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Updates the elapsed label on every change, from both user drags and onProgress
                // updates. The actual seek waits for onStopTrackingTouch.
                tvPlayingTime.setText(TimeFormatter.formatMinSec(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isSeekPending) {
                    isSeekPending = false;
                    mStationWorkAudioPlayer.play(seekBar.getProgress());
                }
                // On release, a playing track restarts play at the chosen position. A paused or
                // stopped one only moves its position, so the next play starts there.
                if (mStationWorkAudioPlayer.isPlaying()) {
                    mStationWorkAudioPlayer.play(seekBar.getProgress());
                } else {
                    mStationWorkAudioPlayer.seekTo(seekBar.getProgress());
                }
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

                //判断是否滑动到了最后一个item，并且是向上滑动
                if (layoutManager.findLastVisibleItemPosition() >= recyclerView.getLayoutManager().getItemCount() - 1 && dy > 0) {
                    if (isLoadingMore) {
                        return;
                    }
                    isLoadingMore = true;
                    pageNo++;
                    presenter.loadCommentPage(pageNo);
                    //此处调用上拉加载更多方法，向服务器请求更多数据
                }
            }
        });
        rootView.findViewById(R.id.pv_player_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the player surface only reveals the overlay icon for 3 seconds. It does
                // not change playback.
                showPlayButton();
            }
        });
        updateLayoutForOrientation();
    }

    /**
     * Shows the pause icon and hides it after 3000 ms. Every handler callback is removed first, so
     * only one hide timer is pending and repeated taps restart the 3-second window.
     */
    private void showPlayButton() {
        ivPlay.setVisibility(View.VISIBLE);
        ivPlay.setImageResource(R.mipmap.om_btn_play_cover_pause);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivPlay.setVisibility(View.GONE);
            }
        }, 3000);
    }

    /**
     * Idle state: any pending hide is cancelled, so the play icon stays visible until playback
     * starts again.
     */
    private void resetPlayButton() {
        handler.removeCallbacksAndMessages(null);
        ivPlay.setImageResource(R.mipmap.om_btn_play_cover_n);
        ivPlay.setVisibility(View.VISIBLE);
    }

    /**
     * Built with the no-argument constructor, so it is tied to the Looper of the thread that
     * creates the fragment. It runs hide-icon runnables, the delayed relayout from onResume and
     * message 0x111 from CallStateListener.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0x111 is sent only by CallStateListener on ringing. It stops the player and
            // leaves the idle play icon.
            if (msg.what == 0x111) {
                mStationWorkAudioPlayer.stop();
                //更新控件
                resetPlayButton();
            }
        }
    };

    /**
     * Opposite of showCommentInput: the toggle shows the keyboard glyph, the phrase panel appears
     * and the keyboard is closed.
     */
    private void showQuickComment() {
        ivQuickComm.setImageResource(R.mipmap.ic_sw_comm_keyborad);
        rlQuickComm.setVisibility(View.VISIBLE);
        KeyBoardUtils.closeKeybord(etComment, hostActivity);
    }

    /**
     * Only ringing acts on playback, while idle and off-hook are just logged. The stop goes
     * through the handler rather than touching the player here.
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    LogUtil.e("onCallStateChanged=====空闲状态");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LogUtil.e("onCallStateChanged=====通话状态");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    LogUtil.e("onCallStateChanged=====响铃");
                    handler.sendEmptyMessage(0x111);
                    break;
                default:
                    break;
            }
        }

    }

    private android.telephony.TelephonyManager telephonyManager;
    private CallStateListener callStateListener;

    @Override
    public void onDestroyView() {
        // Undoes each registration made in initViews and releases the player. The call listener is
        // removed with LISTEN_NONE, which is how TelephonyManager stops delivering call-state
        // changes to it.
        super.onDestroyView();
        mStationWorkAudioPlayer.release();
        EventBus.getDefault().unregister(this);
        alarmListener.unRegisterAlarmReceiver();
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The player is resumed on every return to the foreground.
        mStationWorkAudioPlayer.resume();

        // Layout is reapplied 500 ms after resume rather than at once. This task shares the
        // handler, so a showPlayButton or resetPlayButton call inside that window removes it as
        // well.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateLayoutForOrientation();
            }
        }, 500);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The keyboard opens only when presenter.isSincereUser() is true. The quick panel is hidden and
     * the toggle icon switches back to quick mode.
     */
    private void showCommentInput() {
        etComment.requestFocus();
        if (presenter.isSincereUser()) {
            KeyBoardUtils.openKeybord(etComment, hostActivity);
        }
        ivQuickComm.setImageResource(R.mipmap.ic_sw_comm_quick);
        rlQuickComm.setVisibility(View.GONE);
    }

    /**
     * "-1" means nothing to remove. Ids are matched case-insensitively. The count shown comes from
     * presenter.getCommentCount(), so the presenter must hold the new count before this is called.
     */
    public void removeComment(String id) {
        if ("-1".equalsIgnoreCase(id)) {
            return;
        }
        // Linear search for the first matching comment. When none matches, the list is left as it
        // is, but the adapter and both count labels are still refreshed.
        int idx = -1;
        for (int i = 0; i < commentList.size(); i++) {
            final StationWorkCommBean.Comment item = (StationWorkCommBean.Comment) commentList.get(i);
            if (id.equalsIgnoreCase(item.comment_id)) {
                idx = i;
                break;
            }
        }
        if (idx >= 0) {
            commentList.remove(idx);
        }
        commentAdapter.notifyDataSetChanged();
        int commentCount = presenter.getCommentCount();
        tvComment.setText(presenter.formatCount(commentCount));
        // tvComment shows the presenter's formatted count, while tvTotalComm shows the raw number
        // followed by 条评论.
        tvTotalComm.setText(commentCount + "条评论");
    }

    /**
     * Receives one page from the presenter, and result must be a StationWorkCommBean. A pending
     * refresh replaces the list and resets pageNo to 1; otherwise the page is appended. The total
     * label uses list.data.total, not the list size.
     */
    public void onCommentsLoaded(Object result) {
        if (isLoadingMore) {
            isLoadingMore = false;
        }
        final StationWorkCommBean list = (StationWorkCommBean) result;
        if (refreshComments) {
            refreshComments = false;
            commentList.clear();
            pageNo = 1;
        }
        commentList.addAll(list.data.list);
        tvTotalComm.setText(list.data.total + "条评论");
        commentAdapter.notifyDataSetChanged();

        // An empty list, for example a first page with no items, is replaced on screen by the
        // no-comments text.
        if (commentList.size() == 0) {
            rcvComm.setVisibility(View.GONE);
            tvNoCommData.setVisibility(View.VISIBLE);
        } else {
            rcvComm.setVisibility(View.VISIBLE);
            tvNoCommData.setVisibility(View.GONE);
        }

    }

    private void gotoLogin() {
        Intent loginIntent = new Intent(hostActivity, LoginActivity.class);
        loginIntent.putExtra("radioId", presenter.getRadioId());
        loginIntent.putExtra("radioName", presenter.getRadioName());
        // Request code 4130. The extras come from presenter.getRadioId() and
        // presenter.getRadioName().
        startActivityForResult(loginIntent, 4130);
    }

    /**
     * result must be a StationWorksDetailBean. presenter.loadCommentPage(1) requests the first comment
     * page. Quick categories are refilled and the first category's phrases are preloaded. The
     * comment button is hidden when presenter.isUploadableStation(presenter.getRadioId()) is false.
     */
    public void onWorkDetailLoaded(Object result) {
        StationWorksDetailBean detail = (StationWorksDetailBean) result;
        tvCchName.setText("@" + detail.data.create_user_name);
        tvWorkName.setText(detail.data.res_name);
        tvComment.setText(presenter.formatCount(detail.data.comment_count));

        tvLike.setText(presenter.formatCount(detail.data.praise_num));
        presenter.loadCommentPage(1);

        // The same presenter.isLiked() flag refuses a second like in onViewClick.
        if (presenter.isLiked()) {
            Drawable drawable = getResources().getDrawable(R.mipmap.btn_sw_like);
            tvLike.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        quickCommTypes.clear();
        quickCommTypes.addAll(presenter.getCommentClassics());
        quickCommContents.clear();
        // With no categories, the phrase list stays empty.
        if (!quickCommTypes.isEmpty()) {
            final String classic_id = ((StationWorkCommInitBean.Classic) quickCommTypes.get(0)).comment_classic_id;
            quickCommContents.addAll(presenter.getCommentTemps(classic_id));
        }
        quickTypeAdapter.notifyDataSetChanged();
        quickContentAdapter.notifyDataSetChanged();
        // Gives the player the cover image and audio path. The same image URL fills the background
        // view behind the mask.
        mStationWorkAudioPlayer.setData(detail.data.res_img,detail.data.res_path);
        bgMaskView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(getContext(), detail.data.res_img, ivBgView);

        if (!presenter.isUploadableStation(presenter.getRadioId())) {
            tvComment.setVisibility(View.GONE);
        }
    }

    private boolean isSeekPending = false;

    /**
     * If audio is playing, it pauses and shows the idle icon. Otherwise playback starts from the
     * seek bar position, so after a drag while paused it resumes where the thumb was.
     */
    private void togglePlayback() {
        if (mStationWorkAudioPlayer.isPlaying()) {
            mStationWorkAudioPlayer.pause();
            resetPlayButton();
        } else {
            showPlayButton();
            mStationWorkAudioPlayer.play(sbProgress.getProgress());
        }
    }

    @OnClick({R.id.iv_play, R.id.iv_quick_comm, R.id.tv_comment, R.id.tv_close_comment, R.id.tv_send, R.id.tv_share, R.id.tv_like,
            R.id.iv_change_orientation})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_comment:
                TalkingDataConstants.onEvent(hostActivity, "作品播放页", "评论按钮");
                openComment();
                break;
            case R.id.tv_close_comment:
                closeComment();
                break;
            case R.id.tv_send:
                if (!presenter.isLoggedIn()) {
                    ToastUtils.showShortToast(hostActivity, "请登录");
                    gotoLogin();
                    return;
                }
                final String comment = etComment.getText().toString().trim();
                if (TextUtils.isEmpty(comment)) {
                    ToastUtils.showShortToast(hostActivity, "请输入评论内容");
                    return;
                }
                TalkingDataConstants.onEvent(hostActivity, "作品播放页", "发送评论按钮");
                // The next comment page is marked as a refresh before the presenter is asked to
                // post, so it replaces the list rather than being appended. The field is cleared
                // at once, whatever the outcome.
                refreshComments = true;
                presenter.addComment(comment);
                etComment.setText("");
                KeyBoardUtils.closeKeybord(etComment, hostActivity);
                break;
            case R.id.iv_quick_comm:
                if (!presenter.isLoggedIn()) {
                    ToastUtils.showShortToast(hostActivity, "请登录");
                    gotoLogin();
                    return;
                }
                // The same button toggles between the phrase panel and the keyboard, based on the
                // panel's current visibility.
                if (rlQuickComm.getVisibility() == View.VISIBLE) {
                    showCommentInput();
                } else {
                    showQuickComment();
                }
                break;
            case R.id.tv_share:
                // The detail is null until the presenter has loaded it, so sharing is refused with
                // a toast until then.
                StationWorksDetailBean detail = presenter.getWorksDetail();
                if (detail == null) {
                    ToastUtils.showShortToast(hostActivity, "作品详情获取中～");
                    return;
                }
                TalkingDataConstants.onEvent(hostActivity, "作品播放页", "分享按钮");
                ShareCCHWorksDialog shareDialog = new ShareCCHWorksDialog(hostActivity);
                shareDialog.setShareUrl(detail.data.share_path);
                shareDialog.setFilePath(detail.data.res_path);
                shareDialog.setShareText(detail.data.create_user_name);
                shareDialog.setShareTitle(detail.data.res_name);
                shareDialog.show();
                break;
            case R.id.tv_like:
                if (presenter.isLiked()) {
                    ToastUtils.showShortToast(hostActivity, "已点赞");
                    return;
                }
                // The count and icon change only in onLikeSuccess, after the presenter reports the
                // like.
                presenter.likeWork();
                break;
            case R.id.iv_play:
                togglePlayback();
                break;
            case R.id.iv_change_orientation:
                // Flips between the two requested orientations. Any value other than landscape,
                // including unspecified, counts as portrait and switches to landscape.
                if (hostActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isLandscape = false;
                } else {
                    isLandscape = true;
                    hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                updateLayoutForOrientation();
                break;
            default:
                break;
        }
    }

    /**
     * Landscape cuts the player's top margin from 80 dp to 40 dp and hides the creator, the title
     * and the right-side action column; portrait restores them. The play icon is made visible
     * without a hide timer.
     */
    private void updateLayoutForOrientation() {
        ivPlay.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playerContainer.getLayoutParams();
        if (isLandscape) {
            lp.setMargins(0, ScreenUtils.dpToPx(hostActivity, 40), 0, 0);
            tvCchName.setVisibility(View.GONE);
            tvWorkName.setVisibility(View.GONE);
            vRightArea.setVisibility(View.GONE);
        } else {
            lp.setMargins(0, ScreenUtils.dpToPx(hostActivity, 80), 0, 0);
            tvCchName.setVisibility(View.VISIBLE);
            tvWorkName.setVisibility(View.VISIBLE);
            vRightArea.setVisibility(View.VISIBLE);
        }
        playerContainer.setLayoutParams(lp);
    }

    /**
     * Called after likeWork succeeds. The count is read back from presenter.getWorksDetail(), so
     * the presenter must have updated praise_num first, and the detail must already be loaded.
     */
    public void onLikeSuccess() {
        TalkingDataConstants.onEvent(hostActivity, "作品播放页", "点赞按钮");
        tvLike.setText(presenter.formatCount(presenter.getWorksDetail().data.praise_num));
        Drawable drawable = getResources().getDrawable(R.mipmap.btn_sw_like);
        tvLike.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
    }

    private void closeComment() {
        // Text and keyboard are cleared even when the panel is already hidden; only the slide-out
        // is skipped.
        etComment.setText("");
        KeyBoardUtils.closeKeybord(etComment, hostActivity);
        if (vComment.getVisibility() != View.VISIBLE) {
            return;
        }
        // Slides the panel down from its place by its own height (Y from 0 to 1) over 250 ms.
        TranslateAnimation scaleAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setDuration(250);
        vComment.startAnimation(scaleAnimation);
        vComment.setVisibility(View.GONE);
    }

    private void openComment() {
        // Reverse of closeComment: the panel starts one panel height below and slides up into
        // place over 250 ms. There is no visibility check, so opening an already open panel
        // replays the animation.
        TranslateAnimation scaleAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f,
                Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        scaleAnimation.setDuration(250);
        vComment.startAnimation(scaleAnimation);
        vComment.setVisibility(View.VISIBLE);
    }

}
