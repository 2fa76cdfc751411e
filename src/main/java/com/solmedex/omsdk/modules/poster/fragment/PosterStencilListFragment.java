/*
 * Theme picker for one poster stencil. initViews reads the stencil from the activity intent,
 * falling back to socialism_value, and lists its themes from PosterParser in a three-column grid;
 * a tapped theme opens in a full-size preview through showTheme. The start button passes the
 * previewed theme to posterOpListener.applyTheme. When the intent carries poster_theme_url, that
 * theme is parsed and either applied at once or previewed. A set themeFromUrl makes both back
 * buttons finish the activity instead of moving within the picker, and stencilView and preView are
 * swapped so only one shows.
 */
package com.solmedex.omsdk.modules.poster.fragment;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.interfaces.OnItemClickListener;
import com.solmedex.omsdk.modules.poster.BasePosterFragment;
import com.solmedex.omsdk.modules.poster.adapter.ThemeStencilAdapter;
import com.solmedex.omsdk.modules.sourcematerial.SpacingItemDecoration;
import com.jallefen.poster.PosterParser;
import com.jallefen.poster.model.EPosterStencil;
import com.jallefen.poster.model.PosterTheme;

import java.io.File;

public class PosterStencilListFragment extends BasePosterFragment {

    ImageView menuButton, preImage, thumbnailImage, frontImage;
    TextView titleView, startButton, posterTitle;
    RecyclerView recyclerView;
    View preView, stencilView;
    private Context context;

    private ThemeStencilAdapter adapter;
    private PosterTheme theme, themeFromUrl;

    /**
     * Press tracking for the start button: the press counts as abandoned after more than 10 move
     * events or on ACTION_CANCEL.
     */
    private boolean touchCancelled = false;
    private int moveCount = 0;

    private EPosterStencil stencil = EPosterStencil.socialism_value;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_poster_sten_list;
    }

    private void bindViews() {
        context = getActivity();
        findView(R.id.iv_close).setOnClickListener(clickListener);
        posterTitle = (TextView) findView(R.id.tv_poster_title);//顶部poster标题
        recyclerView = (RecyclerView) findView(R.id.rlv_stencil);
        stencilView = findView(R.id.fl_stencil);
        preView = findView(R.id.view_poster_pre);
        preImage = (ImageView) findView(R.id.sdv_pre);
        thumbnailImage = (ImageView) findView(R.id.sdv_pre_thumbnail);
        frontImage = (ImageView) findView(R.id.sdv_pre_front);

        findView(R.id.tv_done).setVisibility(View.INVISIBLE);
        menuButton = (ImageView) findView(R.id.iv_menu);
        menuButton.setImageResource(R.mipmap.om_ic_back_black);
        findView(R.id.iv_change_rad).setVisibility(View.INVISIBLE);
        findView(R.id.iv_follow_rad).setVisibility(View.INVISIBLE);
        titleView = (TextView) findView(R.id.tv_title);

        menuButton.setOnClickListener(clickListener);

        titleView.setWidth(ScreenUtils.dpToPx(getActivity(), 180.0F));


        startButton = (TextView) findView(R.id.tv_start);
        // Custom press handling instead of a click listener. The pressed background shows on down
        // and is restored on up or cancel, and the theme is applied on up only if the press was
        // not abandoned. E.g. 11 ACTION_MOVE events between down and up set touchCancelled, so the
        // release does nothing. Returning true consumes every event.
        startButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchCancelled = false;
                        moveCount = 0;
                        startButton.setBackgroundResource(R.drawable.om_round_borther_actor_behavior_bg);
                        break;

                    case MotionEvent.ACTION_UP:
                        moveCount = 0;
                        startButton.setBackgroundResource(R.drawable.om_round_borther_green_bg);
                        if (touchCancelled) {
                            touchCancelled = false;
                        } else {
                            posterOpListener.applyTheme(theme);
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        moveCount++;
                        if (moveCount > 10) {
                            touchCancelled = true;
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        touchCancelled = true;
                        startButton.setBackgroundResource(R.drawable.om_round_borther_green_bg);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        //设置预览图片的宽
        int newWidth = (int) (ScreenUtils.getScreenSize(getActivity())[0] * 0.88);
        // The preview keeps a 720:1280 ratio at 88% of screen width: a 1080 px screen gives 950
        // wide (950.4 truncated) and 950*1280/720=1688 high. All three preview layers share these
        // params, so they stack exactly.
        int newHeight = newWidth * 1280 / 720;
        FrameLayout.LayoutParams params;
        params = new FrameLayout.LayoutParams(newWidth, newHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        preImage.setLayoutParams(params);
        thumbnailImage.setLayoutParams(params);
        frontImage.setLayoutParams(params);
    }

    @Override
    public void initViews() {
        bindViews();
        this.stencil = (EPosterStencil) getActivity().getIntent().getSerializableExtra("poster_stencil");
        // A missing extra falls back to the default stencil.
        if (this.stencil == null) {
            stencil = EPosterStencil.socialism_value;
        }
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(stencil.getName());
        adapter = new ThemeStencilAdapter(getActivity(), PosterParser.getAllPosterTheme(getActivity(), stencil));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SpacingItemDecoration(3, ScreenUtils.dpToPx(getActivity(), 10.0F), true));

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The grid position maps to a theme through the adapter.
                showTheme(adapter.getTheme(position));
            }
        });

        if (getActivity() != null && getActivity().getIntent() != null) {
            String posterUrl = getActivity().getIntent().getStringExtra("poster_theme_url");
            // Without a theme URL, the picker stays on the list.
            if (TextUtils.isEmpty(posterUrl)) {
                return;
            }
            themeFromUrl = PosterParser.parsePosterTheme(getActivity(), posterUrl);
            // A theme whose url contains "empty" is applied straight away with no preview; any
            // other is previewed first.
            if (themeFromUrl.url.contains("empty")) {
                posterOpListener.applyTheme(themeFromUrl);
            } else {
                showTheme(themeFromUrl);
            }
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Menu: after a URL launch it leaves the activity, otherwise it asks the host to clear
            // the edit. Close: after a URL launch it leaves, otherwise it goes back from the
            // preview to the list.
            if (i == R.id.iv_menu) {//如果是url进来，则finish
                if (themeFromUrl != null) {
                    getActivity().finish();
                } else {
                    posterOpListener.clearEdit();
                }

            } else if (i == R.id.iv_close) {//非url进来返回列表,其他finish
                if (themeFromUrl != null) {
                    getActivity().finish();
                } else {
                    stencilView.setVisibility(View.VISIBLE);
                    preView.setVisibility(View.GONE);
                }
            }
        }
    };

    public void showTheme(PosterTheme theme) {
        // Remembers the theme for the start button, loads the background, thumbnail and front
        // image from assets into the three stacked preview views, then swaps the list out for the
        // preview.
        this.theme = theme;
        this.posterTitle.setText(this.theme.name);

        ImageLoader.loadImage(context, "file:///android_asset" + File.separator + theme.getBgUrl(), this.preImage);
        ImageLoader.loadImage(context, "file:///android_asset" + File.separator + theme.thumbnail, this.thumbnailImage);

        ImageLoader.loadImage(context, "file:///android_asset" + File.separator + theme.getFrontImgUrl(), this.frontImage);

        stencilView.setVisibility(View.GONE);
        preView.setVisibility(View.VISIBLE);
    }

    public void showStencilList() {
        // Reverses showTheme's view swap; the remembered theme is kept.
        stencilView.setVisibility(View.VISIBLE);
        preView.setVisibility(View.GONE);
    }

}
