/*
 * Shows the photos passed in as a four-column grid where the user can reorder them by long-press
 * drag, delete them, or add more through PhotoPickActivity, and then passes the ordered list on.
 * photoOrders is the list the adapter displays. It keeps an empty PhotoOrderBean at the end as the
 * add tile, and the drag and picker handlers exclude or strip that entry. The begin button takes
 * one of two paths. When pic_user is "audio_reading", it posts the photos over EventBus and
 * returns to AudioReadingActivity. Otherwise it creates an audio courseware and opens
 * AudioCourseMakeActivity. savedPhotoOrders keeps the starting list so that leaving the reading
 * flow can ask before changes are discarded.
 */
package com.solmedex.omsdk.modules.audiocourse.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solmedex.common.utils.CommonUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.PhotoOrderBean;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.albummovie.event.PlayerOperationEvent;
import com.solmedex.omsdk.modules.audiocourse.adapter.PhotoOrderAdapter;
import com.solmedex.omsdk.modules.audiocourse.view.AudioCourseView;
import com.solmedex.omsdk.modules.audioreading.activity.AudioReadingActivity;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.DividerGridItemDecoration;
import com.solmedex.omsdk.views.RecyclerItemTouchListener;
import com.solmedex.omsdk.views.dialog.TipsDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 照片管理：拖动排序、删除和添加照片
 */
public class PhotoManageActivity extends BaseActivity implements AudioCourseView{

