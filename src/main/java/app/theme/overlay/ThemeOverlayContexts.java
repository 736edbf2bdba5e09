/*
 * Gives a view a context carrying the theme overlay named by its materialThemeOverlay attribute.
 * The overlay comes from the attribute set or the default style. When wrapping is needed, a
 * ContextThemeWrapper is built and any theme attribute in the same attribute set is forced on top
 * of the overlay. The static arrays fix the index positions that the getResourceId calls read.
 */
package app.theme.overlay;

import androidx.appcompat.view.ContextThemeWrapper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.syrono.corona.R;

public class ThemeOverlayContexts {

    public static Context wrapWithThemeOverlay(final Context context, AttributeSet attributeSet,
                                               int defStyleAttr, int defStyleRes) {
        // Index 0 is the sole entry of overlayAttrs. The attribute set wins over defStyleAttr,
        // which wins over defStyleRes.
        TypedArray a = context.obtainStyledAttributes(attributeSet, overlayAttrs, defStyleAttr, defStyleRes);
        int themeOverlay = a.getResourceId(0, 0);
        a.recycle();
        // An overlay id of 0 means none. A context that is already a ContextThemeWrapper with the same theme id is
        // returned as is, so repeated calls add no further wrapper.
        boolean shouldWrapContext = themeOverlay != 0 && !(context instanceof ContextThemeWrapper && ((ContextThemeWrapper) context).getThemeResId() == themeOverlay);
        if (shouldWrapContext) {
            ContextThemeWrapper overlayContext = new ContextThemeWrapper(context, themeOverlay);
            // Reads the theme attributes from the original context and attribute set. Index 0
            // (android:theme) is preferred, and index 1 (the app theme attribute) is the fallback.
            a = context.obtainStyledAttributes(attributeSet, themeAttrs);
            int theme = a.getResourceId(0, 0);
            int fallbackTheme = a.getResourceId(1, 0);
            a.recycle();
            int targetTheme = theme != 0 ? theme : fallbackTheme;
            if (targetTheme != 0) {
                // force set to true lets the view's own theme values override ones the overlay
                // already set.
                overlayContext.getTheme().applyStyle(targetTheme, true);
            }
            return overlayContext;
        }
        return context;
    }

    /**
     * Element order matters: getResourceId(0) and getResourceId(1) in wrapWithThemeOverlay read
     * these exact positions.
     */
    public static final int[] themeAttrs;
    public static final int[] overlayAttrs;

    static {
        themeAttrs =
                new int[] {
                        android.R.attr.theme, R.attr.theme
                };
        overlayAttrs =
                new int[] {
                        R.attr.materialThemeOverlay
                };
    }

}
