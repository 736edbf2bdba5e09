/*
 * Checks what the category screens and RulesView show. Tapping a category row opens its
 * subcategories. The rules shown for a subcategory follow the incidence read from rkiResponse.json
 * for the saved district, and fall back to 30.0 with a toast when none is found. Its helpers write
 * files into the app's private files directory, build a cache body, follow a tapped row to the
 * activity it starts, and open RulesView directly for a subcategory.
 */
package com.syrono.corona;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static void writeFile(String name, String content) throws Exception {
        // MODE_PRIVATE replaces any earlier file of that name, so each call leaves exactly this
        // content.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(content.getBytes());
        }
    }

    static String cache(String ags, double incidence) {
        // Holds two history entries for one district; the tests expect the app to use the last, so
        // the leading weekIncidence of 1 is never the value shown.
        return "{\"data\":{\"" + ags + "\":{\"history\":[{\"weekIncidence\":1},{\"weekIncidence\":" + incidence + "}]}}}";
    }

    /** Taps row i of the activity's main_table and starts the activity it asked for. */
    static <T extends Activity> T tapRow(Activity from, int i, Class<T> expected) {
        ((LinearLayout) from.findViewById(R.id.main_table)).getChildAt(i).performClick();
        return SettingsTest.start(shadowOf(from).getNextStartedActivity(), expected);
    }

    static RulesView openRules(String subcategory) {
        // RulesView takes the subcategory key from the "subcategory" extra; setup() runs it
        // through create, start and resume so its views are filled before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RulesView.class).putExtra("subcategory", subcategory);
        return Robolectric.buildActivity(RulesView.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryRowOpensItsSubcategories() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SubCategories general = tapRow(main, 0, SubCategories.class);

        assertEquals("ALLGEMEIN", text(general, R.id.main_title));
        assertEquals(View.VISIBLE, general.findViewById(R.id.main_back).getVisibility());
        // Labels keep the hyphen and line break written into them, so they must match exactly.
        assertEquals(List.of("Ausgangs-\nsperre", "Kontakt-\nbeschränkungen", "Schulen", "Universitäten"),
                MainActivityTest.rowLabels(general.findViewById(R.id.main_table)));
    }

    @Test
    public void freshInstallShowsRulesOfTappedSubcategoryAtFallbackIncidence() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // SubCategories loads (and so first writes) the settings before RulesView reads the rules
        RulesView rules = tapRow(tapRow(main, 0, SubCategories.class), 2, RulesView.class);

        assertEquals(30.0, rules.incidence, 0);
        assertEquals(rules.getString(R.string.warning_standard_incidence), ShadowToast.getTextOfLatestToast());
        assertEquals("- Präsenzunterricht für alle Klassen.", text(rules, R.id.allowed));
        // With no not-allowed rule for this subcategory, both that section and its spacer are
        // hidden.
        assertEquals(View.GONE, rules.findViewById(R.id.rules_view_verboten).getVisibility());
        assertEquals(View.GONE, rules.findViewById(R.id.spacer_verboten).getVisibility());
        assertEquals("- Zwei Selbsttests pro Woche für Schüler und Lehrkräfte.", text(rules, R.id.warnings));
    }

    @Test
    public void bandEdgesCountOnBothSides() throws Exception {
        // MainActivity runs its first start before the district and the cache are written.
        Robolectric.setupActivity(MainActivity.class);
        MainActivityTest.saveDistrict(9162);

        writeFile("rkiResponse.json", cache("09162", 35.0));
        // 35.0 and 35.2 fall into different bands: three households are allowed at 35.0, two at
        // 35.2.
        assertEquals("- Treffen von bis zu 10 Personen aus drei Haushalten.", text(openRules("contact_constraints"), R.id.allowed));

        writeFile("rkiResponse.json", cache("09162", 35.2));
        RulesView rules = openRules("contact_constraints");
        assertEquals("- Treffen von bis zu 10 Personen aus zwei Haushalten.", text(rules, R.id.allowed));
        assertEquals(View.GONE, rules.findViewById(R.id.rules_view_verboten).getVisibility());
        assertEquals(View.VISIBLE, rules.findViewById(R.id.rules_view_hinweise).getVisibility());
    }

    @Test
    public void cacheWithoutSavedDistrictFallsBackToStandardIncidence() throws Exception {
        Robolectric.setupActivity(MainActivity.class);
        MainActivityTest.saveDistrict(9162);
        writeFile("rkiResponse.json", cache("09184", 35.2));
        // Clears the toasts from MainActivity's start, so the toast checked below comes from
        // RulesView.
        ShadowToast.reset();

        RulesView rules = openRules("contact_constraints");
        assertEquals(30.0, rules.incidence, 0);
        assertEquals(rules.getString(R.string.warning_standard_incidence), ShadowToast.getTextOfLatestToast());
    }
}
