/*
 * Lists the MovieModel items that a presenter delivers and handles what can be done with one:
 * sharing, viewing, exporting to mp3 or mp4, and uploading to a radio station. The fragment is the
 * view side of the presenter built in initView, which drives it through callbacks such as
 * updateMovies, showEmpty and the upload methods; most of these switch to the UI thread before
 * touching views. The layout mode and the remembered scroll position are shared by updateMovies,
 * toggleLayout and applyLayoutMode, and each layout change builds a new adapter. Uploads run as a
 * chain through onActivityResult: login, then the column list, then the presenter's upload call.
 */
package com.solmedex.rrcc.mymovie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.OnVideoExportListener;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.interfaces.IMainOpListener;
import com.solmedex.omsdk.interfaces.IMenuFragment;
import com.solmedex.omsdk.interfaces.OnProgressListener;
import com.solmedex.omsdk.models.DailySentence;
import com.solmedex.omsdk.utils.DividerGridItemDecoration;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.ABExportTypeDialog;
import com.solmedex.omsdk.views.dialog.DailySentenceDialog;
import com.solmedex.omsdk.views.dialog.ImgDialog;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.ProgressDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.activity.SettingActivity;
import com.solmedex.rrcc.listener.IntValueListener;
import com.solmedex.rrcc.bean.FileType;
import com.solmedex.rrcc.mymovie.presenter.MyMoviePresenter;
import com.solmedex.rrcc.mymovie.impl.MyMoviePresenterImpl;
import com.solmedex.rrcc.mymovie.contract.MyMovieView;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.mymovie.submission.treeview.ColumnListActivity;
import com.solmedex.rrcc.utils.AudioChunkUploader;
import com.solmedex.rrcc.utils.PosterUploader;
import com.solmedex.rrcc.utils.VideoUploader;
import com.solmedex.rrcc.views.dialog.RadioListDialog;
import com.solmedex.rrcc.views.dialog.RadioNullDialog;
import com.solmedex.rrcc.views.dialog.ShareABDialog;
import com.solmedex.rrcc.views.dialog.ShareDialog;
import com.solmedex.rrcc.views.dialog.ShareJPGDialog;
import com.jallefen.JallefenManager;

import java.util.List;
import java.util.Map;

/**
 * Also acts as the adapter's click listener, so row taps from each adapter built in
 * applyLayoutMode come back to onItemClick.
 */
public class MyMoviFragment extends Fragment implements IMenuFragment, MovieContentAdapter.OnMovieClickListener, MyMovieView {
    /**
     * Per-row menu; onItemClick dismisses it when the row that opened it is tapped again while it
     * is still showing.
     */
    PopupWindow popupWindow;


    @BindView(R.id.rlv_label)
    RelativeLayout rlvLabel;

    @BindView(R.id.iv_close_label)
    ImageView ivCloseLabel;

    @BindView(R.id.rly_null)
    RelativeLayout rlyNull;

    @BindView(R.id.tv_label)
    TextView tvLabel;

    @BindView(R.id.tv_daily_sentence)
    TextView tvDailySentence;

    @BindView(R.id.ll_ds)
    LinearLayout llDailySentence;

    @BindView(R.id.tv_title)
    TextView tvTitle;

    @BindView(R.id.tv_center)
    TextView tvCenter;

    @BindView(R.id.iv_menu)
    ImageView ivMenu;

    @BindView(R.id.iv_show_style)
    ImageView ivShowStyle;

    @BindView(R.id.iv_change_rad)
    ImageView ivChangeRad;

    /**
     * Top bar; it is hidden when showIn is 1.
     */
    @BindView(R.id.om_head)
    View head;

    @BindView(R.id.rcv_my_movie)
    RecyclerView rcvMyMovie;
    /**
     * Reused by showLoading until hideLoading clears it.
     */
    private Dialog loadingDialog;
    private Dialog radioNullDialog;
    private Dialog radioListDialog;

