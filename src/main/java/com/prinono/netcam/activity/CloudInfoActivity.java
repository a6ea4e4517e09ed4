/*
 * Shows the cloud-storage state of the camera named by the "cid" extra and offers the next step
 * for it. Each resume runs loadState, which tags the query with a new number from the query
 * counter, arms a 30 s timeout and asks Oss for the state. Whichever of answer or timeout comes
 * first while its tag still matches fills the screen through showState or showLoadFail, then bumps
 * the counter so the other is dropped. The click handlers act on the status that showState stored.
 */
package com.prinono.netcam.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.oss.CloudStatus;
import com.telberix.agreement.oss.Oss;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.device.WebPlayerNewActivity;
import com.prinono.netcam.oss.OssJumper;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Cloud-storage state of one camera (extra "cid") and what can be done from it: start the free
 * trial (state 0), buy (1) or renew (3) a plan on the price page, and with an open service (2)
 * watch the recordings or see the plan. The state is read again on every resume, so it is fresh
 * after a purchase page.
 */
public class CloudInfoActivity extends BaseSessionActivity implements View.OnClickListener {
    /**
     * The state query can end without an answer (the server may not answer the region lookup of
     * the cloud login), so after this long the query counts as failed: the login alone may wait
     * 20 s for the device list.
     */
    private static final long STATE_TIMEOUT_MS = 30 * 1000L;

    private TitleBar tb_title;
    private TextView tvDevice;
    private TextView tvState;
    private TextView tvExpire;
    private TextView tvLoadFail;
    private Button btnAction;
    private Button btnWatch;

