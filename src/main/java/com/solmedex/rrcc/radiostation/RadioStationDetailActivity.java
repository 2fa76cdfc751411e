/*
 * Shows a station's web page in a WebView with JavaScript and DOM storage turned on, and exposes a
 * YoyaNativeBridge to the page under the name "YoyaNativeBridge". initData reads the intent extras
 * once, picks a title, builds the bridge around a main-looper Handler, hands it the station and
 * only then loads the URL. The on-screen back control and the system back key both step back
 * through the WebView's history before leaving the activity, and onDestroy destroys the WebView.
 */
package com.solmedex.rrcc.radiostation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.base.BaseFragmentActivity;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.bridge.YoyaNativeBridge;

/**
 * A station's web page ("data_url"), with YoyaNativeBridge as the page's native bridge. The title
 * comes from "title", "radioName" or the station ("data").
 */
public class RadioStationDetailActivity extends BaseFragmentActivity {

    @BindView(R.id.wv_play)
    WebView mWebView;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.lly_go_back)
    LinearLayout llyGoBack;
    @BindView(R.id.tv_close)
    TextView tvClose;
    @BindView(R.id.btn_h5_more)
    ImageView btnH5More;

    YoyaNativeBridge bridge;

    @Override
    public int getLayoutId() {
        return R.layout.activity_radio_station_detail;
    }

    @Override
    public void initData() {
        String url = getIntent().getStringExtra("data_url");
        RadioStationModel station = (RadioStationModel) getIntent().getSerializableExtra("data");
        String title = getIntent().getStringExtra("title");
        // Title fallback: if "title" is null or "", "radioName" is tried next. If that is also
        // empty and a station was passed, its name is used; otherwise the title view gets null or
        // empty text.
        if (TextUtils.isEmpty(title)) title = getIntent().getStringExtra("radioName");
        if (TextUtils.isEmpty(title) && station != null) title = station.getName();
        tvTitle.setText(title);

        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        // handleMessage ignores msg.what and the message contents, so every message the bridge
        // sends shows the same short toast, on the main thread.
        bridge = new YoyaNativeBridge(this, mWebView, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ToastUtils.showShortToast(activity, "录音失败");
            }
        });
        // The station may be null here when no "data" extra was passed.
        bridge.setRadioStation(station);
        // The interface is registered before loadUrl so it is present on the first page load. With
        // an empty URL nothing loads and the WebView stays blank.
        mWebView.addJavascriptInterface(bridge, "YoyaNativeBridge");
        if (!TextUtils.isEmpty(url)) mWebView.loadUrl(url);
    }

    /**
     * ll_container is routed here but matches no case, so clicks on it do nothing.
     */
    @OnClick({R.id.tv_back, R.id.tv_close, R.id.btn_h5_more, R.id.ll_container})
    void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_back:
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.tv_close:
                finish();
                break;
            case R.id.btn_h5_more:
                // This button reloads the current page.
                mWebView.reload();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // After this call the WebView must not be touched again.
        mWebView.destroy();
        super.onDestroy();
    }
}
