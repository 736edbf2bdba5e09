/*
 * A dialog button listener that does nothing on click; its constructor ignores the MainActivity it
 * is given.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import com.syrono.corona.MainActivity;

public class EmptyDialogListener implements DialogInterface.OnClickListener {

    public EmptyDialogListener(MainActivity mainActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
