/*
 * On click, filters the city names held by the Location screen's CityRepository against the text
 * in input_city. It then rebuilds resultLayout as tappable TextViews separated by fixed-height
 * spaces. Tapping a result calls setLocation and then backToSettings on the screen. When nothing
 * matches, a toast is shown and the layout is left cleared but visible.
 */
package app.ui.listeners;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import app.data.CityRepository;

import com.syrono.corona.Location;
import com.syrono.corona.R;

import java.util.ArrayList;

public class CitySearchListener implements View.OnClickListener {

    public final Location location;
    public final ScrollView scrollView;
    public final LinearLayout resultLayout;

    public CitySearchListener(Location location, ScrollView scrollView, LinearLayout resultLayout) {
        this.location = location;
        this.scrollView = scrollView;
        this.resultLayout = resultLayout;
    }


    @Override
    public void onClick(View v) {
        EditText input = location.findViewById(R.id.input_city);
        CityRepository cityLookup = location.cityLookup;
        // case-insensitive substring match against all known city names
        String query = input.getText().toString().toLowerCase().trim();
        // After trimming, an empty query matches every name, since contains("") is true. Results
        // keep cityNames order, duplicates included.
        ArrayList<String> results = new ArrayList<>();
        for (String city : cityLookup.cityNames) {
            System.out.println(city);
            if (city.toLowerCase().contains(query)) {
                results.add(city);
            }
        }
        scrollView.setVisibility(View.VISIBLE);
        // Old results are removed before the empty check, so they disappear even when the new
        // search finds nothing.
        resultLayout.removeAllViews();
        if(results.isEmpty()){
            location.showToast(location.getString(R.string.location_no_entries));
            return;
        }
        for(String city : results){
            System.out.println(city);
            TextView textView = new TextView(location.context);
            textView.setText(city);
            textView.setTextSize(15);
            textView.setBackground(location.context.getDrawable(R.drawable.rectangle));
            textView.setPadding(20,15,15,20);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // v is the tapped TextView, so setLocation receives the view holding the
                    // chosen city name. It runs before backToSettings leaves the screen.
                    location.setLocation(v);
                    location.backToSettings(v);
                }
            });
            resultLayout.addView(textView);
            Space space = new Space(location.context);
            space.setMinimumHeight(40);
            resultLayout.addView(space);
        }
    }
}
