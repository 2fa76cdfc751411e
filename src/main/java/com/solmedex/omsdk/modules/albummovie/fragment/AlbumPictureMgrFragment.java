/*
 * Manages the album's photo strip. A horizontal RecyclerView shows the draft's photos. Tapping a
 * photo selects it and moves the player and seek bar to its slot, tapping the selected photo opens
 * the image editor, a long press starts a drag to reorder, and delete asks for confirmation first.
 * setMovieController, setPlayer, setSeekBar and setHandler must all be called before the callbacks
 * run, and setMovieController must come before initViews. Every change to order or count re-times
 * the subtitles with updateSubtitleTimes and hands the film to the player again. Time is derived
 * as photo index times singleDuration milliseconds.
 */
package com.solmedex.omsdk.modules.albummovie.fragment;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseFragment;
import com.solmedex.omsdk.models.Photo;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.models.draft.album.AlbumDidianDraftModel;
import com.solmedex.omsdk.models.draft.album.PhotoPartDraftModel;
import com.solmedex.omsdk.modules.albummovie.adapter.CoverAdapter;
import com.solmedex.omsdk.modules.albummovie.contract.AlbumDataContract;
import com.solmedex.omsdk.modules.albummovie.event.PlayerOperationEvent;
import com.solmedex.omsdk.modules.imgprocess.ImgEditActivity;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickActivity;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.UiCommon;
import com.solmedex.omsdk.views.RecyclerItemTouchListener;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.omsdk.views.player.YyAlbumPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 相片管理 - 删除，重新排序，添加
 */
public class AlbumPictureMgrFragment extends BaseFragment {

    AlbumDataContract movieController;
    YyAlbumPlayer player;
    SeekBar seekBar;
    Handler handler;
    RecyclerView recyclerView;
    CoverAdapter adapter;
    ItemTouchHelper touchHelper;

    /**
     * 单张图片播放时长
     */
    private int singleDuration = 3000;
    /**
     * 图片缓存管理
     */
    private List<PhotoPartDraftModel> photoList = new ArrayList<>();

    public void setMovieController(AlbumDataContract movieController) {
        this.movieController = movieController;
        // The per-photo duration is copied here once and replaces the 3000 ms default. Every time
        // calculation in this fragment (selection seek, delete seek, subtitle slots) uses this
        // copy.
        singleDuration = this.movieController.getAlbumDraft().getAlbumSingleDuration();
    }

