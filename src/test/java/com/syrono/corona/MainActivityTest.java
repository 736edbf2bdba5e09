/*
 * Drives MainActivity under Robolectric: the first-start warning dialog and default category rows,
 * the incidence label built from a saved district and the cached rkiResponse.json, and a live
 * fetch from IncidenceApiServer that is cached and still shown once the server is stopped. Its
 * static helpers read table labels, pump the main looper while waiting, and write settings.json
 * with a district. RulesTest, SettingsTest and Launch reuse these helpers.
 */
package com.syrono.corona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import incidenceapi.IncidenceApiServer;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads the label of each row: every child of the table is taken as a TableRow whose second
     * child is a TextView, and any other layout fails with a ClassCastException.
     */
    static List<String> rowLabels(LinearLayout table) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            labels.add(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return labels;
    }

    /** Runs the main looper until done or the time is up, as Volley answers on another thread. */
    static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        // Returns quietly when the deadline passes, so callers assert afterwards to turn a timeout
        // into a failure; the 20 ms sleep leaves time between idles for the other thread to
        // answer.
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void saveDistrict(int district) throws Exception {
        // Fields other than postalCode keep the values a new Settings has, so any choices saved
        // earlier are replaced.
        app.data.Settings settings = new app.data.Settings();
        settings.postalCode = district;
        RulesTest.writeFile("settings.json", settings.toJson());
    }

    @Test
    public void firstStartShowsWarningAndDefaultCategories() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.warning),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Bestätigen", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        assertEquals(List.of("Allgemein", "Kultur", "Sport", "Transport", "Reisen", "Beruf"),
                rowLabels(main.findViewById(R.id.main_table)));
        assertTrue(main.getFileStreamPath("database.json").length() > 0);
    }

    @Test
    public void incidenceOfSavedDistrictIsShownFromCache() throws Exception {
        saveDistrict(9162);
        RulesTest.writeFile("rkiResponse.json", RulesTest.cache("09162", 35.46));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // The cache's last history entry, 35.46, is shown rounded to one decimal as 35.5; its
        // first entry, 1, is not the one used.
        assertEquals("München\nInzidenz: 35.5", RulesTest.text(main, R.id.current_plz));
    }

    @Test
    public void unknownDistrictOnlyWarns() throws Exception {
        saveDistrict(12345);
        RulesTest.writeFile("rkiResponse.json", RulesTest.cache("09162", 35.46));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        // 12345 has no entry in the cache, so the app only shows a toast and leaves the label
        // empty.
        assertEquals(main.getString(R.string.warning_no_plz), ShadowToast.getTextOfLatestToast());
        assertEquals("", RulesTest.text(main, R.id.current_plz));
    }

    @Test
    public void fetchedIncidenceIsCachedShownAndKeptWhenServerIsGone() throws Exception {
        String url = System.getProperty("incidence.url");
        HttpServer server = IncidenceApiServer.start(Paths.get("stubs/api/cases.csv"));
        try {
            System.setProperty("incidence.url", "http://127.0.0.1:" + server.getAddress().getPort() + IncidenceApiServer.PATH);
            saveDistrict(9162);
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            // München's cases of 2021-06-01 to 2021-06-07 are 277: 277 * 100000 / 1484226 = 18.66
            String shown = "München\nInzidenz: 18.7";
            // The label changes only once the reply has been handled on the main looper, hence the
            // wait before asserting.
            idleUntil(() -> shown.contentEquals(RulesTest.text(main, R.id.current_plz)), 10000);
            assertEquals(shown, RulesTest.text(main, R.id.current_plz));
            assertTrue(main.getFileStreamPath("rkiResponse.json").exists());
            // RulesView reads the incidence back from the file just cached: 18.66, within 0.01.
            assertEquals(18.66, RulesTest.openRules("curfew").incidence, 0.01);

            server.stop(0);
            MainActivity again = Robolectric.setupActivity(MainActivity.class);
            // The condition is never met, so this only pumps the looper for 1.5 s, giving the app
            // time to find the server gone before the label is checked.
            idleUntil(() -> false, 1500);
            assertEquals(shown, RulesTest.text(again, R.id.current_plz));
        } finally {
            System.setProperty("incidence.url", url);
        }
    }
}
