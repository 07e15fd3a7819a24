// Stand-in for StateButton (com.deadline.statebutton.StateButton): a Button whose background colour, once set, differs
// between its normal and its pressed state.
package com.deadline.statebutton;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class StateButton extends AppCompatButton {
    private Integer normalBackgroundColor;
    private Integer pressedBackgroundColor;

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNormalBackgroundColor(int color) {
        normalBackgroundColor = color;
        updateBackground();
    }

    public void setPressedBackgroundColor(int color) {
        pressedBackgroundColor = color;
        updateBackground();
    }

    /** A colour not set yet is the other one. */
    private void updateBackground() {
        int normal = normalBackgroundColor != null ? normalBackgroundColor : pressedBackgroundColor;
        int pressed = pressedBackgroundColor != null ? pressedBackgroundColor : normalBackgroundColor;
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        background.addState(new int[]{}, new ColorDrawable(normal));
        setBackground(background);
    }
}
