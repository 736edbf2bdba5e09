/*
 * Builds a screen that lists the enabled subcategories of one rule category, each as a tappable
 * row with an icon and a label. onCreate reads a category key from the launching intent, resolves
 * it through RuleRegistry and loads the settings. It then adapts the shared main layout by hiding
 * the postcode view, showing the back control and clearing the table, and adds one row per enabled
 * subcategory. Each row hands its subcategory to OpenRulesListener, and dp converts every size
 * used here from density-independent units.
 */
package com.syrono.corona;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.ui.listeners.OpenRulesListener;
import app.data.RuleRegistry;
import app.data.SettingsLoader;

import java.util.ArrayList;

public class SubCategories extends AppCompatActivity {

    /**
     * Loaded in onCreate and read only for its subCategoryAllowed map.
     */
    public app.data.Settings prefs;
    /**
     * Resolved in onCreate from the "category" intent extra; it decides both the title and which
     * subcategories are listed.
     */
    public RuleRegistry.Category category;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The main screen's layout is reused, so the next steps hide, show and clear its parts to
        // fit this screen.
        setContentView(R.layout.activity_main);
        Intent intent= getIntent();
        String categoryString = intent.getStringExtra("category");
        category = RuleRegistry.categoryForKey(categoryString);

        TextView currentPlz = findViewById(R.id.current_plz);
        currentPlz.setVisibility(View.GONE);

        prefs = new SettingsLoader(this).load();

        findViewById(R.id.main_back).setVisibility(View.VISIBLE);

        LinearLayout mainTable = findViewById(R.id.main_table);
        // Clears any children the layout declares so that only the rows built below appear in the
        // table.
        mainTable.removeAllViews();
        // For example, at density 2.0, dp(5) gives 10 px and dp(10) gives 20 px.
        mainTable.setPadding(dp(5), dp(10), dp(5), dp(10));


        ((TextView) findViewById(R.id.main_title)).setText(getString(RuleRegistry.Category.getLabelRes(category)).toUpperCase());

        // Only subcategories enabled in the settings are shown.
        ArrayList<RuleRegistry.Subcategory> activeSubCategories = new ArrayList<>();
        for (RuleRegistry.Subcategory subcategory : RuleRegistry.Category.subcategoriesOf(category)) {
            // A subcategory that has no entry in the map counts as disabled; the null check runs
            // first so booleanValue is never called on null.
            if (prefs.subCategoryAllowed.get(subcategory) != null && prefs.subCategoryAllowed.get(subcategory).booleanValue()) {
                activeSubCategories.add(subcategory);
            }
        }

