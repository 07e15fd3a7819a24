// Stand-in for Kongzue DialogV3 (com.kongzue.dialog.v3.MessageDialog): a title, a message and OK / cancel buttons.
// A button closes the dialog unless its listener returns true.
package com.kongzue.dialog.v3;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class MessageDialog extends BaseDialog {
    private OnDialogButtonClickListener onOkButtonClickListener;
    private OnDialogButtonClickListener onCancelButtonClickListener;

    private MessageDialog(AppCompatActivity context) {
        super(context, DialogSettings.theme);
    }

    public static MessageDialog show(AppCompatActivity context, String title, String message, String okButton, String cancelButton) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.title = title;
        dialog.message = message;
        dialog.okText = okButton;
        dialog.cancelText = cancelButton;
        dialog.buildMessagePanel(null);
        dialog.okButton.setOnClickListener(v -> {
            if (dialog.onOkButtonClickListener == null || !dialog.onOkButtonClickListener.onClick(dialog, v)) {
                dialog.doDismiss();
            }
        });
        dialog.cancelButton.setOnClickListener(v -> {
            if (dialog.onCancelButtonClickListener == null || !dialog.onCancelButtonClickListener.onClick(dialog, v)) {
                dialog.doDismiss();
            }
        });
        dialog.showMessagePanel();
        return dialog;
    }

    /** LinearLayout.HORIZONTAL or VERTICAL. */
    public MessageDialog setButtonOrientation(int orientation) {
        setButtonBarOrientation(orientation);
        return this;
    }

    public MessageDialog setTheme(DialogSettings.THEME theme) {
        this.theme = theme;
        applyTheme(panel, titleView, messageView, okButton, cancelButton);
        return this;
    }

    public MessageDialog setOnOkButtonClickListener(OnDialogButtonClickListener listener) {
        onOkButtonClickListener = listener;
        return this;
    }

    public MessageDialog setOnCancelButtonClickListener(OnDialogButtonClickListener listener) {
        onCancelButtonClickListener = listener;
        return this;
    }
}
