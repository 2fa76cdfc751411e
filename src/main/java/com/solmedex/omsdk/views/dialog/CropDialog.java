/*
 * Lets the user pick a picture from a horizontal strip, drag it up and down behind a fixed crop
 * frame, and save what the frame covers as a new JPEG. Tapping a thumbnail runs initPic, which
 * decodes the file, computes mScale and places the image with mMatrix. onTouchEvent then shifts
 * that same matrix, clamped to cropArea's top and bottom edges. The done button snapshots the
 * dialog window, cuts cropArea's rectangle out of it, saves it beside the source file and hands
 * the bitmap, path and index to OnCropDialogListener. setActivity, setData and setSelectedImgIndex
 * belong before the first show, because onCreate reads them.
 */
package com.solmedex.omsdk.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.FileNameUtil;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.LoadingDialogManager;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.common.utils.ToastUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.R2;
import com.solmedex.omsdk.models.draft.courseware.CoursewarePicModel;
import com.solmedex.common.utils.CommonUtils;
import com.solmedex.omsdk.utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 封面设置选择图片
 */

public class CropDialog extends Dialog {

    /**
     * Factor from image pixels to screen pixels. initPic sets it and onTouchEvent reuses it when
     * it rebuilds the matrix, so both apply the same uniform scale.
     */
    private float mScale;
    @BindView(R2.id.iv_img)
    ImageView ivImg;
    @BindView(R2.id.v_crop_area)
    View cropArea;
    @BindView(R2.id.rlv_photo)
    RecyclerView mRecyclerView;
    private Bitmap mBitmap;
    private Unbinder mUnbinder;
    private Activity mActivity;
    /**
     * The shared transform of ivImg. onCreate takes it from the view once; after that, initPic
     * resets and rebuilds it and onTouchEvent shifts it before each setImageMatrix.
     */
    private Matrix mMatrix;
    /**
     * The previous touch point. deltaY is lastY minus the current Y, so a finger moving down gives
     * a negative deltaY.
     */
    float lastX, lastY;
    private String mCurImgPath;
    private int mScreenW, mScreenH;
    private OnCropDialogListener mOnCropDialogListener;
    private CropImgListAdapter mCropImgListAdapter;
    private List<CoursewarePicModel> mList = new ArrayList<>();
    /**
     * Index of both the highlighted thumbnail and the picture shown. convert reads it to draw the
     * border, and onDone reports it back. It defaults to the first item.
     */
    private int mSeletedIndex = 0;
    /**
     * The done observable writes this before onNext runs, so onNext can report where the crop was
     * saved.
     */
    private String mOutImgPath;

    public void setOnCropDialogListener(OnCropDialogListener onCropDialogListener) {
        mOnCropDialogListener = onCropDialogListener;
    }

    public CropDialog(@NonNull Context context) {
        super(context);
    }

    public CropDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 设置已选中item
     */
    public void setSelectedImgIndex(int index) {
        mSeletedIndex = index;
    }

    public void setData(List<CoursewarePicModel> list) {
        mList = list;
    }