    private MyMoviePresenter presenter;
    private DailySentence dailySentence;
    private DailySentenceDialog dailySentenceDialog;
    private MovieContentAdapter movieAdapter;
    /**
     * Both decorations are created once in initView, so applyLayoutMode can remove and add the
     * same instances when it switches layout managers.
     */
    RecyclerView.ItemDecoration gridDecoration;
    RecyclerView.ItemDecoration listDecoration;
    /**
     * First visible adapter position and its pixel offset, saved each time scrolling stops and
     * restored at the end of updateMovies, so a reload keeps the list where the user left it.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    /**
     * Row last passed to onItemClick, used to tell a second tap on the same row from a tap on a
     * new one.
     */
    private int selectedIndex = 0;
    // 1: two-column grid, 2: audio list, otherwise: linear list
    private int layoutMode = 1;
    private Context context;
    /**
     * Set from the "show_in" argument; 1 selects an embedded mode with no top bar, no margins
     * around the list, synchronous loading in the presenter and no daily sentence or count row.
     * Otherwise it stays 0.
     */
    private int showIn = 0;


    /**
     * Replaced by each upload call; the listeners inside those calls read this field when they
     * run, so they act on whichever dialog is current at that time.
     */
    private ProgressDialog progressDialog;
    private PosterUploader posterUploader;
    private VideoUploader videoUploader;
    private AudioChunkUploader audioChunkUploader;


    /**
     * Stored by setIMainOpListener.
     */
    private IMainOpListener mainOpListener;
    @Override
    @Nullable
    public Activity getHostActivity() {
        // Null before the fragment is attached or after it is detached, as the annotation says.
        return super.getActivity();
    }
    public static MyMoviFragment newInstance() {
        // Passes no arguments, so a fragment made here keeps showIn at 0.
        return new MyMoviFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_my_movi, container, false);
        // Binding has to come first, because the argument check below hides llyData, which is a
        // bound field.
        ButterKnife.bind(this, view);

