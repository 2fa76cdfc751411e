/*
 * Screen where the user picks a transition for each clip of the first didianList entry and
 * previews it. Selecting a clip in the horizontal clip list makes it current in the data provider,
 * highlights its transition in the vertical type list, and previews it. Selecting a type passes it
 * to the clip adapter and previews it. switchTransition is the shared preview path: it waits until
 * the player is paused, stores the transition on the current clip, and plays from shortly before
 * that clip's end. Done writes the clips back into the film and returns the film as the result.
 */
package com.solmedex.omsdk.modules.videomovie.transitions;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solmedex.common.constant.EVideoTransitions;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoActivity;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.models.draft.VideoPartDraftModel;
import com.solmedex.omsdk.modules.videomovie.adapter.VideoTransitionAdapter;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.player.YyPlayer;

import java.util.HashMap;
import java.util.Map;

import org.wysaid.view.VideoPlayerGLSurfaceView;

public class VideoTransitionsActivity extends BaseVideoActivity implements VideoTransitionsView {
    RecyclerView transitionTypeList;
    TextView cursorTimeText;
    TextView totalTimeText;
    SeekBar progressSeekBar;
    RecyclerView transitionsList;
    FrameLayout playButtonLayout;
    private VideoTransitionAdapter videoPartAdapter;
    private TransitionTypeAdapter transitionTypeAdapter;
    private TransitionsDataProvider dataProvider;
    /**
     * Time before the current clip's end at which a preview starts. Example: a clip starting at
     * 7000 with duration 5000 previews from 10500.
     */
    private final int transitionOverlapMs = 1500;
    private TransitionTypeAdapter.OnTransitionSelectedListener transitionTypeListener = new TransitionTypeAdapter.OnTransitionSelectedListener() {
        @Override
        public void onTransitionSelected( EVideoTransitions evideoTransitions ) {
            // The clip adapter is updated first. switchTransition then also writes the type onto
            // the current clip and restarts the preview.
            videoPartAdapter.setTransition( evideoTransitions );
            switchTransition( evideoTransitions );
        }
    };

