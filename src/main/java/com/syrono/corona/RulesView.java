/*
 * Builds the rule screen for the one subcategory named by the "subcategory" intent extra. It reads
 * the user's settings and takes the incidence for the stored postal code from the cached
 * rkiResponse.json, or 30.0 when that fails. It loads every rule from database.json into a
 * RuleRegistry. For that subcategory, rules of status 1, 2 and 3 are filtered by the incidence
 * rounded up and shown in the allowed, not-allowed and warnings boxes, and a box with an empty
 * list is hidden. If database.json does not exist, the registry as constructed is written there
 * instead.
 */
package com.syrono.corona;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.data.RuleRegistry;
import app.data.Codes;
import app.data.SettingsLoader;
import app.data.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity zur Anzeige aller Regeln, die aktuell unter Berücksichtigung aller Einstellungen des Benutzers
 * sowie der aktuellen Inzidenz an seinem eingestellten Standort auf eine bestimmte Unterkategorie
 * angewendet werden.
 */
public class RulesView extends AppCompatActivity {

	/**
	 * Resolved once from the intent key and used for all three findEntries lookups.
	 */
	public RuleRegistry.Subcategory	subcategory;
	public Settings 		settings;
	/**
	 * The week incidence for the stored postal code, or 30.0 when it cannot be read.
	 */
	public double incidence;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rules_view);

		// Intent übernehmen
		Intent intent = this.getIntent();
		this.subcategory = RuleRegistry.subcategoryForKey(intent.getStringExtra("subcategory"));

		// Settings übernehmen
		settings = new SettingsLoader(this).load();

		// Inzidenzwert abrufen
		StringBuilder stringBuilder = new StringBuilder();
		JSONObject jsonObject = null;
		try (FileInputStream jsonIn = this.openFileInput("rkiResponse.json"))
		{
			InputStreamReader inputStreamReader = new InputStreamReader(jsonIn, StandardCharsets.UTF_8);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line;
			do {
				line = reader.readLine();
				stringBuilder.append(line).append("\n");
			} while (line != null);
			jsonObject = new JSONObject(stringBuilder.toString());
		}
		catch (IOException | JSONException ignored) {}

		// With no readable cache, or none for the postal code, use the fallback incidence of 30.0.
		if(jsonObject == null) {
			this.incidence = 30.0;
			Toast.makeText(this, this.getString(R.string.warning_standard_incidence), Toast.LENGTH_LONG).show();
		} else {
			try {
				// Aktuelle Inzidenz abrufen
				String postalCode = String.format("%05d", this.settings.postalCode);

				// Postal codes are padded to five digits to match the response keys, e.g. 1067
				// becomes "01067"; the last history element gives the value.
				JSONArray history = jsonObject
						.getJSONObject("data")
						.getJSONObject(postalCode)
						.getJSONArray("history");

				this.incidence = ((JSONObject) history.get(history.length() - 1)).getDouble("weekIncidence");
			} catch (JSONException e) {
				e.printStackTrace();
				this.incidence = 30.0;
				Toast.makeText(this, this.getString(R.string.warning_standard_incidence), Toast.LENGTH_LONG).show();
			}
		}

		// Rules Registry initialisieren:
		RuleRegistry rR = new RuleRegistry();
		StringBuilder jsonStringDatabase = new StringBuilder();

		// database.json is written by MainActivity.onCreate from the bundled asset. Each entry
		// needs all seven fields read below, and the first entry that lacks one ends the loading.
		try (FileInputStream jsonInDatabase = this.openFileInput("database.json")) {
			InputStreamReader inputStreamReaderDatabase = new InputStreamReader(jsonInDatabase , StandardCharsets.UTF_8);
			BufferedReader readerDatabase = new BufferedReader(inputStreamReaderDatabase);
			String lineDatabase;
			do {
				lineDatabase = readerDatabase.readLine();
				jsonStringDatabase.append(lineDatabase).append("\n");
			} while (lineDatabase != null);
			JSONObject jsonObjectDatabase = new JSONObject(jsonStringDatabase.toString());

			JSONArray jsonArrayDatabase = jsonObjectDatabase.getJSONArray("entries");
			for (int i = 0; i < jsonArrayDatabase.length(); i++) {
				JSONObject json = jsonArrayDatabase.getJSONObject(i);

				RuleRegistry.Category categoryId = RuleRegistry.categoryForKey(json.getString("category"));
				RuleRegistry.Subcategory subcategoryId = RuleRegistry.subcategoryForKey(json.getString("sub_category"));
				int statusId = RuleRegistry.statusCode(json.getString("type"));
				String reason = json.getString("content");
				int incidenceFrom = json.getInt("incidence_from");
				int incidenceTo = json.getInt("incidence_to");
				String source = json.getString("source");

				rR.addEntry(reason, categoryId, subcategoryId, statusId, incidenceFrom, incidenceTo, source);
		}
		} catch (FileNotFoundException ignored) {
			JSONObject jsonOutputObj = new JSONObject();
			try {
				JSONObject diagnosticsObj = new JSONObject();
				// count comes from rR.entries, while the exported array below is built from the
				// indices in rR.slotFlags.
				diagnosticsObj.put("count", rR.entries.size());
				diagnosticsObj.put("mode", 0);
				diagnosticsObj.put("created", Calendar.getInstance().getTime());

				JSONArray entriesArray = new JSONArray();
				for(int i = 0; i < rR.slotFlags.size(); ++i) {
					// Slots whose flag is true are left out. Each exported index i becomes the
					// entry's id, and the type number is written back as text through
					// Codes.typeName.
					if (!rR.slotFlags.get(i)) {
						JSONObject tempInnerObj = new JSONObject();
						tempInnerObj.put("id", i);
						tempInnerObj.put("category", rR.getEntry(i).category.label);
						tempInnerObj.put("sub_category", rR.getEntry(i).subcategory.key);
						tempInnerObj.put("type", Codes.typeName(rR.getEntry(i).type));
						tempInnerObj.put("content", rR.getEntry(i).content);
						tempInnerObj.put("incidence_from", rR.getEntry(i).incidenceFrom);
						tempInnerObj.put("incidence_to", rR.getEntry(i).incidenceTo);
						tempInnerObj.put("source", rR.getEntry(i).source);
						entriesArray.put(tempInnerObj);
					}
				}
				jsonOutputObj.put("diagnostics", diagnosticsObj);
				jsonOutputObj.put("entries", entriesArray);
			} catch ( JSONException e) {
				e.printStackTrace();
			}

			// After a JSONException the partly built object, possibly just {}, is still written.
			String output = jsonOutputObj.toString();
			boolean saved = false;

			// Three write attempts as in MainActivity; a failed attempt deletes the partial file.
			for (int i = 0; i < 3 && !saved; i++) {
				try (FileOutputStream fileOutputStream = openFileOutput("database.json", Context.MODE_PRIVATE)) {
					fileOutputStream.write(output.getBytes());
					saved = true;
				} catch (IOException ignored2) {}
				finally {
					if (!saved) {
						new File(this.getFilesDir(), "database.json").delete();
					}
				}
			}

		} catch (JSONException | IOException e) {
			// Other read or parse errors only log, and the boxes below are built from the entries
			// added before the failure.
			e.printStackTrace();
		}

		// Entries finden:
		ArrayList<String> vist = RuleRegistry.namesOf(
									RuleRegistry.filterByIncidence(
										rR.findEntries(subcategory, 1),
										(int) Math.ceil(incidence)));
		// Each list takes the subcategory's entries of one status, filters them by the incidence
		// rounded up (34.2 becomes 35, 30.0 stays 30) and turns them into strings with namesOf.
		// Status 1 fills the allowed box, 2 the not-allowed box and 3 the warnings box.
		ArrayList<String> notVist = RuleRegistry.namesOf(
										RuleRegistry.filterByIncidence(
											rR.findEntries(subcategory, 2),
											(int) Math.ceil(incidence)));
		ArrayList<String> warnt = RuleRegistry.namesOf(
										RuleRegistry.filterByIncidence(
											rR.findEntries(subcategory, 3),
											(int) Math.ceil(incidence)));

		TextView tV1 = this.findViewById(R.id.allowed);
		TextView tV2 = this.findViewById(R.id.notAllowed);
		TextView tV3 = this.findViewById(R.id.warnings);

		// ModeVist:
		StringBuilder stringBuilder_vist = new StringBuilder();
		// An empty list hides both the box and its spacer, so no blank section remains.
		if(vist.isEmpty()){
			// Wird der Mode nicht in den Regeln angegeben, so wird auch die Zelle dafür ausgeblendet
			this.findViewById(R.id.rules_view_erlaubt).setVisibility(View.GONE);
			this.findViewById(R.id.sapcer_erlaubt).setVisibility(View.GONE);
		} else {
			// The cast requires the box background to be a GradientDrawable. Items become "- "
			// lines separated by a blank line, so A and B give "- A", an empty line, then "- B",
			// with nothing after the last item.
			GradientDrawable gradientDrawable = (GradientDrawable) this.findViewById(R.id.rules_view_erlaubt).getBackground();
			gradientDrawable.setColor(this.getColor(R.color.light_green));
			for (int i = 0; i < vist.size(); i++) {
				stringBuilder_vist.append("- ").append(vist.get(i));
				if (i != vist.size() - 1)
					stringBuilder_vist.append("\n\n");
			}
			tV1.setText(stringBuilder_vist.toString());
		}

		// ModeNotVist:
		StringBuilder stringBuilder_notVist = new StringBuilder();
		if(notVist.isEmpty()){
			// Wird der Mode nicht in den Regeln angegeben, so wird auch die Zelle dafür ausgeblendet
			this.findViewById(R.id.rules_view_verboten).setVisibility(View.GONE);
			this.findViewById(R.id.spacer_verboten).setVisibility(View.GONE);
		} else {
			GradientDrawable gradientDrawable = (GradientDrawable) this.findViewById(R.id.rules_view_verboten).getBackground();
			// Same pattern as the allowed box, colored light red.
			gradientDrawable.setColor(this.getColor(R.color.light_red));
			for (int i = 0; i < notVist.size(); i++) {
				stringBuilder_notVist.append("- ").append(notVist.get(i));
				if (i != notVist.size() - 1)
					stringBuilder_notVist.append("\n\n");
			}
			tV2.setText(stringBuilder_notVist.toString());
		}

		// ModeWarnt:
		StringBuilder stringBuilder_warnt = new StringBuilder();
		if(warnt.isEmpty()){
			// Wird der Mode nicht in den Regeln angegeben, so wird auch die Zelle dafür ausgeblendet
			this.findViewById(R.id.rules_view_hinweise).setVisibility(View.GONE);
			this.findViewById(R.id.spacer_end).setVisibility(View.GONE);
		} else {
			GradientDrawable gradientDrawable = (GradientDrawable) this.findViewById(R.id.rules_view_hinweise).getBackground();
			// Same pattern again for warnings, colored light yellow.
			gradientDrawable.setColor(this.getColor(R.color.light_yellow));
			for (int i = 0; i < warnt.size(); i++) {
				stringBuilder_warnt.append("- ").append(warnt.get(i));
				if (i != warnt.size() - 1)
					stringBuilder_warnt.append("\n\n");
			}
			tV3.setText(stringBuilder_warnt.toString());
		}

		// This drawable is not mutated, so setColor changes the constant state it shares with
		// other live drawables from R.drawable.rectangle, such as the row backgrounds in
		// MainActivity; the drawable itself is not attached to any view here.
		GradientDrawable gradientDrawable_general = (GradientDrawable) getDrawable(R.drawable.rectangle);
		gradientDrawable_general.setColor(this.getColor(R.color.light_blue));

	}

	/**
	 * Closes this screen and returns to the activity that started it.
	 */
	public void backToMain(View view) {
		finish();
	}

}