    /**
     * Request code for the picker, checked in onActivityResult to recognise its result.
     */
    private static final int FROM_PHOTO_MANAGE = 2033;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_menu)
    ImageView ivMenu;
    @BindView(R.id.tv_right)
    TextView tvRight;
    @BindView(R.id.iv_search)
    ImageView ivSearch;
    @BindView(R.id.rl_head_bg)
    RelativeLayout rlHeadBg;
    @BindView(R.id.iv_change_rad)
    ImageView ivChangeRad;
    @BindView(R.id.iv_follow_rad)
    ImageView ivFollowRad;
    @BindView(R.id.rv_photo)
    RecyclerView rvPhoto;

    @BindView(R.id.lay_bottom)
    LinearLayout layBottom;
    private String movieId;
    /**
     * Starts empty and is replaced only when the intent carries pic_user, so the equals calls in
     * onClick never see null.
     */
    private String picUser = "";
    @BindView(R.id.tv_begin)
    TextView tvBegin;
    private PhotoOrderAdapter photoAdapter;
    private ItemTouchHelper itemTouchHelper;

    /**
     * The same list instance the adapter displays, so every change here must be followed by a
     * notify call to show on screen.
     */
    List<PhotoOrderBean> photoOrders;
    private Context context;

    @Override
    public int getLayoutId() { return R.layout.activity_photo_manage;}


    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        movieId = getIntent().getStringExtra("movie_id");
        if (getIntent().getStringExtra("pic_user") != null)
            picUser = getIntent().getStringExtra("pic_user");
        context = this;
        tvTitle.setText("照片管理");

        List<Photo> photos = new ArrayList<>();
        photoOrders = new ArrayList<>();
        savedPhotoOrders = new ArrayList<>();
        // The adapter is handed photoOrders itself, not a copy, which is why later edits appear
        // after notifyDataSetChanged.
        photoAdapter = new PhotoOrderAdapter(R.layout.om_item_photo_manage, photoOrders);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        rvPhoto.setLayoutManager(layoutManager);
        rvPhoto.addItemDecoration(new DividerGridItemDecoration(context, getResources().getDrawable(R.drawable.divider_bg_3_grid_no_color)));
        rvPhoto.setAdapter(photoAdapter);

        // The "data" extra is cast without a check and must be a Collection of Photo.
        if (getIntent().getSerializableExtra("data") != null)
            photos.addAll((Collection<Photo>)getIntent().getSerializableExtra("data"));
        // Each bean records its starting index, so with photos A, B, C the beans hold 0, 1 and 2.
        for (int i = 0; i < photos.size(); i++) {
            photoOrders.add(new PhotoOrderBean(i, photos.get(i)));
        }
        // Appends the add tile, a bean with no photo, as the last entry; with three photos the
        // list has four entries and the tile sits at index 3.
        photoOrders.add(new PhotoOrderBean());
        // Copies the entries into a separate list, so later swaps and removals in photoOrders
        // leave this snapshot unchanged.
        savedPhotoOrders.addAll(photoOrders);
        photoAdapter.notifyDataSetChanged();

        photoAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap on the image in the last position is a tap on the add tile. The tile is
                // removed before the photos are collected, so the picker receives only real
                // photos. onActivityResult puts the tile back.
                if (view.getId() == R.id.iv_photo && position == photoOrders.size() - 1) {
                    List<Photo> photoList = new ArrayList<>();
                    photoOrders.remove(photoOrders.size()-1);
                    for (int i = 0; i < photoOrders.size(); i++) {
                        photoList.add(photoOrders.get(i).getPhoto());
                    }
                    Intent intent = new Intent(context, PhotoPickActivity.class);
                    intent.putExtra("data", (Serializable) photoList);
                    intent.putExtra("from", "PhotoManageActivity");
                    intent.putExtra("pic_user", picUser);
                    startActivityForResult(intent, FROM_PHOTO_MANAGE);
                } else if (view.getId() == R.id.iv_del) {
                    // Removes the entry at the tapped adapter position and redraws the whole grid.
                    photoOrders.remove(position);
                    photoAdapter.notifyDataSetChanged();
                }
            }
        });

        rvPhoto.addOnItemTouchListener(new RecyclerItemTouchListener(rvPhoto) {
            @Override public void onItemLongPress(RecyclerView.ViewHolder viewHolder) {
                // The add tile cannot be dragged, which keeps it out of reordering.
                if (viewHolder.getAdapterPosition() == (photoOrders.size()-1)) {
                    return;
                }
                // The drag starts here by hand because isLongPressDragEnabled returns false. The
                // phone vibrates for 70 ms as feedback.
                itemTouchHelper.startDrag(viewHolder);
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(70);
            }

            @Override public void onItemClick(RecyclerView.ViewHolder viewHolder) { }

            @Override
            public void onDeleteClick(RecyclerView.ViewHolder viewHolder) {
            }
        });

        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(rvPhoto);
    }

    ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            // Refusing the last position as a target keeps the add tile at the end.
            if (toPosition == (photoOrders.size()-1))
                return false;
            // Moves the item with adjacent swaps so the items in between shift by one. For
            // example, [A,B,C] moved from 0 to 2 runs swap(0,1) and then swap(1,2), giving
            // [B,C,A].
            if (fromPosition < toPosition) {
                for(int i = fromPosition; i < toPosition; i++){
                    Collections.swap(photoOrders, i, i+1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(photoOrders, i, i-1);
                }
            }
            photoAdapter.notifyItemMoved(fromPosition, toPosition);
            // Posts a PlayerOperationEvent on every accepted move step, not just once per drag.
            EventBus.getDefault().post(new PlayerOperationEvent(2));
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Returning false means drags begin only from onItemLongPress, which can skip the add
            // tile.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Both branches return the same result: drag in all four directions and no swipe, so
            // onSwiped is never reached.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                        | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                final int swipeFlags = 0;    // 是否只支持上下左右
                return makeMovementFlags(dragFlags, swipeFlags);
            }
            final int swipeFlags = 0;
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // Highlights the item being dragged. clearView resets the background when the drag
            // ends.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(0);
            // Rebinds every item after a drop so that each view reflects the reordered list.
            photoAdapter.notifyDataSetChanged();
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FROM_PHOTO_MANAGE) {
            // With no Intent back from the picker, only the add tile removed before launch is
            // restored, and the earlier photos stay as they were.
            if (data == null) {
                photoOrders.add(new PhotoOrderBean());
                photoAdapter.notifyDataSetChanged();
            }
            else {
				// Replaces the whole list with the picker's photos, numbered again from 0, and
				// adds the tile back. If the extra is missing, the list is left empty with no
				// tile.
				photoOrders.clear();
                List<Photo> photos = new ArrayList<>();
                if (data.getSerializableExtra("data") != null) {
                    photos.addAll((Collection<Photo>)data.getSerializableExtra("data"));
                    for (int i = 0; i < photos.size(); i++) {
                        photoOrders.add(new PhotoOrderBean(i, photos.get(i)));
                    }
                    photoOrders.add(new PhotoOrderBean());
                }
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    @OnClick({R.id.tv_begin, R.id.iv_menu})
    public void onClick(View view) {
        if (view.getId() == R.id.tv_begin) {
            List<Photo> photos = new ArrayList<>();
            // Stops one short of the end so the add tile is not collected.
            for (int i = 0; i< photoOrders.size() - 1; i++) {
                photos.add(photoOrders.get(i).getPhoto());
            }
            if (picUser.equals("audio_reading")) {
                /**
                 * 音频阅读
                 */
                EventBus.getDefault().post(new ItemWrapper(103, photos));
                // CLEAR_TOP with SINGLE_TOP returns to an existing AudioReadingActivity in the
                // task and removes the screens above it, instead of stacking a new copy.
                Intent intent = new Intent(context, AudioReadingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            } else {
                /**
                 * 音频课件
                 */
                if (photoOrders.size() < 2) {
                    // A size under 2 means only the add tile is left, so there are no photos to
                    // use.
                    ToastUtils.showShortToast(this, "至少选择一张照片");
                } else {
                    // The courseware is created from the ordered photos before the making screen
                    // opens with the same list and movie id.
                    FilmVideoBiz.createAudioCourseware(movieId, photos);
                    Intent intent = new Intent(context, AudioCourseMakeActivity.class);
                    intent.putExtra("data", (Serializable) photos);
                    intent.putExtra("movie_id", movieId);
                    startActivity(intent);
                }
            }

        } else if (view.getId() == R.id.iv_menu) {
            // Only the reading flow asks for confirmation, and only when isSameElements reports
            // that the current list differs from the snapshot taken in initView.
            if (picUser.equals("audio_reading") && !CommonUtils.isSameElements(savedPhotoOrders, photoOrders))
                showExitDialog();
            else
                finish();
        }
    }

    private void showExitDialog(){
        // Confirm closes the screen and discards the changes. Cancel does nothing, so the user
        // stays on the page.
        TipsDialog dialog = new TipsDialog(context, getString(R.string.warm_tips), getString(R.string.abandon_operation), new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm() {
                finish();
            }
            @Override
            public void onCancel() {
            }
        });
        dialog.setConfirmBtnText(getString(R.string.abandon));
        dialog.show();
    }

    @Subscribe
    public void onEvent(ItemWrapper itemWrapper) {
        // An ItemWrapper of type 34 from any poster closes this screen.
        if (itemWrapper.getType() == 34)
            finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sends the back key through the menu button's path so it gets the same unsaved-change
            // check. Returning true stops the default finish.
            onClick(ivMenu);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void accept(String message) {

    }

    @Override
    public void showLoading(String msg) {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void showFragment(Fragment current, Fragment next) {

    }

    @Override
    public void addSelectedPhoto(Photo photo) {

    }

    @Override
    public void removeSelectedPhoto(Photo photo) {

    }

    @Override
    public List<Photo> getSelectedPhotos() {
        // Returns null rather than a list, so callers using this view must handle null.
        return null;
    }

    @Override
    public void onSelectionFinished() {

    }

    public boolean isActive() {
        return false;
    }

    @Override
    public void closePage() {

    }

    /**
     * Filled in initView and read only by the iv_menu branch of onClick, where it is compared with
     * the current list.
     */
    private List<PhotoOrderBean> savedPhotoOrders;
}
