/*
 * Loads orte.json from assets once, in the constructor, and indexes its "cities" array three ways:
 * names in file order, name to ags, and ags to name. Read or parse failures are printed and leave
 * the collections empty or partly filled. getCityName looks a number up in the ags index.
 */
package app.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityRepository {

    public final ArrayList<String> cityNames = new ArrayList<>();
    public final HashMap<String,String> agsByName = new HashMap<>();
    public final HashMap<String,String> nameByAgs = new HashMap<>();
    public final Context context;

    public CityRepository(Context context){
        this.context = context;

        StringBuilder jsonInput = new StringBuilder();

        try {
            InputStream inputStream = context.getAssets().open("orte.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null){
                jsonInput.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            JSONObject cityJson = new JSONObject(jsonInput.toString());
            JSONArray cities = cityJson.getJSONArray("cities");
            for (int i = 0; i < cities.length(); i++) {
                // Each element must be an object with string "name" and "ags"; a missing key
                // throws JSONException, which ends the loop but keeps the cities added before it.
                JSONObject city = (JSONObject) cities.get(i);
                cityNames.add(city.getString("name"));
                // A repeated name or ags overwrites the earlier map entry, while cityNames keeps
                // both copies.
                agsByName.put(city.getString("name"),city.getString("ags"));
                nameByAgs.put(city.getString("ags"),city.getString("name"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getCityName(int postalCode) {
        // Zero-pads to five digits, so 1067 becomes "01067"; longer numbers stay as they are.
        // Returns null when no city has that ags.
        String corrPostalCode = String.format("%05d", postalCode);
        return nameByAgs.get(corrPostalCode);
    }

}
