/*
 * Stand-in for the wheel picker library, which is not served: the framework's NumberPicker, which
 * the user drags or flings, showing the given entries.
 */
package com.cncoderx.wheelview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

public class Wheel3DView extends NumberPicker {
    private CharSequence[] entries = new CharSequence[0];
    private int selectedColor;

    public Wheel3DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(entries.length - 1);
        String[] values = new String[entries.length];
        for (int i = 0; i < entries.length; i++) {
            values[i] = entries[i].toString();
        }
        setDisplayedValues(values);
    }

    public void setCurrentIndex(int index) {
        setValue(index);
    }

    public CharSequence getCurrentItem() {
        return entries[getValue()];
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(color);
            }
        }
    }

    /** The other entries' colour; the framework lets it be set from Android 10 on. */
    public void setUnselectedColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(color);
            setSelectedColor(selectedColor);
        }
    }
}
