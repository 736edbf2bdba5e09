// Stand-in for androidx.appcompat's AppCompatCheckBox, which no reachable registry serves.
// Hands on to the framework CheckBox.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.CheckBox;

public class AppCompatCheckBox extends CheckBox {
    public AppCompatCheckBox(Context context) {
        super(context);
    }
}