        if (getArguments() != null && getArguments().get("show_in") != null) {
            // The argument is turned into a string and then parsed, so it may be stored as any
            // type whose text is an integer; text that is not an integer makes parseInt throw
            // NumberFormatException. For example, an Integer 1 becomes "1" and then 1.
            this.showIn = Integer.parseInt(getArguments().get("show_in") + "");
            // The data area stays hidden until updateMovies makes it visible.
            llyData.setVisibility(View.GONE);
        }
        initView();
        return view;
    }

    private void initView() {

        // Reset here so that a recreated view makes the next updateMovies build a new adapter,
        // even if the fragment object survived.
        isFirstLoad = true ;

        head.setVisibility(View.VISIBLE);
        tvTitle.setText("我的");
        ivMenu.setVisibility(View.GONE);

        ivChangeRad.setVisibility(View.VISIBLE);
        ivChangeRad.setImageResource(R.mipmap.ic_setting);

        // The activity is kept as the context for the layout managers, decorations and dialogs,
        // and showAudioExportDialog casts it back to Activity.
        context = getActivity();
        JallefenManager.getsInstance().init(getContext());
        // The presenter exists only from here on; onResume and the click handlers call it, and
        // they depend on onCreateView having run first.
        presenter = new MyMoviePresenterImpl(this);


        if (showIn == 1) {
            presenter.setSyncLoad(true);
            head.setVisibility(View.GONE);
            // This cast assumes the RecyclerView's parent in the layout is a LinearLayout.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rcvMyMovie.getLayoutParams();
            lp.setMargins(0, 0, 0, 0);
            rcvMyMovie.setLayoutParams(lp);
        }

        // Tells RecyclerView that adapter changes do not change its own size, which lets it skip a
        // full relayout on each item update.
        rcvMyMovie.setHasFixedSize(true);
        rcvMyMovie.setItemAnimator(new DefaultItemAnimator());
        rcvMyMovie.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The cast works in both modes because GridLayoutManager extends
                    // LinearLayoutManager.
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int first = manager.findFirstVisibleItemPosition();
                    if (first != RecyclerView.NO_POSITION) {
                        View firstView = manager.findViewByPosition(first);
                        scrollPosition = first;
                        // The offset is the first view's top edge measured from the padding. For
                        // example, a row scrolled 40px above the top with padding 0 gives -40, and
                        // scrollToPositionWithOffset(first, -40) later puts it back in the same
                        // spot.
                        scrollOffset = firstView == null ? 0 : firstView.getTop() - recyclerView.getPaddingTop();
                    }
                }
            }
        });

        listDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 20px below each row in linear mode.
                outRect.bottom = 20;
            }
        };
        gridDecoration = new DividerGridItemDecoration(context, this.getResources().getDrawable(R.drawable.divider_bg_10_grid));

        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                // Runs as the background task; the result is kept in the field and read in onDone
                // and later in showDailySentenceDialog.
                dailySentence = DailySentence.getOneMyMovi(getActivity());
                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onDone(Object response) {
                // Skips the update when the bound view field is null at the time the callback
                // arrives.
                if (tvDailySentence != null) {
                    StringBuilder builder = new StringBuilder();
                    builder.append(dailySentence.ds_content);
                    // The attribution after the dash is the author if there is one, otherwise the
                    // source; with neither, only the content is shown.
                    if (!TextUtils.isEmpty(dailySentence.ds_author)) {
                        builder.append(" —— ").append(dailySentence.ds_author);
                    } else if (!TextUtils.isEmpty(dailySentence.ds_from)) {
                        builder.append(" —— ").append(dailySentence.ds_from);
                    }

                    // trailing padding for the marquee
                    for (int i = 0; i < 40; i++) {
                        builder.append(" ");
                    }

                    tvDailySentence.setText(builder.toString());
                    // A marquee TextView only scrolls while it is selected, so this is what starts
                    // the scrolling.
                    tvDailySentence.setSelected(true);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onPreRun() {

            }
        });

        llDailySentence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDailySentenceDialog();
            }
        });
    }

    @OnClick({R.id.iv_change_rad, R.id.iv_close_label, R.id.iv_show_style})
    void setOnClick(View view) {

        switch (view.getId()) {
            case R.id.iv_change_rad:
                startActivity(new Intent(context, SettingActivity.class));
                break;
            case R.id.iv_close_label: {
                // Closing the label filter reloads the full list, and updateMovies hides the label
                // bar again.
                presenter.loadMovies(0);
                break;
            }
            case R.id.iv_show_style:
                toggleLayout();
                break;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list also picks up changes made in SettingActivity or in
        // the upload screens.
        presenter.loadMovies(0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void showLoading(final String label) {
        // The presenter may call this from a background thread, so the dialog work is posted to
        // the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == loadingDialog)
                    loadingDialog = new MDLoadingDialog(MyMoviFragment.this.getContext(), label);
                loadingDialog.show();
            }
        });
    }

    @Override
    public void showToast(String label) {
        ToastUtils.showShortToast(getContext(), label);
    }

    @Override
    public void hideLoading() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != loadingDialog && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                // Clearing the reference makes the next showLoading build a dialog with its own
                // label.
                loadingDialog =null;
            }
        });
    }

    /**
     * True until the first updateMovies call, which then builds the adapter even when the layout
     * mode does not change.
     */
    boolean isFirstLoad = true;

    @Override
    public void updateMovies(final List<MovieModel> movies, int position) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                llyData.setVisibility(View.VISIBLE);
                rlyNull.setVisibility(View.GONE);
                llyCount.setVisibility(View.GONE);

                // The adapter is rebuilt on the first load or when the mode below changes;
                // otherwise the existing adapter only gets the new list.
                boolean reloadAdapter = isFirstLoad ;

                isFirstLoad = false ;

                // Mode 2 (audio list) is forced only when the presenter reports an unsupported
                // type and showIn is not 1. When no unsupported type remains, mode 2 goes back to
                // the grid. For example, mode 1 with an unsupported type becomes 2 and triggers a
                // rebuild, and a later list with no unsupported type turns it back to 1.
                if (showIn == 1 || !presenter.hasUnsupportedType()) {

                    if(showIn !=1 && layoutMode == 2){
                        layoutMode = 1;
                        reloadAdapter = true ;
                    }
                }else{
                    if(layoutMode != 2) {
                        layoutMode = 2;
                        reloadAdapter = true ;
                    }
                }

                if(reloadAdapter){
                    applyLayoutMode(layoutMode);
                }

                // The count row is shown only in grid and linear modes, and the embedded mode
                // below hides it again.
                if(layoutMode != 2) {
                    llyCount.setVisibility(View.VISIBLE);
                }

                if(showIn == 1){
                    llDailySentence.setVisibility(View.GONE);
                    llyCount.setVisibility(View.GONE);
                }

                rlvLabel.setVisibility(View.GONE);
                // The count comes from the list passed in; an empty list still reaches here and
                // shows 0.
                String label = "我的作品" + "(" + movies.size() + ")";
                tvCount.setText(label);
                movieAdapter.setMovies(movies);

                // The cast has to match the manager that applyLayoutMode set for the current mode;
                // mode 1 gets a grid, while modes 0 and 2 get a linear manager.
                if (layoutMode == 1) {
                    ((GridLayoutManager) rcvMyMovie.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, scrollOffset);
                } else {
                    ((LinearLayoutManager) rcvMyMovie.getLayoutManager()).scrollToPositionWithOffset(scrollPosition, scrollOffset);
                }
            }
        });
    }

    /**
     * Bound along with the other views in onCreateView, even though it is declared here; field
     * order does not affect ButterKnife binding.
     */
    @BindView(R.id.lly_data)
    LinearLayout llyData;

    @Override
    public void showEmpty() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Swaps the data area for the empty view; the next updateMovies reverses this.
                llyData.setVisibility(View.GONE);
                rlyNull.setVisibility(View.VISIBLE);
            }
        });
    }

    @BindView(R.id.lly_count)
    View llyCount;

    @BindView(R.id.tv_count)
    TextView tvCount;

    @Override
    public void showRadioStations(final List<RadioStationModel> radioStations) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new dialog is built each time, because the station list can change between
                // calls.
                radioListDialog = new RadioListDialog(getActivity(), radioStations, new IntValueListener() {
                    @Override
                    public void onSelected(int index) {
                        RadioStationModel radioStation = radioStations.get(index);
                        // A station can be chosen only when neither is_sj nor status is "0",
                        // compared without case. Otherwise a toast is shown and the dialog stays
                        // open. The chosen index is passed to the presenter, so it refers to the
                        // same list given here.
                        if (!("0".equalsIgnoreCase(radioStation.getIs_sj())) && !("0".equalsIgnoreCase(radioStation.getStatus()))) {
                            presenter.submitRadioStation(index);
                            radioListDialog.dismiss();
                        } else {
                            showToast("抱歉，出彩号已失效");
                        }

                    }
                });
                radioListDialog.show();
            }
        });
    }


    @Override
    public void showNoStationDialog() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built once and reused, because it takes no data.
                if (null == radioNullDialog)
                    radioNullDialog = new RadioNullDialog(getActivity());
                radioNullDialog.show();
            }
        });
    }

    @Override
    public void openColumnList(String radioId, String radioName, String localUrl) {
        Intent intent = new Intent(getContext(), ColumnListActivity.class);
        intent.putExtra("radioId", radioId);
        intent.putExtra("radioName", radioName);
        intent.putExtra("localUrl", localUrl);
        // Request code 1 sends the result to the column-list branch of onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void openLogin(String radioId, String radioName, String localUrl) {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtra("radioId", radioId);
        intent.putExtra("radioName", radioName);
        intent.putExtra("localUrl", localUrl);
        // Request code 0 sends the result to the login branch of onActivityResult.
        startActivityForResult(intent, 0);
    }

    @Override
    public Map<String, ?> getStationStore(String radioId) {
        // Reads the stored map whose name is the station id.
        return SpUtils.readData(getContext(), radioId);
    }

    @Override
    public void checkNetwork(final NetworkUtils.canUpLoadListener listener) {
        Context context = getContext();

        // Each branch calls the listener exactly once, possibly after a dialog closes: 0 (no
        // network) gives false whichever button is pressed, 1 gives true at once, and 2 and 3 ask
        // before using mobile data. Any other type returns without calling the listener.
        switch (NetworkUtils.getNetworkType(context)) {
            case 0:
                LogUtil.w("==========没有网络");
                TipsDialog tipsDialog = new TipsDialog(getContext(), " 温馨提示", "当前无可用网络，请检查网络连接", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        listener.onCanUpLoad(false);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCanUpLoad(false);
                    }
                });
                tipsDialog.show();
                break;
            case 1:
                LogUtil.w("==========WIFI网络");
                listener.onCanUpLoad(true);
                break;
            case 2:
                LogUtil.w("==========WAP网络");
                TipsDialog wapDialog = new TipsDialog(getContext(), " 温馨提示", "当前为无Wi-Fi状态，是否继续使用数据流量", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        listener.onCanUpLoad(true);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCanUpLoad(false);
                    }
                });
                wapDialog.show();
                break;
            case 3:
                LogUtil.w("==========NET网络");
                TipsDialog netDialog = new TipsDialog(getContext(), " 温馨提示", "当前为无Wi-Fi状态，是否继续使用数据流量", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        listener.onCanUpLoad(true);
                    }

                    @Override
                    public void onCancel() {
                        listener.onCanUpLoad(false);
                    }
                });
                netDialog.show();
                break;
        }
    }

    @Override
    public void showShareDialog(MovieModel movie) {

        // Audiobook and audio-reading types, matched without case, get the audio share dialog;
        // every other type gets the general one.
        if ("audiobooks".equalsIgnoreCase(movie.getType())
                || "audioreading".equalsIgnoreCase(movie.getType())) {

            ShareABDialog abDialog = new ShareABDialog(getActivity(), movie);
            abDialog.show();

        } else {
            ShareDialog dialog = new ShareDialog(getContext(), movie);
            dialog.show();
        }
    }

    @Override
    public void showConfirmDialog(String message, TipsDialog.TipsDialogListener listener) {
        TipsDialog dialog = new TipsDialog(getContext(), "温馨提示", message, listener);

        dialog.show();
    }

    @Override
    public void uploadPoster(MovieModel movie, String radioId, String columnId, String url) {

        // The progress dialog is shown before the uploader is built, so progress can be shown from
        // the first callback.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        posterUploader = new PosterUploader(getContext(), movie, radioId, columnId, url, new OnProgressListener() {
            @Override
            public void onProgress(final long current, final long total) {
                // Progress may come from a background thread, so the dialog update is posted to
                // the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(current, total);
                    }
                });
            }

            @Override
            public void onDone(boolean success) {

            }
        }, new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                // Given to the uploader: closes the progress dialog and any tips dialog it opened.
                progressDialog.dismiss();
                if (progressDialog.mTipsDialog != null && progressDialog.mTipsDialog.isShowing()) {
                    progressDialog.mTipsDialog.dismiss();
                }

            }
        });

        // Going the other way, when the user closes the progress dialog the uploader is disabled,
        // which ties cancelling to the dialog.
        progressDialog.setDialogShowListener(new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                posterUploader.setEnabled(false);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Same structure as uploadPoster, using a VideoUploader.
     */
    @Override
    public void uploadVideo(MovieModel movie, String radioId, String columnId, String url) {


        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        videoUploader = new VideoUploader(getContext(), movie, radioId, columnId, url, new OnProgressListener() {
            @Override
            public void onProgress(final long current, final long total) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(current, total);
                    }
                });
            }

            @Override
            public void onDone(boolean success) {

            }
        }, new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                progressDialog.dismiss();
                if (progressDialog.mTipsDialog != null && progressDialog.mTipsDialog.isShowing()) {
                    progressDialog.mTipsDialog.dismiss();
                }
            }
        });

        progressDialog.setDialogShowListener(new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                videoUploader.setEnabled(false);
                progressDialog.dismiss();
            }
        });
    }


    @Override
    public void showMoviesByLabel(final List<MovieModel> movies, final String label) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                llyData.setVisibility(View.VISIBLE);
                rlyNull.setVisibility(View.GONE);
                llyCount.setVisibility(View.GONE);
                rlvLabel.setVisibility(View.VISIBLE);
                // The label is shown large in dark grey, followed by the work count in small
                // lighter grey. Only the adapter's list changes here; the layout mode and scroll
                // position stay as they are.
                String html = "<font color=\"#333333\"><big>" + label + "</big></font>"
                        + "<font color=\"#666666\"><small>" + "共" + movies.size() + "个作品" + "</small></font>";

                tvLabel.setText(Html.fromHtml(html));
                movieAdapter.setMovies(movies);
            }
        });
    }

    @Override
    public void showShareImage(String imagePath) {
        new ShareJPGDialog(getContext(), imagePath).show();
    }

    @Override
    public void showImage(String imagePath, MovieModel movie) {
        ImgDialog imgDialog = new ImgDialog(getActivity(), imagePath);
        imgDialog.setFullScreen(false);
        // Gives the dialog the movie id as well as the image path.
        imgDialog.setId(movie.getMovieId());
        imgDialog.show();
    }

    @Override
    public void onEditStarted(String movieId) {
    }

    @Override
    public void setIMainOpListener(IMainOpListener listener) {
        this.mainOpListener = listener;
    }

    /**
     * Request 0 comes from the login screen opened by openLogin, request 1 from the column list
     * opened by openColumnList; -1 is Activity.RESULT_OK. A successful login opens the column list, a
     * confirmed column starts the upload, and result 11 from the column list goes back to login.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0: {
                if (-1 == resultCode) {
                    // This branch and the one below read the extras directly from data.
                    LogUtil.w("====radioId " + data.getStringExtra("radioId"));
                    openColumnList(data.getStringExtra("radioId"), data.getStringExtra("radioName"), data.getStringExtra("localUrl"));
                }
                break;
            }
            case 1: {
                if (-1 == resultCode) {
                    presenter.uploadToRadioStation(data.getStringExtra("radioId"), data.getStringExtra("columnId"), data.getStringExtra("url"));
                } else if (11 == resultCode) {
                    openLogin(data.getStringExtra("radioId"), data.getStringExtra("radioName"), data.getStringExtra("localUrl"));
                }
                break;
            }
        }
    }

    /**
     * Same structure as uploadPoster, using an AudioChunkUploader and the activity as context.
     */
    @Override
    public void uploadAudio(MovieModel movieModel, String radioId, String columnId, String url) {

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.show();
        // The activity is passed as the context here, where the poster and video uploads use
        // getContext().
        audioChunkUploader = new AudioChunkUploader(getActivity(), movieModel, radioId, columnId, url, new OnProgressListener() {
            @Override
            public void onProgress(final long current, final long total) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(current, total);
                    }
                });
            }

            @Override
            public void onDone(boolean success) {

            }
        }, new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                progressDialog.dismiss();
                if (progressDialog.mTipsDialog != null && progressDialog.mTipsDialog.isShowing()) {
                    progressDialog.mTipsDialog.dismiss();
                }
            }
        });

        progressDialog.setDialogShowListener(new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                audioChunkUploader.setEnabled(false);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void uploadH5(MovieModel movieModel, String radioId, String columnId, String url) {
    }

    private void handleAudioFile(MovieModel movie, int what) {

        // 1 saves the exported mp3 through the presenter and 2 starts an audio upload; any other
        // value does nothing.
        if (1 == what) {

            presenter.saveMp4ToAlbum(movie.getMovieId(), "mp3");

        } else if (2 == what) {

            presenter.prepareUpload(movie, FileType.AUDIO);

        }
    }

    private void handleVideoFile(MovieModel movie, int what) {

        // Same split as handleAudioFile, with an mp4 save and a video upload.
        if (1 == what) {

            presenter.saveMp4ToAlbum(movie.getMovieId(), "mp4");

        } else if (2 == what) {

            presenter.prepareUpload(movie, FileType.VIDEO);

        }
    }


    private void exportVideo(final MovieModel movie, final int what) {
        //导出视频
        OneMoviSDK.newInstance().movi.exportVideoMovie(getActivity(), movie.getMovieId(), new OnVideoExportListener() {
            @Override
            public void onDone(boolean success) {
                // A failed export ends the chain without a message, and the file is not handled.
                if (success)
                    handleVideoFile(movie, what);
            }
        });
    }

    @Override
    public void showAudioExportDialog(final MovieModel movie, final int what) {
        ABExportTypeDialog.OnCallBack callBack = new ABExportTypeDialog.OnCallBack() {
            @Override
            public void onMp3() {

                // An mp3 that has already been exported is used as it is; otherwise it is exported
                // first, and it is handled only if that export succeeds.
                if (presenter.isAudiobookExported(movie.getMovieId())) {
                    //不要再导出
                    handleAudioFile(movie, what);
                } else {

                    // context was set from getActivity() in initView, so it can be cast back to
                    // Activity.
                    OneMoviSDK.newInstance().movi.exportAudiobooksMp3((Activity) context, movie.getMovieId(),
                            new OnVideoExportListener() {
                                @Override
                                public void onDone(boolean success) {
                                    if (success)
                                        handleAudioFile(movie, what);
                                }
                            });

                }
            }

            @Override
            public void onMp4() {

                // The video needs the audiobook mp3, so each step that is already done is skipped.
                // For example, with neither exported the order is mp3 export, then exportVideo,
                // then handleVideoFile; with the mp3 only, it starts at exportVideo.
                if (presenter.isAudiobookExported(movie.getMovieId())) {
                    //不要再导出
                    if (presenter.isVideoExported(movie.getMovieId())) {
                        //不要再导出
                        handleVideoFile(movie, what);

                    } else {
                        exportVideo(movie, what);
                    }


                } else {
                    OneMoviSDK.newInstance().movi.exportAudiobooksMp3((Activity) context, movie.getMovieId(),
                            new OnVideoExportListener() {
                                @Override
                                public void onDone(boolean success) {
                                    if (!success) //导出mp3过程失败
                                        return;
                                    exportVideo(movie, what);
                                }
                            });
                }
            }

            @Override
            public void onCancel() {

            }
        };

        ABExportTypeDialog exportTypeDialog = new ABExportTypeDialog(getActivity(), callBack);
        exportTypeDialog.show();

    }

    @Override
    public void onItemClick(MovieModel movie, int position, final View v) {
        // A second tap on the same row while its menu is showing closes the menu; any other tap
        // records the row and opens the menu for it.
        if (selectedIndex == position && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            selectedIndex = position;
            showItemMenu(movie, position, v);
        }
    }

    private void showItemMenu(MovieModel movie, int position, final View v) {
    }

    private void showDailySentenceDialog() {
        // The sentence is loaded in the background in initView, so a tap before it arrives is
        // ignored.
        if (dailySentence == null) {
            return;
        }
        dailySentenceDialog = new DailySentenceDialog(context, new DailySentenceDialog.OnViewClickListner() {
            @Override
            public void onCancel() {
                dailySentenceDialog.dismiss();
            }
        });
        // Only the attribution goes into the builder, with the same author-then-source rule as the
        // marquee; the content is passed to the dialog separately.
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(dailySentence.ds_author)) {
            builder.append(" —— ").append(dailySentence.ds_author);
        } else if (!TextUtils.isEmpty(dailySentence.ds_from)) {
            builder.append(" —— ").append(dailySentence.ds_from);
        }

        dailySentenceDialog.setDailySentence(dailySentence.ds_content, builder.toString());
        dailySentenceDialog.show();
    }

    public void toggleLayout() {
        // Switches between grid (1) and linear list (0); from audio mode 2 it goes to grid.
        if (layoutMode == 1) {
            layoutMode = 0;
        } else {
            layoutMode = 1;
        }

        applyLayoutMode(layoutMode);

        // The movies are asked for again, because applyLayoutMode has just replaced the adapter.
        presenter.loadMovies(0);
    }

    /**
     * The parameter has the same name as the field; setMode below reads the field, which every
     * caller here passes in as the argument.
     */
    private void applyLayoutMode(int layoutMode) {
        if (layoutMode == 1) {
            rcvMyMovie.setLayoutManager(new GridLayoutManager(context, 2));
            rcvMyMovie.removeItemDecoration(listDecoration);
            rcvMyMovie.addItemDecoration(gridDecoration);
        } else {
            rcvMyMovie.setLayoutManager(new LinearLayoutManager(context));
            rcvMyMovie.removeItemDecoration(gridDecoration);
            // Removing listDecoration before adding it again keeps repeated calls in linear mode
            // from stacking the 20px bottom gap.
            rcvMyMovie.removeItemDecoration(listDecoration);
            rcvMyMovie.addItemDecoration(listDecoration);
        }
        // A new adapter is built for each layout, with the mode and click listener set before it
        // is attached.
        movieAdapter = new MovieContentAdapter(this, context, presenter);
        movieAdapter.setMode(this.layoutMode);
        movieAdapter.setItemClickListener(this);
        rcvMyMovie.setAdapter(movieAdapter);
    }
}
