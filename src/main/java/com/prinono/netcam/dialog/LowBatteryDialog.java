/*
 * Shows a full-width low-battery notice where initView wires only the ok button, which reports 1
 * to the optional Delegate and closes the dialog. onCreate inflates dialog_low_battery, sets the
 * width from the Activity's display and allows outside-touch dismissal before wiring the button.
 * The context must be an Activity.
 */
package com.prinono.netcam.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.prinono.netcam.R;

public class LowBatteryDialog extends Dialog implements View.OnClickListener {

    private Context mCtx;
    private String strContent;
    private TextView tvName;
    private Delegate delegate;

    public LowBatteryDialog(Context context) {
        super(context, R.style.dialog);
        mCtx = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_low_battery);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Full default display width; no gravity is set here, so the window keeps the position its
        // theme gives it.
        attributes.width = ((Activity) mCtx).getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(attributes);
        // An outside touch closes the dialog without going through onClick, so the delegate then
        // receives nothing.
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        findViewById(R.id.ok).setOnClickListener(this);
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
        // Closes the dialog after any handled click, even when no delegate is set.
        dismiss();
    }


    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * A tap on ok delivers result 1.
     */
    public interface Delegate {

        void alertResult(int result);
    }


}
