// Stand-in for PickerView's com.bigkoo.pickerview.view.OptionsPickerView: a bottom dialog holding the
// app's custom layout (both of the app's picker layouts have a background and the three wheel columns
// options1, options2 and options3, found by name because the app's R can't be imported here).
// Columns are either linked (the second column's items depend on the first) or independent; a column
// without items is hidden. returnData() reports the selected indexes to the listener.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final OnOptionsSelectListener selectListener;
    private final WheelView[] wheels = new WheelView[3];
    // the second column's items for each first-column item, when the columns are linked
    private List<? extends List<T>> linkedOptions2;
    private View clickView;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener,
                             OnOptionsSelectListener listener) {
        this.selectListener = listener;
        View content = LayoutInflater.from(context).inflate(layoutRes, null);
        Resources res = context.getResources();
        String pkg = res.getResourcePackageName(layoutRes);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = content.findViewById(res.getIdentifier("options" + (i + 1), "id", pkg));
        }
        wheels[0].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (linkedOptions2 != null) {
                    showLinkedSecondColumn(newVal);
                }
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customListener.customLayout(content);
    }

    /** Linked columns: options2Items.get(i) are the second column's items for the first column's item i. */
    public void setPicker(List<T> options1Items, List<? extends List<T>> options2Items) {
        linkedOptions2 = options2Items;
        setColumn(0, options1Items);
        showLinkedSecondColumn(currentItem(0));
        setColumn(2, null);
    }

    /** Independent columns; a null list leaves its column out. */
    public void setPicker(List<T> options1Items, List<T> options2Items, List<T> options3Items) {
        linkedOptions2 = null;
        setColumn(0, options1Items);
        setColumn(1, options2Items);
        setColumn(2, options3Items);
    }

    public void setSelectOptions(int option1, int option2) {
        setSelectOptions(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheels[0].setCurrentItem(option1);
        if (linkedOptions2 != null) {
            showLinkedSecondColumn(currentItem(0));
        }
        wheels[1].setCurrentItem(option2);
        wheels[2].setCurrentItem(option3);
    }

    public void show(View v) {
        clickView = v;
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Reports the current index of each column (0 for a column left out) to the select listener. */
    public void returnData() {
        selectListener.onOptionsSelect(currentItem(0), currentItem(1), currentItem(2), clickView);
    }

    private void showLinkedSecondColumn(int option1) {
        List<T> items = option1 < linkedOptions2.size() ? linkedOptions2.get(option1) : null;
        setColumn(1, items);
    }

    private void setColumn(int column, List<T> items) {
        WheelView wheel = wheels[column];
        List<String> labels = new ArrayList<>();
        if (items != null) {
            for (T item : items) {
                labels.add(String.valueOf(item));
            }
        }
        wheel.setItems(labels);
        wheel.setVisibility(labels.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private int currentItem(int column) {
        WheelView wheel = wheels[column];
        return wheel.getVisibility() != View.VISIBLE ? 0 : wheel.getCurrentItem();
    }
}
