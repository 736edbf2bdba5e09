package com.syrono.corona;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import incidenceapi.IncidenceApiServer;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the incidence API stand-in and the app pointed at it under Robolectric, its host here, and prints
 * what its main screen shows. -Ddistrict=9162 starts it with that district saved.
 * Run only by the README's start command (not a test: its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        HttpServer server = IncidenceApiServer.start(Paths.get("stubs/api/cases.csv"));
        System.setProperty("incidence.url", "http://127.0.0.1:" + server.getAddress().getPort() + IncidenceApiServer.PATH);
        if (System.getProperty("district") != null) {
            MainActivityTest.saveDistrict(Integer.parseInt(System.getProperty("district")));
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        MainActivityTest.idleUntil(() -> main.getFileStreamPath("rkiResponse.json").exists(), 10000);
        server.stop(0);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("[Dialog] " + shadowOf(dialog).getTitle());
        System.out.println(shadowOf(dialog).getMessage());
        System.out.println("[" + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "]");
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[Toast] " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("[Location] " + ((TextView) main.findViewById(R.id.current_plz)).getText());
        for (String label : MainActivityTest.rowLabels(main.findViewById(R.id.main_table))) {
            System.out.println("[Category] " + label);
        }
    }
}
