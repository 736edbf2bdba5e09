/*
 * Walks the settings screens from MainActivity. Settings leads to Location, where a postal code or
 * a searched city sets the saved district, and to Customize, where check boxes choose the shown
 * categories and subcategories; its mode button cycles light, dark and system. Each check reads
 * the saved state back from disk through SettingsLoader and, where the main screen must change,
 * hands MainActivity a result so it rebuilds. One test turns settings.json into a directory so
 * that every save fails.
 */
package com.syrono.corona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.data.RuleRegistry;
import app.data.SettingsLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Taps the button that shows this word, and returns the activity it started, if any. */
    static Intent tap(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the word, ignoring case, so a
        // part such as "wechseln" is enough; the first match is clicked, and no match fails with
        // an IndexOutOfBoundsException.
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Returns null when the click started nothing; each started intent is handed out once, so
        // a later call sees only newer ones.
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T start(Intent intent, Class<T> expected) {
        // Fails when the intent names another activity; a null intent fails here too.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    static Location openLocation(MainActivity main) {
        // Main screen, then Einstellungen into Settings, then Standort into Location.
        return start(tap(start(tap(main, "Einstellungen"), Settings.class), "Standort"), Location.class);
    }

    static app.data.Settings saved() {
        // Loads a new copy from disk, so assertions see only what was written, not any in-memory
        // state.
        return new SettingsLoader(RuntimeEnvironment.getApplication()).load();
    }

    static void submit(Location location, String input) {
        // Clearing the toasts first lets a null latest toast mean that this submit showed none.
        ShadowToast.reset();
        location.plzInput.setText(input);
        location.findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void munichPostalCodeSavesDistrictAndMainScreenShowsIt() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Location location = openLocation(main);

        submit(location, "80331");
        // 80331 is stored as district 9162, which the main screen names München; the toast echoes
        // the input and Location closes.
        assertEquals(9162, saved().postalCode);
        assertEquals("80331", ShadowToast.getTextOfLatestToast());
        assertTrue(location.isFinishing());

        // Delivering a canceled result from Settings makes MainActivity refresh its label, which
        // shows 30.0, the same fallback RulesTest expects without a cached value.
        shadowOf(main).receiveResult(new Intent(main, Settings.class), Activity.RESULT_CANCELED, null);
        assertEquals("München\nInzidenz: 30.0", RulesTest.text(main, R.id.current_plz));
    }

    @Test
    public void otherPostalCodesAreRefused() {
        Location location = openLocation(Robolectric.setupActivity(MainActivity.class));

        submit(location, "10115");
        assertEquals(location.getString(R.string.settings_plz_not_valid), ShadowToast.getTextOfLatestToast());
        submit(location, "69");
        // 69 is refused with a toast of its own instead of the not-valid one.
        assertEquals("Nice!", ShadowToast.getTextOfLatestToast());
        submit(location, "");
        assertEquals(location.getString(R.string.settings_plz_not_valid), ShadowToast.getTextOfLatestToast());
        // None of the three inputs saved anything, and Location stays open.
        assertEquals(0, saved().postalCode);
        assertFalse(location.isFinishing());
    }

    @Test
    public void unwritableSettingsFileEndsEachSaveWithoutSuccessToast() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings.json");
        // settings.json is made a directory, so each write of the settings fails; the assertion
        // makes sure the directory was created here.
        assertTrue(file.mkdirs());
        // A save loop that never ends is ended after 20 s by removing the directory, so that the
        // test fails instead of hanging.
        CountDownLatch finished = new CountDownLatch(1);
        new Thread(() -> {
            try {
                if (!finished.await(20, TimeUnit.SECONDS)) file.delete();
            } catch (InterruptedException ignored) {}
        }).start();
        try {
            saveToUnwritableFile(file);
        } finally {
            // Counting down in finally keeps the watchdog from deleting the directory once the
            // test has ended.
            finished.countDown();
        }
    }

    static void saveToUnwritableFile(File file) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Location location = openLocation(main);

        submit(location, "80331");
        // The failed save shows no success toast, yet Location still closes.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(location.isFinishing());

        location = openLocation(main);
        search(location, "MÜNCHEN");
        ShadowToast.reset();
        ((LinearLayout) location.findViewById(R.id.settings_cities_list)).getChildAt(2).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(location.isFinishing());

        Customize customize = start(tap(start(tap(main, "Einstellungen"), Settings.class), "anpassen"), Customize.class);
        tap(customize, "Zurück");
        assertTrue(customize.isFinishing());
        // Still a directory, so no save replaced it and the watchdog did not step in.
        assertTrue(file.isDirectory());
    }

    static void search(Location location, String query) {
        ((EditText) location.findViewById(R.id.input_city)).setText(query);
        location.findViewById(R.id.location_search_button).performClick();
    }

    @Test
    public void citySearchListsMatchesAndSavesThePickedDistrict() {
        Location location = openLocation(Robolectric.setupActivity(MainActivity.class));
        search(location, "MÜNCHEN");

        LinearLayout list = location.findViewById(R.id.settings_cities_list);
        assertEquals(View.VISIBLE, location.findViewById(R.id.location_scroll).getVisibility());
        // The search lists four entries for MÜNCHEN, with the county third.
        assertEquals(4, list.getChildCount());
        TextView county = (TextView) list.getChildAt(2);
        assertEquals("LK München", county.getText().toString());

        county.performClick();
        // Picking the county stores district 9184, unlike the 9162 saved for the postal code
        // 80331.
        assertEquals(9184, saved().postalCode);
        assertEquals(location.getString(R.string.location_new_location) + " LK München", ShadowToast.getTextOfLatestToast());
        assertTrue(location.isFinishing());
    }

    @Test
    public void citySearchWithoutMatchSaysSo() {
        Location location = openLocation(Robolectric.setupActivity(MainActivity.class));
        search(location, "Atlantis");

        assertEquals(0, ((LinearLayout) location.findViewById(R.id.settings_cities_list)).getChildCount());
        assertEquals(location.getString(R.string.location_no_entries), ShadowToast.getTextOfLatestToast());
    }

    static CheckBox box(LinearLayout group, int row) {
        // Each group row holds its CheckBox as first child; row 0 is the category, later rows are
        // its subcategories.
        return (CheckBox) ((TableRow) group.getChildAt(row)).getChildAt(0);
    }

    @Test
    public void customizeChoosesShownCategoriesAndSubcategories() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Customize customize = start(tap(start(tap(main, "Einstellungen"), Settings.class), "anpassen"), Customize.class);
        LinearLayout list = customize.findViewById(R.id.customize_list);
        LinearLayout general = (LinearLayout) list.getChildAt(0);
        LinearLayout culture = (LinearLayout) list.getChildAt(1);
        assertEquals("Allgemein", box(general, 0).getText().toString());
        assertFalse(box((LinearLayout) list.getChildAt(7), 0).isChecked());

        box(general, 0).setChecked(false);
        // Unchecking a category unchecks its subcategories too: row 4 is Universitäten, the fourth
        // general subcategory, saved below as GENERAL_UNI.
        assertFalse(box(general, 4).isChecked());
        // Row 6 of culture is its sixth subcategory, which then drops out, leaving the five
        // culture labels checked at the end.
        box(culture, 6).setChecked(false);
        tap(customize, "Zurück");
        assertTrue(customize.isFinishing());

        app.data.Settings saved = saved();
        assertFalse(saved.categoryAllowed.get(RuleRegistry.Category.GENERAL));
        assertFalse(saved.subCategoryAllowed.get(RuleRegistry.Subcategory.GENERAL_UNI));
        shadowOf(main).receiveResult(new Intent(main, Settings.class), Activity.RESULT_CANCELED, null);
        assertEquals(List.of("Kultur", "Sport", "Transport", "Reisen", "Beruf"),
                MainActivityTest.rowLabels(main.findViewById(R.id.main_table)));
        // With Allgemein hidden, row 0 of the main table is now Kultur.
        SubCategories cultureRows = RulesTest.tapRow(main, 0, SubCategories.class);
        assertEquals(List.of("Museen", "Restaurants", "Konzerte", "Kinos", "Feiern"),
                MainActivityTest.rowLabels(cultureRows.findViewById(R.id.main_table)));
    }

    static int nightMode(Activity activity) {
        // Keeps only the night bits of uiMode: UI_MODE_NIGHT_NO or UI_MODE_NIGHT_YES for light and
        // dark.
        return activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Test
    public void themeModeCyclesAndIsSavedAndApplied() {
        Settings settings = start(tap(Robolectric.setupActivity(MainActivity.class), "Einstellungen"), Settings.class);
        assertEquals("System", RulesTest.text(settings, R.id.mode));

        tap(settings, "wechseln");
        assertEquals("Hell", RulesTest.text(settings, R.id.mode));
        assertEquals(1, saved().mode);
        // The night mode is checked on a newly created Settings activity rather than the one
        // already showing.
        assertEquals(Configuration.UI_MODE_NIGHT_NO, nightMode(Robolectric.setupActivity(Settings.class)));

        tap(settings, "wechseln");
        assertEquals("Dunkel", RulesTest.text(settings, R.id.mode));
        assertEquals(2, saved().mode);
        assertEquals(Configuration.UI_MODE_NIGHT_YES, nightMode(Robolectric.setupActivity(Settings.class)));

        tap(settings, "wechseln");
        assertEquals("System", RulesTest.text(settings, R.id.mode));
        assertEquals(3, saved().mode);
        // After system comes light again, so the three modes loop.
        tap(settings, "wechseln");
        assertEquals("Hell", RulesTest.text(settings, R.id.mode));
    }
}
