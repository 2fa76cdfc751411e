/*
 * Binds one row of a document list: name, formatted size, short modified date and an icon chosen
 * from the file's extension. Each item's extra info is read as a DocInfo.
 */
package com.solmedex.omsdk.modules.audioreading.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.FileUtils;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.models.file.DocInfo;
import com.solmedex.omsdk.models.file.FileItem;
import com.solmedex.omsdk.utils.DateTimeUtils;

import java.util.List;

public class FileListAdapter extends BaseQuickAdapter{

    private List<FileItem> fileItems;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper,(FileItem) item);
    }

    public FileListAdapter(int layoutResId, @Nullable List data) {
        super(layoutResId, data);
        // The same list reference that is passed to the superclass as its data.
        this.fileItems = data;
    }

    protected void bindItem(BaseViewHolder holder, FileItem fileItem){
        holder.setText(R.id.tv_name, fileItem.getFileName());
        // Every item's extra info must be a DocInfo, or this cast throws.
        DocInfo docInfo = (DocInfo) fileItem.getOtherInfo();
        holder.setText(R.id.tv_size, FileUtils.formatFileSize(docInfo.getSize()));
        // The modified time is multiplied by 1000 to turn seconds into milliseconds; the long
        // literal keeps the product in long arithmetic.
        holder.setText(R.id.tv_time, DateTimeUtils.coverMilliSecond2DayShort(docInfo.getDateModified() * 1000L));
        String fileName = fileItem.getFileName();
        String suffix = "";
        if(!TextUtils.isEmpty(fileName)){
            // The text after the last dot is the suffix, so "notes.TXT" gives "TXT"; with no dot,
            // lastIndexOf returns -1 and the whole name is used.
            suffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        }
        // The comparison ignores case, so "PDF" and "pdf" get the same icon.
        if(suffix.equalsIgnoreCase("txt")){
            ImageLoader.loadImage(mContext, R.mipmap.om_ic_txt_photo, (ImageView) holder.getView(R.id.iv_img));
        }else if(suffix.equalsIgnoreCase("pdf")){
            ImageLoader.loadImage(mContext, R.mipmap.om_ic_pdf_photo, (ImageView) holder.getView(R.id.iv_img));
        }else{
            ((ImageView) holder.getView(R.id.iv_img)).setImageDrawable(null);
        }
    }
}
