// Stand-in for Kongzue DialogV3 (com.kongzue.dialog.v3.CustomDialog): shows a layout of the app, inflated when the
// dialog is shown and handed to OnBindView, at the bottom (ALIGN.BOTTOM) or in the centre of the screen.
package com.kongzue.dialog.v3;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class CustomDialog extends BaseDialog {
    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private final int layoutResId;
    private final OnBindView onBindView;
    private int styleResId;
    private RelativeLayout.LayoutParams layoutParams;
    private ALIGN align = ALIGN.DEFAULT;

    private CustomDialog(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        super(context, DialogSettings.theme);
        this.layoutResId = layoutResId;
        this.onBindView = onBindView;
    }

    public static CustomDialog build(AppCompatActivity context, int layoutResId, OnBindView onBindView) {
        return new CustomDialog(context, layoutResId, onBindView);
    }

    /** The theme the layout is inflated with. */
    public CustomDialog setCustomDialogStyleId(int styleResId) {
        this.styleResId = styleResId;
        return this;
    }

    /** Its width and height size the dialog. */
    public CustomDialog setCustomLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        this.layoutParams = layoutParams;
        return this;
    }

    public CustomDialog setAlign(ALIGN align) {
        this.align = align;
        return this;
    }

    /** false: neither back nor a touch outside closes it. */
    public CustomDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        Context themed = styleResId == 0 ? context : new ContextThemeWrapper(context, styleResId);
        View view = LayoutInflater.from(themed).inflate(layoutResId, new FrameLayout(themed), false);
        if (onBindView != null) {
            onBindView.onBind(this, view);
        }
        showDialog(view, align == ALIGN.BOTTOM ? Gravity.BOTTOM : Gravity.CENTER,
                layoutParams != null ? layoutParams.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                layoutParams != null ? layoutParams.height : ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
