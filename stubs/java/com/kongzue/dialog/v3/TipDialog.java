// Stand-in for Kongzue DialogV3 (com.kongzue.dialog.v3.TipDialog): a small box in the centre with a mark for its type
// (success, warning, error) and a message; it closes itself after its tip time.
package com.kongzue.dialog.v3;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class TipDialog extends BaseDialog {
    public enum TYPE { WARNING, SUCCESS, ERROR }

    /** null: a wait dialog, showing a spinner and staying until it is dismissed. */
    protected TYPE type;
    protected int tipTime = 1500;
    protected TextView tipMessageView;

    protected TipDialog(AppCompatActivity context) {
        super(context, DialogSettings.tipTheme);
    }

    public static TipDialog show(AppCompatActivity context, String message, TYPE type) {
        TipDialog dialog = new TipDialog(context);
        dialog.message = message;
        dialog.type = type;
        dialog.show();
        return dialog;
    }

    public static TipDialog show(AppCompatActivity context, int messageResId, TYPE type) {
        return show(context, context.getString(messageResId), type);
    }

    public void show() {
        LinearLayout box = newPanel();
        box.setMinimumWidth(dp(120));
        TextView mark = null;
        if (type == null) {
            box.addView(new ProgressBar(context));
        } else {
            mark = newText(32);
            mark.setText(type == TYPE.SUCCESS ? "\u2713" : type == TYPE.ERROR ? "\u2715" : "!");
            box.addView(mark);
        }
        tipMessageView = newText(15);
        tipMessageView.setText(message);
        tipMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        box.addView(tipMessageView);
        applyTheme(box, mark, tipMessageView);
        showDialog(box, Gravity.CENTER, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (type != null) {
            new Handler(Looper.getMainLooper()).postDelayed(this::doDismiss, tipTime);
        }
    }
}
