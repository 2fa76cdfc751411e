/* Stand-in for NewbieGuide's GuidePage (com.app.hubert.guide.model): the views one page highlights. */
package com.app.hubert.guide.model;

import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

public class GuidePage {
    public final Map<View, HighlightOptions> highLights = new LinkedHashMap<>();

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    public GuidePage addHighLight(View view, HighlightOptions options) {
        highLights.put(view, options);
        return this;
    }
}
