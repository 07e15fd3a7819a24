// Stand-in for Kongzue DialogV3 (com.kongzue.dialog.util.BaseDialog): the common part of the dialogs. Each shows its
// views in an android.app.Dialog of the given activity; the title / message / buttons panel of MessageDialog and
// InputDialog is built here.
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.kongzue.dialog.interfaces.OnDismissListener;

public abstract class BaseDialog {
    public enum ALIGN { DEFAULT, BOTTOM }

    protected final AppCompatActivity context;
    protected Dialog dialog;
    protected DialogSettings.THEME theme;
    protected boolean cancelable = true;
    private OnDismissListener onDismissListener;

    // The title / message / buttons panel (MessageDialog, InputDialog)
    protected DialogSettings.STYLE style = DialogSettings.style;
    protected String title;
    protected String message;
    protected String okText;
    protected String cancelText;
    protected LinearLayout panel;
    protected LinearLayout buttonBar;
    protected TextView titleView;
    protected TextView messageView;
    protected TextView okButton;
    protected TextView cancelButton;

    protected BaseDialog(AppCompatActivity context, DialogSettings.THEME theme) {
        this.context = context;
        this.theme = theme;
    }

    public BaseDialog setOnDismissListener(OnDismissListener listener) {
        onDismissListener = listener;
        return this;
    }

    public void doDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Shows content in a new dialog window placed at gravity, width and height being LayoutParams sizes. */
    protected void showDialog(View content, int gravity, int width, int height) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCancelable(cancelable);
        dialog.setOnDismissListener(d -> {
            onDismissed();
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        });
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(gravity);
        window.setLayout(width, height);
        dialog.show();
    }

    protected void onDismissed() {
    }

    protected int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    protected LinearLayout newPanel() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(16);
        layout.setPadding(padding, padding, padding, padding);
        return layout;
    }

    protected TextView newText(float sizeSp) {
        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setGravity(Gravity.CENTER);
        return text;
    }

    /**
     * Colours the panel: DialogSettings.backgroundColor when set, else white (LIGHT) or dark grey (DARK); the texts
     * are black on a light background and white on a dark one.
     */
    protected void applyTheme(View view, TextView... texts) {
        int background = DialogSettings.backgroundColor != 0 ? DialogSettings.backgroundColor
                : theme == DialogSettings.THEME.DARK ? 0xff333333 : Color.WHITE;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(background);
        drawable.setCornerRadius(dp(12));
        view.setBackground(drawable);
        int textColor = ColorUtils.calculateLuminance(background) > 0.5 ? Color.BLACK : Color.WHITE;
        for (TextView text : texts) {
            if (text != null) {
                text.setTextColor(textColor);
            }
        }
    }

    /** Builds the panel: title and message (each only when not empty), then input (may be null), then the buttons. */
    protected LinearLayout buildMessagePanel(View input) {
        panel = newPanel();
        titleView = newText(18);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        panel.addView(titleView);
        messageView = newText(15);
        messageView.setText(message);
        messageView.setPadding(0, dp(8), 0, dp(8));
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        panel.addView(messageView);
        if (input != null) {
            panel.addView(input, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        buttonBar = new LinearLayout(context);
        cancelButton = newText(16);
        cancelButton.setText(cancelText);
        cancelButton.setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
        okButton = newText(16);
        okButton.setText(okText);
        int padding = dp(12);
        okButton.setPadding(padding, padding, padding, padding);
        cancelButton.setPadding(padding, padding, padding, padding);
        setButtonBarOrientation(LinearLayout.HORIZONTAL);
        panel.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        applyTheme(panel, titleView, messageView, okButton, cancelButton);
        return panel;
    }

    /** HORIZONTAL: the buttons side by side (cancel left); VERTICAL: stacked, OK on top. */
    protected void setButtonBarOrientation(int orientation) {
        buttonBar.setOrientation(orientation);
        buttonBar.removeAllViews();
        boolean horizontal = orientation == LinearLayout.HORIZONTAL;
        for (TextView button : horizontal ? new TextView[]{cancelButton, okButton} : new TextView[]{okButton, cancelButton}) {
            buttonBar.addView(button, horizontal ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /** STYLE_IOS: a box of 80% of the screen width in the centre; STYLE_MIUI: a full-width sheet at the bottom. */
    protected void showMessagePanel() {
        if (style == DialogSettings.STYLE.STYLE_IOS) {
            showDialog(panel, Gravity.CENTER, (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            showDialog(panel, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
