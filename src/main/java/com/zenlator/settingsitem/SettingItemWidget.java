/*
 * Inflates widget_setting_item into this layout and applies the SettingItemWidget attributes once,
 * in the constructor. These set the title, the optional icon, the value text, and which of the
 * switch, right image and arrow appear. Afterwards the class sets only the value text itself. The
 * second text, the right image and the switch are handed to callers, who change them or listen to
 * them directly.
 */
package com.zenlator.settingsitem;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlator.cgms.R;

/**
 * A settings row: an optional icon, the title, a value and a second text after it, and on the
 * right a status image, a switch or an arrow, as the layout's attributes choose.
 */
public class SettingItemWidget extends LinearLayout {
    private final TextView valueView;
    private final TextView secondTextView;
    private final ImageView rightImage;
    private final CompoundButton switchView;

    public SettingItemWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_setting_item, this, true);
        valueView = findViewById(R.id.tv_setting_value);
        secondTextView = findViewById(R.id.tv_setting_second);
        rightImage = findViewById(R.id.iv_setting_right);
        switchView = findViewById(R.id.sw_setting);

        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.SettingItemWidget);
        ((TextView) findViewById(R.id.tv_setting_title))
                .setText(attrsArray.getString(R.styleable.SettingItemWidget_title));
        // Without an icon attribute the icon view keeps whatever visibility the layout gives it;
        // this code only ever shows it and never hides it.
        Drawable icon = attrsArray.getDrawable(R.styleable.SettingItemWidget_icon);
        if (icon != null) {
            ImageView iconView = findViewById(R.id.iv_setting_icon);
            iconView.setImageDrawable(icon);
            iconView.setVisibility(VISIBLE);
        }
        valueView.setText(attrsArray.getString(R.styleable.SettingItemWidget_value));
        // The switch and the right image appear only when their attributes are true, while the
        // arrow appears unless showArrow is false. A row without these attributes therefore shows
        // only the arrow.
        switchView.setVisibility(
                attrsArray.getBoolean(R.styleable.SettingItemWidget_showSwitch, false) ? VISIBLE : GONE);
        rightImage.setVisibility(
                attrsArray.getBoolean(R.styleable.SettingItemWidget_showRightImage, false) ? VISIBLE : GONE);
        findViewById(R.id.iv_setting_arrow).setVisibility(
                attrsArray.getBoolean(R.styleable.SettingItemWidget_showArrow, true) ? VISIBLE : GONE);
        // Every read comes before this call, because a recycled TypedArray must not be read again.
        attrsArray.recycle();
    }

    public String getValue() {
        return valueView.getText().toString();
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public TextView getSecondTextView() {
        return secondTextView;
    }

    public ImageView getRightImage() {
        return rightImage;
    }

    /**
     * Returned even while showSwitch keeps it hidden; callers attach their check listeners here.
     */
    public CompoundButton getSwitch() {
        return switchView;
    }
}
