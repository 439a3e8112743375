// Stand-in for PickerView's wheel (com.contrarywind.view.WheelView), the column view the picker
// layouts name: a NumberPicker that shows a list of labels and lets the user scroll to one of them.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class WheelView extends NumberPicker {
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the labels can only be picked, not typed
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /** Shows these labels; the current item is kept if it still exists, else the last one is taken. */
    public void setItems(List<String> labels) {
        int current = getValue();
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(labels.size() - 1, 0));
        if (!labels.isEmpty()) {
            setDisplayedValues(labels.toArray(new String[0]));
        }
        setWrapSelectorWheel(false);
        setValue(Math.min(current, getMaxValue()));
    }

    public void setCurrentItem(int index) {
        setValue(index);
    }

    public int getCurrentItem() {
        return getValue();
    }
}
