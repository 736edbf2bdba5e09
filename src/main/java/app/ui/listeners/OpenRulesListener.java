/*
 * Opens the RulesView activity for one subcategory on click. The subcategory's key goes in the
 * "subcategory" extra, a string that subcategoryForKey maps back to the same constant. The intent
 * is built with the stored context but started through the SubCategories activity.
 */
package app.ui.listeners;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.data.RuleRegistry.Subcategory;

import com.syrono.corona.RulesView;
import com.syrono.corona.SubCategories;

public class OpenRulesListener  implements View.OnClickListener {
    public final Context context;
    public final SubCategories categories;
    public final Subcategory subcategory;

    public OpenRulesListener(SubCategories categories,Context context, Subcategory subcategory){
        this.categories = categories;
        this.context = context;
        this.subcategory = subcategory;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, RulesView.class);
        intent.putExtra("subcategory",subcategory.key);
        categories.startActivity(intent);
    }
}
