/*
 * Plays one draft video in a YyPlayer and tells the host activity when playback completes; the
 * host must implement PlayerCallback. The draft model is loaded from the film file at the given
 * path, either right away in newInstance or from the arguments in onCreate after the system
 * recreates the fragment. The player is bound on every onResume, and playback is finished on every
 * onPause.
 */
package com.solmedex.omsdk.modules.localplayer;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.BaseVideoFragment;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.YyFilmDraftModel;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.player.YyPlayer;

public class VideoPlayerFragment extends BaseVideoFragment {
    /**
     * Arguments key under which newInstance stores the video id.
     */
    private static String movieIdKey = "movieid";
    private static final String moviePathKey = "moviepath";
    private PlayerCallback callback;

    private String moviePath;
    private DidianDraftModel didianDraft;


    /**
     * Returns a new instance. Its path and video id are kept in its arguments so a recreated
     * fragment can load the draft again.
     */
    public static VideoPlayerFragment newInstance(String moviePath, String videoId) {
	VideoPlayerFragment fragment = new VideoPlayerFragment();
	Bundle args = new Bundle();
	args.putString(moviePathKey, moviePath);
	args.putString(movieIdKey, videoId);
	fragment.setArguments(args);
	fragment.moviePath = moviePath;
	YyFilmDraftModel yyFilm = YyFilmDraftModel.loadYyFilmDraftModelFromFile(moviePath);
	fragment.didianDraft = yyFilm.getDidianDraftModel(videoId);
	return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	Bundle args = getArguments();
	// didianDraft is already set when the fragment comes from newInstance. Only a recreated
	// instance, which has arguments but empty fields, reloads the draft here.
	if (args != null && didianDraft == null) {
	    moviePath = args.getString(moviePathKey);
	    YyFilmDraftModel yyFilm = YyFilmDraftModel.loadYyFilmDraftModelFromFile(moviePath);
	    didianDraft = yyFilm.getDidianDraftModel(args.getString(movieIdKey));
	}
    }

    private void bindPlayer() {
	// This cast throws ClassCastException if the host activity does not implement PlayerCallback.
	callback = (PlayerCallback) getActivity();

	videoPlayer.setOnYyPlayerListener(new YyPlayer.PlayerListener() {
	    @Override
	    public void onPlayStart() {

	    }

	    @Override
	    public void onPlayComplete() {
		callback.onPlayedDraftVideo();
	    }

	    @Override
	    public void onPlayStopped() {

	    }

	    @Override
	    public void onProgress(long millis) {

	    }
	});
	videoPlayer.setDidianDraftModel(didianDraft, 1);
	videoPlayer.setOnYyPlayerPrepareListener(new YyPlayer.PrepareListener() {
	    @Override
	    public void onPrepared3() {
		// The Handler binds to the looper of the calling thread. After 300 ms the player stops
		// pausing after drawing and seeks to the start.
		new Handler().postDelayed(new Runnable() {

		    @Override
		    public void run() {
			videoPlayer.setIsPauseAfterDraw(false);
			videoPlayer.seekToStart();
		    }
		}, 300);

	    }
	});

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.om_fragment_video_player, container, false);
	videoPlayer = (YyPlayer) view.findViewById(R.id.yy_player);
	LogUtil.d("====onCreateView");
	return view;
    }

    @Override
    public void onResume() {
	super.onResume();
	// Binding again on each resume re-registers the listeners and the draft, because onPause
	// finished playback.
	bindPlayer();
    }

    @Override
    public void onPause() {
	videoPlayer.finishPlayback();
	super.onPause();
    }
}
