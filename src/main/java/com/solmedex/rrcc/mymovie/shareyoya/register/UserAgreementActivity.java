/*
 * Full-screen page that shows the bundled user agreement HTML in a WebView, with a back button
 * that just finishes the activity.
 */
package com.solmedex.rrcc.mymovie.shareyoya.register;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solmedex.rrcc.R;

public class UserAgreementActivity extends Activity {
    @BindView(R.id.wv_user_agreement)
    WebView wvUserAgreement;
    @BindView(R.id.ll_back)
    LinearLayout llBack;

    @OnClick(R.id.ll_back)
    void onBackClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_agreement);
        // Binding must follow setContentView, or the annotated views and the back-button click
        // handler are not found in the layout.
        ButterKnife.bind(this);

        setupWebView();
    }

    private void setupWebView() {
        WebSettings webSettings = wvUserAgreement.getSettings();
        webSettings.setSupportZoom(false);
        // Wide viewport plus overview mode scale the page to the screen width, and with zoom off
        // the user cannot rescale it.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        wvUserAgreement.setHorizontalScrollBarEnabled(false);
        wvUserAgreement.setVerticalScrollBarEnabled(false);
        // Returning true consumes every long press, so the WebView's default long-press handling,
        // such as text selection, never starts.
        wvUserAgreement.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        wvUserAgreement.setBackgroundColor(Color.parseColor("#ebebeb"));
        // The page is read from the app's assets folder, so no network is needed.
        wvUserAgreement.loadUrl("file:///android_asset/user_agreement.html");
    }
}