    /**
     * Set once in init from the extra; when it is null nothing is loaded and the screen closes.
     */
    private String cid;
    /**
     * Null when the device list does not know the cid; the name then falls back to the cid, the
     * price page gets a null title, and the watch button does nothing.
     */
    private MsgCidData dev;
    /**
     * The last state shown; showLoadFail clears it, so the action button is ignored until a state
     * is read again.
     */
    private CloudStatus status;
    /** Counts state queries, so an old query's answer or timeout is ignored. */
    private int query;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_cloud_info;
    }

    @Override
    protected void init() {
        cid = getIntent().getStringExtra("cid");
        tb_title = findViewById(R.id.tb_title);
        tvDevice = findViewById(R.id.tv_cloud_device);
        tvState = findViewById(R.id.tv_cloud_state);
        tvExpire = findViewById(R.id.tv_cloud_expire);
        tvLoadFail = findViewById(R.id.tv_cloud_load_fail);
        btnAction = findViewById(R.id.btn_cloud_action);
        btnWatch = findViewById(R.id.btn_cloud_watch);

        tb_title.setTitle(R.string.cloud_info_title);
        tb_title.setCallback(v -> finish());
        // onResume also checks cid, so no query is made for a missing camera.
        if (cid == null) {
            LogUtils.e(TAG + " no cid");
            finish();
            return;
        }
        dev = DevicePropsManager.getInstance().getCidDataByCid(cid);
        tvDevice.setText(dev == null ? cid : dev.getFinalAlias());

        tvLoadFail.setOnClickListener(this);
        btnAction.setOnClickListener(this);
        btnWatch.setOnClickListener(this);
        findViewById(R.id.tv_cloud_services).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cid != null) loadState();
    }

    private void loadState() {
        tvLoadFail.setVisibility(View.GONE);
        tvState.setText(R.string.cloud_info_loading);
        // Without a network no query starts, the counter is left as it is, and the retry text is
        // shown at once.
        if (!Oss.get().hasNetWord()) {
            tvState.setText("");
            tvLoadFail.setVisibility(View.VISIBLE);
            return;
        }
        // Example: with query at 4 this call takes 5; if the answer comes first it sets query to
        // 6, and the timeout firing later sees 5 != 6 and does nothing. A resume or retry while
        // waiting takes a newer number, so both callbacks of the older query are dropped.
        final int current = ++query;
        tvState.postDelayed(() -> {
            if (current == query && !isFinishing()) {
                query++;
                showLoadFail("no answer");
            }
        }, STATE_TIMEOUT_MS);
        Oss.getInstance().getOssStatus(cid, (success, cloudStatus, message) -> runOnUiThread(() -> {
            // The result is handled on the UI thread, where the timeout also runs, so both read
            // and bump query on one thread.
            if (isFinishing() || current != query) return;
            query++;
            // A success without a status object counts as a failure.
            if (success && cloudStatus != null) {
                showState(cloudStatus);
            } else {
                showLoadFail(message);
            }
        }));
    }

    private void showLoadFail(String message) {
        LogUtils.e(TAG + " state of " + cid + " not read: " + message);
        status = null;
        tvState.setText("");
        tvExpire.setVisibility(View.GONE);
        btnAction.setVisibility(View.GONE);
        btnWatch.setVisibility(View.GONE);
        tvLoadFail.setVisibility(View.VISIBLE);
    }

    private void showState(CloudStatus cloudStatus) {
        status = cloudStatus;
        btnAction.setVisibility(View.VISIBLE);
        btnWatch.setVisibility(View.GONE);
        tvExpire.setVisibility(View.GONE);
        // The watch button and expiry line were hidden above and are shown again only for an open
        // service (2). Any value other than 0, 2 or 3, such as 1, is treated as not purchased.
        switch (cloudStatus.service_status) {
            case 0:
                tvState.setText(R.string.cloud_storage_activated_setting);
                btnAction.setText(R.string.cloud_info_activate);
                break;
            case 2:
                tvState.setText(R.string.Cloud_Already_opened);
                btnAction.setText(R.string.cloud_info_renew);
                btnWatch.setVisibility(View.VISIBLE);
                // expire_time is in seconds and is multiplied by 1000 for Date; e.g. 86400 becomes
                // 86,400,000 ms. A value of 0 or less leaves the line hidden.
                if (cloudStatus.expire_time > 0) {
                    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(cloudStatus.expire_time * 1000L));
                    tvExpire.setText(getString(R.string.cloud_info_expire, date));
                    tvExpire.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                tvState.setText(R.string.Expired);
                btnAction.setText(R.string.cloud_info_renew);
                break;
            default:
                tvState.setText(R.string.Cloud_Not_purchased);
                btnAction.setText(R.string.cloud_info_buy);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cloud_load_fail) {
            loadState();
        } else if (id == R.id.btn_cloud_action) {
            // Null while loading or after a failure, so taps before a state arrives do nothing.
            if (status == null) return;
            if (status.service_status == 0) {
                activate();
            } else {
                // An open plan shows its state page; any other state the price page.
                new OssJumper.OssJumperBuilder(this)
                        .setPageType(status.service_status == 2 ? 4 : 3)
                        .setCid(cid)
                        .setTitle(dev == null ? null : dev.getFinalAlias())
                        .build()
                        .jump();
            }
        } else if (id == R.id.btn_cloud_watch) {
            if (dev == null) return;
            Intent intent = new Intent(this, WebPlayerNewActivity.class);
            intent.putExtra("from", 1);
            // The whole device record goes to the player, not only the cid.
            intent.putExtra("dev", dev);
            startActivity(intent);
        } else if (id == R.id.tv_cloud_services) {
            // The services page is not tied to a camera, so no cid or title is set.
            new OssJumper.OssJumperBuilder(this).setPageType(1).build().jump();
        }
    }

    /**
     * Activation needs a cloud login; Oss.getOssStatus has made one before state 0 is shown.
     */
    private void activate() {
        // Without a cloud login the tap only re-reads the state, so that the next tap can
        // activate.
        if (!Oss.get().isLogin()) {
            loadState();
            return;
        }
        // The progress dialog stays until the activation answer arrives; a success reloads the
        // state so the screen moves on from state 0, a failure leaves it as it was and shows a
        // toast.
        mProgressDialog.showDialog("");
        Oss.get().activityOssStatus(cid, (success, result, message) -> {
            mProgressDialog.dismissDialog();
            if (success) {
                loadState();
            } else {
                ToastUtil.showFailToast(this, getString(R.string.cloud_storage_activated_failed));
            }
        });
    }
}