    public void setPlayer(YyAlbumPlayer player) {
        this.player = player;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public int getLayoutId() {
        return R.layout.album_picture_manager_fragment;
    }

    /**
     * Writes the cached photoList back into the first entry of the film's didian list, which is
     * cast to AlbumDidianDraftModel, and then rebinds the adapter to the draft's list. Used with
     * loadPhotoList, it restores the snapshot that load took.
     */
    public void savePhotoList() {
        // 把图片列表保存到FilmVideo并回写到草稿
        AlbumDidianDraftModel albumDidianDraftModel = (AlbumDidianDraftModel) movieController.getFilmVideo().getMetadataDraftModel().didianList.get(0);
        albumDidianDraftModel.photoList.clear();
        albumDidianDraftModel.photoList.addAll(photoList);
        adapter.setItems(movieController.getFilmVideo().getAlbumDidianDraftModel().photoList);
    }

    /**
     * Clearing first means repeated calls replace the snapshot rather than stacking duplicate
     * entries.
     */
    public void loadPhotoList() {
        // 把草稿保存到缓存管理
        photoList.clear();
        AlbumDidianDraftModel albumDidianDraftModel = (AlbumDidianDraftModel) movieController.getFilmVideo().getMetadataDraftModel().didianList.get(0);
        photoList.addAll(albumDidianDraftModel.photoList);
    }

    @Override
    public void initViews() {
        Log.i("EBEvent", "init()");

        recyclerView = (RecyclerView) rootView.findViewById(R.id.drag_grid_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is bound to the draft's own photo list, while photoList gets a separate list
        // that holds the same entries and serves as the snapshot for savePhotoList.
        AlbumDidianDraftModel albumDidianDraftModel = (AlbumDidianDraftModel) movieController.getFilmVideo().getMetadataDraftModel().didianList.get(0);
        photoList.addAll(albumDidianDraftModel.photoList);
        adapter = new CoverAdapter(getActivity(), albumDidianDraftModel.photoList);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new UiCommon.SpaceItemDecoration(10, 0, 0, 0));
        // touchListener was built during field initialization, while recyclerView was still null,
        // so it is handed the real view here.
        recyclerView.addOnItemTouchListener(touchListener);
        touchListener.attachRecyclerView(recyclerView);

        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        rootView.findViewById(R.id.ll_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 启动图片选择器
                Intent intent = new Intent(getActivity(), PhotoPickActivity.class);
                // This local list shadows the field. It holds Photo conversions of the adapter
                // items and is passed to the picker as a Serializable extra under "data".
                List<Photo> photoList = new ArrayList<>();
                for (PhotoPartDraftModel item : adapter.getItems()) {
                    photoList.add(item.toPhoto());
                }
                intent.putExtra("data", (Serializable) photoList);
                intent.putExtra("from", "PhotoManageActivity");
                intent.putExtra("movie_id", movieController.getMovieId());
                // Request code 291 is matched in onActivityResult together with result code 11.
                startActivityForResult(intent, 291);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from the image editor (request 292), the list is redrawn and playback moves to
        // the selected photo's slot, for example selected index 2 at 3000 ms gives 6000. The
        // handler gets what 1365 with that time after 100 ms, while the seek bar moves at once.
        if (requestCode == 292 && resultCode == Activity.RESULT_OK) {
            adapter.notifyDataSetChanged();
            int position = adapter.getSelected() * singleDuration;

            Message message = handler.obtainMessage();
            message.what = 1365;
            message.obj = Integer.valueOf(position);
            handler.sendMessageDelayed(message, 100);

            seekBar.setProgress(position);
        } else if (requestCode == 291 && resultCode == 11) {
            // On return from the picker with result code 11, the returned Photo list replaces the
            // draft's photos through resetData. Subtitles are then re-timed for the new order, the
            // handler gets 1365 with no time, and the adapter is rebound to the draft's list.
            List<Photo> photoList = (List<Photo>) data.getSerializableExtra("data");

            movieController.getFilmVideo().getAlbumDidianDraftModel().resetData(photoList);
            updateSubtitleTimes();
            handler.sendEmptyMessageDelayed(1365, 100);
            adapter.setItems(movieController.getFilmVideo().getAlbumDidianDraftModel().photoList);
        }
    }

    ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        @Override
        public boolean isLongPressDragEnabled() {
            // With long-press drag turned off, a drag starts only when onItemLongPress calls
            // touchHelper.startDrag.
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Both branches allow dragging in all four directions. Swipe flags are 0, so
            // ItemTouchHelper never swipes items and onSwiped stays empty.
            final int dragFlags;
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            final int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            //向后拖动
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(adapter.getItems(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(adapter.getItems(), i, i - 1);
                }
            }

            // Subtitles are re-timed before the player receives the film, so the player gets the
            // new slots. notifyItemMoved then animates the change, and START_ONE_FRAME_EVENT goes
            // out to subscribers.
            updateSubtitleTimes();
            player.setData(movieController.getFilmVideo());

            adapter.notifyItemMoved(fromPosition, toPosition);
            EventBus.getDefault().post(new PlayerOperationEvent(PlayerOperationEvent.START_ONE_FRAME_EVENT));
            // Returning true tells ItemTouchHelper that the move was applied.
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The dragged item is grey while the gesture lasts, and clearView resets the
            // background to 0, which is fully transparent, once it ends.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
            }
            super.onSelectedChanged(viewHolder, actionState);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            viewHolder.itemView.setBackgroundColor(0);
        }
    };

