// Stand-in for Kongzue DialogV3 (com.kongzue.dialog.util.InputInfo): the limits of an InputDialog's text field.
package com.kongzue.dialog.util;

public class InputInfo {
    private int MAX_LENGTH;
    private int inputType;

    public int getMAX_LENGTH() {
        return MAX_LENGTH;
    }

    /** 0 = no limit. */
    public InputInfo setMAX_LENGTH(int MAX_LENGTH) {
        this.MAX_LENGTH = MAX_LENGTH;
        return this;
    }

    public int getInputType() {
        return inputType;
    }

    /** An android.text.InputType value; 0 = plain text. */
    public InputInfo setInputType(int inputType) {
        this.inputType = inputType;
        return this;
    }
}
