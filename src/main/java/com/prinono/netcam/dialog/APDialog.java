/*
 * Shows a two-button confirmation dialog whose message text is passed in at construction, and
 * reports the tapped button to an optional Delegate. onCreate inflates dialog_ap, sizes and
 * centres the window, then calls initView to fill tvName and wire both buttons to onClick. onClick
 * passes 1 for ok or 2 for cancel and then dismisses. The context must be an Activity because its
 * window manager is read for the width.
 */
package com.prinono.netcam.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prinono.netcam.R;

/**
 * AP
 */
public class APDialog extends Dialog implements View.OnClickListener {

    private TextView tvName;
    private Context mCtx;
    private String strContent;

    public APDialog(Context context,

                    String strContent) {
        super(context, R.style.dialog);
        mCtx = context;
        this.strContent = strContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ap);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is the full default display width, so the dialog spans the screen; a
        // non-Activity context makes this cast throw ClassCastException.
        attributes.width = ((Activity) mCtx).getWindowManager().getDefaultDisplay().getWidth();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(attributes);
        // Closing by an outside touch does not go through onClick, so the delegate gets no result
        // in that case.
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        tvName = (TextView) findViewById(R.id.tvName);
        tvName.setText(strContent);
        findViewById(R.id.ok).setOnClickListener(this);
        findViewById(R.id.layCancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layCancel:
                if (delegate != null) {
                    delegate.alertResult(2);
                }
                break;
            case R.id.ok:
                if (delegate != null) {
                    delegate.alertResult(1);
                }
                break;
        }
        // Runs after either button, so the dialog closes even when no delegate is set.
        dismiss();
    }

    private Delegate delegate;

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Result values are 1 for ok and 2 for cancel.
     */
    public interface Delegate {

        void alertResult(int result);
    }


}
