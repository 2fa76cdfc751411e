/*
 * Displays the saved courseware as a vertical list and loads it through a presenter that is
 * injected from the host activity's component. The loaded movies arrive in onMoviesLoaded, which
 * copies them into the list the adapter shares. Tapping an item's photo or share view hands the
 * movie to the SDK's app operation. The "more" view toggles a popup that can edit, export, save or
 * delete the movie. The add button posts a type 1 ItemWrapper, which the activity turns into a
 * switch to the creation-type chooser.
 */
package com.solmedex.omsdk.modules.courseware;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.common.utils.PopupPositionUtils;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.IAppOperation;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.courseware.adapter.MovieAdapter;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CoursewareListFragment extends BaseFragment implements View.OnClickListener,MovieListCallback {
    @BindView(com.solmedex.rrcc.R.mipmap.guide_04)     View            emptyView;
    @BindView(R.mipmap.refresh_loading05)     RecyclerView    rvMovie;
    CoursewareListPresenter presenter;
    Context                 context;
    private MovieAdapter    adapter;
    /**
     * The adapter keeps this same list instance, so results are loaded by clearing and refilling
     * it rather than by replacing it.
     */
    private List<MovieModel> movieList;
    /**
     * Index of the item whose popup was opened last; togglePopupWindow compares against it to
     * decide between closing and reopening.
     */
    private int selectedPosition = 0;
    private IAppOperation appOperation;
    private RecyclerView.ItemDecoration itemDecoration;

    @Override
    public int getLayoutId() {
        return R.layout.om_fragment_courseware_list;
    }

    @Override
    public void initViews() {
        appOperation = OneMoviSDK.newInstance().getIAppOperation();
        context = getActivity();
        movieList = new ArrayList<>();
        ((CoursewareListActivity) getActivity()).getComponent().inject(this);
        itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves a 15 dp gap below every item; the other sides keep the default offsets.
                outRect.bottom = ScreenUtils.dpToPx(context, 15.0F);
            }
        };
        rvMovie.addItemDecoration(itemDecoration);
        rvMovie.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MovieAdapter(R.layout.item_my_movie_new, movieList);
        adapter.setContext(context);
        adapter.setOnItemChildClickListener(itemChildListener);
        rvMovie.setAdapter(adapter);

        presenter.loadMovies();
    }

    public void refreshMovies(){
        presenter.loadMovies();
    }
    /**
     * Every branch indexes movieList by the adapter position, so the list has to match what the
     * adapter is showing.
     */
    private BaseQuickAdapter.OnItemChildClickListener itemChildListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public  void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            if (view.getId() == R.id.view_more) {
                String movieId = movieList.get(position).getMovieId();
                // A movie reported as damaged only produces a toast, and its popup is never
                // opened.
                if (OneMoviSDK.newInstance().movi.isMovieDamaged(movieId)) {
                ToastUtils.showShortToast(context, "文件已经损坏");
                return;
            }
            togglePopupWindow(movieList.get(position), position, view);
        } else if (view.getId() == R.id.iv_photo) {
            appOperation.playMovie(getActivity(), movieList.get(position));
        } else if (view.getId() == R.id.iv_share) {
            appOperation.shareMovie(getActivity(), movieList.get(position));
        }
    }
    };

    public void togglePopupWindow(MovieModel movie, int position, View view) {
        // A second tap on the same item while its popup is open closes the popup. A tap on a
        // different item records that item and builds a new popup for it.
        if (selectedPosition == position && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            selectedPosition = position;
            showPopupWindow(movie, position, view);
        }
    }

    // 动作，点击右下角加号
    @Override
    @OnClick(R.id.iv_add)
    public void onClick(View view) {
        // Type 1 is the event the activity handles by showing the creation-type chooser in place
        // of the list.
        if (view.getId() == R.id.iv_add) {
            ItemWrapper itemWrapper = new ItemWrapper();
            itemWrapper.setType(1);
            EventBus.getDefault().post(itemWrapper);
            TalkingDataConstants.onEvent(context, "课件制作", "右下角加号按钮");
        }
    }


    @Override
    public void onMoviesLoaded(List<MovieModel> movies) {
        // On a null or empty result, the empty view replaces the list. movieList keeps its old
        // contents, because this early return skips the clear.
        if (movies == null || movies.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            rvMovie.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        rvMovie.setVisibility(View.VISIBLE);
        movieList.clear();
        movieList.addAll(movies);
        // The adapter is notified of a full change because the whole list was swapped in place.
        adapter.notifyDataSetChanged();

    }
    /**
     * Rebuilt on each showPopupWindow call; togglePopupWindow checks it against null before
     * checking whether it is showing.
     */
    PopupWindow popupWindow;
    private void showPopupWindow(final MovieModel model, int position, View anchorView) {
        final int screenWidth_pop = anchorView.getMeasuredWidth() / 2;
        View popContentView = LayoutInflater.from(context).inflate(R.layout.pop_window_movie, null);
        View tvEdit = popContentView.findViewById(R.id.tv_edite);
        View tvUpload = popContentView.findViewById(R.id.tv_upload);
        View tvSave = popContentView.findViewById(R.id.tv_save);
        View tvDel = popContentView.findViewById(R.id.tv_del);

        // Audio courses offer no edit action, so the edit entry and the divider next to it are
        // hidden.
        if (FilmVideoBiz.isAudioCourse(model.getMovieId())) {
            tvEdit.setVisibility(View.GONE);
            popContentView.findViewById(R.id.border_1).setVisibility(View.GONE);
        } else {
            tvEdit.setVisibility(View.VISIBLE);
            popContentView.findViewById(R.id.border_1).setVisibility(View.VISIBLE);
        }
        tvEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                appOperation.editMovie(getActivity(), model);
            }
        });
        tvUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                appOperation.exportMovie(getActivity(), model);
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                appOperation.saveMovieToAlbum(getActivity(), model);
            }
        });
        // Delete first closes the popup and then asks for confirmation. Only on confirm is the
        // movie deleted and the list reloaded, and cancelling does nothing.
        tvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                //删除课件
                new TipsDialog(context, getString(R.string.warm_tips), getString(R.string.are_u_confirm_delete),
                        new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        appOperation.deleteMovie(getActivity(), model);
                        presenter.loadMovies();
                    }

                    @Override
                    public void onCancel() {}
                }).show();
            }
        });
        final LinearLayout popLayout = (LinearLayout) popContentView.findViewById(R.id.ll_pop_bg);
        // Tapping the popup's background layout also closes it.
        popLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        // Passing true makes the popup focusable. The transparent background set below lets it
        // draw without a visible frame.
        popupWindow = new PopupWindow(popContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        //默认popup显示的位置(适配处理)
        boolean showAboveAnchor = true;
        // Even positions place the popup above the anchor and odd positions place it below; for
        // example, position 3 opens below its "more" view.
        if (position % 2 == 1) showAboveAnchor = false;
        //算出最终popup显示的位置
        int[] location = PopupPositionUtils.computePopupPosition(anchorView, popContentView, showAboveAnchor, getActivity());
        //pop自定义特殊位置处理
        int gravity = Gravity.START | Gravity.TOP;
        int dpOffset = ScreenUtils.dpToPx(getContext(), 15.0F);
        // Shifts the computed x coordinate 15 dp to the left before the popup is placed.
        location[0] -= dpOffset;
        // When the third value in the computed position is 0, the layout switches to the
        // top-variant background drawable.
        if (location[2] == 0) popLayout.setBackground(getResources().getDrawable(R.drawable.om_bg_pop_top));
        popupWindow.showAtLocation(anchorView, gravity, location[0], location[1]);
    }


}