        // Rows follow the order returned by subcategoriesOf, with disabled entries skipped.
        for (RuleRegistry.Subcategory selectedSubCategory : activeSubCategories) {
            TableRow row = new TableRow(this);
            row.setPadding(dp(10), dp(10), dp(10), dp(10));
            TableRow.LayoutParams rlp = new TableRow.LayoutParams();
            // A bottom margin only, which spaces each row from the next.
            rlp.setMargins(0,  0,  0, dp(10));

            row.setLayoutParams(rlp);
            row.setGravity(Gravity.CENTER_VERTICAL);
            // The listener receives the row's own subcategory, so each row reacts to a tap with
            // its own entry.
            row.setOnClickListener(new OpenRulesListener(this, this, selectedSubCategory));
            row.setBackground(getDrawable(R.drawable.rectangle));

            // Zero is not a valid resource id, so every Subcategory ordinal needs a case below
            // before getDrawable is called.
            int drawable = 0;
            // Icons are keyed by the enum ordinal, so these case numbers depend on Subcategory's
            // declaration order; reordering or inserting constants there shifts the icons.
            switch (selectedSubCategory.ordinal()) {
                case 0: {
                    drawable = R.drawable.house;
                    break;
                }
                case 1: {
                    drawable = R.drawable.mask;
                    break;
                }

                case 2: {
                    drawable = R.drawable.schule;
                    break;
                }

                case 3: {
                    drawable = R.drawable.uni;
                    break;
                }

                case 4: {
                    drawable = R.drawable.museen;
                    break;
                }

                case 5: {
                    drawable = R.drawable.restaurant;
                    break;
                }

                case 6: {
                    drawable = R.drawable.konzerte;
                    break;
                }

                case 7: {
                    drawable = R.drawable.kinos;
                    break;
                }

                case 8: {
                    drawable = R.drawable.feier;
                    break;
                }

                case 9: {
                    drawable = R.drawable.bars;
                    break;
                }

                case 10: {
                    drawable = R.drawable.joggen;
                    break;
                }

                case 11: {
                    drawable = R.drawable.kontaktsport;
                    break;
                }

                case 12: {
                    drawable = R.drawable.nicht_kontaktsport2;
                    break;
                }

                case 13: {
                    drawable = R.drawable.einzelsport;
                    break;
                }

                case 14: {
                    drawable = R.drawable.kunden;
                    break;
                }

                case 15: {
                    drawable = R.drawable.gesch_ftsreisen;
                    break;
                }

                case 16: {
                    drawable = R.drawable.store;
                    break;
                }

                case 17: {
                    drawable = R.drawable.office;
                    break;
                }

                case 18: {
                    drawable = R.drawable.austria;
                    break;
                }

                case 19: {
                    drawable = R.drawable.switzerland;
                    break;
                }

                case 20: {
                    drawable = R.drawable.spain;
                    break;
                }

                case 21: {
                    drawable = R.drawable.italy;
                    break;
                }

                case 22: {
                    drawable = R.drawable.netherlands;
                    break;
                }

                case 23: {
                    drawable = R.drawable.france;
                    break;
                }

                case 24: {
                    drawable = R.drawable.z_ge;
                    break;
                }

                case 25: {
                    drawable = R.drawable._pnv;
                    break;
                }

                case 26: {
                    drawable = R.drawable.fl_ge;
                    break;
                }

                case 27: {
                    drawable = R.drawable.kleinh_ndler;
                    break;
                }

                case 28: {
                    drawable = R.drawable.kaufh_user;
                    break;
                }

                case 29: {
                    drawable = R.drawable.friseur;
                    break;
                }

            }

            ImageView iconView = new ImageView(this);
            Drawable d = getDrawable(drawable);
            iconView.setImageDrawable(d);
            // Each icon is a fixed square of 100 by 100 dp.
            iconView.setLayoutParams(new TableRow.LayoutParams(dp(100), dp(100)));

            TextView infoText = new TextView(this);
            String categoryName = getString(RuleRegistry.Subcategory.getLabelRes(selectedSubCategory));
            // Hyphens are stripped before "|" is replaced, so the hyphen added for "|" survives;
            // for example, "ab-c|de" becomes "abc|de" and then "abc-" and "de" on two lines.
            categoryName = categoryName.replace("-", "").replace("|","-\n");
            infoText.setText(categoryName);
            // An sp size also scales with the user's font size setting.
            infoText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);

            TableRow.LayoutParams infoTextLp = new TableRow.LayoutParams();
            infoTextLp.setMargins(dp(10), 0, dp(5), 0);
            infoText.setLayoutParams(infoTextLp);


            // The icon is added before the text, so it takes the first column of the row.
            row.addView(iconView);
            row.addView(infoText);
            mainTable.addView(row);

        }
    }

    /**
     * Takes a View, the signature a layout click handler needs; finishing this activity returns to
     * the screen below it on the back stack.
     */
    public void backToMain(View view) {
        finish();
    }

    public void openSettings(View view) {
        // This unqualified Settings is the class in this package, not the app.data.Settings type
        // of prefs.
        Intent newActivity = new Intent(this, Settings.class);
        startActivity(newActivity);
    }

    // Converts density-independent pixels to pixels.
    public final int dp(int dps) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive input; for
        // example, dp(5) at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dps *  getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
