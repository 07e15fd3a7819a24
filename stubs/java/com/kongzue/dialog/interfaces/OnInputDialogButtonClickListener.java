// Stand-in for Kongzue DialogV3 (com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener): a button of an
// InputDialog was clicked, with the text typed in; returning true keeps the dialog open, false closes it.
package com.kongzue.dialog.interfaces;

import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public interface OnInputDialogButtonClickListener {
    boolean onClick(BaseDialog baseDialog, View v, String inputStr);
}
