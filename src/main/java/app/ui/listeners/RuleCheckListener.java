/*
 * Mirrors one subcategory checkbox into Customize's settings: each check change writes isChecked
 * under this listener's subcategory in subCategoryAllowed.
 */
package app.ui.listeners;

import android.widget.CompoundButton;

import app.data.RuleRegistry.Subcategory;

import com.syrono.corona.Customize;

public class RuleCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final Customize customize;
    public final Subcategory subcategory;

    public RuleCheckListener(Customize customize, Subcategory subcategory){
        this.customize = customize;
        this.subcategory = subcategory;

    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Map.replace writes only when the key is already present, so a subcategory missing from
        // the map stays missing.
        customize.settings.subCategoryAllowed.replace(subcategory,isChecked);
    }
}
