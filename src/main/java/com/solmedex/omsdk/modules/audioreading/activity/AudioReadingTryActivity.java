/*
 * Previews a recorded dubbing clip: it takes the first audio part of the presenter's draft, waits
 * for SoundFileManager to decode its waveform, then plays it through ABPlayer with optional
 * background music in a separate MediaPlayer. While playing, a Timer posts progress messages every
 * 10 ms to a main-thread handler, which moves the waveform and updates the time label. The play,
 * re-record, save, crop and menu buttons all send MSG_PAUSE before acting. A crop result (request
 * 104) updates the draft part and reloads the waveform. Playback also stops on seek-bar drags,
 * onPhoneRinging, hideLoading and EventBus items of type 106.
 */
package com.solmedex.omsdk.modules.audioreading.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.base.BaseActivity;
import com.solmedex.omsdk.base.Dagger2Application;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.modules.audioreading.view.AudioReadingView;
import com.solmedex.omsdk.modules.audioreading.di.AudioReadingComponent;
import com.solmedex.omsdk.modules.audioreading.di.AudioReadingModule;
import com.solmedex.omsdk.modules.audioreading.di.DaggerAudioReadingComponent;
import com.solmedex.omsdk.modules.audioreading.presenter.AudioCropPresenter;
import com.solmedex.omsdk.modules.audioreading.presenter.CallStateListener;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.utils.ABPlayer;
import com.solmedex.omsdk.utils.AlarmListener;
import com.solmedex.omsdk.utils.AlarmReceiver;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.SoundFileManager;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.omsdk.views.waveview.ABWaveFormView;
import com.solmedex.omsdk.views.waveview.soundfile.SoundFile2;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 点读配音 试听
 *
 */
public class AudioReadingTryActivity extends BaseActivity implements AudioReadingView {
	private static String logTag = "audio_reading_try";

	@BindView(R2.id.tv_time)
	TextView tvTime;
	@BindView(R2.id.rl_bottom_try)
	RelativeLayout rlBottomTry;
	@BindView(R2.id.abWaveFormView)
	ABWaveFormView abWaveFormView;
	@BindView(R2.id.cb_play)
	CheckBox cbPlay;
	@BindView(R2.id.cb_again)
	CheckBox cbAgain;
	@BindView(R2.id.cb_save)
	CheckBox cbSave;
	@BindView(R2.id.iv_menu)
	ImageView ivMenu;
	@BindView(R2.id.view_bottom)
	RelativeLayout viewBottom;
	@BindView(R2.id.tv_title)
	TextView tvTitle;
	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;

	AudioCropPresenter audioPresenter;
	private boolean bgmPlaying;
	private MediaPlayer bgmPlayer;
	private Timer playTimer;

	private TelephonyManager telephonyManager;
	private CallStateListener phoneCallListener;

	private boolean playing;
	private Context context;
	private AudioReadingComponent component;

	/**
	 * Handler message codes: MSG_PROGRESS comes from the play timer every 10 ms, MSG_PAUSE stops
	 * playback, and MSG_RESET puts the label and waveform back at zero after the clip completes.
	 */
	private final int MSG_PROGRESS = 100;
	private final int MSG_PAUSE = 102;
	private final int MSG_RESET = 103;
	private String movieId = "";
	private ABPartDraftModel draftModel;
	private String durationText = "";
	/**
	 * Lets setupWaveView auto-start playback only the first time; reloading after a crop result
	 * leaves playback stopped.
	 */
	private boolean firstLoad = true;//是否第一次加载
	private ABPlayer player;
	/**
	 * Read from the "is_need_bgm" extra (default true) and passed on to the crop screen; when
	 * false, playBgm does nothing.
	 */
	private boolean needBgm = true;
	private AlarmListener alarmListener;
	private AlarmReceiver alarmReceiver;

	@Override
	public int getLayoutId() {
		return R.layout.activity_audio_reading_try;
	}

	@Override
	public void initView() {
		context = this;
		tvTitle.setText(R.string.try_listen);
		// The guard avoids registering twice, which EventBus rejects with an exception.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		//初始化唤醒锁
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "ABLock");
		movieId = getIntent().getStringExtra("movie_id");
		needBgm = getIntent().getBooleanExtra("is_need_bgm", true); //是否使用背景音乐
		Log.i("HeadSet", "jump to try isNeedPlayBGM:" + needBgm);
		// The presenter must exist before the Dagger module that wraps it, and initMovie must run
		// before loadAudioData, which reads the presenter's draft.
		audioPresenter = new AudioCropPresenter(this);
		audioPresenter.initMovie(movieId);
		AudioReadingModule audioReadingModule = new AudioReadingModule(audioPresenter);
		component = DaggerAudioReadingComponent.builder()
				.appComponent(((Dagger2Application) getApplication()).getComponent())
				.audioReadingModule(audioReadingModule)
				.build();
		component.inject(this);


