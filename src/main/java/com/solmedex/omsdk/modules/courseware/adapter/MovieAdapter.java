/*
 * Binds each MovieModel row of a BaseQuickAdapter list: convert casts the raw item and hands it to
 * fillItem, which sets the thumbnail, a date-plus-label line, the name and an audio-or-video
 * corner badge, then registers three child views as click targets. The thumbnail load receives the
 * context field, which stays null until setContext is called.
 */
package com.solmedex.omsdk.modules.courseware.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.StringUtils;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.models.draft.FilmVideoBiz;
import com.solmedex.omsdk.utils.FilePathManager;
import com.solmedex.omsdk.utils.DateTimeUtils;

import java.util.List;

public class MovieAdapter extends BaseQuickAdapter {

    private Context context;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // The list is raw-typed, so every item in it has to be a MovieModel or this cast throws
        // ClassCastException.
        MovieModel movie = (MovieModel) item;
        fillItem(helper, movie);
    }

    public MovieAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    public void setContext(Context context) {
        this.context = context;
    }


    protected void fillItem(BaseViewHolder helper, MovieModel item) {
        String iconPath = FilePathManager.getMoviIconPath(item.getMovieId());
        ImageLoader.loadImage(this.context, iconPath, (ImageView) helper.getView(R.id.iv_photo));
        String lastCreateTime = DateTimeUtils.changeDateShow(item.getCreateTime());
        // For a label "Cardio" the line reads "<formatted date>/Cardio"; an empty label adds
        // nothing, leaving just the date.
        String labelText = "";
        if (!StringUtils.isEmpty(item.getLabel())) {
            labelText = "/" + item.getLabel();
        }
        helper.setText(R.id.tv_time, lastCreateTime + labelText);
        helper.setText(R.id.tv_name, item.getMovieName());
        // The badge is shown on every row, and only its image differs between audio and video
        // entries.
        helper.setVisible(R.id.iv_subscript, true);
        if (FilmVideoBiz.isAudioCourse(item.getMovieId())) {
            //音频
            helper.setImageResource(R.id.iv_subscript, R.mipmap.ic_audiocourseware);
        } else {
            //视频
            helper.setImageResource(R.id.iv_subscript, R.mipmap.ic_courseware_record);
        }

        // Clicks on these child ids go to the adapter's item-child click listener rather than to
        // the row click listener.
        helper.addOnClickListener(R.id.iv_photo);
        helper.addOnClickListener(R.id.view_more);
        helper.addOnClickListener(R.id.iv_share);
    }

}
