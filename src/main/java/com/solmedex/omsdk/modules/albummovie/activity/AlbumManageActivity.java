/*
 * Lets the user reorder, edit, add and delete the photos of an album movie while previewing it.
 * The draft from the intent feeds the player and a horizontal CoverAdapter built from the first
 * didian's photoList. Taps, deletes, drags and the results from the picker and the image editor
 * change the adapter's items, then reload the player with setData. Player callbacks become
 * messages for messageHandler, which moves the seek bar and time labels, and the seek bar in turn
 * seeks the player while it is stopped. Done returns the draft to the caller under "filmVideoBiz";
 * the exit button finishes without a result.
 */
package com.solmedex.omsdk.modules.albummovie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseAlbumActivity;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.album.AlbumDidianDraftModel;
import com.solmedex.omsdk.models.draft.album.PhotoPartDraftModel;
import com.solmedex.omsdk.modules.albummovie.adapter.CoverAdapter;
import com.solmedex.omsdk.modules.albummovie.MarkerCallback;
import com.solmedex.omsdk.modules.albummovie.contract.AlbumDataContract;
import com.solmedex.omsdk.modules.albummovie.presenter.AlbumDataPresenter;
import com.solmedex.omsdk.modules.imgprocess.ImgEditActivity;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickActivity;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.RecyclerItemTouchListener;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.omsdk.views.player.YyAlbumPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumManageActivity extends BaseAlbumActivity implements MarkerCallback {
    private SeekBar progressSeekBar;
    private TextView totalTimeView, cursorTimeView;
    private ImageView playButton;
    private RecyclerView gridRecyclerView;
    private CoverAdapter photoAdapter;
    private TextView titleDoneView;
    /**
     * Created after the item touch listener that uses it, but that listener reads it only on a
     * long press, after initData has finished.
     */
    private ItemTouchHelper touchHelper;
    private AlbumDataContract dataSource;

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_album_manage;
    }

    @Override
    public void initData() {
        initViews();
        // Final because onConfirm in the delete dialog reloads the player from it.
        final FilmVideoBiz filmVideoBiz = (FilmVideoBiz) getIntent().getSerializableExtra("filmVideoBiz");
        dataSource = new AlbumDataPresenter(this, filmVideoBiz);
        //设置yyPlayer
        albumPlayer.setData(filmVideoBiz);
        albumPlayer.setOnYyAlbumPlayerListener(playerListener);

        // The draft must hold at least one didian, and the first one must be an
        // AlbumDidianDraftModel, or this cast fails.
        AlbumDidianDraftModel didianDraftModel = (AlbumDidianDraftModel) filmVideoBiz.getMetadataDraftModel().didianList.get(0);
        photoAdapter = new CoverAdapter(this, didianDraftModel.photoList);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // With this horizontal LinearLayoutManager, getMovementFlags takes its second branch; both
        // branches return the same drag-only flags.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        gridRecyclerView.setLayoutManager(layoutManager);
        gridRecyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(gridRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                LogUtil.d("addOnItemTouchListener onItemClick");
                int position = vh.getLayoutPosition();
                // The first tap on a photo selects it and seeks to its start, which for index 2 is
                // 6000 ms. A tap on the already selected photo opens ImgEditActivity with its
                // photoUrl under request 0x3fd.
                if (photoAdapter.isSelected(position)) {
                    Intent intent = new Intent(AlbumManageActivity.this, ImgEditActivity.class);
                    intent.putExtra("img_path", photoAdapter.getItem(position).photoUrl);
                    startActivityForResult(intent, 0x3fd);
                } else {
                    photoAdapter.setSelected(position);
                    // each photo takes 3000 ms
                    seekTo(position * 3000);
                }
            }

            @Override
            public void onDeleteClick(final RecyclerView.ViewHolder vh) {
                LogUtil.d("addOnItemTouchListener onItemDelClick");
                //删除照片
                if (photoAdapter.getItemCount() <= 3) {
                    ToastUtils.showShortToast(AlbumManageActivity.this, "最少三张照片");
                    return;
                }
                TipsDialog tipsDialog = new TipsDialog(AlbumManageActivity.this, "温馨提示", "确定要删除该照片吗？", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        LogUtil.d("addOnItemTouchListener onItemDelClick onConfirm");
                        // The position is read when the user confirms, not when the delete was
                        // tapped.
                        int position = vh.getLayoutPosition();
                        photoAdapter.removeAt(position);
                        // The player is reloaded from the whole draft, then seeks to the photo
                        // that moved into the freed slot. Deleting index 1, for example, seeks to
                        // 3000 ms.
                        albumPlayer.setData(filmVideoBiz);
                        seekTo(position * 3000);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                tipsDialog.show();
                LogUtil.d("addOnItemTouchListener onItemDelClick tipsDialog.show");
            }

            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh) {
                // Dragging is started here by hand, since isLongPressDragEnabled returns false;
                // the phone then vibrates for 70 ms.
                touchHelper.startDrag(vh);
                //设置震动
                Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                vibrator.vibrate(70);
            }
        });
        gridRecyclerView.setAdapter(photoAdapter);
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView,
                                        RecyclerView.ViewHolder viewHolder) {
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                } else {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }
            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                                  RecyclerView.ViewHolder source,
                                  RecyclerView.ViewHolder target) {
                LogUtil.d("AlbumManageActivity  onMove()");
                // Moves the item with adjacent swaps, shifting those in between. Moving from 0 to
                // 2 in [A, B, C] gives [B, A, C] and then [B, C, A].
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(photoAdapter.getItems(), i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(photoAdapter.getItems(), i, i - 1);
                    }
                }
                // The player is reloaded for the new order and returned to the seek bar's
                // position, so playback does not jump to the start.
                albumPlayer.setData(dataSource.getFilmVideo());
                albumPlayer.seekTo(progressSeekBar.getProgress());
                // Called after the swaps, so the adapter's list and its display stay in step.
                photoAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder,
                                 int direction) {
                LogUtil.d("AlbumManageActivity  onSwiped()");
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // Greys the item while it is being dragged; clearView resets the background to 0
                // when the drag ends.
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

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }
        });
        touchHelper.attachToRecyclerView(gridRecyclerView);
    }

    private void initViews() {
        gridRecyclerView = (RecyclerView) findViewById(R.id.drag_grid_view);
        playButton = (ImageView) findViewById(R.id.iv_btn_play);
        titleDoneView = (TextView) findViewById(R.id.tv_done);
        titleDoneView.setText("完成");
        albumPlayer = (YyAlbumPlayer) findViewById(R.id.yy_player);
        cursorTimeView = (TextView) findViewById(R.id.tv_cursor);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        progressSeekBar = (SeekBar) findViewById(R.id.sb_main);

        playButton.setOnClickListener(clickListener);
        findViewById(R.id.ll_add).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        findViewById(R.id.lly_exit).setOnClickListener(clickListener);
        findViewById(R.id.tv_preview).setVisibility(View.INVISIBLE);
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Any touch on the player stops playback and brings back the play button. Returning true
        // consumes every touch event on it.
        albumPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("Touch", "YyAlbumPlayer touch");
                if (albumPlayer.isPlaying()) {
                    albumPlayer.stop();
                    playButton.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After an image edit, the list is redrawn, the player reloaded, and playback moved to the
        // start of the selected photo.
        if (requestCode == 0x3fd && resultCode == RESULT_OK) {
            photoAdapter.notifyDataSetChanged();
            albumPlayer.setData(dataSource.getFilmVideo());
            seekTo(photoAdapter.getSelected() * 3000);
        } else if (requestCode == 0x123 && resultCode == 11) {
            List list = (List) data.getSerializableExtra("data");
            //替换mDidianDraftModel
            dataSource.getFilmVideo().getAlbumDidianDraftModel().resetData(list);
            photoAdapter.setItems(dataSource.getFilmVideo().getAlbumDidianDraftModel().photoList);
            albumPlayer.setData(dataSource.getFilmVideo());
        }
    }

    /**
     * Plays from the seek bar's current position. The play button stays hidden until message 546
     * or a touch on the player brings it back.
     */
    private void startPlayback() {
        int start = progressSeekBar.getProgress();
        albumPlayer.play(start);
        playButton.setVisibility(View.GONE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ll_add) {
                Intent intent = new Intent(AlbumManageActivity.this, PhotoPickActivity.class);
                // The picker gets the current photos converted with toPhoto, a "from" tag and the
                // movie id, and replies to request 0x123.
                List items = new ArrayList<>();
                for (PhotoPartDraftModel item : photoAdapter.getItems()) {
                    items.add(item.toPhoto());
                }
                intent.putExtra("data", (Serializable) items);
                intent.putExtra("from", "PhotoManageActivity");
                intent.putExtra("movie_id", dataSource.getMovieId());
                startActivityForResult(intent, 0x123);
            } else if (id == R.id.tv_done) {
                Intent intent = new Intent();
                intent.putExtra("filmVideoBiz", dataSource.getFilmVideo());
                setResult(RESULT_OK, intent);
                finish();
            } else if (id == R.id.lly_exit) {
                finish();
            } else if (id == R.id.iv_btn_play) {
                startPlayback();
            }
        }
    };

    /**
     * Keeps player and seek bar in step. When the value changes, setProgress also reaches
     * seekBarListener, which seeks again while stopped and updates the cursor label.
     */
    private void seekTo(int time) {
        albumPlayer.seekTo(time);
        progressSeekBar.setProgress(time);
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // playback progress
                case 273: {
                    // Progress comes only while playing. seekBarListener then returns early, so
                    // these updates do not seek the player back.
                    int position = (int) msg.obj;
                    progressSeekBar.setProgress(position);
                    cursorTimeView.setText(TimeFormatter.formatShortTime(position));
                    break;
                }
                // playback finished
                case 546: {
                    // At the end of playback, the play button, cursor label, player and seek bar
                    // are all reset to 0.
                    playButton.setVisibility(View.VISIBLE);
                    cursorTimeView.setText(TimeFormatter.formatShortTime(0L));
                    albumPlayer.seekTo(0);
                    progressSeekBar.setProgress(0);
                    break;
                }
                // player prepared
                case 819: {
                    LogUtil.d("AlbumManageActivity HANDLER_MSG_PLAY_PREPARED");
                    int duration = (int) msg.obj;
                    // The seek bar's range becomes the movie's duration, in the same units as the
                    // seek positions, so a photo at index n starts at n * 3000.
                    progressSeekBar.setMax(duration);
                    totalTimeView.setText(TimeFormatter.formatShortTime(duration));
                    progressSeekBar.setProgress(0);
                    break;
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Skipped during playback, so the player's own progress updates through case 273 do
            // not cause seeks.
            if (albumPlayer.isPlaying()) {
                return;
            }
            albumPlayer.seekTo(progress);
            cursorTimeView.setText(TimeFormatter.formatShortTime(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Forwards player callbacks as messages for messageHandler; snapshots are ignored on this
     * screen.
     */
    private YyAlbumPlayer.YyAlbumPlayerListener playerListener = new YyAlbumPlayer.YyAlbumPlayerListener() {
        @Override
        public void onPrepared(int total_duration) {
            Message message = messageHandler.obtainMessage();
            message.what = 819;
            message.obj = total_duration;
            messageHandler.sendMessage(message);
        }

        @Override
        public void onProgress(int position) {
            Message message = messageHandler.obtainMessage();
            message.what = 273;
            message.obj = position;
            messageHandler.sendMessage(message);
        }

        @Override
        public void onPlayFinished() {
            messageHandler.sendEmptyMessage(546);
        }

        @Override
        public void onSnapshot(Bitmap bitmap) {

        }
    };

    @Override
    public boolean isFullscreen() {
        return true;
    }
}
