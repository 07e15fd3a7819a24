// Stand-in for Kongzue DialogV3 (com.kongzue.dialog.v3.WaitDialog): a TipDialog with a spinner and a message that stays
// until it is dismissed (or, when shown with a type, a tip that closes after its tip time). One wait dialog is on
// screen at a time: showing another closes the one before, and WaitDialog.dismiss() closes it.
package com.kongzue.dialog.v3;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class WaitDialog extends TipDialog {
    private static WaitDialog current;

    private WaitDialog(AppCompatActivity context) {
        super(context);
    }

    public static WaitDialog build(AppCompatActivity context) {
        return new WaitDialog(context);
    }

    public static WaitDialog show(AppCompatActivity context, String message) {
        return show(context, message, null);
    }

    public static WaitDialog show(AppCompatActivity context, String message, TYPE type) {
        WaitDialog dialog = new WaitDialog(context);
        dialog.message = message;
        dialog.type = type;
        dialog.show();
        return dialog;
    }

    public static void dismiss() {
        if (current != null) {
            current.doDismiss();
            current = null;
        }
    }

    @Override
    public void show() {
        dismiss();
        current = this;
        super.show();
    }

    @Override
    protected void onDismissed() {
        if (current == this) {
            current = null;
        }
    }

    public WaitDialog setMessage(String message) {
        this.message = message;
        if (tipMessageView != null) {
            tipMessageView.setText(message);
            tipMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /** How long (ms) a typed tip stays on screen. */
    public WaitDialog setTipTime(int tipTime) {
        this.tipTime = tipTime;
        return this;
    }
}
