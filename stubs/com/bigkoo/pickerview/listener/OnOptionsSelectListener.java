// Stand-in for PickerView's com.bigkoo.pickerview.listener.OnOptionsSelectListener: receives the
// selected index of each column (0 for a column without data) and the view the picker was shown for.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
