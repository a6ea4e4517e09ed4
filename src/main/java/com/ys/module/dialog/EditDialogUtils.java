package com.ys.module.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.prinono.netcam.R;

/**
 * A dialog with a title, one line of input and two buttons. Call builder() first, then the
 * setters, then show(). The left button closes the dialog; the right one hands the trimmed input
 * to the RightCallBack and closes the dialog when it returns true.
 */
public class EditDialogUtils {

    private final Context context;
    private Dialog dialog;
    private TextView tvTitle;
    private EditText etContent;
    private TextView tvLeft;
    private TextView tvRight;
    private int tag;
    private RightCallBack rightCallBack;

    public EditDialogUtils(Context context) {
        this.context = context;
    }

    public EditDialogUtils builder() {
        dialog = new Dialog(context, R.style.YsDialog);
        dialog.setContentView(R.layout.ys_dialog_edit);
        Window window = dialog.getWindow();
        if (window != null) {
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        tvTitle = dialog.findViewById(R.id.ys_edit_title);
        etContent = dialog.findViewById(R.id.ys_edit_content);
        tvLeft = dialog.findViewById(R.id.ys_edit_left);
        tvRight = dialog.findViewById(R.id.ys_edit_right);
        tvLeft.setText(android.R.string.cancel);
        tvRight.setText(android.R.string.ok);
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etContent.getText().toString().trim();
                if (rightCallBack == null || rightCallBack.rightBtn(tag, text)) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }

    /** A value handed back to the RightCallBack, so one callback can tell dialogs apart. */
    public EditDialogUtils setTagging(int tag) {
        this.tag = tag;
        return this;
    }

    public EditDialogUtils setTitle(int resId) {
        tvTitle.setText(resId);
        return this;
    }

    public EditDialogUtils setHintContent(int resId) {
        etContent.setHint(resId);
        return this;
    }

    public EditDialogUtils setMaxLength(int maxLength) {
        etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return this;
    }

    public EditDialogUtils setLeftText(int resId) {
        tvLeft.setText(resId);
        return this;
    }

    public EditDialogUtils setRightText(int resId) {
        tvRight.setText(resId);
        return this;
    }

    public EditDialogUtils setRightBack(RightCallBack callBack) {
        this.rightCallBack = callBack;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface RightCallBack {
        /** Returns true to close the dialog. */
        boolean rightBtn(int tag, String s);
    }
}
