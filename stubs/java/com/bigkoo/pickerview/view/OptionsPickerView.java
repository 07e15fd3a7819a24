// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.OptionsPickerView): one wheel showing the items (their
// toString); returnData hands the picked index to the OnOptionsSelectListener.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final NumberPicker wheel;

    public OptionsPickerView(Context context, int layoutRes, CustomListener customListener, OnOptionsSelectListener listener, int textColorCenter) {
        super(context, layoutRes, customListener, "optionspicker", textColorCenter);
        this.listener = listener;
        wheel = addWheel();
    }

    public void setPicker(List<T> items) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            // Items are shown by toString in this stub; Android-PickerView shows getPickerViewText
            // for items that implement IPickerViewData.
            names[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
    }

    public void setSelectOptions(int option1) {
        wheel.setValue(option1);
    }

    /** Hands the picked index to the OnOptionsSelectListener. */
    public void returnData() {
        listener.onOptionsSelect(wheel.getValue(), 0, 0, contentView);
    }
}
