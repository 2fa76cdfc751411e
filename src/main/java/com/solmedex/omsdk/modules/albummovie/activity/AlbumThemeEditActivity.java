/*
 * Shows the fonts of an album theme draft in a vertical list for editing and hands the edited
 * draft back to the caller. initView reads the draft from the launching intent, builds an
 * AlbumTheme from it and feeds its fonts to a SubtitleAdapter. setupDoneButton later reads the
 * fonts back from that adapter into the same draft object and returns that draft as the activity
 * result. The exit control only closes the screen without calling setResult, so the caller gets no
 * result data from it.
 */
package com.solmedex.omsdk.modules.albummovie.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.draft.album.AlbumThemeDraftModel;
import com.solmedex.omsdk.modules.albummovie.adapter.SubtitleAdapter;
import com.jallefen.album.AlbumTheme;

import java.util.List;

/**
 * desc : 字体编辑
 */
public class AlbumThemeEditActivity  extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.om_activity_album_theme_edit;
    }

    @Override
    public void initView() {
        // Views are looked up first because the recycler set up below is assigned inside
        // initViews.
        initViews();
        // The draft is cast without a null check, so a launch without this extra fails on the next
        // line.
        draftModel = (AlbumThemeDraftModel) getIntent().getSerializableExtra("albumThemeDraftModel");

        AlbumTheme theme = AlbumTheme.parseAlbumJson(draftModel.toAlbumThemeListItem(this), this);

        adapter = new SubtitleAdapter(this, theme.fonts);
        subtitleRecycler.setHasFixedSize(true);
        subtitleRecycler.setItemAnimator(new DefaultItemAnimator());
        // Every row gets a top offset of this dimension, which spaces the rows apart.
        subtitleRecycler.addItemDecoration(new SpacingDecoration(getResources().getDimensionPixelSize(R.dimen.item_divier_my_radio_station)));
        subtitleRecycler.setLayoutManager(new LinearLayoutManager(this));
        subtitleRecycler.setAdapter(adapter);

    }

    /**
     * Created in initView and read again by the done handler, so setupDoneButton has to be called
     * after initView.
     */
    SubtitleAdapter adapter;

    /**
     * Done copies the adapter's fonts into the draft and returns the draft with RESULT_OK under
     * the same key. While skip is false, done is greyed and does nothing.
     */
    public void setupDoneButton(boolean skip) {
        doneText.setTextColor(Color.parseColor(skip ? "#ffffff" : "#999999"));
        doneText.setOnClickListener(!skip ? null : new View.OnClickListener() {
            public void onClick(View view) {
                List<AlbumTheme.FontModel> list = adapter.getFonts();
                draftModel.setFontModel(list);
                Intent intent = new Intent();
                intent.putExtra("albumThemeDraftModel", draftModel);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private AlbumThemeDraftModel draftModel;
    private TextView doneText;
    private RecyclerView subtitleRecycler;

    private void initViews() {
        doneText = (TextView)findViewById(R.id.tv_done);
        subtitleRecycler = (RecyclerView)findViewById(R.id.rlv_album_subtitle);

        findViewById(R.id.lly_exit).setOnClickListener(clickListener);

    }


    @Override
    public boolean isFullScreen() {
        return true;
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.lly_exit){
                finish();
            } else if (id == R.id.tv_done) {
                finish();
            }
        }
    };

    /**
     * Adds the same gap above every item, the first one included; the other sides of the offset
     * stay zero.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int topOffset;
        public SpacingDecoration(int mTopOffset) {
            this.topOffset = mTopOffset;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            outRect.top = this.topOffset;
        }
    }}
