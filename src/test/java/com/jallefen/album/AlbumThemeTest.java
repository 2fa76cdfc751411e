/*
 * Checks the album themes listed by AlbumTheme. Each of the three items must parse against the app
 * context into a theme that carries the item's name, and parsing it again must give back the very
 * same object. The first theme has no effects or transitions, and its filter falls back to the
 * first effect config. The second theme picks its effect and transition by photo index.
 */
package com.jallefen.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.jallefen.filter.EFilterConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlbumThemeTest {

    @Test
    public void everyListedThemeParsesAndCyclesItsSettingsByPhoto() {
        List<AlbumTheme.AlbumThemeListItem> items = AlbumTheme.getAlbumThemeListItems();
        // The count is fixed at three, so adding or removing a listed theme breaks this line.
        assertEquals(3, items.size());
        for (AlbumTheme.AlbumThemeListItem item : items) {
            AlbumTheme theme = AlbumTheme.parseAlbumJson(item, RuntimeEnvironment.getApplication());
            assertNotNull(item.getUrl(), theme);
            assertEquals(item.getName(), theme.name);
            // assertSame rather than assertEquals, so a repeat parse of the same item must not
            // build a new theme.
            assertSame(theme, AlbumTheme.parseAlbumJson(item, RuntimeEnvironment.getApplication()));
        }
        AlbumTheme none = items.get(0).getAlbumTheme();
        assertTrue(none.noSingleEffect());
        assertTrue(none.noTransTypes());
        // With no single effects, any photo index gives Null, and with no transition types the
        // transition is -1.
        assertEquals(AlbumTransformType.Null, none.getSingleEffect(5));
        assertEquals(-1, none.getTransType(0));
        assertEquals(EFilterConfig.effectConfigs[0], none.getFilter(2));

        AlbumTheme simple = items.get(1).getAlbumTheme();
        assertFalse(simple.noSingleEffect());
        assertFalse(simple.noTransTypes());
        // Photo 2 gets ZoomIn and photo 3 gets ZoomOut, so the effect varies with the photo index.
        assertEquals(AlbumTransformType.ZoomIn, simple.getSingleEffect(2));
        assertEquals(AlbumTransformType.ZoomOut, simple.getSingleEffect(3));
        // Unlike the empty theme's -1, photo 4 here gets transition type 0.
        assertEquals(0, simple.getTransType(4));
    }
}