    private VideoTransitionAdapter.TransitionSelectListener videoPartListener = new VideoTransitionAdapter.TransitionSelectListener() {
        @Override
        public void onPartSelected( VideoPartDraftModel videoPartDraftModel ) {
            // This must run before switchTransition, because both the clip being changed and the
            // preview start time are read from the provider.
            dataProvider.setCurrentPart( videoPartDraftModel );
            updateTransitionSelection( videoPartDraftModel.transitions );
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put( "转场名称", videoPartDraftModel.transitions.getName() );
            // Logs an analytics event keyed by the chosen clip's transition name every time a clip
            // is picked.
            TalkingDataConstants.onEvent( context, "影片剪辑", "每个转场的使用量", paramsMap );
            switchTransition( videoPartDraftModel.transitions );
        }
    };
    /**
     * Set when a drag starts during playback, so that releasing the drag resumes playback instead
     * of only ending the seek.
     */
    private boolean wasPlayingBeforeSeek = false;
    /**
     * Last position actually sought to during the current drag.
     */
    int lastProgress = 0;
    boolean isSeeking = false;
    /**
     * Shared by the transition retry and the delayed pause after a preview;
     * removeCallbacksAndMessages(null) clears both.
     */
    Handler handler = new Handler();
    /**
     * Transition of a retry posted by switchTransition that has not run yet, or null.
     */
    private EVideoTransitions pendingTransition;
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
            LogUtil.d( "=====onProgressChanged" );
            // Seeks only while the user is dragging and the thumb has moved more than 1000 from
            // the last seek. Example: with the last seek at 2000, progress 2800 is ignored and
            // 3100 seeks. Progress set during playback is ignored because isSeeking is false then.
            int diff = Math.abs( progress - lastProgress );
            if ( diff > 1000 && isSeeking ) {
                long time = progress;
                videoPlayer.seekToPosition( time );
                lastProgress = progress;
                cursorTimeText.setText( TimeFormatter.formatShortTime( time ) );
            }
        }

        @Override
        public void onStartTrackingTouch( SeekBar seekBar ) {
            isSeeking = true;
            // The start of a drag picks one of two modes, and onStopTrackingTouch leaves the same
            // mode: a paused playback restarts at the thumb position, otherwise the seek ends at
            // it.
            if ( videoPlayer.isPlaying() ) {
                wasPlayingBeforeSeek = true;
                videoPlayer.pausePlayback();
            } else {
                videoPlayer.startSeek();
            }
        }

        @Override
        public void onStopTrackingTouch( SeekBar seekBar ) {
            isSeeking = false;
            if ( wasPlayingBeforeSeek ) {
                // Clears the flag so the next drag starts from a non-playing state.
                wasPlayingBeforeSeek = !wasPlayingBeforeSeek;
                videoPlayer.startPlayback( seekBar.getProgress() );
            } else {
                videoPlayer.stopSeek( seekBar.getProgress() );
            }
        }
    };

    private YyPlayer.PlayerListener playerListener = new YyPlayer.PlayerListener() {
        @Override
        public void onPlayStart() {
            LogUtil.d( "=====onStart" );
            playButtonLayout.setVisibility( View.GONE );
        }

        @Override
        public void onPlayStopped() {
            LogUtil.d( "=====onStop" );
            // Registers the seek listener again every time playback stops.
            progressSeekBar.setOnSeekBarChangeListener( seekBarListener );
            playButtonLayout.setVisibility( View.VISIBLE );
        }

        @Override
        public void onProgress( long progress ) {
            // Progress can arrive when these views are not set, and this check skips those
            // updates.
            if (progressSeekBar == null || cursorTimeText == null){
                return;
            }
            // The position goes through a string into an int, so it must fit in int range or
            // Integer.valueOf throws NumberFormatException.
            progressSeekBar.setProgress( Integer.valueOf( "" + progress ) );
            cursorTimeText.setText( TimeFormatter.formatShortTime( progress ) );
        }

        @Override
        public void onPlayComplete() {
            progressSeekBar.setProgress( 1 );
        }
    };
    private VideoPlayerGLSurfaceView.OnPlayFinishCallback playFinishCallback = new VideoPlayerGLSurfaceView.OnPlayFinishCallback() {
        @Override
        public void onPlayFinished() {
            // When a preview clip ends, waits 500 ms, pauses, and unregisters this callback, so it
            // fires once per switchTransition call, which registers it again.
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    videoPlayer.pausePlayback();
                    videoPlayer.setOnCurVideoPlayFinishCallback( null );
                }
            }, 500 );
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
            final int id = v.getId();
            if ( id == R.id.lly_exit ) {
                finish();
            } else if ( id == R.id.tv_done ) {
                TalkingDataConstants.onEvent( context, "影片剪辑", "转场页面右上角完成按钮" );
                Intent data = new Intent();
                // Replaces the first didianList entry's clips with the adapter's list and clears
                // its generateVideoUrl and hasExportVideo before returning the film under "data".
                dataProvider.getFilmVideoBiz().getMetadataDraftModel().didianList.get( 0 ).videos = videoPartAdapter.getSelectableParts();
                dataProvider.getFilmVideoBiz().getMetadataDraftModel().didianList.get( 0 ).generateVideoUrl = "";
                dataProvider.getFilmVideoBiz().getMetadataDraftModel().didianList.get( 0 ).hasExportVideo = false;
                data.putExtra( "data", dataProvider.getFilmVideoBiz() );
                setResult( RESULT_OK, data );
                finish();
            } else if ( id == R.id.fl_btn_play ) {
                togglePlayPause();
            } else if ( id == R.id.yy_player ) {
                togglePlayPause();
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.om_activity_video_transitions;
    }

    @Override
    public void initView() {
        // Order matters: the views must exist before listeners and adapters use them, and
        // dataProvider must exist before initPlayer reads it.
        findViews();
        bindClickListeners();
        // Expects a serializable FilmVideoBiz under "filmVideoBiz" whose first didianList entry
        // has at least one clip.
        FilmVideoBiz videoBiz = ( FilmVideoBiz ) getIntent().getSerializableExtra( "filmVideoBiz" );
        dataProvider = new TransitionsDataProviderImpl( videoBiz, this );
        videoPartAdapter = new VideoTransitionAdapter( this );
        int space = getResources().getDimensionPixelSize( R.dimen.hot_space_6 );
        LinearLayoutManager layoutManager = new LinearLayoutManager( this );
        layoutManager.setOrientation( LinearLayoutManager.HORIZONTAL );
        transitionsList.setLayoutManager( layoutManager );
        transitionsList.addItemDecoration( new SpaceItemDecoration( space ) );
        transitionsList.setAdapter( videoPartAdapter );
        videoPartAdapter.setData( videoBiz );
        LinearLayoutManager transitionTypeLayoutManager = new LinearLayoutManager( this );
        transitionTypeLayoutManager.setOrientation( LinearLayoutManager.VERTICAL );
        transitionTypeList.setLayoutManager( transitionTypeLayoutManager );
        transitionTypeList.addItemDecoration( new SpaceItemDecoration( space ) );
        transitionTypeAdapter = new TransitionTypeAdapter( this );
        transitionTypeAdapter.setTransitionSelectedListener( transitionTypeListener );
        // The type adapter must be set up before updateTransitionSelection below, which calls into
        // it.
        transitionTypeAdapter.setTransitions( EVideoTransitions.getAllEVideoTransitions() );
        transitionTypeList.setAdapter( transitionTypeAdapter );
        initPlayer();
        // Highlights the first clip's transition, which matches the provider's default current
        // clip.
        updateTransitionSelection( videoBiz.getMetadataDraftModel().didianList.get( 0 ).videos.get( 0 ).transitions );
        videoPartAdapter.setListener( videoPartListener );
    }

    private void initPlayer() {
        videoPlayer.setDidianDraftModel( dataProvider.getFilmVideoBiz().getMetadataDraftModel()
                .didianList.get( 0 ), 1 );
        videoPlayer.setOnYyPlayerListener( playerListener );
        progressSeekBar.setOnSeekBarChangeListener( seekBarListener );
        videoPlayer.setOnYyPlayerPrepareListener( new YyPlayer.PrepareListener() {
            @Override
            public void onPrepared3() {
                if (progressSeekBar==null){
                    return;
                }
                int totalTime = videoPlayer.getDuration();
                // The seek bar range is the player's full duration, in the same units as the
                // positions passed to startPlayback.
                progressSeekBar.setMax( totalTime );
                progressSeekBar.setProgress( 0 );
                totalTimeText.setText( TimeFormatter.formatShortTime( totalTime ) );
            }
        } );
    }

    private void findViews() {
        transitionTypeList = ( RecyclerView ) findViewById(R.id.rlv_transition_type);
        videoPlayer = ( YyPlayer ) findViewById( R.id.yy_player );
        cursorTimeText = ( TextView ) findViewById( R.id.tv_cursor );
        totalTimeText = ( TextView ) findViewById( R.id.tv_total_time );
        progressSeekBar = ( SeekBar ) findViewById( R.id.sb_subtitle );
        transitionsList = ( RecyclerView ) findViewById( R.id.rlv_video_transitions );
        playButtonLayout = ( FrameLayout ) findViewById( R.id.fl_btn_play );
    }

    private void bindClickListeners() {
        findViewById( R.id.lly_exit ).setOnClickListener( clickListener );
        findViewById( R.id.tv_done ).setOnClickListener( clickListener );
        playButtonLayout.setOnClickListener( clickListener );
        videoPlayer.setOnClickListener( clickListener );
    }

    private void switchTransition( final EVideoTransitions transition ) {
        // While playing, this pauses and retries after 200 ms instead of switching right away.
        // Clearing the handler first drops any earlier retry and any pending delayed pause, so
        // only the latest request is applied. pendingTransition records the request so onPause and
        // onResume can carry it over.
        if ( videoPlayer.isPlaying() ) {
            videoPlayer.pausePlayback();
            handler.removeCallbacksAndMessages( null );
            pendingTransition = transition;
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    switchTransition( transition );
                }
            }, 200 );
            return;
        }
        // Cleared once the transition is actually applied, so onResume does not apply it again.
        pendingTransition = null;
        VideoPartDraftModel currentPartModel = dataProvider.getCurrentPart();
        int startTime = dataProvider.getCurrentPartStartTime() + currentPartModel.duration - transitionOverlapMs;
        // Clamps short early clips. Example: a first clip of 1000 gives 0 + 1000 - 1500 = -500,
        // which becomes 0.
        if ( startTime < 0 ) {
            startTime = 0;
        }
        // The clip stores the type before the player is told about it. The seek bar and playback
        // then start at the same position, and the finish callback is registered last.
        currentPartModel.transitions = transition;
        videoPlayer.setVideoTransitionType( currentPartModel.videoUrl, transition );
        progressSeekBar.setProgress( startTime );
        videoPlayer.startPlayback( startTime );
        videoPlayer.setOnCurVideoPlayFinishCallback( playFinishCallback );
    }

    private void updateTransitionSelection( EVideoTransitions transition ) {
        transitionTypeAdapter.selectTransition( transition );
    }

    private void togglePlayPause() {
        if ( videoPlayer.isPlaying() ) {
            // While playing, playback is stopped fully rather than paused. Otherwise it resumes
            // from the seek bar's position.
            videoPlayer.finishPlayback();
        } else {
            LogUtil.d("MediaPlayerStart","playOrStop() mSeekBar.getProgress():"+progressSeekBar.getProgress());
            videoPlayer.startPlayback( progressSeekBar.getProgress() );
        }
    }

    @Override
    protected void onPause() {
        // The queued retry is dropped, but pendingTransition is kept so onResume can apply it
        // again.
        if ( pendingTransition != null ) {
            handler.removeCallbacksAndMessages( null );
        }
        // Playback is stopped before the superclass pause runs.
        videoPlayer.finishPlayback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if ( pendingTransition != null ) {
            switchTransition( pendingTransition );
        }
    }

    /**
     * Adds space above and to the left and right of each item, with none below; both lists use it.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration( int space ) {
            this.space = space;
        }

        @Override
        public void getItemOffsets( Rect outRect, int itemPosition, RecyclerView parent ) {
            super.getItemOffsets( outRect, itemPosition, parent );
            outRect.top = space;
            outRect.left = space;
            outRect.right = space;
        }
    }
}
