/*
 * Shows a full-screen guide whose image, title and visible buttons depend on the "type" string
 * extra, and routes its buttons to the matching creation screen. initViews binds the views, takes
 * one branch of the type chain to set the image and choose which button bar is shown, then wires
 * the click handlers. The start button handler reads the type again through getType and either
 * launches an activity or posts an EventBus event. A type that matches no branch, including a
 * missing extra, keeps the layout's defaults, and the start button then does nothing.
 */
package com.solmedex.omsdk.modules.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.modules.audiobooks.activity.ABRecordActivity;
import com.solmedex.omsdk.modules.courseware.CoursewareListActivity;
import com.solmedex.omsdk.modules.courseware.model.ItemWrapper;
import com.solmedex.omsdk.modules.photopick.activity.PhotoPickActivity;
import com.solmedex.omsdk.modules.poster.activity.PosterStencilActivity;
import com.solmedex.omsdk.modules.videomovie.independent.videopick.VideoPickActivity;
import com.solmedex.omsdk.modules.videomovie.studio.VideoVirtualStudioActivity;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.MPermissionsManager;

import org.greenrobot.eventbus.EventBus;

public class GuideActivity extends Activity {

    private ImageView closeButton, guideImage;
    private ScrollView imageScroll;
    private TextView titleView,startButton;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the guide image can use the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_guide);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        String type = getType();

        if ("fictitious".equalsIgnoreCase(type)) {//虚拟演播厅
        } else if ("video".equalsIgnoreCase(type)) {//影片剪辑厅
        } else if ("app_guide_album".equalsIgnoreCase(type)){
        } else if ("app_guide_voice".equalsIgnoreCase(type)){
        } else if ("app_guide_vs".equalsIgnoreCase(type)){
        } else if ("app_guide_endorsement".equalsIgnoreCase(type)){
        } else if ("app_guide_small_reporter".equalsIgnoreCase(type)){
        } else if ("app_guide_class_culture".equalsIgnoreCase(type)){
        }else if ("app_guide_cch".equalsIgnoreCase(type)){
        } else if ("app_guide_courseware_01".equalsIgnoreCase(type)){
        }
    }

    private void initViews() {
        guideImage = (ImageView) findViewById(R.id.iv_guide);
        closeButton = (ImageView) findViewById(R.id.iv_cancel);
        titleView = (TextView) findViewById(R.id.tv_title);
        startButton = (TextView) findViewById(R.id.tv_start);
        webView = (WebView) findViewById(R.id.web_view);
        imageScroll = (ScrollView) findViewById(R.id.sv_image);

        // The type comes from the launching intent, and equalsIgnoreCase on a literal returns
        // false for null, so a missing extra falls through every branch without needing a null
        // check.
        String type = getType();
        if ("fictitious".equalsIgnoreCase(type)) {//虚拟演播厅
            guideImage.setImageResource(R.mipmap.om_guide_fictitious);
            titleView.setText("虚拟演播厅");
        } else if ("video".equalsIgnoreCase(type)) {//影片剪辑厅
            guideImage.setImageResource(R.mipmap.om_guide_video);
            titleView.setText("影片剪辑室");
        } else if ("app_guide_album".equalsIgnoreCase(type)){//相册导入指引图
            // Guides that lead into a creation flow reveal the start-button bar ll_start, while
            // the vs guide below shows a different bar, ll_btn_for_vs.
            findViewById(R.id.ll_start).setVisibility(View.VISIBLE);
            guideImage.setImageResource(R.mipmap.bg_app_guide_album);
        } else if ("app_guide_voice".equalsIgnoreCase(type)){//录音导入指引图
            findViewById(R.id.ll_start).setVisibility(View.VISIBLE);
            guideImage.setImageResource(R.mipmap.bg_app_guide_voice);
        } else if ("app_guide_vs".equalsIgnoreCase(type)){//虚拟演播厅指引图
            findViewById(R.id.ll_btn_for_vs).setVisibility(View.VISIBLE);
            guideImage.setImageResource(R.mipmap.bg_app_guide_vs);
        } else if ("app_guide_endorsement".equalsIgnoreCase(type)){
            findViewById(R.id.ll_start).setVisibility(View.VISIBLE);
            guideImage.setImageResource(R.mipmap.bg_app_guide_endor);
        } else if ("app_guide_small_reporter".equalsIgnoreCase(type)){
            // The small-reporter guide has no start action, so its bar is hidden and the image is
            // center-cropped to fill the view rather than keeping the scale the layout gives it.
            findViewById(R.id.ll_start).setVisibility(View.GONE);
            guideImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            guideImage.setImageResource(R.mipmap.guide_small_reporter);
        } else if ("app_guide_class_culture".equalsIgnoreCase(type)){
            findViewById(R.id.ll_start).setVisibility(View.VISIBLE);
            guideImage.setImageResource(R.mipmap.guide_class_cultureer);
            // These three guides reuse the start bar with a different button label; what the
            // button does is chosen by type in the start button listener further down.
            startButton.setText("查看出彩案例");
        } else if ("app_guide_cch".equalsIgnoreCase(type)){
            findViewById(R.id.ll_start).setVisibility(View.VISIBLE);
            guideImage.setImageResource(R.mipmap.guide_cch);
            startButton.setText("获取解决方案");
        }  else if ("app_guide_courseware_01".equalsIgnoreCase(type)){//课件
            findViewById(R.id.ll_start).setVisibility(View.VISIBLE);
            guideImage.setImageResource(R.mipmap.guide_courseware_01);
            startButton.setText("现在试试");
        }else if("audio_reading_file".equalsIgnoreCase(type)) {
            imageScroll.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            String data = "<img src='mipmap/bg_app_guide_reading_import.png' style='display:  ;max-width:100%; '/>";
            webView.loadDataWithBaseURL("file:///android_res/",data, "text/html", "utf-8", null);
            titleView.setText("文件读物");
        }

        // Both the cancel icon and the back icon only close the guide, and no result is set for
        // the caller.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read again at click time instead of being captured, which gives the
                // same value because this class never replaces its intent.
                String type = getType();
                if ("app_guide_album".equalsIgnoreCase(type)){
                    // The album and voice targets each get a movie_id from
                    // FileNameUtil.generateId, called on every tap. No finish is called, so the
                    // guide stays underneath the launched screen.
                    Intent intent = new Intent(GuideActivity.this, PhotoPickActivity.class);
                    intent.putExtra("from", "CreateActivity");
                    intent.putExtra("movie_id", FileNameUtil.generateId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if ("app_guide_voice".equalsIgnoreCase(type)){
                    Intent intent = new Intent(GuideActivity.this, ABRecordActivity.class); //录音
                    intent.putExtra("movie_id", FileNameUtil.generateId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else if ("app_guide_endorsement".equalsIgnoreCase(type)){
                    Intent intent = new Intent(GuideActivity.this, PosterStencilActivity.class);
                    startActivity(intent);
                } else if ("app_guide_cch".equalsIgnoreCase(type)){
                    // These two types start nothing directly: they post an ItemWrapper with code
                    // 32 or 33 on the default EventBus, so the effect depends on the subscriber
                    // registered at that moment.
                    EventBus.getDefault().post(new ItemWrapper(32,""));
                } else if ("app_guide_class_culture".equalsIgnoreCase(type)){
                    EventBus.getDefault().post(new ItemWrapper(33,""));
                } else if ("app_guide_courseware_01".equalsIgnoreCase(type)){
                    Intent intent = new Intent(GuideActivity.this, CoursewareListActivity.class);
                    intent.putExtra("show_create_type",true);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.tv_go_vs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera check runs before any id is generated or file created, so when it
                // fails the only result is a toast.
                if(!MPermissionsManager.isCameraCanUse()){
                    ToastUtils.showShortToast(GuideActivity.this,"摄像头权限被禁用");
                }else{
                    // One id is generated and used both to set up the movie's file through
                    // FilePathManager and as the movie_id extra, so the studio receives the id
                    // whose file was prepared.
                    String movie_id = FileNameUtil.generateId();
                    FilePathManager.creatOneMoviFile(movie_id);
                    startActivity(new Intent(GuideActivity.this, VideoVirtualStudioActivity.class)
                            .putExtra("movie_id",movie_id).putExtra("from","CreativeMoviActivity"));
                }
            }
        });
        // Unlike the studio button, this one opens the video picker without a camera check and
        // without creating a file first.
        findViewById(R.id.tv_go_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuideActivity.this,VideoPickActivity.class);
                intent.putExtra("from", "CreateActivity");
                intent.putExtra("movie_id", FileNameUtil.generateId());
                // hasPickVideoSize is sent as the string "0" rather than an int, so the receiver
                // has to read it as a String extra.
                intent.putExtra("hasPickVideoSize", "0");
                startActivity(intent);
            }
        });
    }


    /**
     * Reads the "type" extra from the current intent on every call and returns null when the extra
     * is absent.
     */
    public String getType() {
        return getIntent().getStringExtra("type");
    }
}
