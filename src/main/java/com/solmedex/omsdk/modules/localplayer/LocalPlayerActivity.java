/*
 * A full-screen activity that loads a bundled HTML player page in a WebView and passes it a
 * per-movie folder under the movie root, taken from the intent. A JsHandler bridge is exposed to
 * the page and follows the activity's resume, pause and destroy. Through PlayerCallback, a native
 * VideoPlayerFragment replaces the contents of fly_play while the WebView is hidden. When playback
 * completes, the fragment is removed and the page is told through playVideoFinishedCallBack.
 */
package com.solmedex.omsdk.modules.localplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.solmedex.common.utils.ActivityStack;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.JsHandler;
import com.solmedex.omsdk.utils.LogUtil;

import java.io.File;
import java.io.IOException;

public class LocalPlayerActivity extends FragmentActivity implements PlayerCallback{

    WebView webView;
    FrameLayout flyPlayContainer;
    private String movieId;
    /**
     * Intent extra key. Its value must name a direct child folder of the movie root.
     */
    public static final String INTENT_TAG_MOVIE_ID = "movie_id";
    private VideoPlayerFragment playerFragment;
    private JsHandler jsHandler;
    /**
     * Stays empty unless the id passes the check. Otherwise it becomes root + separator + id +
     * separator, for example root/abc/, and is appended to the page URL as movieroot.
     */
    private String moviePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	setContentView(R.layout.om_activity_play);

	flyPlayContainer = (FrameLayout) findViewById(R.id.fly_play);
	findViewById(R.id.lly_exit_play).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		finish();
	    }
	});
	// If the id is missing or fails the folder check, a short toast is shown and the activity
	// finishes.
	if(getIntent() != null && getIntent().getStringExtra(INTENT_TAG_MOVIE_ID) != null
		&& isMovieDirInMovieRoot(getIntent().getStringExtra(INTENT_TAG_MOVIE_ID))) {
	    movieId = getIntent().getStringExtra(INTENT_TAG_MOVIE_ID);
            moviePath = FilePathManager.sMoviePath +  File.separator +movieId + File.separator;
        } else {
	    ToastUtils.showShortToast(this, "参数错误");
	    finish();
	}
	initWebView();
	ActivityStack.getInstance().push(this);
    }

    /**
     * Resolves both paths canonically and accepts the id only if the resolved folder's parent is
     * the root itself. "abc" passes; "a/b" resolves to root/a/b, whose parent is root/a, so it
     * fails; "../x" resolves outside the root and fails. An IOException counts as a rejection.
     */
    private boolean isMovieDirInMovieRoot(String id) {
	try {
	    File base = new File(String.valueOf(FilePathManager.sMoviePath)).getCanonicalFile();
	    File dir = new File(base, id).getCanonicalFile();
	    return base.equals(dir.getParentFile());
	} catch (IOException e) {
	    return false;
	}
    }

    private void initWebView() {
	webView = (WebView) findViewById(R.id.wv_play);
	if (Build.VERSION.SDK_INT >= 11) {
	    this.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}
	this.webView.clearCache(true);
	WebSettings ws = webView.getSettings();
	ws.setSavePassword(false);
	ws.setSaveFormData(false);
	ws.setDomStorageEnabled(true);
	// 8 * 1024 * 1024 = 8388608 bytes. The app cache itself is switched off a few lines below.
	ws.setAppCacheMaxSize(8 * 1024 * 1024);
	ws.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
	ws.setAllowFileAccess(true);
	ws.setAppCacheEnabled(false);
	ws.setJavaScriptEnabled(true);

	if (Build.VERSION.SDK_INT >= 16) {
	    ws.setAllowFileAccessFromFileURLs(true);
	}
	ws.setDefaultTextEncodingName("GBK");

	ws.setUseWideViewPort(true);
	ws.setLoadWithOverviewMode(true);
	ws.setPluginState(WebSettings.PluginState.ON);
	if (Build.VERSION.SDK_INT >= 19) {
	    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
	}
	// This client only logs. Returning false from shouldOverrideUrlLoading lets the WebView load
	// every URL itself.
	webView.setWebViewClient(new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtil.e("Url", "Url-->" + url);
		return false;
	    }

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		LogUtil.e("Url", "Url-->onPageStarted:" + url);
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
		LogUtil.e("Url", "Url-->onPageFinished:" + url);
	    }

	    @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		LogUtil.e("Url", "Url-->onReceivedError:" + description);
		super.onReceivedError(view, errorCode, description, failingUrl);
	    }
	});
	// Download requests are handed to the system as an ACTION_VIEW intent for the URL.
	webView.setDownloadListener(new DownloadListener() {

	    @Override
	    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	    }
	});
	// Returning true consumes long presses, which suppresses the WebView's default long-press
	// handling.
	webView.setOnLongClickListener(new View.OnLongClickListener() {

	    @Override
	    public boolean onLongClick(View v) {
		return true;
	    }
	});
	webView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
	// The bridge is registered under the name "JsHandler" before loadUrl, so the page can call it
	// from its first load.
	jsHandler = new JsHandler(this, webView);
	webView.addJavascriptInterface(jsHandler, "JsHandler");
	LogUtil.d("==== file:///android_asset/h5player/mLocalization.html?movieroot=");
	webView.loadUrl("file:///android_asset/h5player/mLocalization.html?movieroot=" + moviePath);
    }

    /**
     * resumeTimers and pauseTimers act on JavaScript timers for all WebViews in the process, not
     * only this one.
     */
    @Override
    protected void onResume() {
	super.onResume();
	webView.onResume();
	webView.resumeTimers();
	jsHandler.onResumePlayer();

    }

    @Override
    protected void onPause() {
	super.onPause();
	webView.onPause();
	webView.pauseTimers();
	jsHandler.onPausePlayer();

    }

    /**
     * The WebView is set to null after it is destroyed. onPlayedDraftVideo checks for null, so a
     * completion that arrives later does nothing.
     */
    @Override
    protected void onDestroy() {
	super.onDestroy();
	webView.stopLoading();
	webView.setWebChromeClient(null);
	webView.setWebViewClient(null);
	webView.destroy();
	webView = null;
	jsHandler.destoryMediaPlayer();
	ActivityStack.getInstance().removeActivity(this, false);
    }

    /**
     * The call may arrive off the UI thread, so the fragment swap and the visibility change are
     * posted with runOnUiThread. The fragment is built from movieId and the draft id.
     */
    @Override
    public void onPlayDraftVideo(final String didianDraftId) {
	LogUtil.d("LocalPlayerActivity======onPlayDraftVideo");
	runOnUiThread(new Runnable() {
	    @Override
	    public void run() {

		playerFragment = VideoPlayerFragment.newInstance(movieId, didianDraftId);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fly_play, playerFragment);
		transaction.commit();
		webView.setVisibility(View.INVISIBLE);

	    }
	});

    }

    /**
     * Runs on the caller's thread and removes the playerFragment stored by onPlayDraftVideo, so
     * that method must have run first.
     */
    @Override
    public void onPlayedDraftVideo() {
	LogUtil.d("LocalPlayerActivity======onPlayedDraftVideo");
	if (webView == null) {
	    return;
	}
	webView.loadUrl("javascript:playVideoFinishedCallBack('')");
	FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	transaction.remove(playerFragment);
	transaction.commit();
	webView.setVisibility(View.VISIBLE);
    }
}
