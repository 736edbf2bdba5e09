package com.syrono.corona;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import app.ui.listeners.RuleCheckListener;
import app.ui.listeners.SubCategoryCheckListener;
import app.data.RuleRegistry;
import app.data.Settings;
import app.data.SettingsLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Customize extends AppCompatActivity {

    /**
     * Settings that serves as a model of the GUI.
     * Can be saved any moment to persist the user interactions.
     */
    public Settings settings;

    // UI
    // ---------------------------------------------------------------------------------------------

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize);

        // load settings
        settings = new SettingsLoader(this).load();

        // container for all categories that are shown as a list
        LinearLayout categoryList = findViewById(R.id.customize_list);

        for (RuleRegistry.Category category : RuleRegistry.Category.allCategories()) {
            // vertical orientation within category group (first category, then subcategories)
            LinearLayout categoryGroup = new LinearLayout(this);
            categoryGroup.setOrientation(LinearLayout.VERTICAL);

            // category: a row that shows the category title with a check box
            TableRow categoryRow = new TableRow(this);
            // Padding is in pixels. Subcategory rows use 200 so they sit indented under their
            // category.
            categoryRow.setPadding(100, 5, 100, 5);

            // title text and check box
            AppCompatCheckBox categoryCheckBox = new AppCompatCheckBox(this);
            // Unboxing a null would throw. The map holds every category, so get never returns null
            // here.
            categoryCheckBox.setChecked(settings.categoryAllowed.get(category));
            // The listener is attached after setChecked so that setting the initial state does not
            // trigger it.
            categoryCheckBox.setOnCheckedChangeListener(new SubCategoryCheckListener(this, category, categoryGroup));

            // load the category's title from the string resources
            String categoryName = getString(RuleRegistry.Category.getLabelRes(category));
            // "|" characters in the label resource are stripped for display.
            categoryCheckBox.setText(categoryName.replace("|", ""));

            // add to UI
            categoryRow.addView(categoryCheckBox);
            categoryGroup.addView(categoryRow);

            // Subcategory rows go into the same group right after the category row, so each group
            // holds a category followed by its subcategories.
            for (RuleRegistry.Subcategory subcategory : RuleRegistry.Category.subcategoriesOf(category)) {
                // a row that shows the subcategory title with a check box
                // it is mapped to the subcategory and has a different indentation
                TableRow subRow = new TableRow(this);
                subRow.setPadding(200, 5, 200, 5);

                // title text and check box with a certain offset
                AppCompatCheckBox subCheckBox = new AppCompatCheckBox(this);
                // State is set before the listener here too, so loading does not fire
                // RuleCheckListener.
                subCheckBox.setChecked(settings.subCategoryAllowed.get(subcategory));
                subCheckBox.setOnCheckedChangeListener(new RuleCheckListener(this, subcategory));

                // load the subcategory's title from the string resources
                String subCategoryName = getString(RuleRegistry.Subcategory.getLabelRes(subcategory));
                subCheckBox.setText(subCategoryName.replace("|", ""));

                // add to UI
                subRow.addView(subCheckBox);
                categoryGroup.addView(subRow);
            }

            // add category and sub category elements
            categoryList.addView(categoryGroup);
        }
    }

    // Controller
    // ---------------------------------------------------------------------------------------------

    @Override public void onBackPressed() {
        // write settings to persistent file DB
        String json = settings.toJson();
        boolean saved = false;
        // up to three attempts, stopping at the first that succeeds
        for (int attempt = 0; attempt < 3 && !saved; attempt++) {
            // settings.json is the file SettingsLoader.load reads, so the next screen that loads
            // settings sees these choices.
            try (FileOutputStream outputStream = openFileOutput("settings.json", MODE_PRIVATE)) {
                outputStream.write(json.getBytes());
                saved = true;
            } catch (FileNotFoundException notFound) {
                new File(getFilesDir(), "settings.json");
            } catch (IOException ignored) {
                // try again
            }
        }
        // close activity -> return to parent
        finish();
    }

    /**
     * The View parameter fits an android:onClick handler declared in the layout.
     */
    public void backToSettings(View w) { onBackPressed(); }
}