    /**
     * Used only to post the delayed first load; onDetachedFromWindow clears its pending callbacks.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * 获取屏幕的一个快照
     */
    private Bitmap getScreenViewBitmap() {
        // Draws the dialog's own decor view into its drawing cache, so the bitmap is in the decor
        // view's pixel coordinates.
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    @OnClick(R2.id.lly_exit)
    void onExit(View view) {
        dismiss();
    }

    @OnClick(R2.id.btn_done)
    void onDoneBtnClick(View view) {
        // Capture, crop and save all run inside call; an exception thrown there reaches the
        // subscriber's onError instead of onNext.
        Observable<Object> observable = Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                Bitmap result = null;
                Bitmap bmp = getScreenViewBitmap();
                // cropArea's left and top are measured from its parent and are used directly as
                // offsets into the snapshot, so the cut lines up with the frame when that parent
                // starts at the decor view's origin.
                Rect frame = new Rect(cropArea.getLeft(), cropArea.getTop(), cropArea.getRight(), cropArea.getBottom());
                result = Bitmap.createBitmap(bmp, frame.left, frame.top,
                        cropArea.getWidth(), cropArea.getHeight());
                // The output goes next to the source picture: for a current path /x/y/pic.png, the
                // new file is /x/y/ plus a generated name plus .jpg.
                mOutImgPath = new File(mCurImgPath).getParentFile().getAbsolutePath();
                mOutImgPath = mOutImgPath + File.separator + FileNameUtil.generateName()+".jpg";
                //保存图片
                CommonUtils.saveBitmap(result, mOutImgPath);
                subscriber.onNext(result);
                bmp.recycle();
            }
        });

        Subscriber subscriber = new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // On failure the dialog stays open, so the loading dialog closes and the frame
                // hidden before the capture is shown again.
                LoadingDialogManager.getInstance().dismiss();
                cropArea.setVisibility(View.VISIBLE);
                ToastUtils.showShortToast(mActivity, "封面设置异常：" + e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                // On success the dialog dismisses itself, so the hidden crop frame is not restored
                // on this path.
                LoadingDialogManager.getInstance().dismiss();
                ToastUtils.showShortToast(mActivity, "封面设置成功");
                if (mOnCropDialogListener != null) {
                    mOnCropDialogListener.onDone((Bitmap) o, mOutImgPath, mSeletedIndex);
                }
                dismiss();
            }
        };
        LoadingDialogManager.getInstance().show(mActivity, "封面设置中");
        //跟踪截图背景，需要进行隐藏
        cropArea.setVisibility(View.INVISIBLE);

        // Both schedulers are the main thread, so the snapshot, the crop, the file write and the
        // subscriber callbacks all run on the UI thread.
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((Observer) subscriber);



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_crop);
        // Fills ivImg, cropArea and mRecyclerView and wires the exit and done clicks;
        // onDetachedFromWindow releases the returned Unbinder.
        mUnbinder = ButterKnife.bind(this);

        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(windowParams);
        // An empty BitmapDrawable draws nothing, so the full-screen window has no visible
        // background of its own.
        getWindow().setBackgroundDrawable(new BitmapDrawable());

        mScreenH = ScreenUtils.getScreenHeight();
        mScreenW = ScreenUtils.getScreenWidth();
        mMatrix = ivImg.getImageMatrix();

        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false));
        // The adapter keeps the mList passed in here, so a later setData call does not reach it.
        mCropImgListAdapter = new CropImgListAdapter(R.layout.item_crop_dialog_img, mList);
        mCropImgListAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap loads the picture first, then moves the border: it hides the old index's
                // border, updates the index and shows the new one. getViewByPosition returns null
                // for rows not currently bound; convert fixes those rows when they bind, using
                // mSeletedIndex.
                initPic(position);
                View borderView = adapter.getViewByPosition(mSeletedIndex, R.id.border);
                if (borderView != null) {
                    borderView.setVisibility(View.GONE);
                }
                mSeletedIndex = position;
                borderView = adapter.getViewByPosition(mSeletedIndex, R.id.border);
                if (borderView != null) {
                    borderView.setVisibility(View.VISIBLE);
                }
            }
        });
        mCropImgListAdapter.bindToRecyclerView(mRecyclerView);
        mCropImgListAdapter.notifyDataSetChanged();
        //延迟500ms加载当前选中的图片
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initPic(mSeletedIndex);
            }
        }, 500);

    }

    /**
     * Recycles the previous bitmap and decodes the whole file. It then scales the image to the
     * screen width, or to the frame's height if the width-based scale would leave the image
     * shorter than the frame.
     */
    private void initPic(int position) {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }

        CoursewarePicModel model = mCropImgListAdapter.getItem(position);
        mBitmap = BitmapFactory.decodeFile(model.path);
        int picW = mBitmap.getWidth();
        int picH = mBitmap.getHeight();

        mCurImgPath = model.path;
        // Example: a 1080-pixel screen, a 2000×1000 picture and a frame from 200 to 800. 1080/2000
        // = 0.54 gives a height of 540, which is under 600, so mScale becomes 600/1000 = 0.6.
        mScale = Float.valueOf(mScreenW) / Float.valueOf(picW);
        //图片按比例缩放后的高度小于crop area高度，则需要按照area高度缩放
        if ((int) (mScale * picH) < (cropArea.getBottom() - cropArea.getTop())) {
            mScale = Float.valueOf(cropArea.getBottom() - cropArea.getTop()) / Float.valueOf(picH);
        }

        ivImg.setImageBitmap(mBitmap);

        mMatrix.reset();
        mMatrix.postScale(mScale, mScale);
        // An image whose scaled height ends above the frame's bottom edge is moved down to start
        // at the frame's top. In the example, 600 < 800, so it shifts by 200 and spans exactly 200
        // to 800; taller images stay at y = 0.
        if (picH * mScale < cropArea.getBottom()) {
            float temp = cropArea.getTop();
            mMatrix.postTranslate(0, temp);
        }

        ivImg.setImageMatrix(mMatrix);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending delayed load so initPic cannot run after the views are unbound.
        mHandler.removeCallbacksAndMessages(null);
        mUnbinder.unbind();
    }

    /**
     * Returns the image's on-screen left, top, right and bottom, built from the matrix's
     * translation and X scale. Using values[0] for the height as well holds because every matrix
     * built here scales uniformly.
     */
    private float[] getBitmapValues() {
        float[] values = new float[9];
        mMatrix.getValues(values);
        float[] ret = new float[4];
        ret[0] = values[2];//left
        ret[1] = values[5];//top
        ret[2] = values[2] + mBitmap.getWidth() * values[0];//right
        ret[3] = values[5] + mBitmap.getHeight() * values[0];//bottom
        return ret;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A downward drag of 10 pixels gives deltaY = -10, which in the free case becomes
                // a translation of +10.
                float deltaX = lastX - event.getX();
                float deltaY = lastY - event.getY();
                lastX = event.getX();
                lastY = event.getY();

                float[] values = getBitmapValues();

                //图片上边缘已在crop area上边缘或其下方，且继续向下拖动时，固定在crop area上边缘
                float temp = 0;
                // When dragging down and the image top is already at or below the frame's top, the
                // matrix is rebuilt with the top pinned to the frame's top; the X offset also
                // returns to 0.
                if (values[1] >= cropArea.getTop() && deltaY <= 0) {
                    temp = values[1] - cropArea.getTop();
                    LogUtil.d("onTouchEvent====temp:"+temp);
                    mMatrix.reset();
                    mMatrix.postScale(mScale, mScale);
                    mMatrix.postTranslate(0, cropArea.getTop());
                    ivImg.setImageMatrix(mMatrix);
                    return true;
                } else if (values[3] <= cropArea.getBottom() && deltaY >= 0) {
                    mMatrix.reset();
                    mMatrix.postScale(mScale, mScale);
                    mMatrix.postTranslate(0, -(mBitmap.getHeight() * mScale - cropArea.getBottom()));
                    ivImg.setImageMatrix(mMatrix);
                    return true;
                } else {
                    // The edge checks use the position from before this shift, so one move can
                    // carry an edge past the frame; a later move in the same direction then snaps
                    // it back.
                    mMatrix.postTranslate(0, -deltaY);
                }
                break;
            default:
                break;
        }
        ivImg.setImageMatrix(mMatrix);
        return true;
    }


    //============================Inner class===================================

    public class CropImgListAdapter extends BaseQuickAdapter<CoursewarePicModel, BaseViewHolder> {

        public CropImgListAdapter(int layoutResId, @Nullable List<CoursewarePicModel> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CoursewarePicModel item) {
            // Registering the thumbnail as a child click target is what makes the item-child
            // listener set in onCreate fire.
            helper.addOnClickListener(R.id.sdv_img);
            ImageView view = (ImageView) helper.getView(R.id.sdv_img);
            ImageLoader.loadImage(mActivity, item.path, view);
            // The border follows mSeletedIndex on every bind, so rows that scroll back into view
            // match the last tap.
            if (helper.getAdapterPosition() == mSeletedIndex) {
                helper.setVisible(R.id.border, true);
            } else {
                helper.setVisible(R.id.border, false);
            }
        }
    }

    /**
     * onDone runs on the main thread after the file is written, just before the dialog dismisses
     * itself.
     */
    public interface OnCropDialogListener {
        /**
         * 确定
         *
         * @param bitmap    截取后图片
         * @param imgPath   缓存图片的文件路径
         * @param itemIndex 截取的图片在列表中的索引值
         */
        void onDone(Bitmap bitmap, String imgPath, int itemIndex);
    }
}
