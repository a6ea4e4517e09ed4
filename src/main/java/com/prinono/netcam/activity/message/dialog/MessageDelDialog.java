package com.prinono.netcam.activity.message.dialog;

import android.content.Context;

import com.prinono.netcam.R;
import com.prinono.netcam.dialog.NotifyDialog;

/**
 * Asks before messages are deleted: a NotifyDialog whose buttons read Delete and Cancel.
 */
public class MessageDelDialog extends NotifyDialog {

    public MessageDelDialog(Context context) {
        super(context);
        setButtonText(R.string.DELETE, R.string.CANCEL);
    }
}
