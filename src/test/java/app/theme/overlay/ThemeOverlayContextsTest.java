/*
 * Checks ThemeOverlayContexts.wrapWithThemeOverlay under Robolectric with attribute sets built in
 * memory. A set naming materialThemeOverlay yields a new ContextThemeWrapper that holds that
 * style. Wrapping that result again returns it unchanged, and a set naming no overlay returns the
 * given context itself.
 */
package app.theme.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.syrono.corona.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeOverlayContextsTest {

    @Test
    public void wrapsOnceWithTheNamedOverlayAndOnlyWhenOneIsNamed() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet withOverlay = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.materialThemeOverlay, "@android:style/ThemeOverlay.Material.Dark").build();

        Context wrapped = ThemeOverlayContexts.wrapWithThemeOverlay(context, withOverlay, 0, 0);
        assertNotSame(context, wrapped);
        assertEquals(android.R.style.ThemeOverlay_Material_Dark, ((ContextThemeWrapper) wrapped).getThemeResId());
        // Passing the wrapper back in must not add a second layer, so the very same object comes
        // back.
        assertSame(wrapped, ThemeOverlayContexts.wrapWithThemeOverlay(wrapped, withOverlay, 0, 0));

        AttributeSet none = Robolectric.buildAttributeSet().build();
        assertSame(context, ThemeOverlayContexts.wrapWithThemeOverlay(context, none, 0, 0));
    }
}
