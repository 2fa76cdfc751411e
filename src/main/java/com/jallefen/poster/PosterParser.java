/*
 * Turns a stencil category into a list of poster themes. Each theme is built from a fixed asset
 * folder path and parses its configuration as soon as it is created. The list order follows the
 * order of the calls below.
 */
package com.jallefen.poster;

import android.content.Context;

import com.jallefen.poster.model.EPosterStencil;
import com.jallefen.poster.model.PosterTheme;

import java.util.ArrayList;
import java.util.List;

public class PosterParser {
    /**
     * Construction and parseConfig both run synchronously on the calling thread, so building a
     * whole category parses every theme in it before returning.
     */
    public static PosterTheme parsePosterTheme(Context context, String path) {
        PosterTheme theme = new PosterTheme(path);
        theme.parseConfig(context);
        return theme;
    }

    /**
     * Returns a new list on every call. A null stencil makes the switch throw
     * NullPointerException, because Java switches on an enum through its ordinal.
     */
    public static List<PosterTheme> getAllPosterTheme(Context context, EPosterStencil stencil) {
        List<PosterTheme> res = new ArrayList<PosterTheme>();
        // There is no default branch, so an unmatched stencil would give an empty list; all three
        // current constants have a case.
        switch (stencil) {
            // Thirteen themes, each read from a folder directly under poster/.
            case socialism_value:
                res.add(parsePosterTheme(context, "poster/values/"));
                res.add(parsePosterTheme(context, "poster/prosperity/"));
                res.add(parsePosterTheme(context, "poster/democratic/"));
                res.add(parsePosterTheme(context, "poster/civilization/"));
                res.add(parsePosterTheme(context, "poster/harmonious/"));
                res.add(parsePosterTheme(context, "poster/free/"));
                res.add(parsePosterTheme(context, "poster/equality/"));
                res.add(parsePosterTheme(context, "poster/fair/"));
                res.add(parsePosterTheme(context, "poster/rulebylaw/"));
                res.add(parsePosterTheme(context, "poster/patriotic/"));
                res.add(parsePosterTheme(context, "poster/dedicated/"));
                res.add(parsePosterTheme(context, "poster/sincerity/"));
                res.add(parsePosterTheme(context, "poster/friendly_1/"));
                break;
            // Thirty-three themes under poster/blessing/. Numbered variants are not in suffix
            // order (spring_fest_3 comes before spring_fest_1), so to reorder what callers see,
            // reorder these lines.
            case blessing:
                res.add(parsePosterTheme(context, "poster/blessing/spring_fest/"));
                res.add(parsePosterTheme(context, "poster/blessing/spring_fest_3/"));
                res.add(parsePosterTheme(context, "poster/blessing/spring_fest_1/"));
                res.add(parsePosterTheme(context, "poster/blessing/spring_fest_2/"));
                res.add(parsePosterTheme(context, "poster/blessing/winter_solstice_1/"));
                res.add(parsePosterTheme(context, "poster/blessing/winter_solstice/"));
                res.add(parsePosterTheme(context, "poster/blessing/xmas/"));
                res.add(parsePosterTheme(context, "poster/blessing/nationalday/"));
                res.add(parsePosterTheme(context, "poster/blessing/nationalday_4/"));
                res.add(parsePosterTheme(context, "poster/blessing/nationalday_3/"));
                res.add(parsePosterTheme(context, "poster/blessing/nationalday_2/"));
                res.add(parsePosterTheme(context, "poster/blessing/doubleninth/"));
                res.add(parsePosterTheme(context, "poster/blessing/doubleninth_2/"));
                res.add(parsePosterTheme(context, "poster/blessing/teacherday/"));
                res.add(parsePosterTheme(context, "poster/blessing/teacherday_1/"));
                res.add(parsePosterTheme(context, "poster/blessing/teacherday_2/"));
                res.add(parsePosterTheme(context, "poster/blessing/midautumn/"));
                res.add(parsePosterTheme(context, "poster/blessing/midautumn_1/"));
                res.add(parsePosterTheme(context, "poster/blessing/midautumn_2/"));
                res.add(parsePosterTheme(context, "poster/blessing/midautumn_3/"));
                res.add(parsePosterTheme(context, "poster/blessing/midautumn_4/"));
                res.add(parsePosterTheme(context, "poster/blessing/partyfestival/"));
                res.add(parsePosterTheme(context, "poster/blessing/partyfestival_1/"));
                res.add(parsePosterTheme(context, "poster/blessing/dragonboat/"));
                res.add(parsePosterTheme(context, "poster/blessing/dragonboat_1/"));
                res.add(parsePosterTheme(context, "poster/blessing/dragonboat_2/"));
                res.add(parsePosterTheme(context, "poster/blessing/dragonboat_3/"));
                res.add(parsePosterTheme(context, "poster/blessing/childrenday/"));
                res.add(parsePosterTheme(context, "poster/blessing/childrenday_1/"));
                res.add(parsePosterTheme(context, "poster/blessing/childrenday_2/"));
                res.add(parsePosterTheme(context, "poster/blessing/childrenday_3/"));
                res.add(parsePosterTheme(context, "poster/blessing/labourday/"));
                res.add(parsePosterTheme(context, "poster/blessing/labourday_1/"));
                break;
            // Eleven themes under poster/school/; the paths end with a slash like the rest.
            case school:
                res.add(parsePosterTheme(context, "poster/school/labor_glorious/"));
                res.add(parsePosterTheme(context, "poster/school/m_moral_edu/"));
                res.add(parsePosterTheme(context, "poster/school/cc_vocational_edu/"));
                res.add(parsePosterTheme(context, "poster/school/dedication/"));
                res.add(parsePosterTheme(context, "poster/school/adult_talent/"));
                res.add(parsePosterTheme(context, "poster/school/moral_edu_first/"));
                res.add(parsePosterTheme(context, "poster/school/quality_edu/"));
                res.add(parsePosterTheme(context, "poster/school/lide_tree/"));
                res.add(parsePosterTheme(context, "poster/school/craftsmanship/"));
                res.add(parsePosterTheme(context, "poster/school/young_pioneers/"));
                res.add(parsePosterTheme(context, "poster/school/young_pioneers_1/"));
                break;
        }

        return res;
    }
}
