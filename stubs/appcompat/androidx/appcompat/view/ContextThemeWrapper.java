// Stand-in for androidx.appcompat's ContextThemeWrapper, which no reachable registry serves.
// Hands on to the framework's android.view.ContextThemeWrapper, whose getThemeResId() it keeps.
package androidx.appcompat.view;

import android.content.Context;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
