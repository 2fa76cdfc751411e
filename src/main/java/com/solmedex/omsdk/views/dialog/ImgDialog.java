/*
 * Shows the image at a given path in a zoomable PhotoView that fills the window: a tap closes it,
 * and a long press asks the user to confirm saving the image to the photo album. Callers set the
 * full-screen flag, id and movie model before the dialog is first shown. onCreate reads the flag,
 * and the confirm handler reads the id and model only when the user confirms. Saving takes one of
 * two routes. A movie model of type quickphoto has its shareUrl file copied into the MediaStore.
 * Anything else is handed to the SDK's poster2Album with mId.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.OneMoviSDK;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.utils.DateTimeUtils;
import com.solmedex.omsdk.utils.MediaStoreUtil;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class ImgDialog extends Dialog {
    private final Context mContext;
    private PhotoView sdvBg;
    private String mPath;
    /**
     * Read in onCreate and passed on to the confirmation dialog, so changing it after the first
     * show has no effect on this window.
     */
    private boolean mIsFullScreen = false;
    /**
     * Only read when the save is confirmed; when null, saving always goes through poster2Album
     * with mId.
     */
    public MovieModel mMovieModel;

    private String mId;

    public void setId(String id) {
        mId = id;
    }

    public void setMovieModel(MovieModel movieModel) {
        mMovieModel=movieModel;
    }

    public ImgDialog(Context context, String path) {
        super(context);
        this.mContext = context;
        this.mPath = path;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.mIsFullScreen = isFullScreen;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FEATURE_NO_TITLE must be requested before setContentView, which is why the layout is set
        // only after the window features.
        if (mIsFullScreen)//设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.om_dialog_img);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // A BitmapDrawable with no bitmap draws nothing, so the window's default background is
        // replaced and only the layout is visible.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        sdvBg = (PhotoView) findViewById(R.id.sdv_bg);
        // Skipping both Glide caches makes each opening decode the file at mPath again, so a file
        // rewritten at the same path shows its new content.
        ImageLoader.loadImage(mContext, mPath, sdvBg,
                new RequestOptions().fitCenter().dontAnimate().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE));
        sdvBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        sdvBg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                TipsDialog dialog = new TipsDialog(getContext(), "温馨提示", "确定保存到相册", new TipsDialog.TipsDialogListener() {
                    @Override
                    public void onConfirm() {
                        // The type match ignores case, so quickphoto in any capitalisation takes
                        // the MediaStore route.
                        if (mMovieModel != null && "quickphoto".equalsIgnoreCase(mMovieModel.getType())) {
                            // Spaces are stripped from today's string so the saved file name
                            // contains no blanks.
                            String imgName = "rrcc_" + mMovieModel.getMovieName() + "_" + DateTimeUtils.getStringToday().replace(" ", "") + ".jpg";
                            String path = MediaStoreUtil.insertImg2MediaStore(getContext(), new File(mMovieModel.getShareUrl()), imgName);
                            // The toast shows whatever path insertImg2MediaStore returned.
                            ToastUtils.showShortToast(mContext, "已保存到相册:" + path);
                        } else {
                            OneMoviSDK.newInstance().movi.poster2Album((Activity) ImgDialog.this.mContext, mId);
                            ToastUtils.showShortToast(mContext, "保存成功");
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.setFullScreen(mIsFullScreen);
                dialog.show();
                return false;
            }
        });
    }
}
