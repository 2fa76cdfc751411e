/*
 * Renders local music entries as list rows with a title, a formatted duration and a check icon,
 * driven by a MusicScPresenter that reports the selected id and whether it is checking. convert
 * casts each item to LoaderLocalMusic.MusicInfo and hands it to bindItem, which marks the selected
 * row and, while checking, shows an animated playing gif in its status view. setPlayer must be
 * called before the first bind, since bindItem reads the presenter without a null check.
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
import com.solmedex.omsdk.utils.io.LoaderLocalMusic;

import java.io.File;
import java.util.List;

public class LocalMusicAdapter
    extends BaseQuickAdapter
{
  private MusicScPresenter player;
  
  protected void convert(BaseViewHolder helper, Object item)
  {
    bindItem(helper, (LoaderLocalMusic.MusicInfo)item);
  }
  
  /**
   * The passed entry is not used; every visible row is rebound so the selection and playing marks
   * follow the presenter's current state.
   */
  public void onDataChanged(LoaderLocalMusic.MusicInfo info)
  {
    notifyDataSetChanged();
  }
  
  public void setPlayer(MusicScPresenter player)
  {
    this.player = player;
  }
  
  public LocalMusicAdapter(int layoutResId, @Nullable List data)
  {
    super(layoutResId, data);
  }
  
  protected void bindItem(BaseViewHolder helper, LoaderLocalMusic.MusicInfo info)
  {
    Context context = helper.itemView.getContext();
    helper.setText(R.id.tv_music_name, info.getTitle());
    ImageView statusView = (ImageView)helper.getView(R.id.iv_status);
    // The current track is matched by comparing the presenter's selected id with this entry's id as
    // text.
    if ((this.player.getSelectedId() != null) && (this.player.getSelectedId().equalsIgnoreCase(info.getId() + "")))
    {
      helper.setImageResource(R.id.iv_music_check, R.mipmap.btn_music_checked);
      if (this.player.isChecking())
      {
        statusView.setVisibility(View.VISIBLE);
        ImageLoader.loadImage(context, "file:///android_asset" + File.separator + "system_gif/sys_music_playing.gif", statusView);
      }
      else
      {
        // When the row is selected but the presenter is not checking, the row keeps its checked
        // icon and shows no animation.
        statusView.setVisibility(View.GONE);
      }
    }
    else
    {
      statusView.setVisibility(View.GONE);
      helper.setImageResource(R.id.iv_music_check, R.mipmap.btn_music_unchecked);
    }
    helper.setText(R.id.tv_music_duration, TimeFormatter.formatMinSec(info.getDuration()));
  }
}
