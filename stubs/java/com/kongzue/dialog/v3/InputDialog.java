// Stand-in for Kongzue DialogV3 (com.kongzue.dialog.v3.InputDialog): a title, a message, a text field and OK / cancel
// buttons. OK hands the typed text to its listener and closes the dialog unless the listener returns true.
package com.kongzue.dialog.v3;

import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.InputInfo;

public class InputDialog extends BaseDialog {
    private OnInputDialogButtonClickListener onOkButtonClickListener;
    private String hintText;
    private InputInfo inputInfo = new InputInfo();

    private InputDialog(AppCompatActivity context) {
        super(context, DialogSettings.theme);
    }

    public static InputDialog build(AppCompatActivity context) {
        return new InputDialog(context);
    }

    public InputDialog setStyle(DialogSettings.STYLE style) {
        this.style = style;
        return this;
    }

    public InputDialog setTheme(DialogSettings.THEME theme) {
        this.theme = theme;
        return this;
    }

    public InputDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public InputDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public InputDialog setOkButton(String okText, OnInputDialogButtonClickListener listener) {
        this.okText = okText;
        onOkButtonClickListener = listener;
        return this;
    }

    public InputDialog setCancelButton(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public InputDialog setHintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    public InputDialog setInputInfo(InputInfo inputInfo) {
        this.inputInfo = inputInfo;
        return this;
    }

    public InputDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        EditText editText = new EditText(context);
        editText.setHint(hintText);
        int inputType = inputInfo.getInputType();
        // A bare variation (e.g. TYPE_TEXT_VARIATION_PASSWORD) is a variation of text.
        editText.setInputType((inputType & InputType.TYPE_MASK_CLASS) == 0 ? inputType | InputType.TYPE_CLASS_TEXT : inputType);
        if (inputInfo.getMAX_LENGTH() > 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputInfo.getMAX_LENGTH())});
        }
        buildMessagePanel(editText);
        editText.setTextColor(messageView.getCurrentTextColor());
        okButton.setOnClickListener(v -> {
            if (onOkButtonClickListener == null || !onOkButtonClickListener.onClick(this, v, editText.getText().toString())) {
                doDismiss();
            }
        });
        cancelButton.setOnClickListener(v -> doDismiss());
        showMessagePanel();
    }
}
