/*
 * Builds and shows a permission-explanation prompt on a NotifyDialog, putting the app name and the
 * caller's reason into the permission_auth format string. The confirm button calls agree and the
 * other calls disAgree, each then dismissing; a null listener only dismisses.
 */
package com.prinono.netcam.dialog;

import android.content.Context;
import android.view.View;

import com.prinono.netcam.R;

public class AuthDialog {

    public static void show(Context context, String why, AuthDialogListener listener) {
        // Defaults to showing the cancel button.
        show(context, why, listener, true);
    }

    public static void show(Context context, String why, AuthDialogListener request, boolean showCancel) {
        final NotifyDialog dialog = new NotifyDialog(context);
        if (!showCancel) {
            // When showCancel is false the negative button is hidden, leaving agree as the only
            // button callback.
            dialog.hideNegButton();
        }
        dialog.setButtonText(R.string.WELL_OK, R.string.CANCEL);
        // The format string takes the app name as its first argument and the reason as its second.
        dialog.show(String.format(context.getString(R.string.permission_auth), context.getString(R.string.app_name), why),
                new View.OnClickListener() {
                    @Override
                    public void
                    onClick(View v) {
                        if (null != request) {
                            request.agree();
                        }
                        dialog.dismiss();
                    }
                },
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (null != request) {
                            request.disAgree();
                        }
                        dialog.dismiss();
                    }
                }
        );
    }

    public interface AuthDialogListener {
        void agree();

        void disAgree();
    }
}
