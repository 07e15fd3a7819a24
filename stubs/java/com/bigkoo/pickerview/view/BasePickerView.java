// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.BasePickerView): shows the picker's custom layout in a
// dialog at the bottom of the screen. The wheels go into the layout's LinearLayout with the id named by the picker
// ("timepicker" / "optionspicker"); a layout without one gets them above its own views.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

public class BasePickerView {
    protected final Context context;
    /** The custom layout, handed to CustomListener and to the select listeners. */
    protected final View contentView;
    private final View dialogView;
    private final LinearLayout wheelContainer;
    private final int textColorCenter;
    private Dialog dialog;

    protected BasePickerView(Context context, int layoutRes, CustomListener customListener, String containerIdName, int textColorCenter) {
        this.context = context;
        this.textColorCenter = textColorCenter;
        contentView = LayoutInflater.from(context).inflate(layoutRes, new FrameLayout(context), false);
        int containerId = context.getResources().getIdentifier(containerIdName, "id", context.getPackageName());
        View container = containerId == 0 ? null : contentView.findViewById(containerId);
        if (container instanceof LinearLayout) {
            wheelContainer = (LinearLayout) container;
            wheelContainer.removeAllViews();
            dialogView = contentView;
        } else {
            wheelContainer = new LinearLayout(context);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.addView(wheelContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            column.addView(contentView);
            dialogView = column;
        }
        wheelContainer.setOrientation(LinearLayout.HORIZONTAL);
        if (customListener != null) {
            customListener.customLayout(contentView);
        }
    }

    /** Adds a wheel to the row; the wheels share its width. */
    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        if (textColorCenter != 0) {
            wheel.setTextColor(textColorCenter);
        }
        wheelContainer.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    public void show() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
