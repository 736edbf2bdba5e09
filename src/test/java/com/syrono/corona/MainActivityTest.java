package com.syrono.corona;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static List<String> rowLabels(LinearLayout table) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            labels.add(((TextView) ((TableRow) table.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return labels;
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
}
