package com.syrono.corona;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app under Robolectric, its host here, and prints what its main screen shows.
 * Run only by the README's start command (not a test: its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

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
