/*
 * Lets the user type a main title and an optional subtitle, then builds a titled intro clip from
 * one of three bundled template videos. The clip goes back to the caller as a one-element
 * VideoModel list under "data". The "videoId" extra (0, 1 or 2) picks the template and decides
 * whether the subtitle row shows. On confirm, the template clip is copied from assets into the
 * draft video folder if it is not there yet. With both fields empty, that copy is returned as is
 * through finishWithVideo. Otherwise the template's JSON title layout is parsed into one subtitle
 * draft per title slot, and SynthesisVideoDialog renders them into a new file that is returned on
 * success.
 */
package com.solmedex.omsdk.modules.videomovie.transitionvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.models.draft.TransitionVideoModel;
import com.solmedex.omsdk.models.draft.VideoSubtitleDraftModel;
import com.solmedex.omsdk.models.draft.YyFilmDraftModel;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.dialog.SynthesisVideoDialog;
import com.solmedex.yytext.model.ETypeface;
import com.solmedex.yytext.model.EVideoSubtitleStyle;
import com.solmedex.yytext.texteffect.base.TextEffect;
import com.jallefen.combine.VideoCombineManager;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TitleTransitionVideoActivity extends Activity {

    private EditText mainTitleEdit;
    private EditText subTitleEdit;
    private TextView mainTitleCounter;
    private TextView subTitleCounter;
    private TextView confirmText;
    private RelativeLayout mainTitleLayout;
    private RelativeLayout subTitleLayout;
    /**
     * True from a confirm tap until the skip path returns or a synthesis callback fires. A second
     * tap in that window only shows a toast.
     */
    boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
            .FLAG_FULLSCREEN);
        setContentView(R.layout.om_activity_title_transition_video);
        initViews();
    }

    private void initViews() {
        mainTitleEdit = (EditText) findViewById(R.id.edt_main_title);
        subTitleEdit = (EditText) findViewById(R.id.edt_sub_title);
        mainTitleCounter = (TextView) findViewById(R.id.tv_main_title);
        subTitleCounter = (TextView) findViewById(R.id.tv_sub_title);
        confirmText = (TextView) findViewById(R.id.tv_confirm);
        mainTitleLayout = (RelativeLayout) findViewById(R.id.rl_main_title);
        subTitleLayout = (RelativeLayout) findViewById(R.id.rl_sub_title);

        // Type 0 hides the subtitle row with INVISIBLE, which keeps its space. Types 1 and 2 show
        // it, and any other value leaves the row as inflated.
        int type = getIntent().getIntExtra("videoId",0);
        LogUtil.d("==== type "+ type);
        switch(type){
            case 0:
                subTitleLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                subTitleLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                subTitleLayout.setVisibility(View.VISIBLE);
                break;
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Tapping the background area hides the soft keyboard, but only when a view has focus and
        // that view has a window token.
        findViewById(R.id.rl_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive() && getCurrentFocus() != null) {
                    if (getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });

        mainTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length out of 10 and switches to the highlight
                // color only when the length is exactly 10.
                if (s.toString().length() == 10) {
                    mainTitleCounter.setTextColor(Color.parseColor("#e6503c"));
                } else {
                    mainTitleCounter.setTextColor(Color.parseColor("#999999"));
                }
                mainTitleCounter.setText(s.toString().length() + "/10");

                // Both watchers test both fields. The button shows the confirm label if either
                // field has text and the skip label only when both are empty, and the click
                // handler later uses this label to choose the skip path.
                if (mainTitleEdit.getText().toString().length() > 0 || subTitleEdit.getText().toString()
                        .length() > 0) {
                    confirmText.setText("确认");
                } else {
                    confirmText.setText("跳过");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        subTitleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() == 10) {
                    subTitleCounter.setTextColor(Color.parseColor("#e6503c"));
                } else {
                    subTitleCounter.setTextColor(Color.parseColor("#999999"));
                }
                subTitleCounter.setText(s.toString().length() + "/10");

                if (mainTitleEdit.getText().toString().length() > 0 || subTitleEdit.getText().toString()
                        .length() > 0) {
                    confirmText.setText("确认");
                } else {
                    confirmText.setText("跳过");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The watchers are attached before this prefill from the cached setting. That way setText
        // already updates the main counter and the button label.
        mainTitleEdit.setText(SpUtils.readData(this,"cache","work_setting_title"));

        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops a second synthesis from starting while one is still in progress.
                if(submitting){
                    ToastUtils.showShortToast(TitleTransitionVideoActivity.this,"亲，点太快了");
                    return;
                }
                submitting = true;
                List<VideoSubtitleDraftModel> list = new ArrayList<>();
                String originVideoName = null;
                String jsonName = null;
                String videoName = null;
                int type = getIntent().getIntExtra("videoId",0);
                LogUtil.d("==== type "+ type);
                // Maps the template type to its asset clip, its JSON title layout and the file
                // name used in the draft folder. For example, type 1 uses dynamic.mp4 and
                // dynamic.json and copies the clip to dynamic.mp4.
                switch (type){
                    case 0:
                        originVideoName = "transitionvideo/graffiti/graffiti.mp4";
                        jsonName = "transitionvideo/graffiti/graffiti.json";
                        videoName = "graffiti.mp4";
                        break;
                    case 1:
                        originVideoName = "transitionvideo/dynamic/dynamic.mp4";
                        jsonName = "transitionvideo/dynamic/dynamic.json";
                        videoName = "dynamic.mp4";
                        break;
                    case 2:
                        originVideoName = "transitionvideo/colorful/colorful.mp4";
                        jsonName = "transitionvideo/colorful/colorful.json";
                        videoName = "colorful.mp4";
                        break;
                }

                //拷贝片头视频到工作目录
                File originFile = new File(FilePathManager.sDraftVideoPath,videoName);
                // The copy and its thumbnail are made only once. The thumbnail is saved beside the
                // clip with ".mp4" replaced by ".png", for example graffiti.png, which is the path
                // finishWithVideo later reports.
                if(!originFile.exists()){
                    FileUtils.copyAssetToDir(TitleTransitionVideoActivity.this,originVideoName,FilePathManager.sDraftVideoPath,videoName);
                    Bitmap videoThumbail = VideoUtils.getVideoThumbnail(FilePathManager.sDraftVideoPath+File.separator+videoName);
                    if(videoThumbail == null){
                        LogUtil.d("==== videoThumbail null");
                    }else {
                        VideoUtils.saveBitmap(videoThumbail,new File(FilePathManager.sDraftVideoPath+File.separator+videoName.replace(".mp4",".png")));
                    }
                }

                // On the skip path the copied template clip is returned untouched and the flag is
                // cleared here, because no dialog callback will run.
                if(confirmText.getText().toString().equalsIgnoreCase("跳过")){
                    finishWithVideo(FilePathManager.sDraftVideoPath+File.separator+videoName);
                    submitting  = false;
                    return;
                }

                // The dialog is shown before the JSON is read, so it is already visible while the
                // titles are built and synthesis starts.
                final SynthesisVideoDialog dialog = new SynthesisVideoDialog(TitleTransitionVideoActivity.this);
                dialog.setLandscape(true);
                dialog.show();

                String result = null;
                InputStream is = null;
                // The whole asset is read into a buffer sized from available() and decoded as
                // UTF-8. Any exception is printed, and result stays null.
                try {
                    is = getAssets().open(jsonName);
                    int size = is.available();
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    result = new String(buffer, "utf-8");
                    LogUtil.d("===result "+ result);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Gson maps the JSON onto TransitionVideoModel. Its titles list drives the loop
                // below, and its name becomes the returned video's name.
                final TransitionVideoModel model = new GsonBuilder().create().fromJson(result,TransitionVideoModel.class);

                //获取标题内容
                String mainTitle = "";
                if(StringUtils.isEmpty(mainTitleEdit.getText().toString())){
                    mainTitle = "";
                }else {
                    mainTitle = mainTitleEdit.getText().toString();
                }

                String subTitle = "";
                if(StringUtils.isEmpty(subTitleEdit.getText().toString())){
                    subTitle = "";
                }else {
                    subTitle = subTitleEdit.getText().toString();
                }
                // Builds one subtitle draft per title slot in the template. The end time is start
                // plus duration, so start 1 with duration 2 stores "1" and "3". A slot with isMain
                // 0 gets the subtitle text, and any other slot gets the main title.
                for(TransitionVideoModel.TitlesBean bean:model.titles){
                    VideoSubtitleDraftModel subtitleDraftModel =  new VideoSubtitleDraftModel();
                    subtitleDraftModel.id = FileNameUtil.generateId();
                    subtitleDraftModel.color = bean.color;
                    subtitleDraftModel.start = bean.start + "";
                    subtitleDraftModel.end = (bean.start+bean.duration) + "";
                    // The default typeface is replaced only for type 0. Types 1 and 2 set just the
                    // style, and the style differs between main and sub slots.
                    subtitleDraftModel.subtitleTypeface = ETypeface.defalut;
                    switch(type){
                        case 0:
                            if(bean.isMain == 0){
                                subtitleDraftModel.text = subTitle;
                            }else {
                                subtitleDraftModel.text = mainTitle;
                            }
                            subtitleDraftModel.subtitleStyle = EVideoSubtitleStyle.style14;
                            subtitleDraftModel.subtitleTypeface = ETypeface.style;
                            break;
                        case 1:
                            if(bean.isMain == 0){
                                subtitleDraftModel.text = subTitle;
                                subtitleDraftModel.subtitleStyle = EVideoSubtitleStyle.style13;
                            }else {
                                subtitleDraftModel.text = mainTitle;
                                subtitleDraftModel.subtitleStyle = EVideoSubtitleStyle.style12;
                            }
                            break;
                        case 2:
                            if(bean.isMain == 0){
                                subtitleDraftModel.text = subTitle;
                                subtitleDraftModel.subtitleStyle = EVideoSubtitleStyle.style16;
                            }else {
                                subtitleDraftModel.text = mainTitle;
                                subtitleDraftModel.subtitleStyle = EVideoSubtitleStyle.style15;
                            }
                            break;
                    }
                    // centerPos holds "x,y" in dp and is converted to pixels for this screen. At a
                    // density of 2, "100,50" becomes 200 and 100, joined by a comma.
                    float x = Float.valueOf(bean.centerPos.split(",")[0]);
                    float y = Float.valueOf(bean.centerPos.split(",")[1]);
                    subtitleDraftModel.midPointF = ScreenUtils.dpToPx(TitleTransitionVideoActivity.this,x) + "," + ScreenUtils.dpToPx(TitleTransitionVideoActivity.this,y);
                    // The scale is the slot's font size in pixels relative to the text effect's
                    // default size. For example, 48 px against a default of 24 gives 2.0.
                    subtitleDraftModel.scale = (float) ScreenUtils.spToPx(bean.fontSize) / TextEffect.DEFAULT_TEXT_SIZE;
                    LogUtil.d("======scale "+subtitleDraftModel.scale);
                    LogUtil.d("======midPointF "+subtitleDraftModel.midPointF);
                    System.out.println("======subtitleTypeface "+subtitleDraftModel.subtitleTypeface);
                    list.add(subtitleDraftModel);
                }

                // A new draft with a fresh project id holds the template clip as its single video.
                // The subtitle list is stored under that video's id.
                String projectId = FileNameUtil.generateId();
                final YyFilmDraftModel filmDraft = new YyFilmDraftModel(projectId);
                String videoId = FileNameUtil.generateId();
                final String videoPath = FilePathManager.sDraftVideoPath+ File.separator+videoName;
                filmDraft.addNewVideo(videoId,videoPath);
                filmDraft.saveSubtitle(videoId,list);
                dialog.setCancelable(false);
                // One generated id names both the synthesized .mp4 and its .png thumbnail, so the
                // two files share a base name.
                final String videoName1 = FileNameUtil.generateId();
                dialog.setLandscape(true);
                dialog.setFullScreen(true);
                dialog.setOnSynthesisVideoCallBack(new SynthesisVideoDialog.SynthesisVideoCallBack() {
                    @Override
                    public void onSuccess(String generolVideoUrl) {
                        submitting = false;
                        // Success is judged by whether the first draft entry's generated file
                        // exists. If it does not, the user gets a toast, the dialog closes, and no
                        // result is set.
                        if (!new File(filmDraft.didianList.get(0).generateVideoUrl).exists()) {
                            Log.e("videoError", "generateVideoUrl::::>>>" + filmDraft.didianList.get(0).generateVideoUrl);
                            ToastUtils.showShortToast(TitleTransitionVideoActivity.this, "生成过渡视频失败");
                            dialog.dismiss();
                            return;
                        }
                        LogUtil.d("====onSuccess");
                        // The duration is looked up from the generated file, and the display name
                        // comes from the template JSON.
                        VideoModel selectVideo = new VideoModel(filmDraft.didianList.get(0).generateVideoUrl,LocalDataManager.getInstance().getDuration
                                (filmDraft.didianList.get(0).generateVideoUrl),"0", FileNameUtil.generateId(),model.name,"0");
                        File videoThumbail = new File(FilePathManager.sDraftVideoPath+ File.separator+videoName1+".png");
                        selectVideo.setPathInProject(filmDraft.didianList.get(0).generateVideoUrl);
                        selectVideo.setLocalThumbnailPath(videoThumbail.getAbsolutePath());
                        if(!videoThumbail.exists()) {
                            Bitmap bitmap = VideoUtils.getVideoThumbnail(selectVideo.getOriginalPath());
                            if (bitmap != null) {
                                LogUtil.d("=====videoThumbail " + videoThumbail.getAbsolutePath());
                                VideoUtils.saveBitmap(bitmap, videoThumbail);
                            } else {
                                LogUtil.d("==== videoThumbail null");
                            }
                        }
                        List<VideoModel> videos = new ArrayList<>();
                        videos.add(selectVideo);
                        Intent intent = new Intent();
                        intent.putExtra("data", (Serializable) videos);
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                    @Override
                    public void onFailed(int result) {
                        submitting = false;
                        LogUtil.d("====onFailed "+ result);
                    }

                    @Override
                    public void onCancel() {
                        submitting = false;
                    }
                });
                // Blur is switched off on the shared combine manager before the draft's video list
                // is rendered into the videoName1 .mp4.
                VideoCombineManager.getInstance().setOpenBlur(false);
                dialog.startSynthesis(filmDraft.didianList,FilePathManager.sDraftVideoPath+ File.separator+videoName1+".mp4");
            }
        });
    }

	/**
	 * Returns the given video unchanged as the result and closes the screen.
	 */
	private void finishWithVideo(String path){
        VideoModel videoModel = new VideoModel(path,LocalDataManager.getInstance().getDuration(path),"0",FileNameUtil
                .generateId(),new File(path).getName(),"0");
        videoModel.setPathInProject(path);
        // Relies on the thumbnail that the confirm handler saved beside the copied clip, with
        // ".png" in place of ".mp4".
        videoModel.setLocalThumbnailPath(path.replace(".mp4",".png"));

        List<VideoModel> videos = new ArrayList<>();
        videos.add(videoModel);
        Intent intent = new Intent();
        intent.putExtra("data", (Serializable)videos);
        setResult(RESULT_OK, intent);
        finish();
    }
}
