// Stand-in for PickerView's com.bigkoo.pickerview.listener.CustomListener: gets the inflated custom
// layout once, so the app can bind its own buttons and title.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
