package com.zenlator.cgms.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;

/**
 * The app's dialog: a layout shown at the given gravity over a dimmed screen. Built with
 * {@link DateBuilder}.
 */
public class CgmBaseDialog extends BaseFragDialog {
    private float alpha = 0.5f;
    private int gravity = Gravity.CENTER;

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(gravity);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(alpha);
    }

    public static class DateBuilder {
        @LayoutRes
        private int layoutId;
        private boolean cancelable = true;
        private float alpha = 0.5f;
        private boolean autoDismiss = true;
        private int gravity = Gravity.CENTER;

        public DateBuilder setContentView(@LayoutRes int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public DateBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** How dark the screen behind the dialog gets, from 0 (not at all) to 1 (black). */
        public DateBuilder setAlpha(float alpha) {
            this.alpha = alpha;
            return this;
        }

        public DateBuilder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public DateBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public CgmBaseDialog build() {
            CgmBaseDialog dialog = new CgmBaseDialog();
            dialog.layoutId = layoutId;
            dialog.autoDismiss = autoDismiss;
            dialog.alpha = alpha;
            dialog.gravity = gravity;
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
