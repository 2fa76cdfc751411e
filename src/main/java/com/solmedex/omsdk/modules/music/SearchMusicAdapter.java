/*
 * Renders music search results with the result name, the duration of a matching locally stored
 * record, a check icon and a status gif, all read from a MusicScPresenter that must be set before
 * binding. convert casts each item to SearchScBean.DataListBean and passes it to bindItem.
 */
package com.solmedex.omsdk.modules.music;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solmedex.common.utils.ImageLoader;
import com.solmedex.common.utils.TimeFormatter;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.db.model.MusicScModel;
import com.solmedex.omsdk.net.beans.SearchScBean;

import java.io.File;
import java.util.List;

public class SearchMusicAdapter
    extends BaseQuickAdapter
{
  private MusicScPresenter player;
  
  protected void convert(BaseViewHolder helper, Object item)
  {
    bindItem(helper, (SearchScBean.DataListBean)item);
  }
  
  public void setPlayer(MusicScPresenter player)
  {
    this.player = player;
  }
  
  public SearchMusicAdapter(int layoutResId, @Nullable List data)
  {
    super(layoutResId, data);
  }
  
  protected void bindItem(BaseViewHolder helper, SearchScBean.DataListBean bean)
  {
    Context context = helper.itemView.getContext();
    helper.setText(R.id.tv_music_name, bean.name);
    MusicScModel musicModel = this.player.findLocalMusic(bean.id);
    // The duration is shown only when the presenter finds a stored record with a positive
    // duration; otherwise the text is cleared so a reused row does not keep an older value.
    if ((musicModel != null) && (musicModel.getDuration() > 0)) {
      helper.setText(R.id.tv_music_duration, TimeFormatter.formatMinSec(musicModel.getDuration()));
    } else {
      helper.setText(R.id.tv_music_duration, "");
    }
    ImageView statusView = (ImageView)helper.getView(R.id.iv_status);
    // The presenter's selected id is compared case-insensitively with the result id.
    if ((this.player.getSelectedId() != null) && (this.player.getSelectedId().equalsIgnoreCase(bean.id)))
    {
      helper.setImageResource(R.id.iv_music_check, R.mipmap.btn_music_checked);
      statusView.setVisibility(View.VISIBLE);
      // For the selected row, downloading takes precedence: the loading gif replaces the playing
      // gif, and the status view hides when neither applies.
      if (this.player.isDownloading(bean.id)) {
        ImageLoader.loadImage(context, "file:///android_asset" + File.separator + "system_gif/sys_music_loading.gif", statusView);
      } else if (this.player.isChecking()) {
        ImageLoader.loadImage(context, "file:///android_asset" + File.separator + "system_gif/sys_music_playing.gif", statusView);
      } else {
        statusView.setVisibility(View.GONE);
      }
    }
    else if (this.player.isDownloading(bean.id))
    {
      helper.setImageResource(R.id.iv_music_check, R.mipmap.btn_music_unchecked);
      statusView.setVisibility(View.VISIBLE);
      ImageLoader.loadImage(context, "file:///android_asset" + File.separator + "system_gif/sys_music_loading.gif", statusView);
    }
    else
    {
      statusView.setVisibility(View.GONE);
      helper.setImageResource(R.id.iv_music_check, R.mipmap.btn_music_unchecked);
    }
  }
}
