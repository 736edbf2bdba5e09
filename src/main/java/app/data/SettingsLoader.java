/*
 * Builds a Settings from the app's private settings.json, starting from Settings defaults and
 * overwriting each field read from the file's "content" object. When the file does not exist yet,
 * the defaults are serialized with toJson and written there, so the next load finds a file. A
 * parse or read error is printed, and the partly filled Settings is returned, never null.
 */
package app.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsLoader extends AssetReader {

    public SettingsLoader(Context context) {
        super(context, "database.json");
    }

    public Settings load() {
        Settings settings = new Settings();

        // try-with-resources closes the file stream on every exit path, including the catches
        // below.
        try (FileInputStream inputStream = context.openFileInput("settings.json")) {
            StringBuilder jsonString = new StringBuilder();

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(inputStreamReader);

            String line = reader.readLine();
            jsonString.append(line).append("\n");
            while (line != null) {
                line = reader.readLine();
                jsonString.append(line).append("\n");
            }

            // A malformed file throws JSONException here, and the catch below returns pure
            // defaults.
            JSONObject json = new JSONObject(jsonString.toString());
            JSONObject content = json.getJSONObject("content");

            // getInt throws if "plz" is missing or not numeric. Fields read before a throw keep
            // their file values; the rest stay at defaults.
            settings.postalCode = content.getInt("plz");
            // Mode survives a save and reload only if toJson's Codes.modeName(mode) gives a string parseMode
            // knows. Any other value loads as 3.
            settings.mode = Settings.parseMode(content.getString("mode"));

            // categories allowed
            JSONObject categoriesAllowed = content.getJSONObject("categories_allowed");
            for (RuleRegistry.Category category : RuleRegistry.Category.allCategories()) {
                // Every category's label must be present in the file; one missing label stops
                // loading there, leaving later categories and all later maps at defaults.
                settings.categoryAllowed.replace(category, categoriesAllowed.getBoolean(category.label));
            }

            // sub categories allowed
            JSONObject subCategoriesAllowed = content.getJSONObject("sub_categories_allowed");
            for (RuleRegistry.Subcategory subcategory : RuleRegistry.Subcategory.allSubcategories()){
                settings.subCategoryAllowed.replace(subcategory, subCategoriesAllowed.getBoolean(subcategory.key));
            }

            // category notifications
            JSONObject categoryNotifications = content.getJSONObject("category_notifications");
            for (RuleRegistry.Category category : RuleRegistry.Category.allCategories()) {
                settings.categoryNotifications.replace(category, categoryNotifications.getBoolean(category.label));
            }

            // sub category notifications
            JSONObject subCategoryNotifications = content.getJSONObject("sub_category_notifications");
            for (RuleRegistry.Subcategory subcategory : RuleRegistry.Subcategory.allSubcategories()){
                settings.subCategoryNotifications.replace(subcategory, subCategoryNotifications.getBoolean(subcategory.key));
            }

        } catch (FileNotFoundException e){
            // no settings file yet: write the defaults to settings.json
            String json = settings.toJson();
            boolean saved = false;
            // up to three attempts, stopping at the first that succeeds
            for (int attempt = 0; attempt < 3 && !saved; attempt++) {
                // MODE_PRIVATE replaces any existing content rather than appending.
                try (FileOutputStream outputStream = context.openFileOutput("settings.json", Context.MODE_PRIVATE)) {
                    // getBytes uses the platform default charset, UTF-8 on Android, which matches
                    // the UTF-8 reader above.
                    outputStream.write(json.getBytes());
                    saved = true;
                } catch (FileNotFoundException notFound) {
                    new File(context.getFilesDir(), "settings.json");
                } catch (IOException ignored) {
                    // try again
                }
            }
        } catch (JSONException | IOException e) {
            // FileNotFoundException extends IOException, so it must be caught above this
            // multi-catch. Malformed JSON, missing keys and read errors end up here.
            e.printStackTrace();
        }

        // On the file-missing path this is the default Settings, whether or not the write
        // succeeded.
        return settings;
    }
}
