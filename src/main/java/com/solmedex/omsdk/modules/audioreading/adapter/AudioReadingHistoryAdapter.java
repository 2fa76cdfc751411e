/*
 * Fills each row of a history list for audio reading. Items hold one of three history kinds,
 * picked by type: 1 is text, 2 is pictures and 3 is PDF, as the casts show. Every bind first hides
 * the views that only some kinds use, then shows the kind's own thumbnail or icon. Picture rows
 * put up to three images into a frame that is inflated into the row on demand. Each row also
 * reports taps on its delete button.
 */
package com.solmedex.omsdk.modules.audioreading.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.ScreenUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.history.AudioReadingHistoryModel;
import com.solmedex.omsdk.models.history.BaseHistory;
import com.solmedex.omsdk.models.history.PdfHistory;
import com.solmedex.omsdk.models.history.PicHistory;
import com.solmedex.omsdk.models.history.TextHistory;
import com.solmedex.omsdk.utils.LogUtil;

import java.util.List;

public class AudioReadingHistoryAdapter extends BaseQuickAdapter{

    /**
     * The same list reference that is passed to the superclass as its data.
     */
    private List<AudioReadingHistoryModel> historyModels;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindHistory(helper,(AudioReadingHistoryModel) item);
    }

    /**
     * The raw list is taken to hold AudioReadingHistoryModel items, because convert casts each
     * item to that type.
     */
    public AudioReadingHistoryAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
        this.historyModels = data;
    }

    /**
     * Rows are recycled, so every view this method may change for one kind is reset or set again
     * for the others. A type other than 1, 2 or 3 gets only its name, the hidden views and the
     * delete click.
     */
    protected void bindHistory(BaseViewHolder holder, AudioReadingHistoryModel item){
        BaseHistory history = item.getHistory();
        ImageView imageView = (ImageView) holder.getView(R.id.iv_img);
        ((ImageView)holder.getView(R.id.iv_img_source)).setVisibility(View.GONE);
        holder.getView(R.id.fl_photo).setVisibility(View.GONE);
        holder.setText(R.id.tv_name, history.getName());
        if(item.getType() == 1) {
            // The first check uses the history's path (held in thumbnailPath), the second its
            // thumbnail (held in path).
            String thumbnailPath = ((TextHistory) item.getHistory()).getPath();
            String path = ((TextHistory) item.getHistory()).getThumbnail();
            LogUtil.e("&&&&&&&&&&&&&&&&&&&&&&&&&&&thumbnailPath:"+thumbnailPath+"&&&"+"item.getId():"+item.getId());
            // A missing path or file shows the error icon; a present file with no usable thumbnail
            // falls back to the generic text icon.
            if(!TextUtils.isEmpty(thumbnailPath) && FileUtils.fileExists(thumbnailPath)){
                if(!TextUtils.isEmpty(path) && FileUtils.fileExists(path)){
                    // Thumbnails get 10 dp of padding, while the icons are drawn with none, so
                    // padding is set on every branch to undo what a recycled row had.
                    imageView.setPadding(ScreenUtils.dpToPx(10),ScreenUtils.dpToPx(10),ScreenUtils.dpToPx(10),ScreenUtils.dpToPx(10));
                    ImageLoader.loadImage(mContext, ((TextHistory) item.getHistory()).getThumbnail(), (ImageView) holder.getView(R.id.iv_img));
                }else{
                    imageView.setPadding(0,0,0,0);
                    ImageLoader.loadImage(mContext, R.mipmap.om_ic_text, (ImageView) holder.getView(R.id.iv_img));
                }
            }else {
                imageView.setPadding(0,0,0,0);
                ImageLoader.loadImage(mContext, R.mipmap.om_ic_file_error, (ImageView) holder.getView(R.id.iv_img));
            }
        } else if(item.getType() == 3) {
            PdfHistory pdfHistory = (PdfHistory) history;
            if(FileUtils.fileExists(pdfHistory.getPath())){
                ImageLoader.loadImage(mContext, R.mipmap.om_ic_pdf, (ImageView) holder.getView(R.id.iv_img));
                imageView.setPadding(0,0,0,0);
            }else {
                imageView.setPadding(0,0,0,0);
                ImageLoader.loadImage(mContext, R.mipmap.om_ic_file_error, (ImageView) holder.getView(R.id.iv_img));
            }

        } else if(item.getType() == 2) {
            List<String> paths = ((PicHistory) item.getHistory()).getPaths();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            FrameLayout frameLayout = (FrameLayout) holder.getView(R.id.fl_photo);
            frameLayout.setVisibility(View.VISIBLE);
            // A view is inflated on every bind, but it is only attached the first time, when the
            // frame has no child; after that it is dropped, and the row reuses its first inflated
            // layout.
            View view = inflater.inflate(R.layout.item_audio_reading_history_three, null);
            if(frameLayout.getChildCount() == 0) {
                frameLayout.addView(view);
            }
            // All three slots are made visible again before the count-specific branches hide the
            // ones they do not use.
            holder.getView(R.id.iv_img_1).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_img_2).setVisibility(View.VISIBLE);
            holder.getView(R.id.iv_img_3).setVisibility(View.VISIBLE);
            // Only the first three paths are shown; with five paths, indexes 0 to 2 are loaded and
            // the rest are ignored.
            if(paths.size() >= 3) {
                ImageLoader.loadImage(mContext, paths.get(0), (ImageView) holder.getView(R.id.iv_img_1));
                ImageLoader.loadImage(mContext, paths.get(1), (ImageView) holder.getView(R.id.iv_img_2));
                ImageLoader.loadImage(mContext, paths.get(2), (ImageView) holder.getView(R.id.iv_img_3));
            }else {
                if(paths.size() == 2){
                    ImageLoader.loadImage(mContext, paths.get(0), (ImageView) holder.getView(R.id.iv_img_1));
                    ImageLoader.loadImage(mContext, paths.get(1), (ImageView) holder.getView(R.id.iv_img_2));
                    holder.getView(R.id.iv_img_3).setVisibility(View.GONE);
                }else if(paths.size() == 1) {
                    // A single picture goes into the third slot, with the first two hidden.
                    holder.getView(R.id.iv_img_1).setVisibility(View.GONE);
                    holder.getView(R.id.iv_img_2).setVisibility(View.GONE);
                    ImageLoader.loadImage(mContext, paths.get(0), (ImageView) holder.getView(R.id.iv_img_3));
                }else{
                    // With no paths the frame is hidden and the error icon goes into the main
                    // image view instead.
                    frameLayout.setVisibility(View.GONE);
                    ImageLoader.loadImage(mContext, R.mipmap.om_ic_file_error, (ImageView) holder.getView(R.id.iv_img));
                }

            }
        }
        // Taps on the delete button reach the listener BaseQuickAdapter keeps for item child
        // clicks, not the row click listener.
        holder.addOnClickListener(R.id.iv_del);
    }
}
