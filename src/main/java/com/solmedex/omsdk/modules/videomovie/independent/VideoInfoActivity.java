/*
 * Lets the user name a draft movie, optionally attach a label, and save it. The preview player
 * shows a copy of the first draft item without its logo, and a seek bar scrubs through it. Saving
 * checks the name, takes a player screenshot as the cover icon, writes the draft to storage and
 * inserts or updates the movie row keyed by movie id. It then closes any open VideoClipActivity,
 * posts an ItemWrapper on EventBus and finishes. initView must run first, because it loads
 * filmVideoBiz, draftModel and movieId, which the save path and player setup read.
 */
package com.solmedex.omsdk.modules.videomovie.independent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.base.Constants;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.MovieDao;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.courseware.CoursewareDidianDraftModel;
import com.solmedex.omsdk.modules.activity.LabelActivity;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.videomovie.clip.VideoClipActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.common.utils.LengthInputFilter;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.views.dialog.EditTextDiloag;
import com.solmedex.omsdk.views.player.YyPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VideoInfoActivity extends BaseVideoActivity {
	@BindView(R.id.tv_title)
	TextView tvTitle;
	@BindView(R.id.tv_movie_name)
	TextView tvMovieName;
	@BindView(R.id.ll_label)
	View llLabel;
	/**
	 * Null means no label. It is filled from the stored movie row in initView or from
	 * LabelActivity's result, and cleared when the shown label is tapped; saveMovieToDb writes it
	 * as is.
	 */
	private String labelName;
	/**
	 * The seek position set when a drag ends; the delayed handler message restores the player to
	 * it after onResume.
	 */
	private int savedProgress;
	private Context context;
	private ImageView clearNameButton;
	private SeekBar progressBar;
	private EditText movieNameEdit;
	private FilmVideoBiz filmVideoBiz;
	private String movieId;
	private DidianDraftModel draftModel;
	/**
	 * Tapping the label text removes the label and brings back the add button, so the next save
	 * stores a null label.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_done:
				saveMovieInfo();
				break;
			case R.id.iv_clear_movie_name:
				movieNameEdit.setText("");
				break;
			case R.id.iv_add_label:
				// Request code 101 is the only one onActivityResult acts on.
				startActivityForResult(new Intent(VideoInfoActivity.this, LabelActivity.class), 101);
				break;
			case R.id.tv_label:
				labelText.setVisibility(View.GONE);
				addLabelButton.setVisibility(View.VISIBLE);
				labelName = null;
				break;
			}
		}
	};
	private ImageView addLabelButton;
	private TextView labelText;

	@Override
	public int getLayoutId() {
		return R.layout.om_activity_video_info;
	}

	private void initViews() {
		clearNameButton = (ImageView) findViewById(R.id.iv_clear_movie_name);
		progressBar = (SeekBar) findViewById(R.id.sb_pos);
		movieNameEdit = (EditText) findViewById(R.id.et_movie_name);
		videoPlayer = (YyPlayer) findViewById(R.id.yy_player);
		addLabelButton = (ImageView) findViewById(R.id.iv_add_label);
		labelText = (TextView) findViewById(R.id.tv_label);
		// Limits the typed name to Constants.MAX_LENGTH_TITLE, as LengthInputFilter counts it.
		movieNameEdit.setFilters(new InputFilter[] {new LengthInputFilter(Constants.MAX_LENGTH_TITLE)});
		videoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed on the first layout pass so the resize runs once; otherwise
				// setLayoutParams would trigger another layout and call this again.
				videoPlayer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
				int height = videoPlayer.getHeight();
				// Keeps the measured height and sets a 16:9 width, e.g. height 540 gives width 540
				// * 16 / 9 = 960.
				layoutParams.width = height * 16 / 9;
				layoutParams.height = height;
				videoPlayer.setLayoutParams(layoutParams);
			}
		});
	}

	private void bindClickListeners() {
		findViewById(R.id.iv_back).setOnClickListener(clickListener);
		findViewById(R.id.tv_done).setOnClickListener(clickListener);
		findViewById(R.id.iv_clear_movie_name).setOnClickListener(clickListener);
		findViewById(R.id.iv_add_label).setOnClickListener(clickListener);
		findViewById(R.id.tv_label).setOnClickListener(clickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result from LabelActivity changes the label; a cancel leaves the
		// current label as it was.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			addLabelButton.setVisibility(View.GONE);
			labelText.setVisibility(View.VISIBLE);
			labelName = data.getStringExtra("label_name");
			labelText.setText(labelName);
		}
	}

	/**
	 * Checks run in order and each failure stops with a toast: empty trimmed name, invalid
	 * characters or a colon, then a name already used. Only then is the cover captured and the
	 * save started.
	 */
	private void saveMovieInfo() {
		final String movieName = movieNameEdit.getText().toString().trim();
		if (movieName.equalsIgnoreCase("")) {
			ToastUtils.showShortToast(VideoInfoActivity.this, "请输入影片名称");
		} else if (EditTextDiloag.hasInValidCharacter(movieName) || movieName.contains(":")) {
			ToastUtils.showShortToast(VideoInfoActivity.this, "不能输入特殊字符");
		} else {
			// The current movie id is passed along with the name, so the DAO can tell this movie's
			// own name from a clash with another movie.
			if (LocalDataManager.getInstance().getMovieDao().isMovieNameRepeat(filmVideoBiz.getMovieId(), movieName)) {
				ToastUtils.showLongToast(VideoInfoActivity.this, "影片名称重复");
			} else {
				// This bitmap is only tested for null as a gate; the icon that gets written comes
				// from the screenshot callback below.
				Bitmap bitmap = PictureUtil.getBitmapFromView(videoPlayer);
				if (bitmap == null) {
					ToastUtils.showLongToast(VideoInfoActivity.this, "获取影片封面失败");
				} else {
					// The from_vs intent extra picks the second label of the recorded event; it
					// has no effect on what is saved.
					if (getIntent().getBooleanExtra("from_vs", false)) {
						TalkingDataConstants.onEvent(activity, "虚拟演播", "右上角完成按钮");
					} else {
						TalkingDataConstants.onEvent(activity, "影片剪辑", "右上角完成按钮");
					}
					// The icon file path is derived from the movie id, so saving again overwrites
					// the same movie's cover.
					final String iconPath = FilePathManager.getMoviIconPath(filmVideoBiz.getMovieId());
					// The old icon is deleted only once a shot arrives. If onShot receives null,
					// nothing is written and saveMovieToDb is not called.
					videoPlayer.takeScreenshot(new YyPlayer.ScreenshotCallback() {
						@Override
						public void onShot(Bitmap bitmap) {
							if (bitmap == null) {
								Log.e("", "OnTakeShot===========null");
							} else {
								Log.e("", "OnTakeShot===========not null");
								if (new File(iconPath).exists()) {
									FileUtils.deleteFile(iconPath);
								}
								PictureUtil.saveBitmap(iconPath, bitmap);
								// The name and thumbnail go into the draft only after a non-null
								// shot, so a failed screenshot leaves the draft untouched.
								filmVideoBiz.getMetadataDraftModel().movieName = movieName;
								filmVideoBiz.getMetadataDraftModel().thumbnail = iconPath;
								// saveMovieToDb shows the loading dialog from onPreRun, so it is
								// started from the UI thread whatever thread the callback runs on.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										saveMovieToDb();
									}
								});
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Does the file and database work through RxAndroidUtils.asyncRun. onPreRun shows the loading
	 * dialog, and exactly one of onDone or onError dismisses it. A failure leaves the screen open
	 * so the user can retry.
	 */
	private void saveMovieToDb() {
		RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
			@Override
			public Object run() {
				//处理水印文件的迁移工作
				filmVideoBiz.getMetadataDraftModel().didianList.get(0).hasExportVideo = false;
				// Must run before storeDraftDataToSdCard, because it repoints the first logo's url
				// to the permanent path and the stored draft has to carry that path.
				copyLogoFile();
				filmVideoBiz.storeDraftDataToSdCard();
				MovieModel movieModel = new MovieModel();
				movieModel.setMovieId(movieId);
				movieModel.setMovieName(filmVideoBiz.getMetadataDraftModel().movieName);
				movieModel.setCreateTime(filmVideoBiz.getMetadataDraftModel().createTime);
				// Each save writes an upload count of 0, so an update resets whatever count the
				// row held.
				movieModel.setUploadCount(0);
				if (draftModel instanceof CoursewareDidianDraftModel) {
					movieModel.setType("courseware");
				} else {
					movieModel.setType("mp4");
				}
				movieModel.setLabel(labelName);
				MovieDao movieDao = LocalDataManager.getInstance().getMovieDao();
				Map<String, Object> where = new HashMap<>();
				where.put("movie_id", movieId);
				// Upsert keyed on movie_id: the same movie saved twice updates its row instead of
				// adding a second one.
				if (movieDao.hasRecord(where)) {
					LocalDataManager.getInstance().getMovieDao().update(movieModel, where);
				} else {
					LocalDataManager.getInstance().getMovieDao().insert(movieModel);
				}
				return null;
			}
		}, new RxAndroidUtils.AsyncTaskCallBack() {
			@Override
			public void onPreRun() {
				LoadingDialogManager.getInstance().show(VideoInfoActivity.this, "保存中");
			}

			@Override
			public void onDone(Object data) {
				LoadingDialogManager.getInstance().dismiss();
				// Closes the clip editor screens behind this one so that finishing returns past
				// them.
				ActivityStack.getInstance().finishActivitiesOf(VideoClipActivity.class);
				// Courseware posts type 31 with no data; any other draft posts type 30 with data
				// 0.
				if (draftModel instanceof CoursewareDidianDraftModel) {
					ItemWrapper wrapper = new ItemWrapper();
					wrapper.setType(31);
					EventBus.getDefault().post(wrapper);
				} else {
					ItemWrapper wrapper = new ItemWrapper();
					wrapper.setType(30);
					wrapper.setData(0);
					EventBus.getDefault().post(wrapper);
				}
				finish();
			}

			@Override
			public void onError(Throwable e) {
				LogUtil.d("VideoInfoActivity do save on error:" + e.getMessage());
				ToastUtils.showShortToast(VideoInfoActivity.this, "保存失败");
				LoadingDialogManager.getInstance().dismiss();
			}
		});
	}

	@Override
	public void initView() {
		context = this;
		initViews();
		bindClickListeners();
		filmVideoBiz = (FilmVideoBiz) getIntent().getSerializableExtra("filmVideoBiz");
		draftModel = filmVideoBiz.getMetadataDraftModel().didianList.get(0);
		if (draftModel instanceof CoursewareDidianDraftModel) {
			tvTitle.setText(R.string.save_courseware);
			tvMovieName.setText(R.string.courseware_name);
			llLabel.setVisibility(View.INVISIBLE);
		}
		movieId = filmVideoBiz.getMovieId();
		movieNameEdit.setText(filmVideoBiz.getMetadataDraftModel().movieName);
		initPlayer();
		movieNameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The character just before the cursor, i.e. the one just typed. With the cursor
				// at 0 nothing is checked, and only the clear button is updated.
				int editStart = movieNameEdit.getSelectionStart() - 1;
				if (editStart >= 0) {
					if (EditTextDiloag.isEmojiCharacter(editable.charAt(editStart))) {
						movieNameEdit.getText().delete(editStart, editStart + 1);
					} else if (EditTextDiloag.hasInValidCharacter(editable.toString())) {
						// The first invalid character itself is removed; the delete runs this
						// watcher again for any further one.
						int invalid = 0;
						while (!EditTextDiloag.hasInValidCharacter(String.valueOf(editable.charAt(invalid)))) invalid++;
						movieNameEdit.getText().delete(invalid, invalid + 1);
					}
				}
				// The clear button is hidden while the trimmed name is empty, e.g. a name of only
				// spaces.
				if (StringUtils.isEmpty(movieNameEdit.getText().toString().trim())) {
					clearNameButton.setVisibility(View.INVISIBLE);
				} else {
					clearNameButton.setVisibility(View.VISIBLE);
				}
			}
		});
		// Puts the cursor at the trimmed length of the preset name.
		movieNameEdit.setSelection(movieNameEdit.getText().toString().trim().length());
		// The label shown comes from the stored movie row; a missing row or an empty label shows
		// the add button instead.
		MovieModel model = LocalDataManager.getInstance().getMovieDao().query(movieId);
		if (model == null || StringUtils.isEmpty(model.getLabel())) {
			labelText.setVisibility(View.GONE);
			addLabelButton.setVisibility(View.VISIBLE);
			labelName = null;
		} else {
			addLabelButton.setVisibility(View.GONE);
			labelText.setVisibility(View.VISIBLE);
			labelText.setText(model.getLabel());
			labelName = model.getLabel();
		}
		// Courseware hides both label views, and llLabel was already made invisible above, so no
		// label can be picked for courseware.
		if (draftModel instanceof CoursewareDidianDraftModel) {
			labelText.setVisibility(View.GONE);
			addLabelButton.setVisibility(View.GONE);
		}
	}

	int lastProgress = 0;
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			LogUtil.d("=====onProgressChanged");
			// Seeks only once the bar has moved more than 1000 units from the last seek, e.g. 0 to
			// 1500 seeks and sets lastProgress to 1500, while 0 to 800 does not.
			if (Math.abs(progress - lastProgress) > 1000) {
				videoPlayer.seekToPosition((long) progress);
				lastProgress = progress;
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			videoPlayer.startSeek();
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// The final position is always applied on release, even when the drag stayed under the
			// 1000-unit threshold.
			videoPlayer.stopSeek((long) seekBar.getProgress());
			savedProgress = seekBar.getProgress();
		}
	};
	/**
	 * Message 0, sent 200 ms after each onResume, pauses the player and moves both the bar and the
	 * player back to savedProgress.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				videoPlayer.pausePlayback();
				progressBar.setProgress(savedProgress);
				videoPlayer.seekToPosition((long) savedProgress);
			}
		}
	};

	private void initPlayer() {
		// The player gets a deep copy with its logos cleared, so the preview shows no logo while
		// draftModel keeps the logo list that copyLogoFile later moves.
		DidianDraftModel sendModel = (DidianDraftModel) draftModel.deepCopy();
		sendModel.logo.clear();
		videoPlayer.setDidianDraftModel(sendModel, 1);

		videoPlayer.setOnYyPlayerListener(new YyPlayer.PlayerListener() {
			@Override
			public void onPlayStart() {

			}

			@Override
			public void onPlayStopped() {

			}

			@Override
			public void onPlayComplete() {

			}

			@Override
			public void onProgress(long position) {

			}
		});
		progressBar.setOnSeekBarChangeListener(seekBarListener);
		// The bar spans the draft's total duration in the same units that seekToPosition takes, so
		// a bar value can be passed straight to the player.
		progressBar.setMax(draftModel.getTotalVideoDuration());
		progressBar.setProgress(0);
	}

	@Override
	protected void onResume() {
		isPaused = false;
		super.onResume();
		handler.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Runs only when the first draft item has a logo. It copies the temp logo to the permanent
	 * path, deletes the temp file and points the first logo's url at the copy.
	 */
	private void copyLogoFile() {
		if (filmVideoBiz.getMetadataDraftModel().didianList.get(0).logo.size() > 0) {
			FileUtils.copyFile(FilePathManager.sLogoTempPath, FilePathManager.sLogoPath);
			FileUtils.deleteFile(FilePathManager.sLogoTempPath);
			filmVideoBiz.getMetadataDraftModel().didianList.get(0).logo.get(0).url = FilePathManager.sLogoPath;
		}
	}
}
