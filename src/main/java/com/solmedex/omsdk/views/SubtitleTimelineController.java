/*
 * Keeps a video-editing timeline slider, a MovableView overlay and a draft model in sync for
 * time-ranged items, chosen by an integer mode (0 subtitle, 1 picture-in-picture, 2 sticker, 3
 * effect, 4 voice-over, 5 logo). The constructor builds the track drawable from a cached or
 * freshly extracted frame strip, installs the slider listeners and snapshots the draft's lists for
 * restoreDraft. setMode loads one kind of item into the track and the overlay, and slider gestures
 * then either drag the selected range's edges or scroll the strip and seek the player. The save
 * methods write the edited items back into a draft. The listeners and add methods call the player
 * and movableView directly, so setPlayer and bindMovableView must run before any gesture or add
 * call.
 */
package com.solmedex.omsdk.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.VideoEffectDraftModel;
import com.solmedex.omsdk.models.draft.VideoLogoDraftModel;
import com.solmedex.omsdk.models.draft.VideoStickerDraftModel;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.models.draft.VideoVoiceOverDraftModel;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.BitmapSticker;
import com.solmedex.omsdk.modules.videomovie.sticker.widget.GifSticker;
import com.solmedex.omsdk.modules.videomovie.subtitle.VideoSubtitleMainActivity;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.PictureUtil;
import com.solmedex.omsdk.views.dialog.TipsDialog;
import com.solmedex.omsdk.views.player.YyPlayer;
import com.solmedex.yytext.movable.Movable;
import com.solmedex.yytext.movable.MovableView;
import com.solmedex.yytext.texteffect.base.TextEffect;
import com.jallefen.combine.VideoCombineUtils;
import com.jallefen.effect.EffectManager;
import com.jallefen.effect.VideoEffectMeta;
import com.jallefen.gif.GifAction;
import com.jallefen.gif.GifDecoder;
import com.jallefen.gif.GifDecoderManager;
import com.jallefen.mediameta.VideoFrameManager;

import io.apptik.widget.MultiSlider;
import io.apptik.widget.TimelineTrackDrawable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑的时间轴控制：字幕、贴纸、画中画、配音、特效、logo
 **/
public class SubtitleTimelineController {
    /**
     * Track drawable that paints the frame strip, the item ranges, the pointer and the time label.
     * It is created in initSlider and stays null if that method returns early.
     */
    TimelineTrackDrawable timelineDrawable;
    MultiSlider slider;
    /**
     * Second slider thumb, pinned at totalDuration, disabled and drawn transparent, so only
     * startThumb reacts to touches.
     */
    MultiSlider.Thumb endThumb;
    /**
     * Sum of all video durations in the draft. It is the slider maximum and the divisor that turns
     * slider movement into strip scroll.
     */
    int totalDuration;
    /**
     * Only thumb the user drags. Its value is used as a relative drag handle: value changes scroll
     * the strip or move a grabbed range edge.
     */
    MultiSlider.Thumb startThumb;
    /**
     * Working draft that the add and save methods read and modify. restoreDraft resets its lists
     * from originalDraft.
     */
    DidianDraftModel draft;
    /**
     * Timeline time under the pointer, in the same units as the video durations. It is set by
     * seekAndSync and syncPlayerPosition and read by the overlay through progressProvider.
     */
    long currentPosition;
    /**
     * Handle bitmap decoded in initSlider and passed to the drawable. thumbBitmapBackup refers to
     * the same object.
     */
    private Bitmap thumbBitmap;
    private Bitmap thumbBitmapBackup;
    Activity activity;
    /**
     * 0:字幕 1:画中画 2:贴纸 3:特效 4:配音 5:logo
     */
    int mode;
    TipsDialog tipsDialog;
    List<VideoLogoDraftModel> logoModels = new ArrayList<>();
    MovableView movableView;
    /**
     * Set on touch down of startThumb and cleared after the next value change, so the first change
     * of a gesture can rebase lastThumbValue.
     */
    boolean startThumbMoved = false;
    /**
     * lastThumbValue is the slider value at the last scroll step, starting at totalDuration / 2.
     * touchedValue is the value at the first change of the current gesture, and -1 means no
     * gesture is in progress.
     */
    int lastThumbValue = -1, touchedValue = -1;
    /**
     * Range currently selected on the track. In modes 0, 1, 2 and 5 it is also stored in the
     * selected movable's extraData, which ties overlay and track together.
     */
    private TimelineTrackDrawable.Range selectedParam;
    /**
     * Overlay item paired with selectedParam. A second click on it opens the subtitle editor.
     */
    private Movable selectedMovable;
    /**
     * The start and end thumbs are drawn with the transparent drawables. The image drawables are
     * kept in startThumbDrawable and endThumbDrawable.
     */
    private Drawable transparentStartDrawable;
    private Drawable startThumbDrawable;
    private Drawable transparentEndDrawable;
    private Drawable endThumbDrawable;
    /**
     * Position of the last seekAndSync call.
     */
    long lastSeekPosition = 0;
    /**
     * 是否暂停响应滑块
     */
    boolean suppressed = false;
    /**
     * Working lists for stickers and picture-in-picture stickers. setMode moves the draft's items
     * here and empties the draft's list, and saveStickers copies them back.
     */
    List<VideoStickerDraftModel> stickerModels = new ArrayList<>();
    List<VideoStickerDraftModel> pipStickerModels = new ArrayList<>();
    private YyPlayer player;
    Callback callback;
    /**
     * True after a new voice-over is added and until adjustSelectedLength runs. While it is set,
     * seekAndSync never moves the play position back to or before the range start.
     */
    boolean pendingVoiceOver = false;
    /**
     * Effect model and meta of the last addEffect call. currentEffectMeta is re-fetched from
     * EffectManager when an effect range is released or grabbed.
     */
    private VideoEffectDraftModel currentEffectModel = null;
    private VideoEffectMeta currentEffectMeta = null;
    private List<VideoEffectDraftModel> effectModels = new ArrayList<>();
    /**
     * Working subtitle list, filled by setMode(0) and written back by saveSubtitles.
     */
    private List<VideoSubtitleDraftModel> subtitleModels = new ArrayList<>();
    /**
     * Snapshot of the draft's item lists taken in the constructor, read only by restoreDraft.
     */
    private DidianDraftModel originalDraft;

    /**
     * Wires the overlay to this controller. It must run before setMode or any add method, because
     * those methods call movableView directly.
     */
    public void bindMovableView(MovableView movableView) {
        this.movableView = movableView;
        this.movableView.setOnMovableOperationListener(movableListener);
        this.movableView.setmOnGetCurrentProgressListener(progressProvider);
        this.movableView.openTimer(true);
        this.movableView.setShowDelBtn(true);
    }

    /**
     * Routes overlay events into the selection state. Clicks select a movable or open the subtitle
     * editor, deletions go through a confirm dialog in logo mode and are immediate otherwise, and
     * an empty click clears the selection.
     */
    private MovableView.OnMovableOperationListener movableListener = new MovableView.OnMovableOperationListener() {
        @Override
        public void onMovableClicked(Movable movable) {
            // A click on the already selected movable opens the editor, but only when the host
            // activity is VideoSubtitleMainActivity. Any other click makes the movable the
            // selection and refreshSelection copies that to the track.
            if (selectedMovable != null && selectedMovable == movable) {
                if (activity instanceof VideoSubtitleMainActivity)
                    ((VideoSubtitleMainActivity) activity).editSubtitle(movable);
            } else {
                selectedMovable = movable;
                refreshSelection();
            }
        }

        @Override
        public void onMovableDeleted(Movable movable) {
            // Logo mode deletes only after the confirm dialog. Every other mode removes the model,
            // the range and the movable at once.
            if (mode == 5) {
                confirmDeleteMovable(movable);
            } else {
                removeMovable(movable);
            }
        }

        @Override
        public void onMovableClickedActionDown(Movable movable) {

        }

        @Override
        public void onMovableRotate90(Movable movable) {

        }

        @Override
        public void onMovableZoomFinished(Movable movable) {

        }

        @Override
        public void onClickNothing() {
            // Clicking empty overlay space clears both the overlay and track selection.
            clearSelection();
        }

        @Override
        public void onMovableDragFinished(Movable movable) {

        }

        @Override
        public void onMovableDoubleTapped(Movable movable) {

        }

        @Override
        public void onMovableFlipped(Movable movable) {

        }

        @Override
        public void onMovableEdit(Movable movable) {
            // openEditor acts only in logo mode.
            openEditor(movable);
        }
    };
    /**
     * Gives the overlay the current timeline time, truncated to int, whenever it asks.
     */
    private MovableView.OnGetCurrentProgress progressProvider = new MovableView.OnGetCurrentProgress() {
        @Override
        public int getCurrentProgress() {
            return (int) currentPosition;
        }
    };

