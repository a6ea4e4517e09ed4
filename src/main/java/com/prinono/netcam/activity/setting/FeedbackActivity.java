/*
 * Validates the form on the main thread. A ThreadPoolUtils worker then appends the report to the
 * account's log through LogFileUtils, packs the logs into a zip and hands it to
 * OssHelper.putFileToCloud. Every outcome comes back to the main thread through runOnUiThread and
 * ends in done, which closes the progress dialog and then either finishes the screen or shows a
 * failure toast.
 */
package com.prinono.netcam.activity.setting;

import android.text.TextUtils;
import android.widget.EditText;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.prinono.netcam.MyApp;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.telberix.agreement.oss.OssHelper;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.ThreadPoolUtils;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.ys.module.log.LogFileUtils;
import com.ys.module.log.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sends a problem report: the text and the contact are written to the account's log, and the
 * packed logs are uploaded to the account's cloud storage bucket (OssHelper).
 */
public class FeedbackActivity extends BaseSessionActivity {
    private EditText editContent;
    private EditText editContact;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void init() {
        editContent = (EditText) findViewById(R.id.editContent);
        editContact = (EditText) findViewById(R.id.editContact);
        findViewById(R.id.btn_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        // The fields are read on the main thread and captured as finals, so the worker never
        // touches the views.
        final String content = editContent.getText().toString().trim();
        final String contact = editContact.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showFailToast(this, getString(R.string.feedback_empty));
            return;
        }
        // Checked before any work starts, so an offline user gets the no-network toast with the
        // current message id and no upload is attempted.
        if (!MyApp.getIsLogin()) {
            ToastUtil.showFailToast(this, "(-" + MyApp.getMsgID() + ")" + getString(R.string.GLOBAL_NO_NETWORK));
            return;
        }
        // Read once here so that the log owner and the object key use the same account.
        final String account = PreferenceUtil.getLoginAccount(this);
        mProgressDialog.showDialog(getString(R.string.upload));
        ThreadPoolUtils.execute(() -> {
            LogFileUtils logs = LogFileUtils.getInstance();
            logs.init(account, getApplicationContext());
            logs.writeLog("feedback app=" + Utils.getVersion(getApplicationContext())
                    + " contact=" + contact + " text=" + content);
            String zip = logs.packZip();
            // A missing path or a path with no file ends the attempt as a failure without calling
            // the upload.
            if (TextUtils.isEmpty(zip) || !new File(zip).exists()) {
                runOnUiThread(() -> done(false));
                return;
            }
            // The US locale keeps the digits ASCII whatever the device language, and the timestamp
            // down to the second keeps one account's reports under separate keys.
            String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
            String objectKey = "feedback/" + account + "/" + time + ".zip";
            // Each result is posted back with runOnUiThread before it touches the dialog or the
            // toasts.
            OssHelper.putFileToCloud(objectKey, zip, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    LogUtils.i(TAG + " feedback uploaded " + objectKey);
                    runOnUiThread(() -> done(true));
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    LogUtils.e(TAG + " feedback upload failed " + clientException + " " + serviceException);
                    runOnUiThread(() -> done(false));
                }
            });
        });
    }

    private void done(boolean ok) {
        // The upload can end after the user has left; a finishing or destroyed activity must not
        // show the dialog or toasts.
        if (isFinishing() || isDestroyed()) return;
        mProgressDialog.dismissDialog();
        if (ok) {
            ToastUtil.showSuccessToast(this, getString(R.string.feedback_sent));
            finish();
        } else {
            ToastUtil.showFailToast(this, getString(R.string.feedback_failed));
        }
    }
}
