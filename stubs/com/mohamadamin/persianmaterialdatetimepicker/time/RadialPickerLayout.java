// Stand-in for the picker library's RadialPickerLayout: a LinearLayout that holds the time
// picker's hour and minute NumberPickers.
package com.mohamadamin.persianmaterialdatetimepicker.time;

import android.content.Context;
import android.widget.LinearLayout;

public class RadialPickerLayout extends LinearLayout {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}
