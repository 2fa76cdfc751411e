/*
 * Lists the user's saved works in a RecyclerView and serves as the view side of a presenter pair.
 * initViews builds the list, header and empty prompt, hands this fragment to MyMoviePresenterImpl,
 * then asks it to load works of the type read from the "param1" argument. The presenter calls back
 * into the view methods here to refresh rows, show dialogs and start uploads, and most of those
 * methods post to the host Activity's UI thread before touching views. Row taps go to the
 * presenter directly or through a popup menu offering edit, contribute, save and delete. A
 * contribution passes network checks and the login and column activities, then ends in one of four
 * uploaders that report progress into one shared ProgressDialog.
 */
package com.solmedex.rrcc.mymovie;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.common.utils.PopupPositionUtils;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.OnVideoExportListener;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.interfaces.IMainOpListener;
import com.solmedex.omsdk.interfaces.IMenuFragment;
import com.solmedex.omsdk.interfaces.OnProgressListener;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.utils.net.NetworkUtils;
import com.solmedex.omsdk.views.dialog.ABExportTypeDialog;
import com.solmedex.omsdk.views.dialog.ImgDialog;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.solmedex.omsdk.views.dialog.ProgressDialog;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.bean.FileType;
import com.solmedex.rrcc.h5reprint.H5ReprintActivity;
import com.solmedex.rrcc.mymovie.presenter.MyMoviePresenter;
import com.solmedex.rrcc.mymovie.impl.MyMoviePresenterImpl;
import com.solmedex.rrcc.mymovie.submission.login.LoginActivity;
import com.solmedex.rrcc.mymovie.submission.treeview.ColumnListActivity;
import com.solmedex.rrcc.mymovie.viewholder.MovieActionListener;
import com.solmedex.rrcc.listener.IntValueListener;
import com.solmedex.rrcc.radiostation.RadioStationDetailActivity;
import com.solmedex.rrcc.utils.AudioChunkUploader;
import com.solmedex.rrcc.utils.PosterUploader;
import com.solmedex.rrcc.utils.ShareUrlContributor;
import com.solmedex.rrcc.utils.VideoUploader;
import com.solmedex.rrcc.views.dialog.RadioListDialog;
import com.solmedex.rrcc.views.dialog.RadioNullDialog;
import com.solmedex.rrcc.views.dialog.ShareABDialog;
import com.solmedex.rrcc.views.dialog.ShareDialog;
import com.solmedex.rrcc.views.dialog.ShareJPGDialog;
import com.jallefen.JallefenManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A fragment representing a list of Items.
 * <p/>
 * 我的作品栏目
 */
public class MyMovieContentFragment extends Fragment implements IMenuFragment, MovieActionListener {

    /**
     * The row menu built by buildPopupWindow; its action listeners dismiss it through this field,
     * and showPopupMenu reads it to toggle the menu.
     */
    PopupWindow popupWindow;
    /**
     * Count label inside the list header; it shows a placeholder until updateMovies writes the
     * number of works.
     */
    TextView countText;
    @BindView(R.id.rv_movie)
    RecyclerView rvMovie;
    @BindView(R.id.iv_out_add)
    ImageView ivOutAdd;
    /**
     * Adds a 10 dp gap below every item view that the RecyclerView lays out.
     */
    RecyclerView.ItemDecoration itemDecoration;
    /**
     * First visible adapter position and its pixel offset from the top padding, saved each time
     * scrolling settles and restored by updateMovies; both start at 0, the top of the list.
     */
    private int scrollPosition = 0;
    private int scrollOffset = 0;
    /**
     * Row whose menu was opened last, used to make a second tap on the same row close its open
     * popup; a first tap on row 0 still builds a menu because popupWindow is null.
     */
    private int lastClickedPosition = 0;
    /**
     * Created on demand by showLoading and set back to null by hideLoading; its label is fixed
     * when the dialog is created.
     */
    private Dialog loadingDialog;
    private IMainOpListener mainOpListener;
    /**
     * Rebuilt on every showRadioStations call; the selection listener dismisses it through this
     * field.
     */
    private Dialog radioListDialog;
    /**
     * Each upload method assigns a new dialog here, and every progress and dismiss callback reads
     * this field at the moment it runs.
     */
    private ProgressDialog progressDialog;
    /**
     * Uploader started by uploadVideo, kept so the progress dialog's dismiss listener can call
     * setEnabled(false) on it.
     */
    private VideoUploader mp4ExportTask;
    /**
     * Holds the PosterUploader started by uploadPoster, for the same dismiss handling.
     */
    private PosterUploader mp3ExportTask;

