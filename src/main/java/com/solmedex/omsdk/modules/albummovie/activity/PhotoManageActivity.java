/*
 * Lets the user reorder, add and edit the photos of an album movie in a draggable grid, then
 * returns the list to the caller. initData fills a DraggableGridAdapter from the launching
 * intent's "data" list. The add callback sends the current photos to the photo picker, and
 * onActivityResult then swaps in a new adapter built from the picker's list. Tapping a tile opens
 * the image editor on that photo's project path, and a successful edit only redraws the grid. The
 * confirm button returns the photos under result code 1021, and only when at least three are
 * present.
 */
package com.solmedex.omsdk.modules.albummovie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.modules.albummovie.adapter.DraggableGridAdapter;
import com.solmedex.omsdk.modules.imgprocess.ImgEditActivity;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickActivity;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.draggridview.DragGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoManageActivity extends Activity {

    /**
     * Sent to the picker so it works on the same movie; initData overwrites this default with the
     * intent extra, which is null when that extra is absent.
     */
    private String movieId = "-1";
    DragGridView gridView;
    DraggableGridAdapter adapter;
    LinearLayout closeLayout;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_photo_manage);
        initViews();
        initData();
    }

    private DraggableGridAdapter.AddListener addListener = new DraggableGridAdapter.AddListener() {
        @Override
        public void onAddClick() {
            Intent intent = new Intent(PhotoManageActivity.this,PhotoPickActivity.class);
            List<Photo> photos = new ArrayList<>();
            // Copies all but the adapter's last entry. For example, with four entries, indices 0
            // to 2 are sent.
            for (int i = 0; i < adapter.getPhotos().size() - 1; i++) {
                photos.add(adapter.getPhotos().get(i));
            }
            intent.putExtra("data", (Serializable) photos);
            intent.putExtra("from", "PhotoManageActivity");
            intent.putExtra("movie_id", movieId);
            // Request code 1 is handled in onActivityResult by rebuilding the adapter from the
            // picker's list.
            startActivityForResult(intent,1);
        }
    };

    private void initViews() {
        gridView = (DragGridView) findViewById(R.id.drag_grid_view);
        closeLayout = (LinearLayout) findViewById(R.id.lly_close_bgsound);
        findViewById(R.id.lly_close_bgsound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });
        findViewById(R.id.tv_bgsound_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                List<Photo> photos = new ArrayList<>();
                // Leaves out the adapter's last entry, as the add callback does, so that entry is
                // not counted in the minimum check below.
                for (int i = 0; i < adapter.getPhotos().size() - 1; i++) {
                    photos.add(adapter.getPhotos().get(i));
                }
                if(photos.size() < 3 ) {
                    Toast.makeText(PhotoManageActivity.this, "至少选择3张照片", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("data", (Serializable) photos);
                // 1021 serves here as a result code and, further down, as the request code for the
                // image editor.
                setResult(1021, intent);
                finish();
            }
        });
    }

    private void initData() {
        movieId = getIntent().getStringExtra("movie_id");
        List<Photo> data = (List<Photo>) getIntent().getSerializableExtra("data");
        // A missing list becomes an empty one, so the adapter and its listeners are still set up.
        if(data == null) {
            LogUtil.d("==data is null");
            data = new ArrayList<>();
            adapter = new DraggableGridAdapter(PhotoManageActivity.this, data);
            gridView.setAdapter(adapter);
        }else{
            adapter = new DraggableGridAdapter(this, data);
            gridView.setAdapter(adapter);
            LogUtil.d("==data size is " + data.size());
        }
        // The add callback has to be attached to each new adapter, and onActivityResult repeats
        // this after replacing it.
        adapter.setAddListener(addListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(PhotoManageActivity.this, ImgEditActivity.class);
                // The position indexes the adapter's list directly, and the editor receives the
                // copy inside the project, not the original path.
                intent.putExtra("img_path", adapter.getPhotos().get(i).getPathInProject());
                startActivityForResult(intent, 1021);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // A picker closed without result data leaves the current grid as it is; the result
            // code is not checked for this request.
            if (data == null) {
                return;
            }
            List<Photo> photos = (List<Photo>) data.getSerializableExtra("data");
            if (photos == null) {
                LogUtil.d("data is null");
                photos = new ArrayList<>();
                adapter = new DraggableGridAdapter(PhotoManageActivity.this, photos);
                gridView.setAdapter(adapter);
            } else {
                adapter = new DraggableGridAdapter(this, photos);
                gridView.setAdapter(adapter);
                LogUtil.d("data size is " + photos.size());
            }
            adapter.setAddListener(addListener);
        }
        // A successful edit only triggers a redraw; the photo list itself is not replaced.
        if (requestCode == 1021 && Activity.RESULT_OK == resultCode) {
            adapter.notifyDataSetChanged();
        }

    }
}
