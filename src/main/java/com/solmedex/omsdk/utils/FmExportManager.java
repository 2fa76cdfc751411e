/*
 * Exports a draft as a video by handing a cover image and an audio track to
 * SoundReadingCombineManager, and passes combine progress, completion and errors on to one
 * registered FmExportManagerListener. A single shared instance holds the output URL, the listener
 * and the mIsExporting flag. export sets the flag. The combiner's completion or error, or a
 * confirmed cancel, clears it, and progress that arrives afterwards is dropped. Callers set the
 * listener and output URL before export, and cancel goes through JallefenManager, which reports
 * back through its own callback.
 */
package com.solmedex.omsdk.utils;

import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.SoundDraftModel;
import com.solmedex.omsdk.models.draft.audiobooks.ABDidianDraftModel;
import com.jallefen.JallefenManager;
import com.jallefen.combine.SoundReadingCombineManager;

import java.text.DecimalFormat;

public class FmExportManager {
    private static final String TAG = "FmExportManager";

    /**
     * Created lazily by getInstance and shared by every caller, so the listener, output URL and
     * export flag are the same for the whole process.
     */
    private static FmExportManager mFmExportManager;
    private FmExportManagerListener mFmExportManagerListener;
    private String mOutputUrl;
    /**
     * True from export until the combine finishes, fails or confirms a cancel; progress and result
     * callbacks that arrive while it is false are ignored.
     */
    private boolean mIsExporting = false;
    private boolean mCancel = false;
    /**
     * Formats percentages with one decimal place, e.g. 33.333 becomes "33.3".
     */
    DecimalFormat df = new DecimalFormat("#0.0");

    private FmExportManager() {
    }

    public void setFmExportManagerListener(FmExportManagerListener mFmExportManagerListener) {
        this.mFmExportManagerListener = mFmExportManagerListener;
    }

    public boolean isExporting() {
        return mIsExporting;
    }

    public static FmExportManager getInstance() {
        if (mFmExportManager == null) {
            mFmExportManager = new FmExportManager();
        }
        return mFmExportManager;
    }

    public void setOutputUrl(String mOutputUrl) {
        this.mOutputUrl = mOutputUrl;
    }

    /**
     * Stores the output path first, because the single-argument export passes that field to the
     * combiner.
     */
    public void export(FilmVideoBiz filmVideoBiz, String mOutputUrl) {
        setOutputUrl(mOutputUrl);
        export(filmVideoBiz);
    }

    /**
     * For example, totalTime 300 and curTime 100 give 33.33, formatted as "33.3%"; it is only
     * reached while curTime is below totalTime.
     */
    private String getPercent(int totalTime, int curTime) {
        double percent = (float) curTime / (float) totalTime * 100.0;
        return df.format(percent) + "%";
    }

    public void cancel(final JallefenManager.OnCancelVideoCombineCallback onCancelVideoCombineCallback) {
        LogUtil.d("FmExportManager call cancel();");
        mCancel = true;
        // The wrapping callback is registered before the cancel request, so the confirmation
        // clears mIsExporting and then reaches the caller's callback, which may be null.
        JallefenManager.getsInstance().setOnCancelVideoCombineCallback(new JallefenManager.OnCancelVideoCombineCallback() {
            @Override
            public void onCanceled() {
                LogUtil.d("FmExportManager call cancel() and cancel back!");
                mIsExporting = false;
                if (onCancelVideoCombineCallback != null) {
                    onCancelVideoCombineCallback.onCanceled();
                }
            }
        });
        JallefenManager.getsInstance().cancelCombineSoundReading();
    }

    public void export(FilmVideoBiz filmVideoBiz) {
        mIsExporting = true;
        final SoundDraftModel soundDraftModel = filmVideoBiz.getSoundDraftModel();
        SoundReadingCombineManager soundReadingCombineManager = SoundReadingCombineManager.getInstance();
        soundReadingCombineManager.setmOnVideoCombineCallback(new JallefenManager.OnVideoCombineCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int totalTime, int curTime) {
                LogUtil.d("FmExportManager onProgress;;totalTime:" + totalTime + ";curTime:" + curTime);
                // Progress that reaches the total counts as completion: success is reported once
                // and the flag is cleared, so repeated final ticks are dropped.
                if (curTime >= totalTime) {
                    if (!mIsExporting) {
                        return;
                    }
                    if (mFmExportManagerListener == null) {
                        mIsExporting = false;
                        return;
                    }
                    mFmExportManagerListener.onExportOk(mOutputUrl, true);
                    mIsExporting = false;
                } else {
                    if (!mIsExporting) {
                        return;
                    }
                    // Without a listener the progress is skipped, but the export stays marked
                    // active.
                    if (mFmExportManagerListener == null) {
                        return;
                    }
                    mFmExportManagerListener.onProgress(getPercent(totalTime, curTime));
                }
            }

            @Override
            public void onError(int err) {
                // Failure is reported through onExportOk with false, and only while the export is
                // still active; the error code is not passed on.
                if (mIsExporting && mFmExportManagerListener != null) {
                    mFmExportManagerListener.onExportOk(mOutputUrl, false);
                }
                mIsExporting = false;
            }
        });
        // The sound draft is preferred; otherwise the draft must carry an ABDidianDraftModel,
        // whose output audio is combined with its cover.
        if (soundDraftModel != null) {
            soundReadingCombineManager.combine(soundDraftModel.coverUrl, soundDraftModel.mp3Url, OneMoviSDK.ctx, mOutputUrl);
        } else {
            ABDidianDraftModel abDidianDraftModel = filmVideoBiz.getABDidianDraftModel();
            soundReadingCombineManager.combine(abDidianDraftModel.coverUrl, abDidianDraftModel.outputAudioUrl, OneMoviSDK.ctx, mOutputUrl);
        }
    }

    public interface FmExportManagerListener {
        void onProgress(String percent);

        void onExportOk(String url, boolean isOk);

        void onCancelOk();
    }
}