    RecyclerItemTouchListener touchListener = new RecyclerItemTouchListener(recyclerView) {
        @Override
        public void onItemClick(RecyclerView.ViewHolder viewHolder) {
            LogUtil.d("addOnItemTouchListener onItemClick");
            // A tap on the already selected item opens the editor with request 292. Otherwise the
            // item becomes selected and playback jumps to its slot, for example position 4 at 3000
            // ms gives 12000. The player keeps playing from there if it was running, or only seeks
            // if it was paused.
            int position = viewHolder.getLayoutPosition();

            if (adapter.isSelected(position)) {
                // 选中状态，开始图片处理
                Intent intent = new Intent(getActivity(), ImgEditActivity.class);
                intent.putExtra("img_path", adapter.getItem(position).photoUrl);
                startActivityForResult(intent, 292);
            } else {
                adapter.setSelected(position);
                int pos = position * singleDuration;
                if (player.isPlaying()) {
                    // 继续播放
                    player.play(pos);
                } else {
                    player.seekTo(pos);
                }
                seekBar.setProgress(pos);
            }
        }

        @Override
        public void onDeleteClick(RecyclerView.ViewHolder viewHolder) {
            // 删除
            LogUtil.d("addOnItemTouchListener onItemDelClick");
            // Deletion is refused while three or fewer photos remain, so deleting here never
            // leaves fewer than three.
            if (adapter.getItemCount() <= 3) {
                ToastUtils.showShortToast(getContext(), "最少三张照片");

                return;
            }

            TipsDialog dialog = new TipsDialog(getActivity(), "温馨提示", "确定要删除该照片吗？",
                    new TipsDialog.TipsDialogListener() {
                        @Override
                        public void onConfirm() {
                            // The position is read when the user confirms, not when delete was
                            // tapped.
                            int position = viewHolder.getLayoutPosition();

                            // The item is taken before removeAt so that its photoId can still be
                            // matched against subtitles.
                            PhotoPartDraftModel photoPartDraftModel = adapter.getItem(position);
                            adapter.removeAt(position);
                            EventBus.getDefault().post(new PlayerOperationEvent(PlayerOperationEvent.PAUSE_EVENT));

                            List<VideoSubtitleDraftModel> subtitles = movieController.getFilmVideo().getAlbumDidianDraftModel().subtitle;
                            // Only the first subtitle bound to the deleted photo is removed. The
                            // break right after remove stops the loop before it would step over
                            // the changed list.
                            for (VideoSubtitleDraftModel videoSubtitleDraftModel : subtitles) {
                                if (photoPartDraftModel.photoId.equals(videoSubtitleDraftModel.belongVideoId)) {
                                    subtitles.remove(videoSubtitleDraftModel);
                                    break;
                                }
                            }

                            // Re-timing closes the gap left by the deleted photo. The player then
                            // gets the film and seeks to the same index, which now holds the next
                            // photo, for example deleting index 1 at 3000 ms seeks to 3000.
                            updateSubtitleTimes();
                            player.setData(movieController.getFilmVideo());

                            int pos = position * singleDuration;
                            player.seekTo(pos);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            dialog.show();
        }

        @Override
        public void onItemLongPress(RecyclerView.ViewHolder viewHolder) {
            // The drag is started by hand because long-press drag is disabled in the callback, and
            // a 70 ms vibration acknowledges it.
            touchHelper.startDrag(viewHolder);
            // 获取系统震动服务
            Vibrator vib = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);//震动70毫秒
            vib.vibrate(70);
        }
    };

    /**
     * Gives each photo's subtitle the time slot of that photo's index: start is singleDuration
     * times i, and end is one millisecond before the next slot. For example, i = 2 at 3000 ms
     * gives 6000 to 8999, stored as strings. Per photo, only the first subtitle whose
     * belongVideoId equals its photoId is changed, and subtitles that match no photo keep their
     * old times.
     */
    private void updateSubtitleTimes() {
        List<PhotoPartDraftModel> photoPartDraftModels = movieController.getFilmVideo().getAlbumDidianDraftModel().photoList;
        List<VideoSubtitleDraftModel> subtitles = movieController.getFilmVideo().getAlbumDidianDraftModel().subtitle;
        for (int i = 0; i < photoPartDraftModels.size(); i++) {
            for (VideoSubtitleDraftModel videoSubtitleDraftModel : subtitles) {
                if (!photoPartDraftModels.get(i).photoId.equals(videoSubtitleDraftModel.belongVideoId)) {
                    continue;
                }

                int start = singleDuration * i;
                int end = start + singleDuration - 1;
                videoSubtitleDraftModel.start = String.valueOf(start);
                videoSubtitleDraftModel.end = String.valueOf(end);
                break;
            }
        }
    }
}