    /**
     * initSlider runs before the snapshot, and the snapshot uses addAll, which copies element
     * references. Later changes to the fields of a model object, such as updateEffectTiming
     * writing start and end, therefore show up in originalDraft too.
     */
    public SubtitleTimelineController(MultiSlider slider, DidianDraftModel draftModel, Activity context) {
        this.slider = slider;
        this.draft = draftModel;
        this.activity = context;
        initSlider();

        originalDraft = new DidianDraftModel();
        originalDraft.effects.addAll(draftModel.effects);
        originalDraft.subtitle.addAll(draftModel.subtitle);
        originalDraft.sticker.addAll(draftModel.sticker);
        originalDraft.pipSticker.addAll(draftModel.pipSticker);
        originalDraft.voiceOver.addAll(draftModel.voiceOver);
        originalDraft.logo.addAll(draftModel.logo);
    }

    /**
     * Passes a step value to the drawable. setMode passes the number of videos in the draft.
     */
    public void setTrackSelection(int step) {
        timelineDrawable.setStep(step);
    }

    /**
     * Returns with timelineDrawable still null when slider or draft is missing, and every later
     * call that uses the drawable assumes it exists.
     */
    protected void initSlider() {
        if (slider == null || draft == null) {
            return;
        }
        // Cache key and PNG file path built from the first video's folder plus, for each video,
        // the three characters just before the last four of its URL. For example, /a/b/clip001.mp4
        // and /a/b/clip002.mp4 give /a/b/001_002_multi.png. Every URL must be at least seven
        // characters long or substring throws.
        StringBuilder cacheKeyBuilder = new StringBuilder();
        totalDuration = 0;
        for (int i = 0; i < draft.videos.size(); i++) {
            if (i == 0) {
                cacheKeyBuilder.append(new File(draft.videos.get(i).videoUrl).getParent() + File.separator);
            }
            cacheKeyBuilder.append(draft.videos.get(i).videoUrl.substring(draft.videos.get(i).videoUrl.length() - 7, draft.videos.get(i).videoUrl.length() - 4) + "_");
            // Durations are summed in draft order, so totalDuration covers all videos end to end.
            totalDuration += draft.videos.get(i).duration;
        }
        cacheKeyBuilder.append("multi.png");
        String cacheKey = cacheKeyBuilder.toString();

        // Looks in the memory cache first and then in the PNG file written by an earlier
        // extraction, because the key is also the file path.
        Bitmap bitmap = VideoFrameManager.getInstance().getCacheBitmap(cacheKey);
        if (bitmap == null && new File(cacheKey).exists()) {
            bitmap = BitmapFactory.decodeFile(cacheKey);
        }
        // A strip was found, so the drawable is built at once. The 10-pixel-wide transparent
        // bitmap matches the strip height, and both helper bitmaps are shared through the cache
        // under fixed keys.
        if (bitmap != null) {
            Bitmap transparentBitmap = VideoFrameManager.getInstance().getCacheBitmap("transpant.png");
            Bitmap progressBitmap = VideoFrameManager.getInstance().getCacheBitmap("progressPointer.png");
            if (transparentBitmap == null) {
                transparentBitmap = Bitmap.createBitmap(10, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                VideoFrameManager.getInstance().cacheBitmap("transpant.png", transparentBitmap);
            }
            if (progressBitmap == null) {
                progressBitmap = BitmapFactory.decodeResource(slider.getResources(), R.mipmap.om_seekbar_thumb_progress);
                VideoFrameManager.getInstance().cacheBitmap("progressPointer.png", progressBitmap);
            }

            timelineDrawable = new TimelineTrackDrawable(slider.getResources(), bitmap, transparentBitmap, progressBitmap);
            timelineDrawable.setTotalDuration(totalDuration);
            slider.setTrackDrawable(timelineDrawable);
        } else {
            // No strip was found, so the frame manager is reset, given every video and asked for
            // 10 frames per video. For example, three videos give 30 frames.
            VideoFrameManager.getInstance().reset();
            for (int i = 0; i < draft.videos.size(); i++) {
                VideoFrameManager.getInstance().addVideo(draft.videos.get(i).videoUrl);
            }
            VideoFrameManager.getInstance().extract(10 * draft.videos.size(), new VideoFrameManager.OnExtractListener() {
                @Override
                public void onExtracted(List<VideoFrameManager.VideoExtractParam> videoExtractParams, List<Bitmap> bitmaps, final Bitmap combine) {
                    // The callbacks return once release has cleared activity, so a late extraction
                    // result does not touch a released controller.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Caches the combined strip and saves it as a PNG under cacheKey, so
                            // the next initSlider for the same videos takes the cached branch.
                            VideoFrameManager.getInstance().cacheBitmap(cacheKey, combine);
                            VideoFrameManager.getInstance().setCombineNullAndNotRecycle();
                            FileUtils.saveBitmapPng(combine, cacheKey, false);
                        }
                    });
                }

                @Override
                public void onExtractStep(Bitmap bitmap, String stepInfo) {
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each extraction step redraws the drawable and sets it on the slider
                            // again, so frames appear as they are decoded.
                            timelineDrawable.invalidateSelf();
                            slider.setTrackDrawable(timelineDrawable);
                        }
                    });
                }

                @Override
                public void onError(int i) {

                }
            });
            // The drawable is built at once from the manager's frame bitmap while extraction is
            // still running. The step callbacks then refresh it.
            bitmap = VideoFrameManager.getInstance().getmFramesBitmap();
            Bitmap transparentBitmap = VideoFrameManager.getInstance().getCacheBitmap("transpant.png");
            Bitmap progressBitmap = VideoFrameManager.getInstance().getCacheBitmap("progressPointer.png");
            if (transparentBitmap == null) {
                transparentBitmap = Bitmap.createBitmap(10, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                VideoFrameManager.getInstance().cacheBitmap("transpant.png", transparentBitmap);
            }
            if (progressBitmap == null) {
                progressBitmap = BitmapFactory.decodeResource(slider.getResources(), R.mipmap.om_seekbar_thumb_progress);
                VideoFrameManager.getInstance().cacheBitmap("progressPointer.png", progressBitmap);
            }

            timelineDrawable = new TimelineTrackDrawable(slider.getResources(), bitmap, transparentBitmap, progressBitmap);
            timelineDrawable.setTotalDuration(totalDuration);
            if (timelineDrawable != null) {
                timelineDrawable.setHandleBitmaps(thumbBitmap, thumbBitmapBackup);
            }
        }
        // Any range change in the drawable is forwarded to the callback as onTimelineChanged.
        timelineDrawable.setOnRangeChangeListener(new TimelineTrackDrawable.OnRangeChangeListener() {
            @Override
            public void onRangeChanged() {
                if (callback != null) {
                    callback.onTimelineChanged();
                }
            }
        });

        // Slider values become timeline times from 0 to totalDuration.
        slider.setMax(totalDuration);
        // Reuses thumbs already on the slider and adds them only when missing, so a slider that
        // already has thumbs keeps its first two.
        startThumb = slider.getThumb(0);
        if (startThumb == null) {
            startThumb = slider.addThumb();
        }

        // Decoded after both branches above, so the setHandleBitmaps call here is the one that
        // hands the drawable the current handle bitmap.
        thumbBitmap = BitmapFactory.decodeResource(slider.getResources(), R.mipmap.om_multisliderthumb_01);
        thumbBitmapBackup = thumbBitmap;
        if (timelineDrawable != null) {
            timelineDrawable.setHandleBitmaps(thumbBitmap, thumbBitmapBackup);
        }


        // The start thumb and its range are drawn transparent. The visible pointer is painted by
        // the drawable.
        Drawable drawableStart = ContextCompat.getDrawable(slider.getContext(), R.mipmap.om_multisliderthumb_01);
        ColorDrawable transaparent = new ColorDrawable(Color.TRANSPARENT);
        startThumb.setRange(transaparent);
        transparentStartDrawable = new ColorDrawable(Color.TRANSPARENT);
        startThumbDrawable = drawableStart;
        startThumb.setThumb(transparentStartDrawable);
        // The end thumb is fixed at totalDuration, free, disabled and transparent, so it takes no
        // part in gestures.
        endThumb = slider.getThumb(1);
        if (endThumb == null) {
            endThumb = slider.addThumb();
        }

        Drawable drawableEnd = ContextCompat.getDrawable(slider.getContext(), R.mipmap.om_multisliderthumb_01);
        ColorDrawable transaparent2 = new ColorDrawable(Color.TRANSPARENT);
        endThumb.setRange(transaparent2);
        endThumb.setValue(totalDuration);
        endThumb.setFree(true);
        transparentEndDrawable = new ColorDrawable(Color.TRANSPARENT);
        endThumbDrawable = drawableEnd;
        endThumb.setThumb(transparentEndDrawable);
        endThumb.setEnabled(false);
        // Tracking callbacks mark the start and end of a startThumb gesture and are ignored while
        // suppressed is set.
        slider.setOnTrackingChangeListener(new MultiSlider.OnTrackingChangeListener() {
            @Override
            public void onStartTrackingTouch(MultiSlider multiSlider, MultiSlider.Thumb thumb, int value) {
                if (suppressed) {
                    return;
                }
                // Lets the first value change of this gesture rebase lastThumbValue instead of
                // scrolling by the jump from the old value.
                if (thumb == startThumb) {
                    startThumbMoved = true;
                }
            }

            @Override
            public void onStopTrackingTouch(MultiSlider multiSlider, MultiSlider.Thumb thumb, int value) {
                if (suppressed) {
                    return;
                }
                // On release with a range selected, the drag ends, the play position moves to
                // whichever edge was dragged, and the new times go to the movable, the effect or
                // the voice-over model according to the mode.
                if (thumb == startThumb) {
                    if (selectedParam != null) {
                        selectedParam.endDrag();
                        // draggedStart and draggedEnd are read after endDrag but before clearDrag,
                        // so they still describe this gesture.
                        if (selectedParam.draggedStart() != 0) {
                            selectedParam.setPlayPosition(selectedParam.getStart());
                        } else if (selectedParam.draggedEnd() != 0) {
                            selectedParam.setPlayPosition(selectedParam.getEnd());
                        }
                        // Subtitle, picture-in-picture and sticker movables take the range's start
                        // and end as their visible time span.
                        if (mode == 0 || mode == 2 || mode == 1) {
                            applyTimeRange(selectedMovable, selectedParam);
                        } else if (mode == 3) {
                            // The effect meta is fetched again by the range id so that
                            // updateEffectTiming writes into the effect EffectManager holds.
                            currentEffectMeta = EffectManager.getInstance().getEffect(selectedParam.getId());
                            updateEffectTiming();
                        } else if (mode == 4) {
                            syncVoiceOverModel();
                        }
                        selectedParam.notifyChanged();

                        selectedParam.clearDrag();
                    } else {
                        // A release with no selected range clears the track selection and reports
                        // null to the callback.
                        timelineDrawable.clearSelection();
                        if (callback != null) {
                            callback.onParamSelected(null);
                        }
                    }

                    // touchedValue was recorded at the first value change of this gesture. A
                    // release within timelineDrawable.getTapTolerance() of that point counts as a
                    // tap and selects the param at the release value. A larger distance counts as
                    // a drag and only pauses playback.
                    if (Math.abs(touchedValue - value) < timelineDrawable.getTapTolerance()) {
                        // findRangeAt is called here without the extra flag that onValueChanged
                        // passes.
                        selectedParam = timelineDrawable.findRangeAt(value);
                        Log.i("EffectPlay", "onStopTrackingTouch ======>>> mCurSelectParam:" + selectedParam);
                        if (selectedParam != null) {
                            timelineDrawable.clearSelection();
                            selectedParam.setSelected(true);
                            // Voice-overs have no overlay item. Other modes select the movable
                            // with the same id and let refreshSelection settle the selection.
                            if (mode != 4) {
                                selectedMovable = movableView.getAndSetSelectMovable(selectedParam.getId());
                                refreshSelection();
                            }
                        }

                        // Voice-over mode reports the voice-over model, or null when nothing was
                        // hit.
                        if (mode == 4) {
                            if (callback != null) {
                                callback.onParamSelected(selectedParam != null ? findVoiceOverById(selectedParam.getId()) : null);
                            }
                        } else if (mode == 3) {
                            // Effect mode reports the effect model only while the hit range is
                            // still selected, and null when nothing was hit.
                            if (selectedParam != null) {
                                selectedParam.notifyChanged();
                            }
                            if (callback != null) {
                                if (selectedParam == null) {
                                    callback.onParamSelected(null);
                                } else if (selectedParam.isSelected()) {
                                    callback.onParamSelected(findEffectById(selectedParam.getId()));
                                }
                            }
                        } else if (mode == 5) {
                            // Logo mode deselects the hit range again, so a tap on the track never
                            // leaves a logo range selected.
                            if (selectedParam != null) {
                                selectedParam.setSelected(false);
                            }
                        }
                    } else {
                        // A release farther than the tap tolerance counts as a scroll and pauses
                        // playback.
                        player.pausePlayback();
                    }
                }
                // Reset at the end of every startThumb release that is not suppressed, so the next
                // gesture records its own first value.
                touchedValue = -1;
            }
        });

        // Handles each startThumb value change while not suppressed. The first change of a gesture
        // hit-tests the track. Later changes move a grabbed edge or scroll the strip and seek the
        // player.
        slider.setOnThumbValueChangeListener(new MultiSlider.OnThumbValueChangeListener() {
            @Override
            public void onValueChanged(MultiSlider multiSlider, MultiSlider.Thumb thumb, int thumbIndex, int value) {
                if (suppressed) {
                    return;
                }
                if (thumb == startThumb) {
                    // First change of the gesture: the range under the touch replaces the
                    // selection, and the previous range is deselected or flushed to its model.
                    if (touchedValue == -1) {
                        touchedValue = value;


                        TimelineTrackDrawable.Range preParam = selectedParam;
                        selectedParam = timelineDrawable.findRangeAt(value, true);
                        // The touch left the previously selected range. Voice-over mode deselects
                        // it, reports null and pauses playback.
                        if (preParam != null && preParam != selectedParam) {
                            if (mode == 4) {
                                preParam.setSelected(false);
                                if (callback != null) {
                                    callback.onParamSelected(null);
                                }
                                player.pausePlayback();
                            }
                            // Nothing was hit, so the previous range's times are written back. For
                            // an effect, preParam is briefly made selectedParam because
                            // updateEffectTiming works on selectedParam, and the field is then set
                            // back to null.
                            if (selectedParam == null) {
                                if (mode == 0 || mode == 2 || mode == 1) {
                                    applyTimeRange(selectedMovable, selectedParam);
                                } else if (mode == 3) {
                                    selectedParam = preParam;
                                    updateEffectTiming();
                                    selectedParam.notifyChanged();
                                    selectedParam = null;
                                } else if (mode == 4) {
                                    syncVoiceOverModel();
                                }
                            }
                        }

                        // The touch landed on an already selected range. grabEdge decides whether
                        // the value is on its start or end handle. If it is, playback pauses, the
                        // drag starts and the method returns, so this first change neither scrolls
                        // nor seeks.
                        if (selectedParam != null && selectedParam.isSelected()) {
                            if (mode == 3) {
                                currentEffectMeta = EffectManager.getInstance().getEffect(selectedParam.getId());
                            }
                            // In effect mode, currentEffectMeta was re-fetched just above so that
                            // later timing updates target the grabbed effect.
                            selectedParam.grabEdge(value);

                            Log.i("TrackSelect", "--->on touch value:" + value + " mCurSelectParam:" + selectedParam);

                            if (selectedParam.isStartGrabbed()) {
                                player.pausePlayback();
                                selectedParam.dragStart(value);
                                if (mode == 4) {
                                    callback.onParamSelected(findVoiceOverById(selectedParam.getId()));
                                    callback.onEditFinished();
                                }
                                return;
                            } else if (selectedParam.isEndGrabbed()) {
                                player.pausePlayback();
                                selectedParam.dragEnd(value);
                                if (mode == 4) {
                                    callback.onParamSelected(findVoiceOverById(selectedParam.getId()));
                                    callback.onEditFinished();
                                }
                                return;
                            }
                        }
                    } else if (lastThumbValue != -1 && lastThumbValue != value) {
                        player.pausePlayback();
                        refreshEffectTiming();
                        if (mode == 4 && selectedParam == null) {
                            callback.onParamSelected(null);
                        }
                    }

                    // While an edge is grabbed, each change moves that edge to the slider value
                    // instead of scrolling the strip.
                    boolean dragSelectedStartOrEnd = false;
                    if (selectedParam != null) {
                        if (selectedParam.isStartGrabbed()) {
                            dragSelectedStartOrEnd = true;
                            selectedParam.moveStart(value);
                        } else if (selectedParam.isEndGrabbed()) {
                            dragSelectedStartOrEnd = true;
                            selectedParam.moveEnd(value);
                        }
                    }

                    if (!dragSelectedStartOrEnd) {
                        // On the first change after touch down, a jump of more than 100 from
                        // lastThumbValue rebases it to the touch value, so the jump causes no
                        // scroll. For example, lastThumbValue 5000 and a first value of 5300 give
                        // a scroll of 0.
                        if (startThumbMoved && Math.abs(value - lastThumbValue) > 100) {
                            lastThumbValue = value;
                        }
                        // The scroll offset is proportional to slider movement. For example,
                        // moving 500 with totalDuration 10000 and getStripWidth() = 2000 gives
                        // 500 * 2000 / 10000 = 100.
                        timelineDrawable.scrollBy((value - lastThumbValue) * timelineDrawable.getStripWidth() / totalDuration, 0);
                        // Reads the time under the pointer after the scroll, seeks the player
                        // there and moves the selected range's play position to it.
                        syncPlayerPosition();
                        lastThumbValue = value;
                    }
                    startThumbMoved = false;
                }
            }
        });
        // Starting from the middle leaves room to move the thumb both ways, since the thumb only
        // supplies relative motion.
        lastThumbValue = totalDuration / 2;
        setTimeLabel("00:00:00");
    }

    /**
     * 根据模型实体的id来选中一个trackselect
     */
    public void selectById(String entityId) {
        // Keeps the current range if the id matches and otherwise looks it up on the track. An
        // unknown id changes nothing, and other ranges keep their selection state.
        TimelineTrackDrawable.Range select = null;
        if (selectedParam != null && selectedParam.getId().equals(entityId)) {
            select = selectedParam;
        } else {
            select = timelineDrawable.findRange(entityId);
        }
        if (select != null) {
            selectedParam = select;
            selectedParam.setSelected(true);
            invalidateView();
        }
    }

    /**
     * Seeking from outside also moves the selected range's play position and updates the selected
     * movable or effect.
     */
    public void seekTo(long position) {
        seekAndSync(position, true);
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public boolean getSuppressed() {
        return this.suppressed;
    }

    /**
     * Scrolls the strip so the pointer sits at position and stores it as currentPosition. Only
     * when scrollTimeline is true and a range is selected does the range's play position follow
     * and the selection update according to the mode.
     */
    protected void seekAndSync(long position, boolean scrollTimeline) {
        timelineDrawable.scrollTo(position);
        this.currentPosition = position;
        if (scrollTimeline && selectedParam != null) {
            // A newly added voice-over keeps pendingVoiceOver set until adjustSelectedLength runs.
            // Until then a seek can only move the play position forward past getStart(), never back.
            if (pendingVoiceOver) {
                //如果调整长度了，不可以动始位位置
                if (position > selectedParam.getStart()) {
                    // Forward-only move while a new voice-over is pending. For example, with
                    // getStart() = 2000, a seek to 1500 leaves the play position unchanged and a
                    // seek to 2500 sets it to 2500.
                    selectedParam.setPlayPosition((int) position);
                }
            } else {
                selectedParam.setPlayPosition((int) position);
            }
            // The movable takes the range's start and end again.
            if (mode == 0 || mode == 2 || mode == 1) {
                applyTimeRange(selectedMovable, selectedParam);
            } else if (mode == 3) {
                // Sets the current effect's end to -1, the same value addEffect maps to a
                // zero-length range, until updateEffectTiming writes a real end.
                if (currentEffectMeta != null) {
                    currentEffectMeta.end = -1;
                }
            }
        }
        // The label and lastSeekPosition are updated on every seek, whether or not a range is
        // selected.
        setTimeLabel(TimeFormatter.formatShortTime(position));
        lastSeekPosition = position;
        invalidateView();
    }

    /**
     * 特效模式下更新特效时间
     */
    public void refreshEffectTiming() {
        // Does nothing outside effect mode.
        if (mode == 3) {
            updateEffectTiming();
        }
    }

    /**
     * Does nothing while the drawable does not exist yet.
     */
    protected void setTimeLabel(String label) {
        if (timelineDrawable != null) {
            timelineDrawable.setLabel(label);
        }
    }

    public void invalidateView() {
        slider.invalidate();
    }

    /**
     * Creates a track range for an item id without selecting it.
     */
    public TimelineTrackDrawable.Range addParam(String id, int start, int end) {
        return timelineDrawable.addRange(id, start, end);
    }

    /**
     * endX is a length relative to getStart(), not an absolute position. For example,
     * getStart()=2000 and endX=1500 give setEnd(3500). pendingVoiceOver is cleared even when
     * nothing is selected.
     */
    public void adjustSelectedLength(int endX) {
        // Does nothing to the track when no range is selected.
        if (selectedParam != null) {
            int startX = selectedParam.getStart();
            endX = startX + endX;

            selectedParam.setEnd(endX);
            // clampEnd runs after setEnd, so it acts on the new end.
            selectedParam.clampEnd();
            selectedParam.notifyChanged();
        }

        pendingVoiceOver = false;
    }

    /**
     * Copies the selected range's times into the voice-over model with the same id. A missing
     * model is only logged.
     */
    public void syncVoiceOverModel() {
        if (selectedParam != null) {
            VideoVoiceOverDraftModel voiceOver = findVoiceOverById(selectedParam.getId());
            if (voiceOver == null) {
                Log.e("VoiceOver", "should not be null but null for voice over model!!!");
            } else {
                voiceOver.syncFromSelectParam(selectedParam);
            }
        }
    }

    /**
     * Changes only the selected flag of the current range. selectedParam itself is kept.
     */
    public void setSelectedActive(boolean isActive) {
        if (selectedParam != null) {
            selectedParam.setSelected(isActive);
            invalidateView();
        }
    }

    /**
     * Searches the draft's own voice-over list, because voice-overs are not moved into a working
     * list like subtitles and stickers. Returns the first match or null.
     */
    private VideoVoiceOverDraftModel findVoiceOverById(String id) {
        for (VideoVoiceOverDraftModel entity : draft.voiceOver) {
            if (entity.id.equals(id)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * Returns the first effect in the draft whose id matches, or null.
     */
    private VideoEffectDraftModel findEffectById(String id) {
        for (VideoEffectDraftModel entity : draft.effects) {
            if (entity.id.equals(id)) {
                return entity;
            }
        }
        return null;
    }

    public int getCurrentPosition() {
        return (int) currentPosition;
    }

    public void setPlayer(YyPlayer player) {
        this.player = player;
    }

    /**
     * Does nothing, not even updating currentPosition, until setPlayer has run. Otherwise the
     * pointer time read after a scroll becomes the player position, the label and the selected
     * range's play position.
     */
    protected void syncPlayerPosition() {
        if (player != null) {
            currentPosition = timelineDrawable.getPointerTime();
            player.seekToPosition(currentPosition);
            setTimeLabel(TimeFormatter.formatShortTime(currentPosition));

            if (selectedParam != null) {
                selectedParam.setPlayPosition((int) currentPosition);
                applyTimeRange(selectedMovable, selectedParam);
            }
        }
    }

    public TimelineTrackDrawable.Range getSelectedParam() {
        return selectedParam;
    }

    /**
     * Removes only the track range. Models and movables are left as they are.
     */
    public void removeParamById(String id) {
        timelineDrawable.removeRange(id);
    }

    /**
     * Removes the effect from the draft, the track and the global EffectManager, so it no longer
     * shows in the timeline.
     */
    public void removeEffect(String id) {
        draft.removeEffect(id);
        timelineDrawable.removeRange(id);
        EffectManager.getInstance().removeEffect(id);
        invalidateView();
    }

    /**
     * updateEffectTiming runs before selectedParam is cleared, so a selected effect's times are
     * written back first. Nothing happens before the drawable exists, and movableView must already
     * be bound.
     */
    public void clearSelection() {
        if (timelineDrawable != null) {
            selectedMovable = null;
            timelineDrawable.clearSelection();
            updateEffectTiming();
            if (selectedParam != null) {
                selectedParam.setSelected(false);
                selectedParam = null;
            }
            movableView.clearSelectState();
            invalidateView();
        }
    }

    /**
     * For modes 0, 1, 2 and 5 the draft's list is moved into the working list and emptied, and
     * each item is then added to the track and overlay. Because those items are already in the
     * working list, the add methods treat them as existing, convert their stored coordinates and
     * do not add them again.
     */
    public void setMode(int mode) {
        this.mode = mode;


        if (mode == 5) {
            logoModels.addAll(draft.logo);

            draft.logo.clear();
            if (!logoModels.isEmpty()) {
                for (int i = 0; i < logoModels.size(); i++) {
                    addLogo(logoModels.get(i));
                }
            }


        } else if (mode == 2) {
            stickerModels.addAll(draft.sticker);
            draft.sticker.clear();
            if (!stickerModels.isEmpty()) {
                for (int i = 0; i < stickerModels.size(); i++) {
                    addSticker(stickerModels.get(i));
                }
            }
        } else if (mode == 0) {
            subtitleModels.addAll(draft.subtitle);
            draft.subtitle.clear();
            if (!subtitleModels.isEmpty()) {
                for (int i = 0; i < subtitleModels.size(); i++) {
                    addSubtitle(subtitleModels.get(i));
                }
            }
        } else if (mode == 4) {
            // Voice-overs stay in the draft list, so addVoiceOver finds each one there, treats it
            // as existing and does not add it twice.
            if (!draft.voiceOver.isEmpty()) {
                for (int i = 0; i < draft.voiceOver.size(); i++) {
                    addVoiceOver(draft.voiceOver.get(i));
                }
            }
        } else if (mode == 3) {
            // Effects stay in the draft list as well. addEffect finds each one there and does not
            // register it again with EffectManager.
            if (!draft.effects.isEmpty()) {
                for (int i = 0; i < draft.effects.size(); i++) {
                    addEffect(draft.effects.get(i));
                }
            }
        } else if (mode == 1) {
            pipStickerModels.addAll(draft.pipSticker);
            draft.pipSticker.clear();
            if (!pipStickerModels.isEmpty()) {
                for (int i = 0; i < pipStickerModels.size(); i++) {
                    addSticker(pipStickerModels.get(i));
                }
            }
        }
        // Items restored by the add methods leave a selection behind, and this clears it before
        // the user interacts.
        clearSelection();
        setTrackSelection(draft.videos.size());

        if (timelineDrawable != null && mode == 4) {
            timelineDrawable.setFullHeight(true);
        }
    }

    /**
     * 画中画模式
     */
    private boolean isPipMode() {
        return mode == 1;
    }

    /**
     * 添加贴纸
     *
     * @param sticker
     * @param locationType 定位类型
     */
    public void addStickerModel(final VideoStickerDraftModel sticker, @IntRange(from = 0, to = 6) int locationType) {
        // The position must be an "x,y" pair of floats, and rotate, scale and sc_type must be set.
        // An empty start or end becomes currentPosition, so a new sticker starts as a zero-length
        // range at the pointer. A start of "1200.5" becomes 1200.
        if (sticker == null) {
            return;
        }

        String[] pos = sticker.position.split(",");
        final int start = TextUtils.isEmpty(sticker.start) ? (int) currentPosition : (int) Float.parseFloat(sticker.start);
        final int end = TextUtils.isEmpty(sticker.end) ? (int) currentPosition : (int) Float.parseFloat(sticker.end);

        float x = Float.parseFloat(pos[0]);
        float y = Float.parseFloat(pos[1]);
        final float rotate = Float.parseFloat(sticker.rotate);
        boolean isExist = false;
        // A sticker already in the working list was restored from the draft. Its scale and
        // position are stored in model coordinates and are converted to overlay coordinates. A new
        // sticker gets a null position, and its scale is passed unconverted.
        List<VideoStickerDraftModel> currentStickers = isPipMode() ? pipStickerModels : stickerModels;
        for (VideoStickerDraftModel s : currentStickers) {
            if (s.id.equals(sticker.id)) {
                isExist = true;
                break;
            }
        }

        float scale = Float.parseFloat(sticker.scale);
        if (isExist) {
            scale = Movable.modelScale2ViewScale(scale);
            PointF location = Movable.modelPosition2ViewPosition(new PointF(x, y));
            x = location.x;
            y = location.y;
        }

        final float initX = x;
        final float initY = y;
        final boolean finalIsExist = isExist;
        final float finalScale = scale;
        final List<VideoStickerDraftModel> finalCurrentStickers = currentStickers;
        // GIF stickers pause playback and reuse a decoder cached by URL. Without one, the GIF is
        // parsed on a background thread behind a loading dialog, and the sticker is built on the
        // UI thread once parsing succeeds.
        if (sticker.sc_type.equalsIgnoreCase("gif")) {
            player.pausePlayback();
            GifDecoder decoder = GifDecoderManager.getInstance().getGifDecoder(sticker.url);
            Log.i("InitGif", "initGif=========initGif addStickerMovable:" + sticker.url + " gifDecoder:" + decoder);
            if (decoder == null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GifDecoderManager.getInstance().init(sticker.isFromSDcard, slider.getContext(), sticker.url, new GifAction() {

                            @Override
                            public void parseOk(boolean parseStatus, int frameIdx, final GifDecoder decoder) {
                                if (parseStatus) {
                                    if (decoder.parseOk()) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Frame 0 gives the sticker's initial bitmap. An x
                                                // or y of 0 is replaced by half the frame width or
                                                // height, which only matters for restored stickers,
                                                // since new ones are passed a null position.
                                                Bitmap bitmap = decoder.getFrameImage(0);
                                                float x = initX, y = initY;
                                                if (x == 0) {
                                                    x = bitmap.getWidth() / 2;
                                                }
                                                if (y == 0) {
                                                    y = bitmap.getHeight() / 2;
                                                }
                                                selectedMovable = new GifSticker(bitmap, false);
                                                ((GifSticker) selectedMovable).setDecoder(decoder);
                                                selectedMovable.setPosType(locationType);

                                                // The parsed decoder is cached under the URL, so the
                                                // next sticker with the same GIF takes the
                                                // synchronous branch.
                                                GifDecoderManager.getInstance().cacheGifDecoder(sticker.url, decoder);
                                                movableView.setLocked(false);
                                                movableView.setConstrained(true);
                                                selectedParam = timelineDrawable.addRange(sticker.id, start, end);
                                                selectedParam.setSelected(true);
                                                applyTimeRange(selectedMovable, selectedParam);
                                                selectedMovable.id = sticker.id;
                                                selectedMovable.extraData = selectedParam;
                                                selectedMovable.setIsNeedTransform(!finalIsExist);
                                                if (finalIsExist) {
                                                    movableView.addSticker(selectedMovable, finalScale, rotate, new PointF(x, y));
                                                } else {
                                                    movableView.addSticker(selectedMovable, finalScale, rotate, null);
                                                }
                                                // Only a new sticker is appended to the working list
                                                // and made the only selected range. Playback then
                                                // restarts after a delay of 600.
                                                if (!finalIsExist) {
                                                    finalCurrentStickers.add(sticker);
                                                    timelineDrawable.clearSelection();
                                                    selectedParam.selectOnly();
                                                    player.startDelayed(600);
                                                }

                                                invalidateView();
                                                LoadingDialogManager.getInstance().dismiss();
                                            }
                                        });
                                    }
                                } else {
                                    // A failed parse shows a toast and closes the loading dialog,
                                    // and no range or movable is added.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShortToast(activity, "Gif解码失败，无法加载，请检查Gif资源");
                                            LoadingDialogManager.getInstance().dismiss();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }).start();
                LoadingDialogManager.getInstance().show(activity, "正在加载Gif图像...");
            } else {
                // Cached decoder: the sticker is built at once on the calling thread, using the
                // same steps as the asynchronous branch, and a new sticker restarts playback after
                // 800.
                Bitmap bm = decoder.getFrameImage(0);
                Log.i("GifMovable", "width:" + bm.getWidth() + " height:" + bm.getHeight() + " exist:" + finalIsExist);
                selectedMovable = new GifSticker(bm, false);
                ((GifSticker) selectedMovable).setDecoder(decoder);
                movableView.setLocked(false);
                movableView.setConstrained(true);
                selectedMovable.setPosType(locationType);
                if (x == 0) {
                    x = bm.getWidth() / 2;
                }
                if (y == 0) {
                    y = bm.getHeight() / 2;
                }
                selectedMovable.id = sticker.id;
                selectedMovable.extraData = selectedParam;
                selectedMovable.setIsNeedTransform(!isExist);
                if (isExist) {
                    movableView.addSticker(selectedMovable, scale, rotate, new PointF(x, y));
                } else {
                    movableView.addSticker(selectedMovable, scale, rotate, null);
                }
                if (selectedMovable != null) {
                    selectedParam = timelineDrawable.addRange(sticker.id, start, end);
                    selectedParam.setSelected(true);
                    selectedMovable.id = sticker.id;
                    selectedMovable.extraData = selectedParam;
                    applyTimeRange(selectedMovable, selectedParam);

                    if (!isExist) {
                        currentStickers.add(sticker);
                        timelineDrawable.clearSelection();
                        selectedParam.selectOnly();
                        player.startDelayed(800);
                    }
                    invalidateView();
                }
            }
        } else {
            // Static stickers load from a file path when isFromSDcard is set and from assets
            // otherwise. If the bitmap cannot be loaded the method returns and adds neither a
            // range nor a movable.
            Bitmap stickerBitmap;
            if (sticker.isFromSDcard) {
                stickerBitmap = PictureUtil.loadBigPictureFromPath(sticker.url, true);
            } else {
                stickerBitmap = PictureUtil.getAssetsPicture(slider.getContext(), sticker.url);
            }

            if (x == 0) {
                x = stickerBitmap == null ? 100 : stickerBitmap.getWidth() / 2;
            }
            if (y == 0) {
                y = stickerBitmap == null ? 100 : stickerBitmap.getHeight() / 2;
            }
            if (stickerBitmap == null) {
                return;
            }
            Log.i("PosTrace", " stickerBitmap width:" + stickerBitmap.getWidth() + " height:" + stickerBitmap.getHeight());
            selectedMovable = new BitmapSticker(stickerBitmap, false);
            selectedMovable.setPosType(locationType);
            movableView.setLocked(false);
            movableView.setConstrained(true);
            selectedMovable.id = sticker.id;
            selectedParam = timelineDrawable.addRange(sticker.id, start, end);
            selectedParam.setSelected(true);

            selectedMovable.extraData = selectedParam;
            applyTimeRange(selectedMovable, selectedParam);
            selectedMovable.setIsNeedTransform(!isExist);
            if (isExist) {
                movableView.addSticker(selectedMovable, scale, rotate, new PointF(x, y));
            } else {
                movableView.addSticker(selectedMovable, scale, rotate, null);
            }
            // Restored stickers are already in the working list and keep the selection they got
            // above. A new one is appended and becomes the only selected range.
            if (!isExist) {
                currentStickers.add(sticker);
                timelineDrawable.clearSelection();
                selectedParam.selectOnly();
            }
        }
    }

    public void addSticker(final VideoStickerDraftModel sticker) {
        // Every sticker added this way uses location type 5.
        addStickerModel(sticker, 5);
    }

    /**
     * Logo mode holds a single logo. All movables and the logo list are cleared first, and isExist
     * is taken from the list before clearing. The location values 0 to 3 map to position types 10
     * to 13, and any other value gives 0.
     */
    public void addLogo(final VideoLogoDraftModel logoModel) {
        boolean isExist = false;
        for (VideoLogoDraftModel s : logoModels) {
            if (s.id.equals(logoModel.id)) {
                isExist = true;
                break;
            }
        }
        movableView.removeAllMovables();
        logoModels.clear();

        int posType;
        switch (logoModel.location) {
            case 0:
                posType = 10;
                break;
            case 1:
                posType = 11;
                break;
            case 2:
                posType = 12;
                break;
            case 3:
                posType = 13;
                break;
            default:
                posType = 0;
                break;
        }
        if (logoModel == null) {
            return;
        }

        // The position must be an "x,y" pair of floats, and rotate and scale must parse as floats.
        String[] pos = logoModel.position.split(",");

        float x = Float.parseFloat(pos[0]);
        float y = Float.parseFloat(pos[1]);
        final float rotate = Float.parseFloat(logoModel.rotate);
        List<VideoLogoDraftModel> currentStickers = logoModels;
        for (VideoLogoDraftModel s : currentStickers) {
            if (s.id.equals(logoModel.id)) {
                isExist = true;
                break;
            }
        }

        // An existing logo's scale and position are converted from model to overlay coordinates. A
        // new logo is passed a null position.
        float scale = Float.parseFloat(logoModel.scale);
        if (isExist) {
            scale = Movable.modelScale2ViewScale(scale);
            PointF location = Movable.modelPosition2ViewPosition(new PointF(x, y));
            x = location.x;
            y = location.y;
        }

        Bitmap stickerBitmap;
        if (logoModel.isFromSDcard) {
            stickerBitmap = PictureUtil.loadBigPictureFromPath(logoModel.url);
        } else {
            stickerBitmap = PictureUtil.getAssetsPicture(slider.getContext(), logoModel.url);
        }

        if (x == 0) {
            x = stickerBitmap == null ? 100 : stickerBitmap.getWidth() / 2;
        }
        if (y == 0) {
            y = stickerBitmap == null ? 100 : stickerBitmap.getHeight() / 2;
        }
        selectedMovable = new BitmapSticker(stickerBitmap, false);
        selectedMovable.setPosType(posType);
        // Logo movables cannot be moved or zoomed but show an edit button, which triggers
        // openEditor.
        movableView.setLocked(false);
        movableView.setConstrained(true);
        movableView.setShowZoomBtn(false);
        movableView.setShowEditBtn(true);
        movableView.setIsMove(false);
        movableView.setXYPadding(0, 0);
        selectedMovable.id = logoModel.id;
        // The logo range always spans the whole timeline from 0 to totalDuration, with handles
        // hidden and editing off, so it cannot be resized by dragging.
        selectedParam = timelineDrawable.addRange(logoModel.id, 0, totalDuration);
        selectedParam.setSelected(true);
        timelineDrawable.setHandlesVisible(false);
        selectedParam.setEditable(false);
        selectedParam.setEnd(totalDuration);
        selectedParam.clampEnd();

        selectedMovable.extraData = selectedParam;

        applyTimeRange(selectedMovable, selectedParam);
        movableView.startContinusDrawing();
        selectedMovable.setIsNeedTransform(!isExist);
        if (isExist) {
            movableView.addSticker(selectedMovable, scale, rotate, new PointF(x, y));
        } else {
            movableView.addSticker(selectedMovable, scale, rotate, null);
        }

        // The logo is appended in both cases, so after this call the logo list holds exactly this
        // one model.
        currentStickers.add(logoModel);
        if (!isExist) {
            timelineDrawable.clearSelection();
            selectedParam.selectOnly();
        }
    }

    public void addVoiceOver(VideoVoiceOverDraftModel voiceOver) {
        // start and end must be integer strings, because Integer.valueOf throws
        // NumberFormatException on decimals or empty text. The range is not editable.
        if (voiceOver == null) {
            return;
        }
        boolean isExist = false;
        for (VideoVoiceOverDraftModel m : draft.voiceOver) {
            if (m.id.equals(voiceOver.id)) {
                isExist = true;
                break;
            }
        }
        int start = Integer.valueOf(voiceOver.start);
        int end = Integer.valueOf(voiceOver.end);
        selectedParam = addParam(voiceOver.id, start, end);
        selectedParam.setSelected(true);
        selectedParam.setEditable(false);
        // A new voice-over is appended to the draft and becomes the only selected range.
        if (!isExist) {
            draft.voiceOver.add(voiceOver);
            timelineDrawable.clearSelection();
            selectedParam.selectOnly();
            // A new voice-over is pending until adjustSelectedLength sets its length. Existing
            // ones are restored with clampEnd() and are not pending.
            pendingVoiceOver = true;
        } else {
            pendingVoiceOver = false;
            selectedParam.clampEnd();
        }
    }

    public void addEffect(VideoEffectDraftModel effectModel) {
        // start and end must be integer strings. An end of -1 gives a zero-length range at start,
        // while the meta keeps -1 until updateEffectTiming replaces it.
        Log.i("AddEffect", "addEffectModel effectModel:" + effectModel);
        if (effectModel == null) {
            return;
        }

        boolean isExist = false;
        for (VideoEffectDraftModel m : draft.effects) {
            if (m.id.equals(effectModel.id)) {
                isExist = true;
                break;
            }
        }

        int start = Integer.valueOf(effectModel.start);
        int end = Integer.valueOf(effectModel.end);
        selectedParam = addParam(effectModel.id, start, end == -1 ? start : end);
        selectedParam.setSelected(true);

        // The meta is attached to the range as data and shares the effect's id, which
        // updateEffectTiming checks before writing times.
        currentEffectMeta = new VideoEffectMeta(start, end, effectModel.mEVideoEffect);
        selectedParam.setData(currentEffectMeta);
        currentEffectMeta.id = effectModel.id;

        // Only a new effect is added to the draft, EffectManager and effectModels. Existing ones
        // get a meta object that is not registered with EffectManager.
        if (!isExist) {
            draft.effects.add(effectModel);
            timelineDrawable.clearSelection();
            selectedParam.selectOnly();

            EffectManager.getInstance().add(currentEffectMeta);
            effectModels.add(effectModel);
        }
        currentEffectModel = effectModel;
    }

    /**
     * 恢复草稿
     */
    public void restoreDraft() {
        // Resets every draft list to the snapshot taken in the constructor. The working lists, the
        // track and the overlay are left unchanged.
        draft.effects.clear();
        draft.effects.addAll(originalDraft.effects);
        draft.subtitle.clear();
        draft.subtitle.addAll(originalDraft.subtitle);
        draft.sticker.clear();
        draft.sticker.addAll(originalDraft.sticker);
        draft.pipSticker.clear();
        draft.pipSticker.addAll(originalDraft.pipSticker);
        draft.pipSticker.clear();
        draft.pipSticker.addAll(originalDraft.pipSticker);
        draft.voiceOver.clear();
        draft.voiceOver.addAll(originalDraft.voiceOver);
        draft.logo.clear();
        draft.logo.addAll(originalDraft.logo);
    }

    /**
     * 添加字幕
     */
    public void addSubtitle(VideoSubtitleDraftModel subtitle) {
        // Empty text, or text equal to the fixed default literal, removes the movable currently
        // selected instead of adding anything.
        String text = subtitle.text;
        if (TextUtils.isEmpty(text) || "单击输入文字".equals(text)) {
            removeMovable(selectedMovable);
            return;
        }
        boolean isExist = false;
        // An existing subtitle is replaced in place in the working list, and its old movable is
        // removed by id so it can be rebuilt from the new model.
        for (int i = 0; i < subtitleModels.size(); i++) {
            if (subtitleModels.get(i).id.equals(subtitle.id)) {
                isExist = true;
                subtitleModels.set(i, subtitle);
                break;
            }
        }
        if (isExist) {
            movableView.removeById(subtitle.id);
        }
        // The text effect type comes from the subtitle style through VideoCombineUtils, and the
        // text starts at the default size.
        TextEffect textEffect = TextEffect.genEffectText(VideoCombineUtils.getTextEffectType(subtitle.subtitleStyle));
        textEffect.init(text, TextEffect.DEFAULT_TEXT_SIZE, slider.getContext());

        float scale = subtitle.scale;
        float rotation = subtitle.rotation;

        if (subtitle.subtitleTypeface != null) {
            textEffect.setTypeFace(subtitle.subtitleTypeface.getPath());
        }

        LogUtil.e("SubtitleStyle", "addMovable init() textEffect:" + textEffect);
        // Without a stored midpoint the overlay places the text itself and the scale is passed
        // unconverted. A stored "x,y" midpoint and the scale are converted from model to overlay
        // coordinates.
        if (subtitle.midPointF == null) {
            movableView.addMovable(textEffect, scale, rotation, null, false);
        } else {
            //换算下控件的位置
            float x = Float.valueOf(subtitle.midPointF.split(",")[0]);
            float y = Float.valueOf(subtitle.midPointF.split(",")[1]);
            LogUtil.e("VideoSubtitle1", "original location x:" + x + ",y:" + y + ";scale:" + scale + ";rotation:" + rotation + ";text:" + subtitle.text);
            scale = Movable.modelScale2ViewScale(scale);
            PointF point = Movable.modelPosition2ViewPosition(new PointF(x, y));
            x = point.x;
            y = point.y;
            movableView.addMovable(textEffect, scale, rotation, new PointF(x, y), false);
        }
        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse.
        textEffect.setTextColor(Color.parseColor(subtitle.color));
        textEffect.id = subtitle.id;

        selectedMovable = textEffect;

        // An empty start gives a zero-length range at the pointer. Otherwise start and end must
        // both be integer strings.
        int start = (int) currentPosition, end = start;
        if (!TextUtils.isEmpty(subtitle.start)) {
            start = Integer.parseInt(subtitle.start);
            end = Integer.parseInt(subtitle.end);
        }
        selectedParam = addParam(subtitle.id, start, end);
        selectedParam.setSelected(true);

        selectedMovable.extraData = selectedParam;
        applyTimeRange(selectedMovable, selectedParam);
        movableView.startContinusDrawing();
        // Only a new subtitle is appended and becomes the only selected range.
        if (!isExist) {
            subtitleModels.add(subtitle);
            timelineDrawable.clearSelection();
            selectedParam.selectOnly();
        }
    }

    public void updateEffectTiming() {
        // Writes times only when the current effect meta belongs to the selected range and the
        // draft still holds a matching model.
        if (currentEffectMeta != null && selectedParam != null && currentEffectMeta.id.equals(selectedParam.getId())) {
            VideoEffectDraftModel model = findEffectById(selectedParam.getId());
            if (model == null) {
                return;
            }
            // Effect timing is padded when copied into the meta and the model. A start below 100
            // snaps to 0, and the end gets 100 added. For example, getStart()=80 and getEnd()=3000
            // give start 0 and end 3100. Both values are also written back as strings into the
            // draft model.
            currentEffectMeta.start = selectedParam.getStart() < 100 ? 0 : selectedParam.getStart();
            currentEffectMeta.end = selectedParam.getEnd() + 100;
            model.start = String.valueOf(currentEffectMeta.start);
            model.end = String.valueOf(currentEffectMeta.end);
        }
    }

    public void saveEffects(DidianDraftModel draft) {
        // Copies each effect's times from the track range with the same id and attaches it to the
        // given draft.
        for (VideoEffectDraftModel effect : draft.effects) {
            effect.syncFromSelectParam(timelineDrawable.findRange(effect.id));
            effect.belong(draft);
        }
    }

    private void applyTimeRange(Movable movable, TimelineTrackDrawable.Range selectedParam) {
        // Does nothing when either the movable or the range is null.
        if (movable != null && selectedParam != null) {
            movable.setStartEnd(selectedParam.getStart(), selectedParam.getEnd());
        }
    }

    /**
     * Saves only the list for the current mode, picture-in-picture or sticker, replacing the
     * draft's list and syncing each model from the movable with the same id.
     */
    public void saveStickers(DidianDraftModel draft) {
        List<VideoStickerDraftModel> m;
        if (isPipMode()) {
            m = pipStickerModels;
            draft.pipSticker.clear();
            draft.pipSticker.addAll(m);
        } else {
            m = stickerModels;
            draft.sticker.clear();
            draft.sticker.addAll(m);
        }
        for (VideoStickerDraftModel sticker : m) {
            sticker.syncFromMovable(movableView.getMovale(sticker.id));
            sticker.belong(draft);
        }
    }

    public void saveSubtitles(DidianDraftModel draft) {
        // Models are synced from their text movables first and then replace the draft's subtitle
        // list.
        for (VideoSubtitleDraftModel subtitle : subtitleModels) {
            subtitle.syncFromMovable((TextEffect) movableView.getMovale(subtitle.id));
            subtitle.belong(draft);
        }
        draft.subtitle.clear();
        draft.subtitle.addAll(subtitleModels);
    }

    public void saveLogos(DidianDraftModel draft) {
        // The draft's logo list is replaced by the working list, and each logo is synced from its
        // movable.
        List<VideoLogoDraftModel> m = logoModels;
        draft.logo.clear();
        draft.logo.addAll(m);
        for (VideoLogoDraftModel sticker : m) {
            sticker.syncFromMovable(movableView.getMovale(sticker.id));
            sticker.belong(draft);
        }
    }

    private void removeMovable(Movable movable) {
        // Subtitle, sticker and picture-in-picture modes first drop the model with the movable's
        // id from their working list. Logo mode returns here, because logos are deleted through
        // confirmDeleteMovable.
        if (mode == 0) {
            if (movable == null) return;
            VideoSubtitleDraftModel subtitleDelete = null;
            for (VideoSubtitleDraftModel subtitle : subtitleModels) {
                if (subtitle.id.equals(movable.id)) {
                    subtitleDelete = subtitle;
                    break;
                }
            }
            subtitleModels.remove(subtitleDelete);
        } else if (mode == 2 || mode == 1) {
            VideoStickerDraftModel modelDel = null;
            List<VideoStickerDraftModel> currentStickers = isPipMode() ? pipStickerModels : stickerModels;
            for (VideoStickerDraftModel sticker : currentStickers) {
                if (sticker.id.equals(movable.id)) {
                    modelDel = sticker;
                    break;
                }
            }
            currentStickers.remove(modelDel);
        } else if (mode == 5) {
            return;
        }
        //删除TrackSelect
        timelineDrawable.removeRange((TimelineTrackDrawable.Range) movable.extraData);
        // Then the range stored in extraData leaves the track, and the movable leaves the overlay
        // and is released. Effect and voice-over modes reach this point without changing any model
        // list.
        movableView.remove(movable);
        movable.release();
        invalidateView();
    }

    private void confirmDeleteMovable(final Movable movable) {
        // Deletion runs only from onConfirm, which removes the range and the movable and clears
        // the whole logo list, since logo mode holds one logo. onCancel only closes the dialog.
        tipsDialog = new TipsDialog(activity, "提示", "确认删除?", new TipsDialog.TipsDialogListener() {
            @Override
            public void onConfirm() {
                if (tipsDialog != null) {
                    tipsDialog.dismiss();
                }
                timelineDrawable.removeRange((TimelineTrackDrawable.Range) movable.extraData);
                movableView.remove(movable, false);
                movable.release();
                invalidateView();
                logoModels.clear();
            }

            @Override
            public void onCancel() {
                if (tipsDialog != null) {
                    tipsDialog.dismiss();
                }
            }
        });
    }

    private void openEditor(Movable movable) {
        // Only logo mode acts here. It opens the logo editor for a logo in the list, and only when
        // the host activity is VideoSubtitleMainActivity.
        if (mode == 5) {
            VideoLogoDraftModel logoModel = null;
            for (VideoLogoDraftModel logo : logoModels) {
                if (logo.id.equals(movable.id)) {
                    logoModel = logo;
                    break;
                }
            }
            if (logoModel == null) {
                return;
            }
            if (activity instanceof VideoSubtitleMainActivity) {
                ((VideoSubtitleMainActivity) activity).openLogoEdit(movable);
            }
            return;
        }
    }

    private void refreshSelection() {
        // In the movable modes, the clicked movable's range becomes the only selected range on the
        // track.
        if (mode == 0 || mode == 2
                || mode == 1 || mode == 5) {

            if (selectedMovable != null) {
                timelineDrawable.clearSelection();
                if (selectedMovable.extraData != null) {
                    // The selection is kept when the player is paused, or when the pointer is
                    // strictly inside the range. For example, with a range from 1000 to 3000 while
                    // playing, a pointer at 2000 keeps it and a pointer at 3500 or at exactly 1000
                    // clears the movable and the range.
                    selectedParam = (TimelineTrackDrawable.Range) selectedMovable.extraData;
                    selectedParam.setSelected(true);
                    //播放中且不在选中区域时清除选中状态
                    if (currentPosition > selectedParam.getStart() && currentPosition < selectedParam.getEnd() || !player.isPlaying()) {

                    } else {
                        movableView.clearSelectState();
                        selectedMovable = null;
                        selectedParam = null;
                    }
                    invalidateView();
                }
            }
        }
    }

    public void release() {
        // Releases the overlay and detaches the extraction listener. activity is set to null last,
        // which makes pending extraction callbacks return early.
        movableView.release();
        VideoFrameManager.getInstance().setOnExtractListener(null);
        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }
        if (thumbBitmapBackup != null && thumbBitmapBackup.isRecycled()) {
            thumbBitmapBackup.recycle();
            thumbBitmapBackup = null;
        }
        activity = null;
    }

    public VideoSubtitleDraftModel findSubtitleById(String id) {
        // Searches the working subtitle list, so it finds nothing before setMode(0) has filled it.
        for (VideoSubtitleDraftModel entity : subtitleModels) {
            if (entity.id.equals(id)) {
                return entity;
            }
        }
        return null;
    }

    /**
     * 取第一条logo信息
     */
    public VideoLogoDraftModel getFirstLogo() {
        // Returns null when there is no logo. In logo mode the list holds at most one entry after
        // addLogo.
        if (logoModels.size() > 0) {
            return logoModels.get(0);
        }
        return null;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * onTimelineChanged fires on any track range change. onParamSelected receives a voice-over
     * model, an effect model or null. onEditFinished fires when a voice-over edge is grabbed.
     */
    public interface Callback {
        void onTimelineChanged();

        void onParamSelected(Object model);

        void onEditFinished();
    }
}
