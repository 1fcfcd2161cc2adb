// Stand-in for the datetimepicker library's RadialPickerLayout, the clock face of its time picker.
// TimePickerDialog hands on to Android's own picker, so there is no clock face to pass: listeners
// get null for it.
package com.android.datetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RadialPickerLayout extends FrameLayout {
    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
