package app.data;

/**
 * The app's int codes: theme modes 1 light, 2 dark, 3 system, and rule types 1 allowed,
 * 2 not allowed, 3 notes.
 */
public final class Codes {

    /** The 0-based place of a mode: 1 gives 0, 2 gives 1, 3 gives 2. */
    public static int modeOrdinal(int mode) {
        return mode - 1;
    }

    /** The name of a mode, as Settings.parseMode reads it back. */
    public static String modeName(int mode) {
        return mode == 1 ? "light" : mode == 2 ? "dark" : "system";
    }

    /** The name of a rule type, as RuleRegistry.statusCode reads it back. */
    public static String typeName(int type) {
        return type == 1 ? "allowed" : type == 2 ? "not_allowed" : "notes";
    }
}
