/*
 * On click, parses the postcode typed on the Location screen. If isMunichPostcode accepts it, the
 * stored Settings are loaded, postalCode is set to 9162, and the JSON is written to the private
 * file settings.json. The input is then cleared, the entered code is toasted only if a write
 * succeeded, and the screen returns to settings either way. Any other number shows the
 * invalid-postcode toast, except 69, which gets its own message.
 */
package app.ui.listeners;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.data.Settings;
import app.data.SettingsLoader;

import com.syrono.corona.Location;
import com.syrono.corona.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveSettingsListener implements View.OnClickListener {

    public final Location location;

    public SaveSettingsListener(Location location) {
        this.location = location;
    }


    @Override
    public void onClick(View v) {
        try {
            // Non-numeric or empty input throws NumberFormatException here, and the outer catch
            // shows the invalid-postcode message.
            int plz = Integer.parseInt(location.plzInput.getText().toString());
            if (Location.isMunichPostcode(location,plz)) {
                Settings settings = new SettingsLoader(location.context).load();
                settings.postalCode = 9162;
                Context context = location.context;
                String fileName = "settings.json";
                String fileContents = settings.toJson();

                boolean done = false;
                // At most three attempts, stopping at the first successful write. Each
                // openFileOutput with MODE_PRIVATE replaces the file's previous content.
                for (int i = 0; i < 3 && !done; i++) {
                    try (FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                        // getBytes uses the platform default charset.
                        outputStream.write(fileContents.getBytes());
                        done = true;
                    } catch (FileNotFoundException e) {
                        new File(context.getFilesDir(), fileName);
                    } catch (IOException e) {
                    }
                }
                location.plzInput.getText().clear();
                if (done) location.showToast(String.valueOf(plz));
                location.backToSettings(v);
            } else {
                if(plz==69){
                    location.showToast("Nice!");
                }
                else {
                    Toast.makeText(location, location.getString(R.string.settings_plz_not_valid), Toast.LENGTH_LONG).show();
                }
            }
        }catch (Exception e){
            // Also reached by any exception thrown while loading settings or by later calls in the
            // try block, all of which get the same invalid-postcode toast.
            Toast.makeText(location, location.getString(R.string.settings_plz_not_valid), Toast.LENGTH_LONG).show();
        }

    }
}
