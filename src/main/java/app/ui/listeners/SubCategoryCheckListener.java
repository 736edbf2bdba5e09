/*
 * When a category checkbox changes, stores the new state through setCategoryAllowed and sets every
 * subcategory checkbox in the category's layout to match. setChecked notifies a checkbox's own
 * listener when its state changes, so subcategory checkboxes that carry a RuleCheckListener also
 * update subCategoryAllowed.
 */
package app.ui.listeners;

import androidx.appcompat.widget.AppCompatCheckBox;

import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableRow;

import app.data.RuleRegistry.Category;

import com.syrono.corona.Customize;

public class SubCategoryCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final Customize customize;
    public final Category category;
    public final LinearLayout layout;

    public SubCategoryCheckListener(Customize customize, Category category, LinearLayout layout) {
        this.customize = customize;
        this.category = category;
        this.layout = layout;
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        customize.settings.setCategoryAllowed(category,isChecked);

        System.out.println(layout.getChildCount());
        // Child 0 is skipped. Each later child must be a TableRow whose first child is an AppCompatCheckBox, or
        // the casts throw ClassCastException.
        for(int i = 1; i < layout.getChildCount(); i++){
            TableRow subcategoryRow = (TableRow) layout.getChildAt(i);
            AppCompatCheckBox checkBox = (AppCompatCheckBox)subcategoryRow.getChildAt(0);
            // The state is read back from categoryAllowed after setCategoryAllowed wrote it,
            // rather than taken from isChecked.
            checkBox.setChecked(customize.settings.categoryAllowed.get(category));
        }
    }
}
