// Stand-in for PickerView's com.bigkoo.pickerview.builder.OptionsPickerBuilder: collects the select
// listener and the custom layout, then builds the OptionsPickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener selectListener;
    private int layoutRes;
    private CustomListener customListener;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.selectListener = listener;
    }

    /**
     * The layout holds the app's own buttons and a container with the wheel views options1, options2
     * and options3 (com.contrarywind.view.WheelView).
     */
    public OptionsPickerBuilder setLayoutRes(int res, CustomListener listener) {
        this.layoutRes = res;
        this.customListener = listener;
        return this;
    }

    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(context, layoutRes, customListener, selectListener);
    }
}
