/*
 * Activity where the user picks a location: onCreate wires a save listener to the submit button
 * and a city search listener to the search button, and creates the city repository. setLocation
 * takes the text of a tapped city view and looks up its number in cityLookup.agsByName. It stores
 * that number as the postal code in freshly loaded settings, rewrites settings.json and shows a
 * toast on success. isMunichPostcode separately checks a number against a list read from a bundled
 * JSON asset.
 */
package com.syrono.corona;

import androidx.appcompat.app.AppCompatActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.listeners.CitySearchListener;
import app.ui.listeners.SaveSettingsListener;
import app.data.AssetReader;
import app.data.CityRepository;
import app.data.Settings;
import app.data.SettingsLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Location extends AppCompatActivity {
    /**
     * Refers to the activity itself, so setLocation can pass it where a Context is needed.
     */
    public final Context context = this;
    /**
     * Created in onCreate; setLocation dereferences it, so setLocation can run only after
     * onCreate.
     */
    public CityRepository cityLookup;

    public EditText plzInput;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        plzInput = findViewById(R.id.input_PLZ);
        cityLookup = new CityRepository(this);

        Button submit = findViewById(R.id.submit_button);
        submit.setOnClickListener(new SaveSettingsListener(this));
        
        Button citySearchButton = findViewById(R.id.location_search_button);
        ScrollView cityScroll = findViewById(R.id.location_scroll);
        LinearLayout citiesList = findViewById(R.id.settings_cities_list);
        citySearchButton.setOnClickListener(new CitySearchListener(this, cityScroll, citiesList));
    }

    public void setLocation(View v) {
        // v must be a TextView; any other view makes the cast throw ClassCastException.
        final String city = ((TextView) v).getText().toString();

        // A name missing from the map gives null, and Integer.parseInt(null) throws
        // NumberFormatException; a mapped value "1234" becomes 1234.
        int ags = Integer.parseInt(cityLookup.agsByName.get(city));

        // Reloading from the file keeps the stored categories and mode, so only postalCode changes
        // before saving.
        Settings settings = new SettingsLoader(context).load();
        settings.postalCode = ags;

        String json = settings.toJson();
        boolean saved = false;
        // up to three attempts, stopping at the first that succeeds
        for (int attempt = 0; attempt < 3 && !saved; attempt++) {
            try (FileOutputStream outputStream = context.openFileOutput("settings.json", Context.MODE_PRIVATE)) {
                outputStream.write(json.getBytes());
                saved = true;
            } catch (FileNotFoundException notFound) {
                new File(context.getFilesDir(), "settings.json");
            } catch (IOException ignored) {
                // try again
            }
        }

        // The toast appears only if the save loop has seen a successful write.
        if (saved) Toast.makeText(this, getString(R.string.location_new_location) + ' ' + city, Toast.LENGTH_LONG).show();
    }

    public void backToSettings(View w) { onBackPressed(); }
    /**
     * Leaves without saving; setLocation has already written its change.
     */
    @Override public void onBackPressed() {
        finish();
    }

    public void showToast(String string) {
        Toast.makeText(this, string, Toast.LENGTH_LONG).show();
    }

    /**
     * Reads and parses the asset on every call; nothing is cached between calls.
     */
    public static boolean isMunichPostcode(Location activity, int input){
        // load test data
        String jsonString = AssetReader.readAsset(activity, "testdata_munich.json");

        // parse out numeric values into a sorted set
        Set<Integer> munich = new TreeSet<>();
        try {
            JSONObject json = new JSONObject(jsonString);
            // If this key is missing or the JSON is malformed, the set stays empty or partial, and
            // numbers not yet added give false.
            JSONArray postCodes = json.getJSONArray("SK München");
            for (int i = 0; i < postCodes.length(); i++){
                Integer postCode = postCodes.getInt(i);
                munich.add(postCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // contains autoboxes input, and the TreeSet compares Integers by value.
        return munich.contains(input);
    }
}
