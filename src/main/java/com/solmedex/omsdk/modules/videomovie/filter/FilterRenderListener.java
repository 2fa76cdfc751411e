/*
 * Callback the data source uses to have a chosen filter rendered.
 */
package com.solmedex.omsdk.modules.videomovie.filter;

import com.jallefen.filter.EYyFilter;

public interface FilterRenderListener {

    void renderFilter(EYyFilter filter);

}
