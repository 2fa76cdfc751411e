/*
 * Shows an FM screen as a WebView over a bundled HTML page, with a header bar of buttons, and
 * reports user actions to the host through IOneMoviFragmentOpListener. onCreateView inflates the
 * layout, wires the button clicks and configures the WebView. When a page finishes loading, a
 * non-empty pageParam is passed to the page's initData function. Lifting a finger from the page
 * asks the host to show the FM UI state and the FM menu side view, and the host's side-view
 * callbacks hide or show the header. The WebView's timers and state follow the fragment's resume,
 * pause and view destruction.
 */
package com.solmedex.omsdk.modules.campusfm;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.interfaces.IOneMoviFragment;
import com.solmedex.omsdk.interfaces.IOneMoviFragmentOpListener;
import com.solmedex.omsdk.models.OneMoviUiSwitch;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.views.halfsize.common.HalfSizeType;

/**
 * FM页面
 *
 */
public class FMFragment extends Fragment implements IOneMoviFragment {
    /**
     * Supplied by the host through setFragmentOperationListener. It must be set before the page is
     * touched or the back or play button is clicked.
     */
    private IOneMoviFragmentOpListener opListener;
    WebView webView;
    LinearLayout headerLayout;
    //FM控制参数
    private String pageParam;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.om_fragment_fm, container, false);
        initViews(view);
        bindClickListeners(view);
        initWebView();
        // The help button is hidden but still takes up its space in the layout.
        view.findViewById(R.id.iv_help).setVisibility(View.INVISIBLE);
        return view;
    }

    private void initViews(View view) {
        webView = (WebView) view.findViewById(R.id.wv_fm);
        headerLayout = (LinearLayout) view.findViewById(R.id.ll_fm_head);
    }

    //初始化WebView
    private void initWebView() {
        webView.loadUrl("file:///android_asset/theme_01/index.html");
        webView.clearCache(true);
        webView.clearHistory();
        webView.clearFormData();
        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        settings.setDomStorageEnabled(true);
        // 设置应用可以使用appcaches
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appcachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appcachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Text with no declared charset is decoded as GBK.
        settings.setDefaultTextEncodingName("GBK");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        settings.setPluginState(WebSettings.PluginState.ON);
        // 设置是否允许通过file url加载的Javascript读取其他的本地文件, true表示允许
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The comment above describes the effect of true. Here the value is false, and it is
            // set only on API 16 and later, where the setting exists.
            settings.setAllowFileAccessFromFileURLs(false);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("Url", "Url-->" + url);
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.e("Url", "Url-->onPageStarted:" + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.e("Url", "Url-->onPageStarted:" + url);
                if (!StringUtils.isEmpty(pageParam)) {
                    LogUtil.d("onPageFinished=================javascript:initData('" + pageParam + "')");
                    if (webView != null) {
                        // Runs after every page load, including the reloads triggered by the
                        // header buttons.
                        webView.loadUrl("javascript:initData('" + pageParam + "')");
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                LogUtil.e("Url", "Url-->onReceivedError:" + description);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming long clicks suppresses the WebView's default long-press handling, such
                // as text selection.
                return true;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the finger-up step triggers the host calls, so one tap makes one request.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    opListener.showUiSwitch(OneMoviUiSwitch.Fm_State.value);
                    opListener.showRightView(HalfSizeType.fmBtnMenu);
                }
                //返回 false，不消耗事件
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        webView.onResume();
        webView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Runs before super.onDestroyView, while the view hierarchy still exists.
            webView.stopLoading();
            webView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void setFragmentOperationListener(IOneMoviFragmentOpListener listener) {
        opListener = listener;
    }

    @Override
    public void showGuide() {

    }

    @Override
    public void hideGuide() {

    }

    @Override
    public void onRightViewShow() {
        // Covers callbacks that arrive before onCreateView has found the header.
        if (headerLayout == null) return;
        headerLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRightViewDismiss() {
        if (headerLayout == null) return;
        headerLayout.setVisibility(View.VISIBLE);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_help:
                    showGuide();
                    break;
                case R.id.iv_back:
                    opListener.showUiSwitch(OneMoviUiSwitch.Com_null.value);
                    break;
                case R.id.iv_play:
                    opListener.doPlay();
                    break;
                case R.id.iv_add_didian:
                    break;
            }
            // Every click on a bound button, including iv_add_didian, which does nothing else,
            // ends by reloading the page. The reload triggers onPageFinished and initData again.
            reloadWebView();
        }
    };

    /**
     * Listeners are bound to four header views, including iv_help even though onCreateView hides
     * it.
     */
    private void bindClickListeners(View view) {
        view.findViewById(R.id.iv_back).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_play).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_help).setOnClickListener(clickListener);
        view.findViewById(R.id.iv_add_didian).setOnClickListener(clickListener);
    }

    //重新加载WebView
    public void reloadWebView() {
        webView.reload();
    }
}