    /**
     * Built on the first showNoStationDialog call and reused after that.
     */
    private Dialog radioNullDialog;
    /**
     * Holds the AudioChunkUploader started by uploadAudio, for the same dismiss handling.
     */
    private AudioChunkUploader audioExportTask;

    /**
     * Set to the host Activity in initViews; many methods cast it to Activity to reach
     * runOnUiThread, so it must be an Activity.
     */
    private Context hostContext;
    private MovieListAdapter adapter;
    /**
     * One list instance, shared with the adapter; row click positions index into it, so it must
     * always match what the adapter shows.
     */
    private List<MovieModel> movieList;
    private MyMoviePresenter presenter;
    private ShareUrlContributor videoExportTask;

    /**
     * Kind of works to list. It is 1 when no arguments are set, and otherwise comes from "param1"
     * in onCreate; it is passed to the adapter mode, loadMovies and deleteMovie.
     */
    private int movieType = 1;
    private View.OnClickListener openH5Listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(hostContext, H5ReprintActivity.class));
        }
    };

    /**
     * Returns null when the fragment is not attached, as Fragment.getActivity does.
     */
    @Override
    @Nullable
    public Activity getHostActivity() {
        return super.getActivity();
    }

    /**
     * Stores the type under "param1", the key that onCreate reads back. Fragment arguments survive
     * re-creation of the fragment, so the type is not lost.
     */
    public static MyMovieContentFragment newInstance(int type) {
        MyMovieContentFragment fragment = new MyMovieContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param1", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, movieType keeps its default of 1.
        if (getArguments() != null) {
            movieType = getArguments().getInt("param1");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_movie_content, container, false);
        // Binding must happen before initViews, because initViews reads rvMovie and changes its
        // layout params.
        ButterKnife.bind(this, view);
        initViews();
        return view;
    }

    /**
     * Order matters here: the list, header, empty view and click routing are all set up before
     * loadMovies runs, so that any call into updateMovies, even one made during the load, finds
     * adapter and countText ready.
     */
    private void initViews() {
        hostContext = getActivity();
        // JallefenManager is initialised before the presenter is created and before any movie is
        // loaded.
        JallefenManager.getsInstance().init(getContext());
        movieList = new ArrayList<>();
        presenter = new MyMoviePresenterImpl(this);
        presenter.setSyncLoad(true);

        // The cast assumes the layout places rvMovie directly inside a LinearLayout; all four
        // margins are then set to zero in code.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rvMovie.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        rvMovie.setLayoutParams(layoutParams);

        // 提高效率
        rvMovie.setHasFixedSize(true);

        rvMovie.setItemAnimator(new DefaultItemAnimator());

        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = ScreenUtils.dpToPx(hostContext, 10.0F);
            }
        };
        rvMovie.addItemDecoration(itemDecoration);

        rvMovie.setLayoutManager(new LinearLayoutManager(hostContext));
        // Remembers the scroll place so that updateMovies can restore it after the list is
        // refilled.
        rvMovie.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state is recorded, so a fling in progress does not overwrite the
                // saved place halfway.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int first = manager.findFirstVisibleItemPosition();
                    if (first != RecyclerView.NO_POSITION) {
                        View firstView = manager.findViewByPosition(first);
                        scrollPosition = first;
                        // The offset is the row's top minus the top padding. A first row cut 40 px
                        // above the padding edge stores -40, and scrollToPositionWithOffset later
                        // shows it cut by the same amount; if the view is missing, the offset
                        // falls back to 0.
                        scrollOffset = firstView == null ? 0 : firstView.getTop() - recyclerView.getPaddingTop();
                    }
                }
            }
        });

        // The adapter holds the same movieList instance that updateMovies and showEmpty clear
        // and refill in place, so notifyDataSetChanged sees the new contents without replacing the
        // adapter's list.
        adapter = new MovieListAdapter(R.layout.item_my_movie_new, movieList, this, hostContext, presenter);
        // The same movieType that selects which works load also sets the adapter's display mode.
        adapter.setMode(movieType);

        // The header is inflated without a parent; it is attached to the list by addHeaderView
        // below.
        View headView = LayoutInflater.from(hostContext).inflate(R.layout.head_movie, null);
        countText = headView.findViewById(R.id.tv_count);

        View emptyView = LayoutInflater.from(hostContext).inflate(R.layout.courseware_list_empty, null);
        TextView tvEmpty = emptyView.findViewById(R.id.tv_prompt);
        tvEmpty.setText(R.string.empty_prompt_my_movie);

        // The header sits above the rows as an extra item, so the saved scrollPosition counts it
        // too.
        adapter.addHeaderView(headView);
        // While movieList is empty, for example right after showEmpty, the adapter shows this
        // prompt view in place of rows.
        adapter.setEmptyView(emptyView);
        rvMovie.setAdapter(adapter);

        // Placeholder text that stays until the first updateMovies call.
        countText.setText(R.string.none_my_movie);
        // Dispatches on the id of the tapped child view inside a row; taps on any other child id
        // are ignored.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MovieModel movieModel;
                switch (view.getId()) {
                    case R.id.view_more:
                        // Passes the tapped view as the anchor, so the menu opens next to the
                        // row's more button.
                        showPopupMenu(movieList.get(position), position, view);
                        break;
                    case R.id.iv_share:
                        // Records an analytics event before the presenter handles the share.
                        TalkingDataConstants.onEvent(hostContext, "作品", "分享");
                        presenter.shareMovie(movieList.get(position));
                        break;
                    case R.id.iv_photo:
                        String movieId = movieList.get(position).getMovieId();
                        // The damage check comes before the type is read, so a damaged work opens
                        // neither the detail page nor the player and only shows a toast.
                        if (OneMoviSDK.newInstance().movi.isMovieDamaged(movieId)) {
                            ToastUtils.showShortToast(hostContext, "文件已经损坏");
                            return;
                        }
                        movieModel = movieList.get(position);
                        // Works of type h5, matched ignoring case, open RadioStationDetailActivity
                        // with their share URL and name; every other type, null included, goes to
                        // presenter.playMovie.
                        if (movieModel.getType() != null &&
                                movieModel.getType().equalsIgnoreCase("h5")) {
                            Intent intent = new Intent(hostContext, RadioStationDetailActivity.class);
                            intent.putExtra("data_url", movieModel.getShareUrl());
                            intent.putExtra("radioName", movieModel.getMovieName());
                            startActivity(intent);
                        } else {
                            // 进入播放
                            presenter.playMovie(movieModel);
                        }
                        break;
                }
            }
        });

        // Loads the works of the chosen type; results come back through updateMovies or showEmpty.
        presenter.loadMovies(movieType);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
        ((Activity) hostContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = new MDLoadingDialog(getContext(), label);
                }
                loadingDialog.show();
            }
        });
    }

    @Override
    public void onEditStarted(String movieId) {

    }

    @Override
    public void hideLoading() {
        ((Activity) hostContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The reference is cleared even when the dialog was not showing, so the next
                // showLoading builds a fresh dialog with the new label.
                loadingDialog = null;
            }
        });
    }

    @Override
    public void showToast(String message) {
        ToastUtils.showShortToast(getContext(), message);
    }

    @Override
    public void showMoviesByLabel(List<MovieModel> movies, String keywords) {
    }

    @Override
    public void updateMovies(final List<MovieModel> movies, int mode) {
        ((Activity) hostContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The header shows the size of the incoming list; for example, three works give
                // "作品数 (3)".
                countText.setText("作品数 (" + movies.size() + ")");
                movieList.clear();
                movieList.addAll(movies);
                adapter.notifyDataSetChanged();
                LinearLayoutManager layoutManager = (LinearLayoutManager) rvMovie.getLayoutManager();
                // Returns to the position and offset saved when scrolling last stopped, so a
                // refresh keeps the user's place.
                layoutManager.scrollToPositionWithOffset(scrollPosition, scrollOffset);
            }
        });
    }

    @Override
    public void showEmpty() {
        // An empty shared list makes the adapter show the empty prompt view; countText keeps the
        // last text it had.
        movieList.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showRadioStations(final List<RadioStationModel> stations) {
        ((Activity) hostContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built on the Activity and receives the list position of the chosen
                // station.
                radioListDialog = new RadioListDialog((Activity) hostContext, stations, new IntValueListener() {
                    @Override
                    public void onSelected(int position) {
                        RadioStationModel radioStationModel = stations.get(position);
                        // A station whose is_sj or status equals "0", ignoring case, gets a toast.
                        // The dialog then stays open so another station can be picked.
                        if ("0".equalsIgnoreCase(radioStationModel.getIs_sj()) || "0".equalsIgnoreCase(radioStationModel.getStatus())) {
                            showToast("抱歉，出彩号已失效");
                        } else {
                            // Types "0", "2", "3" and "4" go to submitRadioStation with the
                            // position; any other type, null included, shows a long toast instead.
                            // In both cases the dialog then closes.
                            if ("0".equalsIgnoreCase(radioStationModel.getType()) ||
                                    "2".equalsIgnoreCase(radioStationModel.getType()) ||
                                    "3".equalsIgnoreCase(radioStationModel.getType()) ||
                                    "4".equalsIgnoreCase(radioStationModel.getType())) {
                                presenter.submitRadioStation(position);
                            } else {
                                ToastUtils.showLongToast(hostContext, "App暂不支持此类型作品的投稿，请登录PC端投稿");
                            }
                            radioListDialog.dismiss();
                        }
                    }
                });
                radioListDialog.show();
            }
        });
    }

    @Override
    public void showNoStationDialog() {
        ((Activity) hostContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Created only once; later calls show the same dialog again.
                if (radioNullDialog == null) {
                    radioNullDialog = new RadioNullDialog((Activity) hostContext);
                }
                radioNullDialog.show();
            }
        });
    }

    /**
     * Request code 1 routes the result to the column branch of onActivityResult, which either
     * uploads the work or, on result 11, opens login.
     */
    @Override
    public void openColumnList(String radioId, String radioName, String localUrl) {
        Intent intent = new Intent(getContext(), ColumnListActivity.class);
        intent.putExtra("radioId", radioId);
        intent.putExtra("radioName", radioName);
        intent.putExtra("localUrl", localUrl);
        startActivityForResult(intent, 1);
    }

    @Override
    public void setIMainOpListener(IMainOpListener mainOpListener) {
        this.mainOpListener = mainOpListener;
    }

    /**
     * Request code 0 routes the result to the login branch, which on success reopens the column
     * list with the extras that login returns. Login and column selection can hand the flow to
     * each other in either direction.
     */
    @Override
    public void openLogin(String radioId, String radioName, String localUrl) {
        Intent intent = new Intent(getContext(), LoginActivity.class);
        intent.putExtra("radioId", radioId);
        intent.putExtra("radioName", radioName);
        intent.putExtra("localUrl", localUrl);
        startActivityForResult(intent, 0);
    }

    /**
     * Returns the map that SpUtils.readData keeps under the key radioId.
     */
    @Override
    public Map<String, ?> getStationStore(String radioId) {
        return SpUtils.readData(getContext(), radioId);
    }

    /**
     * Turns NetworkUtils.getNetworkType into a yes or no for the callback. Type 1 answers true at
     * once, and type 0 shows a notice whose buttons both answer false. Types 2 and 3 ask whether
     * to go on, where confirm answers true and cancel answers false. Any other value returns
     * without calling the callback at all.
     */
    @Override
    public void checkNetwork(final NetworkUtils.canUpLoadListener callback) {
        int netType = NetworkUtils.getNetworkType(getContext());
        switch (netType) {
            // Both buttons answer false, so no upload can start from this branch.
            case 0:
                LogUtil.w("==========没有网络");
                TipsDialog tipsDialog = new TipsDialog(getContext(), " 温馨提示",
                        "当前无可用网络，请检查网络连接", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        callback.onCanUpLoad(false);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCanUpLoad(false);
                    }
                });
                tipsDialog.show();
                break;
            // Types 3 and 2 show the same question and give the same answers.
            case 3:
                LogUtil.w("==========NET网络");
                TipsDialog tipsDialogNet = new TipsDialog(getContext(), " 温馨提示",
                        "当前为无Wi-Fi状态，是否继续使用数据流量", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        callback.onCanUpLoad(true);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCanUpLoad(false);
                    }
                });
                tipsDialogNet.show();
                break;
            case 1:
                LogUtil.w("==========WIFI网络");
                callback.onCanUpLoad(true);
                break;
            case 2:
                LogUtil.w("==========WAP网络");
                TipsDialog tipsDialogWap = new TipsDialog(getContext(), " 温馨提示",
                        "当前为无Wi-Fi状态，是否继续使用数据流量", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        callback.onCanUpLoad(true);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCanUpLoad(false);
                    }
                });
                tipsDialogWap.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The value -1 is Activity.RESULT_OK. On that result the data Intent is read without a
        // null check, so the activities started here must return one.
        switch (requestCode) {
            case 0:
                if (-1 == resultCode) {
                    // Login succeeded, so the flow moves on to column selection with the station
                    // extras that login returned.
                    LogUtil.w("====radioId " + data.getStringExtra("radioId"));
                    openColumnList(data.getStringExtra("radioId"), data.getStringExtra("radioName"), data
                            .getStringExtra("localUrl"));
                }
                break;
            case 1:
                if (-1 == resultCode) {
                    // The column screen returns radioId, columnId and url, which are passed on to
                    // presenter.uploadToRadioStation.
                    presenter.uploadToRadioStation(data.getStringExtra("radioId"), data.getStringExtra("columnId"), data.getStringExtra("url"));
                } else if (resultCode == 11) {
                    openLogin(data.getStringExtra("radioId"), data.getStringExtra("radioName"), data
                            .getStringExtra("localUrl"));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void showShareDialog(MovieModel movie) {
        // Types audiobooks and audioreading, ignoring case, get ShareABDialog, which is built on
        // the Activity; every other type, null included, gets ShareDialog.
        if ("audiobooks".equalsIgnoreCase(movie.getType()) ||
                // 1、有声阅读
                "audioreading".equalsIgnoreCase(movie.getType())) {
            ShareABDialog dialog = new ShareABDialog((Activity) hostContext, movie);
            dialog.show();
        } else {
            ShareDialog dialog = new ShareDialog(getContext(), movie);
            dialog.show();
        }
    }

    @Override
    public void showConfirmDialog(String message, TipsDialog.TipsDialogListener listener) {
        // Shows a tips dialog and hands the button choices to the caller's listener.
        TipsDialog tipsDialog = new TipsDialog(getContext(), "温馨提示", message, listener);
        tipsDialog.show();
    }

    @Override
    public void uploadPoster(final MovieModel movie, final String radioId, final String columnId, final String url) {
        // A new ProgressDialog is shown before the uploader is created, so the uploader's
        // callbacks have a dialog to update.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        // The dismiss listener handed to PosterUploader closes the progress dialog and any tips
        // dialog it is showing; the listener set on the dialog below turns off the uploader first.
        mp3ExportTask = new PosterUploader(getContext(), movie, radioId, columnId, url, new OnProgressListener() {
                    @Override
                    public void onDone(boolean isSucceed) {
                    }

                    @Override
                    public void onProgress(final long progress, final long total) {
                        if (((Activity) hostContext) == null) {
                            return;
                        }
                        ((Activity) hostContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(progress, total);
                            }
                        });
                    }
                },
                new ProgressDialog.DialogShowListener() {
                    @Override
                    public void onDismiss() {
                        progressDialog.dismiss();
                        if (progressDialog.mTipsDialog != null && progressDialog.mTipsDialog.isShowing()) {
                            progressDialog.mTipsDialog.dismiss();
                        }
                    }
                });

        // This listener calls setEnabled(false) on the uploader and then closes the dialog.
        progressDialog.setDialogShowListener(new ProgressDialog.DialogShowListener() {
            @Override
            public void onDismiss() {
                mp3ExportTask.setEnabled(false);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void uploadVideo(final MovieModel movie, final String radioId, final String columnId, final String url) {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        // Same wiring as uploadPoster, with a VideoUploader held in mp4ExportTask.
        mp4ExportTask = new VideoUploader(getContext(), movie, radioId, columnId, url, new OnProgressListener() {
                    @Override
                    public void onDone(boolean isSucceed) {
                    }

                    @Override
                    public void onProgress(final long progress, final long total) {
                        if (((Activity) hostContext) == null) {
                            return;
                        }
                        ((Activity) hostContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(progress, total);
                            }
                        });
                    }
                },
                new ProgressDialog.DialogShowListener() {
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
                // Same handling as in uploadPoster, but the uploader turned off here is the one in
                // mp4ExportTask.
                mp4ExportTask.setEnabled(false);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void showShareImage(String imagePath) {
        // Shows the image at this path in a share dialog.
        new ShareJPGDialog(getContext(), imagePath).show();
    }

    @Override
    public void uploadAudio(MovieModel movie, String radioId, String columnId, String url) {
        progressDialog = new ProgressDialog((Activity) hostContext);
        progressDialog.show();
        // Same wiring as uploadPoster, with an AudioChunkUploader held in audioExportTask and
        // built with the Activity.
        audioExportTask = new AudioChunkUploader((Activity) hostContext, movie, radioId, columnId, url, new OnProgressListener() {
                    @Override
                    public void onDone(boolean isSucceed) {
                    }

                    @Override
                    public void onProgress(final long progress, final long total) {
                        if (((Activity) hostContext) == null) {
                            return;
                        }
                        ((Activity) hostContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(progress, total);
                            }
                        });
                    }
                },
                new ProgressDialog.DialogShowListener() {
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
                // Turns off the AudioChunkUploader in audioExportTask before the dialog closes.
                audioExportTask.setEnabled(false);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void uploadH5(MovieModel movie, String radioId, String columnId, String url) {
        progressDialog = new ProgressDialog((Activity) hostContext);
        progressDialog.show();
        // Same wiring as uploadPoster, with a ShareUrlContributor held in videoExportTask.
        videoExportTask = new ShareUrlContributor(movie, (Activity) hostContext, radioId, columnId, url, new OnProgressListener() {
                    @Override
                    public void onDone(boolean isSucceed) {
                    }

                    @Override
                    public void onProgress(final long progress, final long total) {
                        if (((Activity) hostContext) == null) {
                            return;
                        }
                        ((Activity) hostContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.setProgress(progress, total);
                            }
                        });
                    }
                },
                new ProgressDialog.DialogShowListener() {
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
                // Turns off the ShareUrlContributor in videoExportTask before the dialog closes.
                videoExportTask.setEnabled(false);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void showImage(String path, MovieModel movie) {
        // Opens a dialog that is not full screen, tagged with the work's id and model.
        ImgDialog dialog = new ImgDialog((Activity) hostContext, path);
        dialog.setFullScreen(false);
        dialog.setId(movie.getMovieId());
        dialog.setMovieModel(movie);
        dialog.show();
    }

    /**
     * Here position means the menu choice, not a list row. Choice 1 saves the mp3 to the album,
     * choice 2 prepares an AUDIO upload, and any other value does nothing.
     */
    private void exportMp3OrAudio(final MovieModel movie, int position) {
        if (1 == position) {
            presenter.saveMp4ToAlbum(movie.getMovieId(), "mp3");
        } else if (2 == position) {
            presenter.prepareUpload(movie, FileType.AUDIO);
        }
    }

    /**
     * Choice 1 saves the mp4 to the album, choice 2 prepares a VIDEO upload, and any other value
     * does nothing.
     */
    private void exportMp4OrVideo(final MovieModel movie, int position) {
        if (1 == position) {
            presenter.saveMp4ToAlbum(movie.getMovieId(), "mp4");
        } else if (2 == position) {
            presenter.prepareUpload(movie, FileType.VIDEO);
        }
    }

    /**
     * Exports the video through the SDK and goes on to exportMp4OrVideo only if the export
     * succeeds; a failed export ends silently.
     */
    private void exportVideoMovie(final MovieModel movie, final int position) {
        // 2、导出mp4视频
        OneMoviSDK.newInstance().movi.exportVideoMovie((Activity) hostContext, movie.getMovieId(), new OnVideoExportListener() {
            @Override
            public void onDone(boolean isSucceed) {
                if (!isSucceed) {
                    return;
                }
                exportMp4OrVideo(movie, position);
            }
        });
    }

    /**
     * Lets the user pick mp3 or mp4 for an audiobook-type work. Each missing prior export is run
     * first, and a step is skipped when the presenter reports it already done. For example, if
     * nothing is exported yet and mp4 is picked, the mp3 is exported, then on success the video,
     * then exportMp4OrVideo runs with the choice.
     */
    @Override
    public void showAudioExportDialog(final MovieModel movie, final int position) {
        final ABExportTypeDialog.OnCallBack callback = new ABExportTypeDialog.OnCallBack() {
            @Override
            public void onMp3() {
                // An mp3 is needed only from the audiobook export; if it is already done, the
                // choice is acted on right away.
                if (!presenter.isAudiobookExported(movie.getMovieId())) {
                    // 1、导出mp3
                    OneMoviSDK.newInstance().movi.exportAudiobooksMp3((Activity) hostContext, movie.getMovieId(),
                            new OnVideoExportListener() {
                                @Override
                                public void onDone(boolean isSucceed) {
                                    if (isSucceed) {
                                        exportMp3OrAudio(movie, position);
                                    }
                                }
                            });
                } else {
                    exportMp3OrAudio(movie, position);
                }
            }

            @Override
            public void onMp4() {
                // mp4 depends on the mp3, so a missing mp3 is exported first and then chained into
                // the video export.
                if (!presenter.isAudiobookExported(movie.getMovieId())) {
                    // 1、导出mp3
                    OneMoviSDK.newInstance().movi.exportAudiobooksMp3((Activity) hostContext, movie.getMovieId(), new OnVideoExportListener() {
                        @Override
                        public void onDone(boolean isSucceed) {
                            if (!isSucceed) {
                                return;
                            }
                            exportVideoMovie(movie, position);
                        }
                    });
                } else if (!presenter.isVideoExported(movie.getMovieId())) {
                    exportVideoMovie(movie, position);
                } else {
                    exportMp4OrVideo(movie, position);
                }
            }

            @Override
            public void onCancel() {
            }
        };

        // The dialog is built on the Activity and reports the user's pick through the callback
        // above.
        ABExportTypeDialog dialog = new ABExportTypeDialog((Activity) hostContext, callback);
        dialog.show();

    }

    // 显示弹框
    public void showPopupMenu(MovieModel movie, int position, View parent) {
        // A tap on the same row while its popup is showing closes it; any other tap records the
        // row and builds a fresh popup.
        if (lastClickedPosition == position && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            lastClickedPosition = position;
            buildPopupWindow(movie, position, parent);
        }
    }

    // 构建popupWindow
    private void buildPopupWindow(final MovieModel model, int position, View parent) {
        int onWidth = parent.getMeasuredWidth() / 2;
        View view = LayoutInflater.from(hostContext).inflate(R.layout.pop_window_movie, null);
        TextView tvEdite = view.findViewById(R.id.tv_edite);
        TextView tvSubmit = view.findViewById(R.id.tv_upload);
        TextView tvSave = view.findViewById(R.id.tv_save);
        TextView tvDelete = view.findViewById(R.id.tv_del);

        // Audio-course works and quickphoto works lose Edit and its border_1 divider.
        if (FilmVideoBiz.isAudioCourse(model.getMovieId())
                // 隐藏作品的编辑功能
                || "quickphoto".equalsIgnoreCase(model.getType())) {
            tvEdite.setVisibility(View.GONE);
            view.findViewById(R.id.border_1).setVisibility(View.GONE);
        } else {
            tvEdite.setVisibility(View.VISIBLE);
            view.findViewById(R.id.border_1).setVisibility(View.VISIBLE);
        }

        // h5 works lose Save and its border_2 divider; with a null type, Save stays visible.
        if (model.getType() != null && model.getType().equalsIgnoreCase("h5")) {
            tvSave.setVisibility(View.GONE);
            view.findViewById(R.id.border_2).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.border_2).setVisibility(View.VISIBLE);
            tvSave.setVisibility(View.VISIBLE);
        }

        //设置item的单击事件
        tvEdite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each action closes the popup first, so it does not stay over whatever the action
                // opens.
                popupWindow.dismiss();
                TalkingDataConstants.onEvent(hostContext, "作品", "编辑");
                String movieId = model.getMovieId();
                // h5 works are edited in H5ReprintActivity with the movie id; other types go to
                // presenter.editMovie.
                if (model.getType() != null && model.getType().equalsIgnoreCase("h5")) {
                    Intent intent = new Intent(hostContext, H5ReprintActivity.class);
                    intent.putExtra("movie_id", movieId);
                    startActivity(intent);
                } else {
                    presenter.editMovie(movieId);
                }
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalkingDataConstants.onEvent(hostContext, "作品", "投稿");
                popupWindow.dismiss();
                // Audiobook types must first pick mp3 or mp4, passing choice 2, which means
                // upload; all other types, null included, go straight to an upload prepared as
                // VIDEO.
                if (model.getType() != null &&
                        (model.getType().equalsIgnoreCase("audiobooks") ||
                                // 1、有声阅读
                                model.getType().equalsIgnoreCase("audioreading"))) {
                    showAudioExportDialog(model, 2);
                } else {
                    presenter.prepareUpload(model, FileType.VIDEO);
                }
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalkingDataConstants.onEvent(hostContext, "作品", "保存到相册");
                popupWindow.dismiss();
                // The presenter decides how to save the work, based on the model it is given.
                presenter.saveToAlbum(model);
            }
        });
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                TalkingDataConstants.onEvent(hostContext, "作品", "删除");
                // Deletion waits for confirmation and cancel does nothing; on confirm, the model
                // is passed to the presenter together with movieType.
                TipsDialog tipsDialog = new TipsDialog(hostContext, "温馨提示", "确认删除", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        presenter.deleteMovie(model, movieType);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                tipsDialog.show();
            }
        });

        LinearLayout llMenu = view.findViewById(R.id.ll_pop_bg);
        // A tap on the menu's background area closes the popup.
        llMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // Focusable is true, so the popup takes focus while it is showing.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // 透明背景
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
        popupWindow.setBackgroundDrawable(dw);
        // Even positions pass down as true and odd ones false; for example, row 3 gives 3 % 2 ==
        // 1, so down is false.
        boolean down = position % 2 != 1;
        // Entries 0 and 1 of the result are used as the x and y for showAtLocation, and entry 2
        // chooses the menu background.
        int[] location = PopupPositionUtils.computePopupPosition(parent, view, down, (Activity) hostContext);

        // Shifts the popup 15 dp toward the start edge.
        int rightOffset = ScreenUtils.dpToPx(getContext(), 15.0F);
        location[0] = location[0] - rightOffset;

        // When entry 2 is 0, the menu uses the bg_pop_top drawable; otherwise the layout's own
        // background stays.
        if (location[2] == 0) {
            llMenu.setBackground(getResources().getDrawable(R.drawable.bg_pop_top));

        }
        // 这里设置显示PopuWindow之后在窗口的位置
        popupWindow.showAtLocation(parent, Gravity.START | Gravity.TOP, location[0], location[1]);
    }
}