		alarmReceiver = new AlarmReceiver();
		alarmListener = new AlarmListener(alarmReceiver, context);
		alarmListener.registerAlarmReceiver();
		initWaveForm();
		// Runs last, after initWaveForm has configured the waveform view; player stays null until
		// setupWaveView builds it.
		loadAudioData();
	}


	private void initWaveForm() {
		abWaveFormView.setTopBottomLineColor(getResources().getDrawable(R.color.bg_gray_line));
		abWaveFormView.seekBar.setThumb(getResources().getDrawable(R.mipmap.om_ic_seekbar_thumb_point));
		abWaveFormView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stopping when a drag starts keeps the 10 ms progress updates from moving the
				// waveform under the user's finger.
				if (player != null && player.isPlaying()) {
					stopPlayback();
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				abWaveFormView.setIntercept(false);
				// Resumes from wherever the thumb was released, passing the seek-bar progress
				// straight in as the start position.
				startPlayback(seekBar.getProgress());
			}
		});
		abWaveFormView.setWaveColor(getResources().getColor(R.color.bg_red_bt));
		abWaveFormView.setPlayerPointerEnable(false);//不出现播放点
		abWaveFormView.setRealTimeDraw(true);
		//监听来电状态
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		phoneCallListener = new CallStateListener(this);
		// Unregistered in onDestroy with LISTEN_NONE.
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		abWaveFormView.getWaveformView().setTextColor(getResources().getColor(R.color.bg_66));
	}

	private void loadAudioData() {
		// Only the first audio part of the draft is previewed.
		draftModel = audioPresenter.getFilmVideoBiz().getABDidianDraftModel().audios.get(0);
		durationText = TimeFormatter.formatMinSec(draftModel.duration);
		tvTime.setText("00:00/" + durationText);
		abWaveFormView.setPlaying(0);
		final SoundFileManager instance = SoundFileManager.getInstance();
		final String projectPath = draftModel.projectPath;
		// A null entry means the file is not decoded yet: loading starts only if no load is
		// already registered for this path, and a listener waits for it to finish.
		if (instance.get(projectPath) == null) {
			if (!instance.containsKey(projectPath)) {
				instance.load(projectPath);
			}
			instance.registListenter(projectPath, new SoundFile2.ProgressListener2() {
				@Override
				public boolean reportProgress(double progress) {
					// Below 1, progress is shown as a percentage with two decimals, e.g. 0.4567
					// becomes "45.67%"; the "#" pattern drops a leading zero, so 0.005 shows as
					// ".50%".
					if (progress < 1) {
						DecimalFormat df = new DecimalFormat("#.00");//定义返回的数据格式
						String s = df.format(progress * 100);
						abWaveFormView.getWaveformView().setHasProgress(s + "%");
					} else {
						// At completion it waits 100 ms on a worker thread, then builds the
						// waveform on the UI thread; the null check covers a view that is already
						// gone.
						Thread thread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(100);
									((Activity) context).runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (abWaveFormView != null) {
												setupWaveView(abWaveFormView, projectPath, draftModel);
											}
										}
									});
								} catch (Exception e) {
								}
							}
						});
						thread.start();
					}
					return true;
				}
			});
		} else {
			setupWaveView(abWaveFormView, projectPath, draftModel);
		}
	}

	/**
	 * 波形图加载
	 * @param abWaveFormView
	 * @param file
	 * @param draftModel
	 */
	public void setupWaveView(final ABWaveFormView abWaveFormView, String file, final ABPartDraftModel draftModel) {
		// Each successful call replaces player with a new ABPlayer; if the file is not cached, it
		// returns after the reset and keeps the previous player.
		abWaveFormView.reset();
		SoundFile2 soundFile2 = SoundFileManager.getInstance().get(file);
		if (soundFile2 == null) {
			return;
		}
		player = new ABPlayer(context, draftModel.projectPath);
		abWaveFormView.setSoundFile(((Activity) context), soundFile2);
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		abWaveFormView.getWaveformView().setDensity(metrics.density);
		abWaveFormView.postInvalidate();
		// The view's duration comes from the mp3 file itself, while the label uses
		// draftModel.duration.
		abWaveFormView.setDuration((int) VideoUtils.getMp3Duration(file));
		abWaveFormView.setRealTimeDraw(false);
		if (firstLoad) {
			this.startPlayback(0);
			firstLoad = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		wakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		wakeLock.acquire();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		SoundFileManager.getInstance().release();
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
		alarmListener.unRegisterAlarmReceiver();
		EventBus.getDefault().unregister(this);
		if (playTimer != null) {
			playTimer.cancel();
		}
		// Drops queued progress, pause and reset messages so none of them touch views after
		// destroy.
		handler.removeCallbacksAndMessages(null);
		if (bgmPlayer != null) {
			bgmPlayer.release();
			bgmPlayer = null;
		}
	}

	@Override
	public void showTip(String tip) {
	}

	@Override
	public void onDataLoaded(Object data) {
	}

	@Override
	public void showErrorMessage(String errorMsg) {
	}

	@Override
	public void showLoading() {
	}

	public boolean isBusy() {
		return false;
	}

	@Override
	public void onPhoneRinging() {
		stopPlayback();
	}


	@OnClick({R2.id.cb_play, R2.id.cb_again, R2.id.cb_save, R2.id.iv_menu, R2.id.cb_crop})
	public void onClick(View view) {
		if (view.getId() == R.id.cb_play) {
			// Resumes from the player's current position, so a pause followed by play continues
			// instead of restarting.
			if (playing) {
				stopPlayback();
			} else {
				if (player != null) {
					startPlayback(player.getCurrentPosition());
				} else {
					startPlayback(0);
				}
			}
		} else if (view.getId() == R.id.iv_menu) {
			// Stops playback and returns the current draft part to the caller; the back key takes
			// this same path.
			handler.sendEmptyMessage(MSG_PAUSE);
			Intent intent = new Intent();
			intent.putExtra("data", draftModel);
			setResult(RESULT_OK, intent);
			finish();

		} else if (view.getId() == R.id.cb_again) {
			handler.sendEmptyMessage(MSG_PAUSE);
			showReRecordDialog();
		} else if (view.getId() == R.id.cb_save) {
			handler.sendEmptyMessage(MSG_PAUSE);
			// Saves the draft with mode 2 first, then opens the save screen with the movie id and
			// the whole draft.
			audioPresenter.saveDraft(2, null, null);
			Intent intent = new Intent(AudioReadingTryActivity.this, AudioReadingSaveActivity.class);
			intent.putExtra("movie_id", audioPresenter.getMovieId());
			intent.putExtra("soundDraftModel", audioPresenter.getFilmVideoBiz().getABDidianDraftModel());
			startActivity(intent);
		} else if (view.getId() == R.id.cb_crop) {
			handler.sendEmptyMessage(MSG_PAUSE);
			Intent intent = new Intent(context, AudioReadingCropActivity.class);
			intent.putExtra("movie_id", audioPresenter.getMovieId());
			intent.putExtra("is_need_bgm", needBgm);
			intent.putExtra("data", draftModel);
			// Request code 104 is matched in onActivityResult to take the cropped part back.
			startActivityForResult(intent, 104);
		}

	}

	public void startPlayback(int pos) {
		// Returns at once while playing, so repeated play requests cannot stack players or timers.
		if (playing) {
			return;
		}
		if (player != null && this.abWaveFormView != null) {
			// The waveform is not decoded yet: the button is left in its checked (stopped) look
			// and nothing plays.
			if (abWaveFormView != null && this.abWaveFormView.getSoundFile() == null) {
				cbPlay.setChecked(true);
				return;
			}
			if (player != null && player.isPlaying()) {
				player.pause();
			}
			// On completion the clip rewinds to 0; MSG_PAUSE is queued before MSG_RESET, so
			// playback stops first and then the label shows "00:00".
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.setOnSeekCompleteListener(null);
					mp.seekTo(0);
					handler.sendEmptyMessage(MSG_PAUSE);
					handler.sendEmptyMessage(MSG_RESET);
				}
			});
			player.start(pos);
			// Background music starts from the same position as the voice track.
			playBgm(pos);
			if (playTimer != null) {
				// A cancelled Timer cannot schedule tasks again, so the old one is cancelled and a
				// new one created each time.
				playTimer.cancel();
			}
			playTimer = new Timer();
			// Runs on the timer's thread, so it only posts MSG_PROGRESS; the view updates happen
			// in the handler.
			playTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(MSG_PROGRESS);
				}
			}, 0, 10);
			cbPlay.setText("暂停");
			cbPlay.setChecked(false);
			// In this code the checkbox is unchecked while playing and checked while stopped.
			playing = true;
		} else {
			cbPlay.setChecked(true);
			if (player != null && this.abWaveFormView != null) {
				this.startPlayback(pos);
			}
		}
	}

	public void stopPlayback() {
		// Background music is paused even when player is null; the playing flag and button look
		// change only when both player and view exist.
		pauseBgm();
		if (player != null && this.abWaveFormView != null) {
			if (player != null && player.isPlaying()) {
				player.stop();
			}
			if (playTimer != null) {
				playTimer.cancel();
			}
			cbPlay.setChecked(true);
			cbPlay.setText(getString(R.string.try_listen));
			playing = false;
		}
	}

	@Override
	public void hideLoading() {
		handler.sendEmptyMessage(MSG_PAUSE);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_PROGRESS) {
				if (player == null) {
					return;
				}
				// Reads the live position, e.g. 65000 ms, and shows it through
				// TimeFormatter.formatMinSec followed by "/" and the total duration.
				int p = player.getCurrentPosition();
				abWaveFormView.setPlaying(p);
				tvTime.setText(TimeFormatter.formatMinSec(p) + "/" + durationText);
			} else if (msg.what == MSG_PAUSE) {
				stopPlayback();
			} else if (msg.what == MSG_RESET) {
				tvTime.setText("00:00/" + durationText);
				abWaveFormView.setPlaying(0);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result without data is ignored, including a cancelled crop.
		if (data == null) {
			return;
		}
		if (resultCode == RESULT_OK) {
			if (requestCode == 104) {
				// The presenter takes the cropped part first, so loadAudioData then reads the
				// updated draft; firstLoad is already false, so the reloaded clip does not
				// auto-play.
				ABPartDraftModel draftModel = (ABPartDraftModel) data.getSerializableExtra("data");
				audioPresenter.updatePart(draftModel);
				loadAudioData();
			}
		}
	}

	private void showReRecordDialog() {
		TipsDialog dialog;
		dialog = new TipsDialog(context, "温馨提示"
				, "确定重新录制音频吗？"
				, new TipsDialog.TipsDialogListener() {
			@Override
			public void onConfirm() {
				AudioReadingTryActivity.this.finish();
				// Closes this screen and posts an ItemWrapper of type 105 for another subscriber
				// to act on.
				EventBus.getDefault().post(new ItemWrapper(105, ""));
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}

	/**
	 * 从指定位置播放背景音乐
	 */
	private void playBgm(int currentPos) {
		// Bails out when music is disabled, already playing, or when the presenter has no
		// background track path.
		if (!needBgm) {
			return;
		}
		if (bgmPlaying) {
			return;
		}
		if (audioPresenter.getBgMusic() == null || TextUtils.isEmpty(audioPresenter.getBgMusic().projectPath)) {
			return;
		}
		final String bmgPath = audioPresenter.getBgMusic().projectPath;
		final int pos = currentPos;
		float volume = audioPresenter.getBgMusic().volume;
		if (bgmPlayer == null) {
			// The player is created once; each later call resets it and sets the data source
			// again.
			bgmPlayer = MediaPlayer.create(context, Uri.parse(bmgPath));
		}
		try {
			bgmPlayer.reset();
			bgmPlayer.setDataSource(bmgPath);
			bgmPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mediaPlayer) {
					// Rewinding at the end sets off onSeekComplete, which calls start, so the
					// music loops.
					mediaPlayer.seekTo(0);
				}
			});
			bgmPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mediaPlayer) {
					LogUtil.d(logTag + " play bgm  onSeekComplete!");
					mediaPlayer.start();
				}
			});
			bgmPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mediaPlayer) {
					// The modulo keeps the start point inside the track: pos 95000 with a 60000 ms
					// track seeks to 35000. The seek then starts playback through onSeekComplete.
					int p = pos % mediaPlayer.getDuration();
					LogUtil.d(logTag + " play bgm  onPrepared  pos:" + p);
					mediaPlayer.seekTo(p);
				}
			});
			bgmPlayer.setVolume(volume, volume);
			bgmPlayer.prepare();
		} catch (Exception e) {
			LogUtil.d(logTag + " play bgm error:" + e.getMessage());
			e.printStackTrace();
		}
		// Set even when preparation throws, so a later call does not retry until pauseBgm clears
		// it.
		bgmPlaying = true;
	}

	private void pauseBgm() {
		// pauseBgm always clears the flag, whether or not the player was actually playing.
		if (!bgmPlaying) {
			return;
		}
		if (bgmPlayer != null && bgmPlayer.isPlaying()) {
			bgmPlayer.pause();
			bgmPlaying = false;
		} else {
			bgmPlaying = false;
		}
	}

	@Subscribe
	public void onEvent(ItemWrapper wrapper) {
		// Type 106 items stop playback, but only while it is running.
		if (wrapper.getType() == 106) {
			if (playing) {
				handler.sendEmptyMessage(MSG_PAUSE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like the menu button, so the draft part is always returned as the
		// result, never a plain cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClick(ivMenu);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
