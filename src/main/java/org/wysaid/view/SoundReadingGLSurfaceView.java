/*
 * Shows a spinning album cover with a fixed pointer over it using OpenGL ES 2, while a MediaPlayer
 * plays the matching audio. setSoundReadingParam builds a SoundReadingParam from the cover images
 * and prepares the player asynchronously. initGLParam and release on a param run on the render
 * thread, either through queueEvent or in onSurfaceChanged. startAt, seekTo and pausePlayback act
 * only after preparation, and they start or stop a handler loop that requests a frame about every
 * 33 ms and reports progress. Progress, duration and playing state come from the
 * PlayerProgressListener, so it must be set before these calls; onPause and onResume carry
 * playback across the view's lifecycle.
 */
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.jallefen.R;
import com.jallefen.soundReading.SoundReadingParam;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.wysaid.nativePort.CGEAlbumRenderer;

public class SoundReadingGLSurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

	/**
	 * getProgress, getDuration and isPlaying read from this listener instead of the MediaPlayer.
	 * startAt passes the same numbers to MediaPlayer.seekTo, so positions should be in
	 * milliseconds.
	 */
	public static interface PlayerProgressListener {
		int getDuration3();

		int getProgress3();

		boolean isPlaying();
	}


	private MediaPlayer mediaPlayer;
	private boolean useOutSideProgress = false;

	/**
	 * Becomes true when the player reports onPrepared, or at once when no audio URL is given.
	 * While it is false, startAt, seekTo and pausePlayback do nothing.
	 */
	private boolean hasPrepared = false;
	private AlbumGLSurfaceView.PlaybackListener playbackCallback;
	/**
	 * Keeps at most one renderTask chain queued; stopProgressUpdates clears it.
	 */
	private boolean progressPolling = false;
	private Handler handler = new Handler();
    public PlayerProgressListener progressListener;


	/**
	 * Each run asks for a frame, which turns the cover 0.5 degrees, then reports progress. While
	 * polling it re-posts itself after 1000 / 30 = 33 ms (integer division), giving about 30
	 * frames and 15 degrees per second.
	 */
	private Runnable renderTask = new Runnable() {
		@Override
		public void run() {
            requestRender();
            if (playbackCallback != null) {
                playbackCallback.onProgress(getProgress());
            }
            Log.d("SoundReadingView", "SoundReadingView requestRender...");
            if (progressPolling) {
                handler.postDelayed(renderTask, 1000 / 30);
            }
        }
	};
	/**
	 * Set by startAt when a seek is needed, so that the following seekTo also starts playback and
	 * then clears the flag.
	 */
	private boolean pendingStart = false;


	public SoundReadingGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Requests 8-bit RGBA with an 8-bit depth buffer and no stencil. WHEN_DIRTY means frames
		// are drawn only on requestRender, which renderTask issues.
		setEGLContextClientVersion(2);
		setEGLConfigChooser(8, 8, 8, 8, 8, 0);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		setZOrderOnTop(true);
		setZOrderMediaOverlay(true);
		Log.i("SoundReadingView", "construct");
	}


	public void setUseOutSideProgress(boolean useOutSideProgress){
		this.useOutSideProgress = useOutSideProgress;
	}

	public void setSoundReadingParam(String coverImgUrl, String soundReadUrl) {
		setSoundReadingParam(coverImgUrl, soundReadUrl, false);
	}

	/**
	 * The local coverBitmap is the new image, decoded from assets or from a file path, and stays
	 * null if that fails. The field this.coverBitmap is the default record cover that is handed to
	 * the param alongside it.
	 */
	public void setSoundReadingParam(String coverImgUrl, String soundReadUrl, boolean isAsset) {
		Log.i("SoundReadingView", "setSoundReadingParam coverImgUrl:" + coverImgUrl);
		Bitmap coverBitmap;
		if (isAsset) {
			coverBitmap = null;
			try {
				InputStream open = getContext().getResources().getAssets().open(coverImgUrl);
				coverBitmap = BitmapFactory.decodeStream(open);
				open.close();
			} catch (Exception e) {

			}
		} else {
			coverBitmap = BitmapFactory.decodeFile(coverImgUrl);
		}


		// The default cover and pointer are decoded once into fields and kept until
		// releaseResources recycles them.
		if (this.coverBitmap == null) {
			this.coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_record_cover);
		}
		if (pointerBitmap == null) {
			pointerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_record_pointer);
		}
		if (readingParam != null) {
			// When the audio URL is the same as the current one, the existing param and player are
			// kept, and the newly decoded cover is not applied.
			if (soundReadUrl != null && soundReadUrl.equals(readingParam.getSoundReadingUrl())) {
				return;
			}
			// The old param's release is queued to the render thread, as initGLParam is.
			final SoundReadingParam oldParam = readingParam;
			queueEvent(new Runnable() {
				@Override
				public void run() {
					oldParam.release();
				}
			});
			readingParam = null;
		}
		readingParam = new SoundReadingParam();
		readingParam.setSoundReadingUrl(soundReadUrl);
		readingParam.initParam(this.coverBitmap, pointerBitmap, coverBitmap);
		// If the surface already exists, GL setup for the new param is queued here; otherwise
		// onSurfaceChanged calls initGLParam when the surface appears.
		if (surfaceReady) {
			final SoundReadingParam newParam = readingParam;
			queueEvent(new Runnable() {
				@Override
				public void run() {
					newParam.initGLParam();
				}
			});
		}

		hasPrepared = false;

        // The previous player is released before a new one is made, so only one player exists at a
        // time.
        if(mediaPlayer != null){
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (soundReadUrl != null) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(soundReadUrl);
                // Only marks the player as prepared and removes itself. Playback starts only
                // through startAt.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        SoundReadingGLSurfaceView.this.mediaPlayer.setOnPreparedListener(null);
                        hasPrepared = true;
                        if (playbackCallback != null) {
                            playbackCallback.onPrepared();
                        }
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stopProgressUpdates();
                        if (playbackCallback != null) {
                            playbackCallback.onFinished();
                        }
                    }
                });
                // prepareAsync returns at once, and play requests are ignored until onPrepared. If
                // setDataSource throws IOException, hasPrepared stays false.
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

		// With no audio there is nothing to prepare, so the controls run only the progress loop
		// and skip the null player.
		if (soundReadUrl == null) {
			hasPrepared = true;
		}

	}


	public void setOnPreparedListener(AlbumGLSurfaceView.PlaybackListener params) {
		playbackCallback = params;
	}


	public int getDuration() {
		return progressListener.getDuration3();
	}


	/**
	 * renderTask calls this on every tick while polling is on.
	 */
	public int getProgress() {
		return progressListener.getProgress3();
	}


	public boolean isPlaying() {
		return progressListener.isPlaying();
	}

    private void startProgressUpdates() {
        if (!progressPolling) {
            handler.post(renderTask);
            progressPolling = true;
        }
    }

    private void stopProgressUpdates() {
        if (progressPolling) {
            progressPolling = false;
            // A null token removes every pending renderTask; this handler carries nothing else.
            handler.removeCallbacksAndMessages(null);
        }
    }

	/**
	 * Restarts from the listener's current position. That equals the target, so startAt starts
	 * without seeking.
	 */
	public void restartPlayback() {
		startAt(getProgress());

	}

	/**
	 * Example: with progress at 5000, startAt(5000) starts at once. startAt(8000) sets
	 * pendingStart, and seekTo(8000) then seeks and starts in the same call.
	 */
	public void startAt(int startAt) {
		Log.d("SoundReadingView", "start position:" + startAt + " mHasPrepared:" + hasPrepared);
		if (!hasPrepared) {
			return;
		}
		if (getProgress() == startAt) {
            if(mediaPlayer != null){
                mediaPlayer.start();
            }
			startProgressUpdates();
		} else {
			pendingStart = true;
			seekTo(startAt);
		}
	}

	public void seekTo(int seekTo) {
		if (!hasPrepared) {
			return;
		}
        if(mediaPlayer != null){
            mediaPlayer.seekTo(seekTo);
        }
		if (pendingStart) {
            if(mediaPlayer != null){
                mediaPlayer.start();
            }
			startProgressUpdates();
			pendingStart = false;
		}
	}

	public void pausePlayback() {
		if (!hasPrepared) {
			return;
		}
        if(mediaPlayer != null){
            mediaPlayer.pause();
        }
		stopProgressUpdates();
	}


	/**
	 * The player and polling stop on the calling thread. The param and both bitmaps are freed on
	 * the render thread, and hasPrepared is cleared there as well, so it turns false only once
	 * that event runs.
	 */
	public void releaseResources() {

		stopProgressUpdates();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		queueEvent(new Runnable() {
			@Override
			public void run() {
				if (readingParam != null) {
					readingParam.release();
					readingParam = null;
				}
				if (coverBitmap != null) {
					if (!coverBitmap.isRecycled()) {
						coverBitmap.recycle();
					}
					coverBitmap = null;
				}
				if (pointerBitmap != null) {
					if (!pointerBitmap.isRecycled()) {
						pointerBitmap.recycle();
					}
					pointerBitmap = null;
				}

				hasPrepared = false;
			}
		});
	}


	private CGEAlbumRenderer albumRenderer;
	private Bitmap coverBitmap;
	private Bitmap pointerBitmap;
	private SoundReadingParam readingParam;

	private int viewWidth;
	private int viewHeight;


	/**
	 * The renderer is built once, with the size from the first onSurfaceChanged. Later size
	 * changes keep those dimensions.
	 */
	private void initAlbumRenderer() {

		if (albumRenderer == null) {
			albumRenderer = new CGEAlbumRenderer();

			//初始化专辑封面渲染器
			albumRenderer.init(viewWidth, viewHeight, viewWidth, viewHeight);
			albumRenderer.openBlur(false);

		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		Log.d("SoundReadingView", "onSurfaceCreated ---- ");
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_STENCIL_TEST);
	}


	private float pi = 3.1415925f;

	private float rotationAngle = 0;
	boolean surfaceReady = false;

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Log.d("SoundReadingView", "onSurfaceChanged width:" + width + " height:" + height);
		// surfaceReady tells setSoundReadingParam whether it must queue initGLParam itself.
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		viewWidth = width;
		viewHeight = height;

		surfaceReady = true;
		initAlbumRenderer();
		if (readingParam != null) {
			readingParam.initGLParam();
		}
	}


	@Override
	public void onDrawFrame(GL10 gl) {
		Log.d("SoundReadingView", "onDrawFrame ---");
		if (readingParam == null) {
			Log.e("SoundReadingView", "onDrawFrame current param is null");
			return;
		}

		if (albumRenderer == null) {
			Log.e("SoundReadingView", "onDrawFrame mAlbumRenderer null");
			return;
		}

		int texture = readingParam.getCoverTexID();
		//专辑封面id
		if (texture == -1) {
			Log.e("SoundReadingView", "onDrawFrame texId = -1");
			return;
		}

		// rotationAngle is kept in degrees, and pi*angle/180 converts it to radians; 90 degrees
		// gives about 1.571.
		albumRenderer.setRenderRotation(pi*rotationAngle/180);
		albumRenderer.update(texture);
		albumRenderer.runProc();

		// Rotation is reset so the pointer sticker stays fixed while the cover under it turns.
		albumRenderer.setRenderRotation(0);
		albumRenderer.stick(readingParam.getPointerStickTexID());

		// Binding framebuffer 0 sends the clear and the render that follow to the screen.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		//根据输出的尺寸渲染输出到屏幕的位置
		GLES20.glEnable(GLES20.GL_BLEND);
		// Output is a square with side viewHeight, centred horizontally; a 1080 x 720 view gives x
		// = 180 and a 720 x 720 square.
		albumRenderer.render((viewWidth - viewHeight) / 2, 0, viewHeight, viewHeight);
		GLES20.glDisable(GLES20.GL_BLEND);
		// The angle grows only when a frame is drawn, so spin speed follows the render rate.
		rotationAngle += 0.5f;

	}

    private boolean resumeOnResume = false;
    @Override
    public void onPause() {
        // The playing state is sampled before pausePlayback, so onResume knows whether to restart
        // from the current position.
        resumeOnResume = this.isPlaying();
        pausePlayback();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumeOnResume) {
            resumeOnResume = false;
            restartPlayback();
        }
    }

	public void setPlayerProgressListener(SoundReadingGLSurfaceView.PlayerProgressListener listener) {
		progressListener = listener;
	}
}
