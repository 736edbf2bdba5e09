/*
 * Holds the user's choices (per-category and per-subcategory allow and notification flags, a
 * postal code and a display mode) and turns them into a JSON string. The four maps are filled at
 * construction with one entry per value of allCategories or allSubcategories, so later replace
 * calls and the loader's reads always find a key. toJson nests the values under a "content"
 * object, keyed by category label and subcategory key, beside a "diagnostics" object.
 * SettingsLoader reads back the same "content" layout, so the key names must stay in step between
 * the two.
 */
package app.data;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings {
    /**
     * Allowed flags start as true and notification flags as false; the constructor then turns two
     * categories off.
     */
    public final HashMap<RuleRegistry.Category, Boolean> categoryAllowed = createCategoryMap(true);
    public final HashMap<RuleRegistry.Subcategory, Boolean> subCategoryAllowed = createSubCategoryMap(true);
    public final HashMap<RuleRegistry.Category, Boolean> categoryNotifications = createCategoryMap(false);
    public final HashMap<RuleRegistry.Subcategory, Boolean> subCategoryNotifications = createSubCategoryMap(false);

    /**
     * Stays 0 unless a loaded file or a caller sets it; Location.setLocation stores the number it
     * looks up for a city here.
     */
    public int postalCode;
    /**
     * 3 is what parseMode returns for any unrecognised name, so a fresh Settings matches a failed
     * mode lookup.
     */
    public int mode = 3;

    public Settings() {
        // Field initializers run before this body, so both keys already exist and replace only
        // flips them; replace adds nothing for a missing key.
        categoryAllowed.replace(RuleRegistry.Category.OTHERS, Boolean.FALSE);
        categoryAllowed.replace(RuleRegistry.Category.SHOPPING, Boolean.FALSE);
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            JSONObject diagnostics = new JSONObject();
            diagnostics.put("mode", 0);
            diagnostics.put("created", Calendar.getInstance().getTime());

            JSONObject content = new JSONObject();
            content.put("plz", postalCode);
            content.put("mode", Codes.modeName(mode));

            JSONObject categoriesAllowed = new JSONObject();
            for (RuleRegistry.Category category : RuleRegistry.Category.allCategories()) {
                categoriesAllowed.put(category.label, categoryAllowed.get(category));
            }
            JSONObject subCategoriesAllowed = new JSONObject();
            for (RuleRegistry.Subcategory subcategory : RuleRegistry.Subcategory.allSubcategories()) {
                subCategoriesAllowed.put(subcategory.key, subCategoryAllowed.get(subcategory));
            }
            JSONObject categoryNotificationsJson = new JSONObject();
            for (RuleRegistry.Category category : RuleRegistry.Category.allCategories()) {
                categoryNotificationsJson.put(category.label, categoryNotifications.get(category));
            }
            JSONObject subCategoryNotificationsJson = new JSONObject();
            for (RuleRegistry.Subcategory subcategory : RuleRegistry.Subcategory.allSubcategories()) {
                subCategoryNotificationsJson.put(subcategory.key, subCategoryNotifications.get(subcategory));
            }

            content.put("categories_allowed", categoriesAllowed);
            content.put("sub_categories_allowed", subCategoriesAllowed);
            content.put("category_notifications", categoryNotificationsJson);
            content.put("sub_category_notifications", subCategoryNotificationsJson);

            json.put("diagnostics", diagnostics);
            json.put("content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // "light" -> 1, "dark" -> 2, anything else -> 3
    public static int parseMode(String mode) {
        // Matching is exact and case-sensitive: "Dark" or " dark" falls to the default 3.
        switch (mode) {
            case "dark":
                return 2;
            case "light":
                return 1;
            default:
                return 3;
        }
    }

    /**
     * Called from the field initializers; it reads no instance field, only allCategories, and
     * gives every category the same value.
     */
    public final HashMap<RuleRegistry.Category, Boolean> createCategoryMap(boolean value) {
        HashMap<RuleRegistry.Category, Boolean> map = new HashMap<>();
        for (RuleRegistry.Category category : RuleRegistry.Category.allCategories()) {
            map.put(category, value);
        }
        return map;
    }

    public final HashMap<RuleRegistry.Subcategory, Boolean> createSubCategoryMap(boolean value) {
        HashMap<RuleRegistry.Subcategory, Boolean> map = new HashMap<>();
        for (RuleRegistry.Subcategory subcategory : RuleRegistry.Subcategory.allSubcategories()) {
            map.put(subcategory, value);
        }
        return map;
    }

    /**
     * replace leaves the map unchanged for a category without an entry; since the maps hold every
     * category from allCategories, any of those is updated.
     */
    public void setCategoryAllowed(RuleRegistry.Category category, boolean value) {
        categoryAllowed.replace(category, value);
    }
}
