/*
 * Shows an untitled, dimmed progress dialog as a DialogFragment with an optional message line. The
 * message is kept in showMsg so setText works before or after the view exists: onCreateView
 * applies the stored value, and later calls update the live TextView directly. A null or empty
 * message hides the text view.
 */
package com.prinono.netcam.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.prinono.netcam.R;

/**
 * 加载Dialog
 */
public class LoadingDialog extends DialogFragment {

    private TextView text;
    private String showMsg;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called in onCreate because setStyle has to run before the fragment creates its dialog.
        setStyle(STYLE_NO_TITLE, R.style.progressDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.loading_dialog, null);
        text = view.findViewById(R.id.tv_dialog_content);
        // Applies any message set before the view was created; TextUtils.isEmpty treats null and
        // "" alike, so both hide the view.
        text.setVisibility(TextUtils.isEmpty(showMsg) ? View.GONE : View.VISIBLE);
        text.setText(showMsg);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            // WRAP_CONTENT sizes the window to the loading layout rather than the theme's default
            // width.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams params = window.getAttributes();
            // A dim amount of 0.2 darkens what is behind only lightly, and FLAG_DIM_BEHIND must
            // also be set for the dim to be drawn.
            params.dimAmount=0.2f;
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    public void setText(String text) {
        showMsg = text;
        // Before onCreateView the text field is still null, so only showMsg is stored and applied
        // once the view is created.
        if (this.text != null) {
            this.text.setText(text);
            this.text.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showNow(@NonNull FragmentManager manager, @Nullable String tag) {
        super.showNow(manager, tag);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // When the fragment has no FragmentManager, as when it is not attached, the dismiss is
        // skipped instead of being passed to the base class.
        if(getFragmentManager()!=null) {
            super.dismissAllowingStateLoss();
        }
    }
}
