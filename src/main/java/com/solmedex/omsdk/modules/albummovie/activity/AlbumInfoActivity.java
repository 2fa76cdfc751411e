/*
 * Lets the user name an album movie and give it a label, then saves it. initData restores the
 * draft passed in the intent and hooks up the name watcher, the seek bar and the player listener.
 * It also posts a delayed message that loads the player. Player callbacks are turned into messages
 * for messageHandler, which updates the views. Tapping Done asks the player for a snapshot, which
 * comes back through onSnapshot and message 1092 to saveMovie. saveMovie writes the cover image,
 * the draft and the movie's database row, then closes the clip activities and this one.
 */
package com.solmedex.omsdk.modules.albummovie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseAlbumActivity;
import com.solmedex.omsdk.base.Constants;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.MovieDao;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.modules.activity.LabelActivity;
import com.solmedex.omsdk.modules.albummovie.MarkerCallback;
import com.solmedex.omsdk.modules.albummovie.contract.AlbumDataContract;
import com.solmedex.omsdk.modules.albummovie.presenter.AlbumDataPresenter;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.common.utils.LengthInputFilter;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.views.dialog.EditTextDiloag;
import com.solmedex.omsdk.views.player.YyAlbumPlayer;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AlbumInfoActivity extends BaseAlbumActivity implements MarkerCallback {
    private ImageView clearNameView;
    private EditText movieNameEdit;
    private ImageView addLabelView;
    private TextView labelText;
    private SeekBar progressSeekBar;
    /**
     * Presenter built from the intent's draft; both the load message and saveMovie read the draft
     * back through getFilmVideo.
     */
    private AlbumDataContract dataSource;

    /**
     * Label stored with the movie. It is taken from the database in initData or from
     * LabelActivity's result, and set to null when the shown label is tapped. saveMovie passes it
     * to setLabel as is, null included.
     */
    private String labelName;

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_album_info;
    }

    @Override
    public void initData() {
        // The caller must put a FilmVideoBiz under "filmVideoBiz", because its metadata is read a
        // few lines below.
        FilmVideoBiz filmVideoBiz = (FilmVideoBiz) getIntent().getSerializableExtra("filmVideoBiz");
        dataSource = new AlbumDataPresenter(this, filmVideoBiz);
        // Must run before the field accesses that follow, since it fills movieNameEdit,
        // progressSeekBar, albumPlayer and the label views.
        initViews();

        // Set before the watcher is added, so the stored name is not checked for emoji or invalid
        // characters. The length filter set in initViews still applies to it.
        movieNameEdit.setText(filmVideoBiz.getMetadataDraftModel().movieName);
        movieNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Looks only at the character just before the cursor, the one most recently typed.
                // For example, typing "c" after "ab" leaves the cursor at 3, so index 2 is
                // checked.
                int position = movieNameEdit.getSelectionStart() - 1;
                if (position >= 0) {
                    if (EditTextDiloag.isEmojiCharacter(s.charAt(position))) {
                        // Deleting changes the text, which runs afterTextChanged again on the
                        // shortened text.
                        movieNameEdit.getText().delete(position, position + 1);
                    }
                    // Checks the whole text and removes its first invalid character; the delete
                    // calls the watcher again for any further one.
                    else if (EditTextDiloag.hasInValidCharacter(s.toString())) {
                        // Scans from index 0 for the first character that fails the check on its
                        // own. For a three-character name where only the middle one fails, invalid
                        // stops at 1 and that character is removed.
                        int invalid = 0;
                        while (!EditTextDiloag.hasInValidCharacter(String.valueOf(s.charAt(invalid)))) invalid++;
                        movieNameEdit.getText().delete(invalid, invalid + 1);
                    }
                }
                // Runs after every change, including the deletes above and the clear button's
                // setText(""), so the clear icon shows only while the trimmed name is non-empty.
                if (StringUtils.isEmpty(movieNameEdit.getText().toString().trim())) {
                    clearNameView.setVisibility(View.INVISIBLE);
                } else {
                    clearNameView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Puts the cursor at the trimmed length. If the name has leading spaces, the cursor lands
        // short of the end.
        movieNameEdit.setSelection(movieNameEdit.getText().toString().trim().length());
        progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // After 300 ms, message 1365 shows the loading dialog and gives the draft to the player.
        // The listener set on the next line is in place before then, so onPrepared is not missed.
        messageHandler.sendEmptyMessageDelayed(1365, 300);
        albumPlayer.setOnYyAlbumPlayerListener(playerListener);

        MovieDao movieDao = LocalDataManager.getInstance().getMovieDao();
        MovieModel movieModel = movieDao.query(filmVideoBiz.getMovieId());
        // With no stored movie, or an empty label, the add icon is shown and no label is kept.
        if (movieModel == null || StringUtils.isEmpty(movieModel.getLabel())) {
            labelText.setVisibility(View.GONE);
            addLabelView.setVisibility(View.VISIBLE);
            labelName = null;
        } else {
            addLabelView.setVisibility(View.GONE);
            labelText.setVisibility(View.VISIBLE);
            labelText.setText(movieModel.getLabel());
            labelName = movieModel.getLabel();
        }
    }

    /**
     * Finds the views and routes every tap to clickListener, which tells them apart by view id.
     */
    private void initViews() {
        clearNameView = (ImageView) findViewById(R.id.iv_clear_movie_name);
        progressSeekBar = (SeekBar) findViewById(R.id.sb_pos);
        movieNameEdit = (EditText) findViewById(R.id.et_movie_name);
        albumPlayer = (YyAlbumPlayer) findViewById(R.id.yy_player);

        addLabelView = (ImageView) findViewById(R.id.iv_add_label);
        labelText = (TextView) findViewById(R.id.tv_label);

        findViewById(R.id.iv_back).setOnClickListener(clickListener);
        findViewById(R.id.tv_done).setOnClickListener(clickListener);
        findViewById(R.id.iv_clear_movie_name).setOnClickListener(clickListener);
        findViewById(R.id.iv_add_label).setOnClickListener(clickListener);
        findViewById(R.id.tv_label).setOnClickListener(clickListener);

        // Caps the name at 50 as counted by LengthInputFilter.
        movieNameEdit.setFilters(new InputFilter[]{new LengthInputFilter(Constants.MAX_LENGTH_TITLE)});
    }

    /**
     * Gets its bitmap from message 1092; onSnapshot never forwards a null one. An empty trimmed
     * name stops the save with a toast, and the processing dialog has already been dismissed by
     * then, so Done can be tapped again.
     */
    private void saveMovie(final Bitmap bitmap) {
        final String name = movieNameEdit.getText().toString().trim();
        if (name.equalsIgnoreCase("")) {
            ToastUtils.showShortToast(AlbumInfoActivity.this, "请输入影片名称");
            return;
        }
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                // Runs as the task given to RxAndroidUtils.asyncRun; onPreRun shows the saving
                // dialog before it.
                FilmVideoBiz filmVideoBiz = dataSource.getFilmVideo();
                // Touches the first entry of didianList, so the draft must hold at least one.
                filmVideoBiz.getMetadataDraftModel().didianList.get(0).hasExportVideo = false;
                String iconPath = FilePathManager.getMoviIconPath(filmVideoBiz.getMovieId());
                // The image is written before thumbnail is set and the draft is stored, so the
                // stored draft points at a file that has been written.
                PictureUtil.saveBitmap(iconPath, bitmap);
                filmVideoBiz.getMetadataDraftModel().thumbnail = iconPath;
                filmVideoBiz.getMetadataDraftModel().movieName = name;
                filmVideoBiz.storeDraftDataToSdCard();

                // Both insert and update write an upload count of 0 and the type "album", together
                // with the current name, creation time and label.
                MovieModel movieModel = new MovieModel();
                movieModel.setMovieId(filmVideoBiz.getMovieId());
                movieModel.setMovieName(filmVideoBiz.getMetadataDraftModel().movieName);
                movieModel.setCreateTime(filmVideoBiz.getMetadataDraftModel().createTime);
                movieModel.setUploadCount(0);
                movieModel.setType("album");
                movieModel.setLabel(labelName);

                MovieDao movieDao = LocalDataManager.getInstance().getMovieDao();
                // Keyed on the movie_id column: an existing row for this movie is updated,
                // otherwise a new one is inserted.
                Map<String, Object> where = new HashMap<>();
                where.put("movie_id", filmVideoBiz.getMovieId());
                boolean hasRecord = movieDao.hasRecord(where);
                if (hasRecord) {
                    LocalDataManager.getInstance().getMovieDao().update(movieModel, where);
                } else {
                    LocalDataManager.getInstance().getMovieDao().insert(movieModel);
                }

                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {
                LoadingDialogManager.getInstance().show(AlbumInfoActivity.this, "保存中");
            }

            @Override
            public void onDone(Object data) {
                // On success, every VideoClipActivity and AlbumClipActivity still on the stack is
                // finished, an ItemWrapper(30, 0) is posted on the default EventBus, and this
                // activity closes.
                LoadingDialogManager.getInstance().dismiss();
                ActivityStack.getInstance().finishActivitiesOf(VideoClipActivity.class);
                ActivityStack.getInstance().finishActivitiesOf(AlbumClipActivity.class);
                EventBus.getDefault().post(new ItemWrapper(30, 0));
                finish();
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.d("AlbumInfoActivity do save on error:" + e.getMessage());
                ToastUtils.showShortToast(AlbumInfoActivity.this, "保存失败");
                LoadingDialogManager.getInstance().dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x65 is the request code used when launching LabelActivity; a successful result must
        // carry "label_name".
        if (requestCode == 0x65 && resultCode == RESULT_OK) {
            addLabelView.setVisibility(View.GONE);
            labelText.setVisibility(View.VISIBLE);
            labelName = data.getStringExtra("label_name");
            labelText.setText(labelName);
        }
    }

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity, the
     * main thread. That is why the cases can touch views.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // start loading the player
                case 1365: {
                    LoadingDialogManager.getInstance().show(AlbumInfoActivity.this, "加载中");
                    albumPlayer.setData(dataSource.getFilmVideo());
                    break;
                }
                // snapshot taken
                case 1092: {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    LoadingDialogManager.getInstance().dismiss();
                    saveMovie(bitmap);
                    break;
                }
                // player prepared
                case 819: {
                    LoadingDialogManager.getInstance().dismiss();
                    // The player's duration is unboxed from the Integer that onPrepared put in
                    // obj.
                    int total_duration = (int) msg.obj;
                    progressSeekBar.setMax(total_duration);
                    progressSeekBar.setProgress(0);
                    // Player and seek bar both start at 0, matching lastProgress's starting value.
                    albumPlayer.seekTo(0);
                    break;
                }
            }
        }
    };

    /**
     * Forwards player callbacks as messages, so all view work happens in messageHandler.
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
            // A null snapshot (no preview surface yet) closes the processing dialog and tells the
            // user, so Done can be tapped again; saveMovie is not reached.
            if (bitmap == null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialogManager.getInstance().dismiss();
                        ToastUtils.showShortToast(AlbumInfoActivity.this, "获取影片封面失败");
                    }
                });
                return;
            }
            Message message = messageHandler.obtainMessage();
            message.what = 1092;
            message.obj = bitmap;
            messageHandler.sendMessage(message);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                finish();
            } else if (id == R.id.tv_done) {
                // Saving continues asynchronously: takeSnapshot, then onSnapshot, then message
                // 1092, then saveMovie. The dialog shown here is dismissed in the 1092 case, or in
                // onSnapshot when the snapshot is null.
                LoadingDialogManager.getInstance().show(AlbumInfoActivity.this, "数据处理中");
                albumPlayer.takeSnapshot();
            } else if (id == R.id.iv_clear_movie_name) {
                // Clearing the text runs the watcher, which hides the clear icon again.
                movieNameEdit.setText("");
            } else if (id == R.id.iv_add_label) {
                startActivityForResult(new Intent(AlbumInfoActivity.this, LabelActivity.class), 0x65);
            } else if (id == R.id.tv_label) {
                // Tapping the shown label removes it: the add icon returns and labelName becomes
                // null until a new one is picked.
                labelText.setVisibility(View.GONE);
                addLabelView.setVisibility(View.VISIBLE);
                labelName = null;
            }
        }
    };

    /**
     * Progress value of the last seek the seek bar issued. Player progress does not update it.
     */
    int lastProgress = 0;
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Seeks only once the bar has moved more than 1000 away from the last seek. From 0, a
            // move to 800 does nothing; a move to 1200 seeks and sets lastProgress to 1200.
            if (Math.abs(progress - lastProgress) > 1000) {
                albumPlayer.seekTo(progress);
                lastProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
