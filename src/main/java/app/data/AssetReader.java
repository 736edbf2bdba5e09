/*
 * Reads a text file from the app's assets as UTF-8 and returns its whole content as one string
 * through the static readAsset. The abstract class itself only keeps a context and file name for
 * subclasses. On IOException the stack trace is printed and whatever was read, possibly nothing,
 * is returned.
 */
package app.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public abstract class AssetReader {

    public final Context context;
    public final String fileName;

    public AssetReader(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    public static String readAsset(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();

        try {
            InputStream inputStream = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null){
                // readLine strips line terminators and nothing is added back, so a file holding
                // "a", newline, "b" comes back as "ab".
                stringBuilder.append(line);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringBuilder.toString();

    }

}
