package com.prinono.netcam.dialog;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ys.module.log.LogUtils;

/**
 * Shows and hides one LoadingDialog for a screen. Calls may come from any thread; the work is
 * done on the UI thread. Not cancelable unless setIsCancelable(true).
 */
public class ProgressDialogUtil {

    private static final String TAG_LOADING = "ProgressDialogUtil";

    private final FragmentActivity activity;
    private LoadingDialog loadingDialog;
    private boolean cancelable = false;

    public ProgressDialogUtil(FragmentActivity activity) {
        this.activity = activity;
    }

    public void showDialog(int msgResId) {
        showDialog(activity.getString(msgResId));
    }

    /** Shows the dialog with msg (empty for none); when it is already up only the text changes. */
    public void showDialog(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) return;
                if (isShow()) {
                    loadingDialog.setText(msg);
                    return;
                }
                FragmentManager fm = activity.getSupportFragmentManager();
                if (fm.isStateSaved()) return;
                LoadingDialog dialog = new LoadingDialog();
                dialog.setText(msg);
                dialog.setCancelable(cancelable);
                try {
                    dialog.showNow(fm, TAG_LOADING);
                    loadingDialog = dialog;
                } catch (IllegalStateException e) {
                    LogUtils.e("ProgressDialogUtil show: " + e.getMessage());
                }
            }
        });
    }

    public void setIsCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (loadingDialog != null) {
            loadingDialog.setCancelable(cancelable);
        }
    }

    /** True while the dialog is up (a dialog cancelled with Back is no longer up). */
    public boolean isShow() {
        return loadingDialog != null && loadingDialog.isAdded() && !loadingDialog.isRemoving();
    }

    public void dismissDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                    loadingDialog = null;
                }
            }
        });
    }
}
