package com.ys.module.util.edit;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

/**
 * EditText helpers.
 */
public class EditTextUtil {

    /** Sets the text (null gives an empty field) and puts the cursor after it. */
    public static void setTextContent(String content, EditText editText) {
        editText.setText(content == null ? "" : content);
        // Read back the length: an input filter may have shortened the text.
        editText.setSelection(editText.getText().length());
    }

    /** Shows the password in plain text when visible is true, masked otherwise; the cursor stays at the end. */
    public static void setPswdVisible(boolean visible, EditText editText) {
        editText.setTransformationMethod(visible
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
    }
}
