/*
 * Runs the main screen. It shows a dismissible warning dialog, loads settings and applies the
 * stored night mode. It then lists one tappable row per enabled rule category and shows the city
 * and week incidence for the stored postal code. The incidence is read from the cached
 * rkiResponse.json, so the screen first shows the old cached value or the fallback, and
 * fetchIncidenceData refreshes that cache over the network before loadIncidence reads it again.
 * onCreate also rewrites database.json from a bundled asset for RulesView to read, and
 * onActivityResult reloads settings and rebuilds the screen whenever a started screen returns.
 */
package com.syrono.corona;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.icu.text.DecimalFormat;
import android.icu.text.NumberFormat;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.ui.listeners.EmptyDialogListener;
import app.data.AssetReader;
import app.data.CityRepository;
import app.data.Codes;
import app.data.RuleRegistry;
import app.data.SettingsLoader;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

	/**
	 * Both openSettings and the category rows use this code, and onActivityResult does not check
	 * it, so returning from either screen triggers the same reload.
	 */
	public static final int REQUEST_CODE = 0;

	/**
	 * Set from SettingsLoader in onCreate and onActivityResult; populateCategories, loadIncidence
	 * and showIncidence read it, so it must be loaded before they run.
	 */
	public app.data.Settings settings;

	/**
	 * Null until the first fetchIncidenceData call creates it; onDestroy stops it only if it
	 * exists.
	 */
	private RequestQueue queue;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The started screen may have changed the settings, so they are reloaded before the
		// incidence text and category list are rebuilt from them.
		settings = new SettingsLoader(this).load();

		loadIncidence();
		populateCategories();
		fetchIncidenceData();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle("Warnung!");
		builder.setMessage(R.string.warning);
		builder.setPositiveButton("Bestätigen", new EmptyDialogListener(this));
		builder.create().show();

		settings = new SettingsLoader(this).load();
		// Shows the cached incidence at once; fetchIncidenceData at the end of onCreate refreshes
		// it when the network answers.
		loadIncidence();

		// The Codes.modeOrdinal result maps to AppCompat night modes: 0 gives MODE_NIGHT_NO, 1 gives
		// MODE_NIGHT_YES, and 2 gives MODE_NIGHT_FOLLOW_SYSTEM. Any other value leaves
		// the current default mode unchanged. Settings.updateModeText uses the same mapping.
		switch (Codes.modeOrdinal(settings.mode)) {
			case 0:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				break;
			case 1:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				break;
			case 2:
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
				break;
		}

		populateCategories();

		// database.json is replaced with the bundled asset on every creation, with up to three
		// attempts. A failed attempt deletes the partial file, so RulesView finds either the full
		// data or no file at all.
		String database = AssetReader.readAsset(this, "testdata_210607.json");
		boolean saved = false;

		for (int i = 0; i < 3 && !saved; i++) {
			try (FileOutputStream fileOutputStream = openFileOutput("database.json", Context.MODE_PRIVATE)) {
				fileOutputStream.write(database.getBytes());
				saved = true;
			} catch (IOException ignored) {}
			finally {
				if(!saved){
					new File(this.getFilesDir(), "database.json").delete();
				}
			}
		}

		fetchIncidenceData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (queue != null) {
			queue.stop();
		}
	}

	public void fetchIncidenceData()
	{
		// One queue is reused, so the repeated fetches from onActivityResult add requests to it
		// instead of creating new queues.
		if (queue == null) {
			queue = Volley.newRequestQueue(this);
		}

		// The incidence.url system property overrides the endpoint; without it the default
		// district history endpoint for week incidence is used.
		String url = System.getProperty("incidence.url", "https://api.corona-zahlen.org/districts/history/frozen-incidence/7");
		JsonObjectRequest request = new JsonObjectRequest(
				Request.Method.GET,
				url,
				(JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override public void  onResponse(JSONObject response) {
						// loadIncidence only reads the file, so the fresh value appears only after
						// this write succeeds; a failed write leaves the old cache in place.
						try (FileOutputStream outputStream = openFileOutput("rkiResponse.json", Context.MODE_PRIVATE)) {
							outputStream.write(response.toString().getBytes());
						} catch (IOException ignored) {}
						loadIncidence();
					}
				},
				new Response.ErrorListener() {
					// Errors are ignored, and the screen keeps what loadIncidence showed from the
					// old cache or the 30.0 fallback.
					@Override public void onErrorResponse(VolleyError error) {
					}
				});

		queue.add(request);
	}

	public final void populateCategories() {

		LinearLayout ll = findViewById(R.id.main_table);
		// Clearing first lets the method run again from onActivityResult without duplicating rows.
		ll.removeAllViews();
		ll.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));

		for (RuleRegistry.Category category : RuleRegistry.Category.allCategories()) {

			// A category missing from the map counts as hidden, and the null check also avoids
			// unboxing a null Boolean.
			if( settings.categoryAllowed.get(category) != null && settings.categoryAllowed.get(category))
			{
				// TableRow für Formatierung
				TableRow tableRow = new TableRow(this);
				tableRow.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
				TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
				layoutParams.setMargins(0, 0, 0, dpToPx(10));
				tableRow.setLayoutParams(layoutParams);
				tableRow.setGravity(Gravity.CENTER_VERTICAL);
				tableRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MainActivity.this, com.syrono.corona.SubCategories.class);
						intent.putExtra("category", category.label);
						// Started for a result, so returning from SubCategories reloads settings
						// and refreshes this screen through onActivityResult.
						startActivityForResult(intent, REQUEST_CODE);
					}
				});
				tableRow.setBackground(getDrawable(R.drawable.rectangle));

				// Icon des Table Rows
				ImageView imageView = new ImageView(this);
				int resId = 0;
				// Icons are chosen by enum position, so reordering the RuleRegistry.Category
				// constants changes which icon each row shows.
				switch(category.ordinal()) {
					case 0:
						resId = R.drawable.allgemein;
						break;
					case 1:
						resId = R.drawable.sport;
						break;
					case 2:
						resId = R.drawable.kultur;
						break;
					case 3:
						resId = R.drawable.beruf;
						break;
					case 4:
						resId = R.drawable.reisen;
						break;
					case 5:
						resId = R.drawable.transport;
						break;
					case 6:
						resId = R.drawable.shopping;
						break;
					case 7:
						resId = R.drawable.sonstiges;
						break;
				}
				Drawable icon = getDrawable(resId);
				imageView.setImageDrawable(icon);
				imageView.setLayoutParams(new TableRow.LayoutParams(dpToPx(100), dpToPx(100)));

				// Text des Table Rows
				TextView textView = new TextView(this);
				textView.setText(RuleRegistry.Category.getLabelRes(category));
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
				TableRow.LayoutParams params = new TableRow.LayoutParams();
				params.setMargins(dpToPx(10), 0, 0, 0);
				textView.setLayoutParams(params);
				tableRow.addView(imageView);
				tableRow.addView(textView);

				ll.addView(tableRow);
			}
		}
	}

	/**
	 * Reads the cached incidence response. If the file is missing or cannot be parsed, jsonObject
	 * stays null. The NullPointerException that follows is caught, and as with a cache that has no
	 * entry for the postal code, the screen shows the fallback incidence of 30.0 with a warning.
	 */
	public final void loadIncidence()
	{
		StringBuilder stringBuilder = new StringBuilder();
		JSONObject jsonObject = null;

		try (FileInputStream jsonIn = this.openFileInput("rkiResponse.json")) {
			InputStreamReader inputStreamReader = new InputStreamReader(jsonIn , StandardCharsets.UTF_8);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line;
			do {
				line = reader.readLine();
				stringBuilder.append(line).append("\n");
			} while (line != null);
			jsonObject = new JSONObject(stringBuilder.toString());

		} catch (IOException | JSONException ignored) { }

		double weekIncidence = 0;

		try {
			// Aktuelle Inzidenz abrufen
			String postalCode = String.format("%05d", this.settings.postalCode);

			JSONArray history = jsonObject
					.getJSONObject("data")
					.getJSONObject(postalCode)
					.getJSONArray("history");

			// The last element of the history array supplies the value shown.
			weekIncidence = ((JSONObject) history.get(history.length() - 1)).getDouble("weekIncidence");

			this.showIncidence(weekIncidence);

		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
			weekIncidence = 30.0;
			Toast.makeText(this, getString(R.string.warning_standard_incidence), Toast.LENGTH_LONG).show();
		}

		this.showIncidence(weekIncidence);
	}

	public final void showIncidence(final double weekIncidence) {
		CityRepository cR = new CityRepository(this);
		TextView plz = findViewById(R.id.current_plz);
		// Formats to one decimal place, e.g. 34.567 is shown as 34.6.
		NumberFormat df = new DecimalFormat("0.0");
		// With no postal code set (0) or one that CityRepository does not know, only a toast is
		// shown and the label keeps its previous text.
		if (settings.postalCode == 0 || cR.getCityName(settings.postalCode) == null) {
			Toast.makeText(this, getString(R.string.warning_no_plz), Toast.LENGTH_LONG).show();
		} else {
			plz.setText(cR.getCityName(settings.postalCode) + "\n" + "Inzidenz: " + df.format(weekIncidence));
		}
	}

	public void backToMain(View view) {
		finish();
	}

	public void openSettings(View view) {
		Intent intent = new Intent(this, Settings.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	public int dpToPx(int dp) {
		float density = this.getApplicationContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.625 gives
		// 26.25 + 0.5 = 26.75, which becomes 26 px.
		return (int) ((dp * density) + 0.5f);
	}

}
