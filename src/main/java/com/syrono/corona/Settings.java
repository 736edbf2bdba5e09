package com.syrono.corona;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.data.SettingsLoader;
import app.data.Codes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity zum Setzen der Einstellungen, die zur Anpassung der Anwendung an den Nutzer erforderlich sind.
 */
public class Settings extends AppCompatActivity {

	public app.data.Settings settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		settings = new SettingsLoader(this).load();
		this.updateModeText();
	}

	public final void updateModeText() {
		TextView tV = findViewById(R.id.mode);
		int textId;

		// A Codes.modeOrdinal result outside 0 to 2 returns without changing the label. The mapping 0 to light,
		// 1 to dark and 2 to system matches MainActivity.onCreate.
		switch (Codes.modeOrdinal(settings.mode)) {
			default:
				return;
			case 2:
				textId = R.string.system;
				break;
			case 1:
				textId = R.string.dark;
				break;
			case 0:
				textId = R.string.light;
				break;
		}

		tV.setText(textId);
	}

	/**
	 * Bei Button-Klick wechselt der Themenmodus im Kreis herum: Light->Dark->System->Light->...
	 * Nach dem ersetzen sowie speichern des neue Modus, wird die Textanzeige aktualisiert.
	 */
	public void toggleMode(View view) {
		// Applies the new night mode immediately. A value outside these cases changes nothing, but
		// settings.json is still rewritten.
		switch (Codes.modeOrdinal(settings.mode)) {
			case 2:
				// Switch auf Light
				settings.mode = 1;
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				break;
			case 1:
				// Switch auf System
				settings.mode = 3;
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
				break;
			case 0:
				// Switch auf Dark
				settings.mode = 2;
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
		}
		// The new mode is saved before the label is refreshed, with up to three write attempts.
		// Failures are swallowed.
		String output = settings.toJson();
		boolean saved = false;

		for (int i = 0; i < 3 && !saved; i++) {
			try (FileOutputStream fileOutputStream = openFileOutput("settings.json", Context.MODE_PRIVATE)) {
				fileOutputStream.write(output.getBytes());
				saved = true;
			} catch (IOException ignored) {}
			finally {
				if (!saved) {
					new File(getFilesDir(), "settings.json").delete();
				}
			}
		}

		updateModeText();
	}

	public void backToMain(View view) {
		this.onBackPressed();
	}

	/**
	 * Only finishes the activity, and backToMain routes through here.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	public void openCustomize(View view) {
		Intent intent = new Intent(this, Customize.class);
		// Started for a result, unlike openLocation, which expects no result.
		startActivityForResult(intent, 0);
	}

	public void openLocation(View view) {
		Intent intent = new Intent(this, Location.class);
		startActivity(intent);
	}

}
