package com.prinono.netcam.versionManage;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.prinono.netcam.R;
import com.prinono.netcam.dialog.NotifyDialog;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.res.toast.ToastUtil;
import com.ys.module.log.LogUtils;

/**
 * App update check, run when created: when the server has reported a download address of a newer
 * version (login reply and msg 1068, kept by BaseApp.setUpdateUrl) a dialog offers it; the
 * download opens in the browser. A forced upgrade (login reply is_upgrade) cannot be put off.
 */
public class AutoUpdate {
    private static final String TAG = "AutoUpdate";
    /** The automatic check offers an optional update once per run of the app. */
    private static boolean sOffered;

    private final Activity mActivity;

    /**
     * @param activity  the screen that shows the dialog
     * @param isManual  true when the user asked (AboutActivity): also tells when there is no update
     */
    public AutoUpdate(Activity activity, boolean isManual) {
        mActivity = activity;
        check(isManual);
    }

    private void check(boolean isManual) {
        String url = PreferenceUtil.getUpdateUrl(mActivity);
        boolean force = PreferenceUtil.getIsForceUpgrade(mActivity);
        LogUtils.i(TAG + " url=" + url + " force=" + force + " manual=" + isManual);
        if (TextUtils.isEmpty(url)) {
            if (isManual) {
                ToastUtil.showToast(mActivity, mActivity.getString(R.string.update_latest));
            }
            return;
        }
        if (!isManual && !force && sOffered) return;
        sOffered = true;
        showDialog(url, force);
    }

    private void showDialog(final String url, boolean force) {
        final NotifyDialog dialog = new NotifyDialog(mActivity);
        dialog.setButtonText(R.string.update_now, R.string.update_later);
        if (force) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.hideNegButton();
        }
        dialog.show(mActivity.getString(force ? R.string.update_force : R.string.update_new_version), v -> {
            if (!force) dialog.dismiss();
            openDownload(url);
        }, null);
    }

    private void openDownload(String url) {
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG + " no app opens " + url);
            ToastUtil.showFailToast(mActivity, mActivity.getString(R.string.update_no_browser));
        }
    }
}
