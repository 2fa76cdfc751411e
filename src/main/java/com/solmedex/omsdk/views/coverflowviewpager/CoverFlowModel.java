/*
 * Holds one cover-flow page: its prebuilt view, the child views looked up once from it, the cover
 * path, and the player and sound file that CoverFlowAdapter attaches for audio pages. The play and
 * delete controls are toggled together, and the cover image is shown or hidden on its own.
 */
package com.solmedex.omsdk.views.coverflowviewpager;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.draft.audiobooks.ABPartDraftModel;
import com.solmedex.omsdk.utils.ABPlayer;
import com.solmedex.omsdk.views.waveview.ABWaveFormView;
import com.solmedex.omsdk.views.waveview.soundfile.SoundFile2;

public class CoverFlowModel {
    public View itemView;
    public ImageView playButton;
    public ImageView deleteButton;
    public ImageView coverImage;
    /**
     * Null marks an audio page in CoverFlowAdapter, which then draws a waveform instead of loading
     * this image.
     */
    public String coverPath;
    public ABPlayer player;
    public SoundFile2 soundFile;
    private Handler handler;
    public ABPartDraftModel partDraft;

    public CoverFlowModel(View itemView, String coverPath){
        this.itemView = itemView;
        this.coverPath = coverPath;
        playButton = (ImageView)itemView.findViewById(R.id.btn_play);
        deleteButton = (ImageView)itemView.findViewById(R.id.iv_video_del);
        coverImage = (ImageView)itemView.findViewById(R.id.sdv_cover);
        // new Handler() binds to the calling thread's Looper, so the model must be built on a
        // thread that has one, such as the UI thread.
        handler = new Handler();
    }

    public void setControlsVisible(boolean isSHow){
        Log.i("MainCover", "CoverFlowModel showCover isSHow:"+isSHow);
        playButton.setVisibility(isSHow?View.VISIBLE:View.GONE);
        deleteButton.setVisibility(isSHow?View.VISIBLE:View.GONE);
    }

    public void hideCoverImage(){
        coverImage.setVisibility(View.GONE);
    }

    public void showCoverImage(){
        coverImage.setVisibility(View.VISIBLE);
    }

    /**
     * Looked up on each call rather than cached; null when there is no item view.
     */
    public ABWaveFormView getWaveView(){
        if(itemView == null)
            return null;
        return (ABWaveFormView) itemView.findViewById(R.id.audio_wave_view);
    }

}
