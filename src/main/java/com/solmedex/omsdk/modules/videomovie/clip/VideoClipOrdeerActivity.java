/*
 * Lets the user reorder a draft's video parts in a drag grid and returns the reordered draft. The
 * draft arrives as the "draftData" Intent extra and backs a DidianThumbnailAdapter shown in a
 * VideoOrderDragGridView. Pressing done replaces draft.videos with the adapter's current items and
 * returns the draft under the same "draftData" key with RESULT_OK. Exit finishes with no result
 * set.
 */
package com.solmedex.omsdk.modules.videomovie.clip;

import android.content.Intent;
import android.view.View;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.modules.videomovie.adapter.DidianThumbnailAdapter;
import com.solmedex.omsdk.views.draggridview.VideoOrderDragGridView;

public class VideoClipOrdeerActivity extends BaseActivity {
    VideoOrderDragGridView dragGridView;
    private DidianDraftModel draft;

    private DidianThumbnailAdapter adapter;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if(id == R.id.tv_done) {
                Intent intent = new Intent();
                // Whatever order the adapter holds at this moment becomes the draft's video list.
                draft.videos = adapter.getItems();
                intent.putExtra("draftData", draft);
                setResult(RESULT_OK,intent);
                finish();
            }else if(id == R.id.lly_exit){
                finish();
            }
        }
    };
    @Override
    public int getLayoutId() {
        return R.layout.om_activity_video_clip_order;
    }

    @Override
    public void initView() {
        dragGridView = (VideoOrderDragGridView)findViewById(R.id.drag_grid_view);
        // The extra must be present, because the adapter is built from it right away.
        draft = (DidianDraftModel) getIntent().getSerializableExtra("draftData");
        adapter = new DidianThumbnailAdapter(this, draft);
        dragGridView.setAdapter(adapter);
        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
    }


    @Override
    public boolean isFullScreen() {
        return true;
    }
}
