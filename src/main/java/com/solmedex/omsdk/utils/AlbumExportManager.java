/*
 * Builds and runs a video export from a draft. The draft is either a photo album, with a theme,
 * optional background music and subtitles, or a courseware slideshow with its narration audio. The
 * draft is fed into the shared AlbumCombineManager and VideoCombineUtils singletons, and combine
 * is started. One lazily created instance holds the export state: mIsExporting gates the callbacks
 * so that completion or an error is reported once, mOutputUrl holds the target file, and
 * mIsCoursewareDidian picks the branch. The three-argument export sets the mode and path, while
 * the two-argument export reuses whatever is stored.
 */
package com.solmedex.omsdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.solmedex.common.constant.VideoCodecs;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.base.PhotoManager;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.models.draft.album.AlbumDidianDraftModel;
import com.solmedex.omsdk.models.draft.courseware.CoursewareDidianDraftModel;
import com.solmedex.yytext.movable.Movable;
import com.jallefen.JallefenManager;
import com.jallefen.album.AlbumImageParam;
import com.jallefen.album.AlbumTheme;
import com.jallefen.combine.AlbumCombineManager;
import com.jallefen.combine.VideoCombineUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AlbumExportManager {

	private static final String TAG = "AlbumExportManager";
	private static AlbumExportManager mAlbumExportManager;
	private AlbumExportManagerListener mAlbumExportManagerListener;
	private boolean mIsExporting = false;
	private boolean mCancel = false;
	private String mOutputUrl;

	/**
	 * True when the draft carries a courseware model; the value lasts until the three-argument
	 * export sets it again.
	 */
	private boolean mIsCoursewareDidian = false;

	private AlbumExportManager() {

	}

	public void setAlbumExportManagerListener(AlbumExportManagerListener l) {
		mAlbumExportManagerListener = l;
	}

	public boolean isExporting() {
		return mIsExporting;
	}

	public static AlbumExportManager getInstance() {
		if (mAlbumExportManager == null) {
			mAlbumExportManager = new AlbumExportManager();
		}
		return mAlbumExportManager;
	}

	/**
	 * "#0.0" gives at least one integer digit and exactly one decimal, for example 37.5 or 0.0.
	 */
	DecimalFormat df = new DecimalFormat("#0.0");

	public void setOutputUrl(String outputUrl) {
		mOutputUrl = outputUrl;
	}

	/**
	 * 导出相册(用户课件)
	 * 
	 * @param outputUrl
	 *            保存路径,可以为null
	 */
	public void export(FilmVideoBiz biz, String outputUrl, Context context) {
		mIsCoursewareDidian = biz.getCoursewareDidianDraftModel() != null;
		setOutputUrl(outputUrl);
		export(biz, context);
	}

	private String getPercent(int total, int progress) {
		// Example: total 400, progress 150 gives 150/400*100 = 37.5 and returns "37.5%"; total
		// must be positive to get a finite figure.
		double d = (float) progress / total * 100.0;
		return df.format(d) + "%";
	}

	public void cancel(final JallefenManager.OnCancelVideoCombineCallback onCancelVideoCombineCallback) {
		LogUtil.d("AlbumExportManager call cancel();");
		mCancel = true;
		// The wrapper clears mIsExporting only when the engine confirms the cancel, then forwards
		// to the caller's callback if one was given.
		JallefenManager.getsInstance().setOnCancelVideoCombineCallback(new JallefenManager.OnCancelVideoCombineCallback() {

			@Override
			public void onCanceled() {
				LogUtil.d("AlbumExportManager call cancel() and cancel back!");
				mIsExporting = false;
				if (onCancelVideoCombineCallback != null)
					onCancelVideoCombineCallback.onCanceled();
			}
		});

		JallefenManager.getsInstance().cancelCombineAlbum();
	}

	public void export(FilmVideoBiz biz, Context context) {
		mIsExporting = true;
		if (TextUtils.isEmpty(mOutputUrl)) {
			// With no path given, a generated name under FilePathManager.sVideoPath with an .mp4
			// suffix is used and stored for the callbacks.
			mOutputUrl = FilePathManager.sVideoPath + File.separator + FileNameUtil.generateName() + ".mp4";
		}
		AlbumDidianDraftModel model = null;
		if (!mIsCoursewareDidian) {
			model = biz.getAlbumDidianDraftModel();
			// The album branch needs a non-null album model, because its fields are read here and
			// again in the subtitle step.
			List<AlbumImageParam> albumImageParamList = model.getAlbumImageParamList();
			
			//1.album images
			AlbumCombineManager.getInstance().reset();
			// The singleton is reset first so that images from a previous export are not combined
			// again.
			for (AlbumImageParam param : albumImageParamList) {
				AlbumCombineManager.getInstance().addAlbumImageParam(param);
			}
			//2.album theme
			AlbumTheme albumTheme = AlbumTheme.parseAlbumJson(model.albumThemeDraftModel.toAlbumThemeListItem(context), context);
			// Music loops from 0 to the album duration and replaces any bgSound that the parsed
			// theme carried.
			if(model.bgMusic != null){
				List<AlbumTheme.BgSoundModel> list = new ArrayList<>();
				AlbumTheme.BgSoundModel bgModel = new AlbumTheme.BgSoundModel();
				bgModel.isLoop = true;
				bgModel.start = 0;
				bgModel.end = model.getAlbumDuration();
				bgModel.isAsset = false;
				bgModel.url = model.bgMusic.url;
				bgModel.volume = model.bgMusic.volume;
				list.add(bgModel);
				albumTheme.bgSound = list;
			}
			AlbumCombineManager.getInstance().setAlbumTheme(albumTheme);
			
		} else if (mIsCoursewareDidian) {

			CoursewareDidianDraftModel coursewareDidianDraftModel = biz.getCoursewareDidianDraftModel();
			if(coursewareDidianDraftModel == null) {
				return;
			}
			List<AlbumImageParam> prams = coursewareDidianDraftModel.getImageParamList();
			
			//1.album images
			AlbumCombineManager.getInstance().reset();
			for (AlbumImageParam param : prams) {
				// Every courseware image is forced to blur off and ratio 1 before it is added,
				// whatever the draft held.
				param.setIsOpenBlur(false);
				param.setCurRatio(1);
				AlbumCombineManager.getInstance().addAlbumImageParam(param);
			}
			
			//2.album theme
			SparseIntArray sparseIntArray = new SparseIntArray(1);
			// A bare theme named "无" with an empty SparseIntArray; its only content is the
			// narration audio, looped at volume 1 across the course duration.
			AlbumTheme albumTheme = new AlbumTheme("无", null, sparseIntArray, null, null, null, null);
			List<AlbumTheme.BgSoundModel> list = new ArrayList<>();
			AlbumTheme.BgSoundModel bgModel = new AlbumTheme.BgSoundModel();
			bgModel.isLoop = true;
			bgModel.start = 0;
			bgModel.end = coursewareDidianDraftModel.getAudioCourseDuration();
			bgModel.isAsset = false;
			bgModel.url = coursewareDidianDraftModel.audioPath;
			bgModel.volume = 1f;
			list.add(bgModel);
			albumTheme.bgSound = list;
			AlbumCombineManager.getInstance().setAlbumTheme(albumTheme);
		}
		
		
		// 相册的字幕添加，情景和微课不能添加字幕
		if (!mIsCoursewareDidian) {
			// 字母动画
			VideoCombineUtils.getInstance().reset();
			// The reset above always runs, so subtitles from a previous album do not carry over;
			// init runs only when this album has subtitles.
			if (model.subtitle != null && !model.subtitle.isEmpty()) {
				VideoCombineUtils.getInstance().init();

				// One PointF is reused for each subtitle, and modelPosition2ViewPosition converts
				// it in place.
				PointF pf = new PointF();
				for (VideoSubtitleDraftModel subtitleDraftModel : model.subtitle) {

					int startTime = Integer.valueOf(subtitleDraftModel.start);
					int endTime = Integer.valueOf(subtitleDraftModel.end);
					// midPointF is stored as "x,y", for example "120.5,300" gives x 120.5 and y
					// 300. A missing comma or non-numeric start, end, rotation or scale throws out
					// of export.
					float pointFX = Float.valueOf(subtitleDraftModel.midPointF.split(",")[0]);
					float pointFY = Float.valueOf(subtitleDraftModel.midPointF.split(",")[1]);
					pf.x = pointFX;
					pf.y = pointFY;
					Movable.modelPosition2ViewPosition(pf);
					float viewPointFX = pf.x;
					float viewPointFY = pf.y;
					float rotation = Float.valueOf(subtitleDraftModel.rotation);
					float scalse = Float.valueOf(subtitleDraftModel.scale);
					scalse = Movable.modelScale2ViewScale(scalse);

					// The colour string must be in a form that Color.parseColor accepts, such as
					// "#RRGGBB"; otherwise it throws IllegalArgumentException.
					int color = Color.parseColor(subtitleDraftModel.color);
					VideoCombineUtils.getInstance().addVideoCombineParams(startTime, endTime, subtitleDraftModel.subtitleStyle, subtitleDraftModel.text,
							viewPointFX, viewPointFY, rotation, scalse, color, OneMoviSDK.ctx, PhotoManager.getInstance().getHandler(), subtitleDraftModel.subtitleTypeface);
				}
			}
		}

		AlbumCombineManager.getInstance().setmOnVideoCombineCallback(new JallefenManager.OnVideoCombineCallback() {

			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(int totalFrameCount, int currentFrame) {
				// 当完成合成的时候
				if (currentFrame >= totalFrameCount && mIsExporting) {
					if (mAlbumExportManagerListener != null) {
						mAlbumExportManagerListener.onExportOk(mOutputUrl, true);
					}
					mIsExporting = false;
				} else {
					if (mIsExporting) {
						if (mAlbumExportManagerListener != null) {
							mAlbumExportManagerListener.onProgress(getPercent(totalFrameCount, currentFrame));
						}
					}
				}
			}

			@Override
			public void onError(int errorCode) {
				// A failure is reported through onExportOk with false, and only while exporting,
				// so an error after completion or a confirmed cancel stays silent.
				if (mIsExporting) {
					if (mAlbumExportManagerListener != null) {
						mAlbumExportManagerListener.onExportOk(mOutputUrl, false);
					}
				}
				mIsExporting = false;
			}

		});

		// Courseware passes VideoCodecs.Preset.value for both width and height, while albums use
		// albumWidth and albumHeight.
		if (mIsCoursewareDidian) {
			// 情景课件和微课以相同的宽高导出
			AlbumCombineManager.getInstance().combine(mOutputUrl, context, VideoCodecs.Preset.value, VideoCodecs.Preset.value);
		} else {
			AlbumCombineManager.getInstance().combine(mOutputUrl, context, VideoCodecs.albumWidth, VideoCodecs.albumHeight);
		}
	}

	/**
	 * Receives progress as a formatted percentage string and the final result as the output path
	 * with a success flag.
	 */
	public interface AlbumExportManagerListener {
		void onProgress(String percent);

		void onExportOk(String path, boolean result);

		void onCancelOk();
	}
}
