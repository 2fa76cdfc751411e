/*
 * Filter choice for a video clip, holding the EYyFilter and its display data. getAllFilters and
 * getFilters build one model per EYyFilter value: filter_id comes from the constant name,
 * filter_type from the enum's getName, and the icon from a fixed switch. getFilters skips eNull.
 * getFilterConfig returns the config of the chosen filter, or the config of eNull when the filter
 * field is null.
 */
package com.solmedex.omsdk.models.draft;

import com.solmedex.omsdk.R;
import com.jallefen.filter.EYyFilter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜草稿
 *
 */

public class VideoFilterDraftModel implements Serializable {

    /**
     * Falls back to eNull's config when mEYyFilter has been set to null.
     */
    public String getFilterConfig() {
        return mEYyFilter != null ? mEYyFilter.getConfig() : EYyFilter.eNull.getConfig();
    }

    /**
     * filter_id holds the enum constant name from e.name(), while filter_type holds the value of
     * the enum's own getName.
     */
    public String filter_id;
    public String filter_type;
    public int filterDrawableInt;

    /**
     * Defaults to eNull, the one value that getFilters leaves out.
     */
    public EYyFilter mEYyFilter = EYyFilter.eNull;

    /**
     * 返回全部滤镜，包括"无滤镜"
     */
    public static List<VideoFilterDraftModel> getAllFilters() {
        List<VideoFilterDraftModel> list = new ArrayList<>();
        // Includes every EYyFilter value, eNull among them, in declaration order.
        for (EYyFilter e : EYyFilter.values()) {
            VideoFilterDraftModel m = new VideoFilterDraftModel();
            m.filter_id = e.name();
            m.filter_type = e.getName();
            // Values without a case here, eNull included, get the no-filter background icon.
            switch (e) {
                case eFilterBlackWhite:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_black_white;
                    break;
                case eFilterBringht:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_bringht;
                    break;
                case eFilterDream:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_dream;
                    break;
                case eFilterFreshBlue:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_fresh_blue;
                    break;
                case eFilterHighLight:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_hight_light;
                    break;
                case eFilterRomatic:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_romatic;
                    break;
                case eFilterSketch:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_sketch;
                    break;
                case eFilterStrengthen:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_strengthen;
                    break;
                case eFilterWarming:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_warming;
                    break;
                case eFilterWaterWave:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_water_wave;
                    break;
                case eFilterWhitening:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_whitening;
                    break;
                default:
                    m.filterDrawableInt = R.mipmap.om_bg_video_no_filter;
                    break;
            }
            // The enum itself is kept so that getFilterConfig can read its config later.
            m.mEYyFilter = e;
            list.add(m);
        }
        return list;
    }

    /**
     * 返回全部滤镜，但是不包括"无滤镜"
     */
    public static List<VideoFilterDraftModel> getFilters() {
        List<VideoFilterDraftModel> list = new ArrayList<>();
        for (EYyFilter e : EYyFilter.values()) {
            // eNull is the only value skipped; the rest of the loop matches getAllFilters.
            if (e == EYyFilter.eNull) {
                continue;
            }
            VideoFilterDraftModel m = new VideoFilterDraftModel();
            m.filter_id = e.name();
            m.filter_type = e.getName();
            // Same icon mapping as getAllFilters; any value that reaches default here shows the
            // no-filter icon even though it is not eNull.
            switch (e) {
                case eFilterBlackWhite:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_black_white;
                    break;
                case eFilterBringht:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_bringht;
                    break;
                case eFilterDream:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_dream;
                    break;
                case eFilterFreshBlue:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_fresh_blue;
                    break;
                case eFilterHighLight:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_hight_light;
                    break;
                case eFilterRomatic:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_romatic;
                    break;
                case eFilterSketch:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_sketch;
                    break;
                case eFilterStrengthen:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_strengthen;
                    break;
                case eFilterWarming:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_warming;
                    break;
                case eFilterWaterWave:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_water_wave;
                    break;
                case eFilterWhitening:
                    m.filterDrawableInt = R.mipmap.om_ic_filter_whitening;
                    break;
                default:
                    m.filterDrawableInt = R.mipmap.om_bg_video_no_filter;
                    break;
            }
            // Each returned model is a new instance, so a change made to one entry does not affect
            // the others.
            m.mEYyFilter = e;
            list.add(m);
        }
        return list;
    }
}
