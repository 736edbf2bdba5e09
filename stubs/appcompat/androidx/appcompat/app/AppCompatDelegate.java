// Stand-in for androidx.appcompat's AppCompatDelegate, which no reachable registry serves.
// Keeps the default night mode that AppCompatActivity applies to each activity created after the call.
package androidx.appcompat.app;

public class AppCompatDelegate {

    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    static int defaultNightMode = MODE_NIGHT_FOLLOW_SYSTEM;

    public static void setDefaultNightMode(int mode) {
        defaultNightMode = mode;
    }
}
