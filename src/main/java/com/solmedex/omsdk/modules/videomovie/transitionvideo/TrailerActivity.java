/*
 * Collects closing text and has ScrollTextCombineManager render it into a new clip in the draft
 * video folder. The clip is returned as a one-element VideoModel list under "data" with RESULT_OK.
 * On confirm, the text is passed to the manager, a combine callback is registered, and combining
 * starts into a freshly named file. The callback closes the loading dialog on error. Once progress
 * reaches its total, it builds the result, saves a thumbnail and finishes. onDestroy clears the
 * callback on the shared manager instance, so later combine events are not delivered to this
 * activity.
 */
package com.solmedex.omsdk.modules.videomovie.transitionvideo;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.VideoModel;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.LogUtil;
import com.solmedex.omsdk.utils.VideoUtils;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.omsdk.views.dialog.MDLoadingDialog;
import com.jallefen.JallefenManager;
import com.jallefen.combine.ScrollTextCombineManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrailerActivity extends AppCompatActivity {

    private EditText trailerEdit;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        setContentView(R.layout.activity_trailer);
        initViews();
    }

    @Override
    protected void onDestroy() {
        ScrollTextCombineManager.getInstance().setmOnVideoCombineCallback(null);
        super.onDestroy();
    }

    private void initViews(){
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text  = trailerEdit.getText().toString();
                // Empty text is rejected with a toast, and nothing is started.
                if(StringUtils.isEmpty(text)){
                    ToastUtils.showShortToast(TrailerActivity.this,"内容不能为空");
                    return;
                }

                // The text and the callback are both set before combine is called, so the callback
                // is in place before any progress arrives.
                ScrollTextCombineManager.getInstance().setParam(text);
                final String outputPath = FilePathManager.sDraftVideoPath+"/"+ FileNameUtil.generateName()+".mp4";
                loadingDialog = new MDLoadingDialog(TrailerActivity.this,"视频合成中");
                loadingDialog.show();
                ScrollTextCombineManager.getInstance().setmOnVideoCombineCallback(new JallefenManager.OnVideoCombineCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(int i) {
                        LogUtil.e("===onError "+i);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissal goes through runOnUiThread, so it runs on the UI
                                // thread whichever thread reports the error.
                                loadingDialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, int total) {

                        // Completion is detected only when progress equals total. Earlier progress
                        // reports are ignored.
                        if(total == progress){
                            final File newFile = new File(outputPath);
                            // The duration is passed as a fixed 4 instead of being read from the
                            // file.
                            VideoModel selectVideo = new VideoModel(outputPath,4,"0", FileNameUtil
                                    .generateId(),newFile.getName(),"0");
                            // The thumbnail name appends ".png" to the full file name, so abc.mp4
                            // gets abc.mp4.png.
                            File videoThumbail = new File(FilePathManager.sDraftVideoPath+ File.separator+newFile.getName()+".png");
                            selectVideo.setPathInProject(outputPath);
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
                            intent.putExtra("data", (Serializable)videos);
                            setResult(RESULT_OK,intent);
                            finish();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                }
                            });

                        }
                    }
                });
                ScrollTextCombineManager.getInstance().combine(outputPath);
            }
        });

        // The field is assigned after the confirm listener is set, which works because the
        // listener reads it only on click. The cached text is prefilled, and the cursor moves to
        // its end.
        trailerEdit = (EditText)findViewById(R.id.edt_trailer);
        trailerEdit.setText(SpUtils.readData(this,"cache","work_setting_trailer"));
        trailerEdit.setSelection(trailerEdit.getText().toString().length());
    }
}
