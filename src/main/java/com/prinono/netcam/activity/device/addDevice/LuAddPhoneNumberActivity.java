/*
 * Lets the user attach a phone number to a camera's 4G SIM by sending a signed activation request
 * to a web API. init reads the camera id from the launching intent and registers for device
 * data-point callbacks, which onDestroy removes again. Confirm checks the number, then looks up
 * the ICCID cached for that camera; if none is cached it asks the device for data point 1013 and
 * stops. Otherwise postRequest runs on a worker thread and its result is shown on the UI thread,
 * going to the home screen on code 0. The isBinding flag stops a second tap from starting another
 * request while one is running.
 */
package com.prinono.netcam.activity.device.addDevice;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.agreement.utils.StringUtils;
import com.telberix.agreement.utils.Utils;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.home.HomeActivity;
import com.ys.module.titlebar.TitleBar;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LuAddPhoneNumberActivity extends BaseSessionActivity implements DPManager.DPCallback{
    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.et_phone_number)
    EditText et_phone_number;
    /**
     * Camera id from the "cid" extra. It is the key for the cached ICCID, the "remark" form field,
     * and the filter on incoming callbacks.
     */
    String cid = null;

    @Override
    protected void init() {
        tb_title.setTitle("添加手机号");
        tb_title.hideLeftBtn(true);

        cid = getIntent().getStringExtra("cid");

        // Paired with the removal in onDestroy, so callbacks reach this screen only while it
        // exists.
        DPManager.get().addDpCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DPManager.get().removeDpCallback(this);
    }

    @OnClick(R.id.btn_confirm)
    void confirmBtnAction(View v) {
        if (isBinding) {
            return;
        }
        isBinding = true;
        final String iccid = PreferenceUtil.getICCID(this, cid);
        final String mobile = et_phone_number.getText().toString();

        if (TextUtils.isEmpty(mobile) || !StringUtils.isPhoneNumber(mobile)) {
            ToastUtil.showFailToast(this, "请输入有效的手机号");
            // The flag is reset on every early return; if it were not, every later tap would hit
            // the guard above and do nothing.
            isBinding = false;
            return;
        }


        if (iccid == null || TextUtils.isEmpty(iccid)) {
            // ask the device for its ICCID
            DPManager.get().forwordDPByGet(cid, new int[]{1013});
            // The device query is asynchronous, so this attempt still fails. A later tap reads
            // PreferenceUtil again.
            ToastUtil.showFailToast(this, "未获取到4G ICCID，请稍后再试");
            isBinding = false;
            return;
        }

        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject retJson = postRequest(iccid, mobile);
                // Cleared on the worker thread as soon as the call returns, before the UI update
                // runs.
                isBinding = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Null covers both network and JSON parse failures, and both are shown as
                        // the timeout message.
                        if (retJson == null) {
                            ToastUtil.showFailToast(LuAddPhoneNumberActivity.this, getString(R.string.neton_timeout));
                        } else if (retJson.optInt("code", -1) != 0) {
                            ToastUtil.showFailToast(LuAddPhoneNumberActivity.this, retJson.optString("msg"));
                        } else {
                            startActivity(new Intent(LuAddPhoneNumberActivity.this, HomeActivity.class));
                            finish();
                        }
                    }
                });
            }
        });

        thr.start();
    }

    boolean isBinding = false;
    /**
     * Blocks on the network, so it must run off the main thread, as confirmBtnAction does. It
     * builds the form fields, signs them, posts them with OkHttp and parses the reply as JSON. It
     * returns null on an IOException or JSONException.
     */
    public JSONObject postRequest(String iccid, String mobile) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", "YOUR_APP_ID");
        map.put("simId", iccid);
        map.put("phone", mobile);
        map.put("remark", cid);
        map.put("actPkg", "1");
        // Seconds, truncated by integer division: 12345 ms gives "12".
        map.put("timeStamp", ""+System.currentTimeMillis()/1000);

        String key = "YOUR_API_KEY";
        // The signed string lists the fields in alphabetical key order and appends apiKey last.
        // The sign field itself is not part of it.
        String str = "actPkg="+map.get("actPkg")+"&appId="+map.get("appId")+"&phone="+map.get("phone")+"&remark="+map.get("remark")+"&simId="+map.get("simId")+"&timeStamp="+map.get("timeStamp")+"&apiKey="+key;
        Log.d("iccid", "before md5: "+str.replace(key, "***"));
        // MD5 is taken over the platform-default-charset bytes, and the digest text is uppercased
        // before it is sent as "sign".
        String sig = Utils.getMD5(str.getBytes()).toUpperCase();
        map.put("sign", sig);

        FormBody.Builder formBody = new FormBody.Builder();
        // HashMap iteration order is unspecified, so the order of form fields can vary. The
        // signature does not depend on it.
        for (String k : map.keySet()) {
            formBody.add(k, map.get(k));
        }
        FormBody body = formBody.build();

        try {
            Request request = new Request.Builder()
                    .url("https://iot.example/Api/IotApi/activePrePkg")
                    .post(body)
                    .build();

            Log.d("iccid", "will send request to url "+request.url()+" with body "+map);
            // A new client is built per call with a 5 s read timeout; the other timeouts keep
            // OkHttp's defaults.
            Response response = new OkHttpClient().newBuilder()
                    .readTimeout(5, TimeUnit.SECONDS)
                    .build().newCall(request).execute();
            // The body is read whatever the HTTP status; a non-JSON body ends in JSONException and
            // a null result.
            String content = response.body().string();
            Log.d("iccid", "result: "+content);
            return new JSONObject(content);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onDpCallback(DP.MHeader msg) {
        // Only message id 20225 is handled, and only when its caller matches this camera's cid.
        // Each entry's value is decoded as UTF-8, and any text before the first '{' is cut off.
        // Entries with no '{' are skipped.
        if (msg.mId == 20225) {
            Log.e("msg.ge", "onDpCallback:"+msg.toString() + ",str:"+MsgPackUtils.unpackToStrNoThrow(msg.source));
            MsgForwardDP forwardDP = MsgPackUtils.unpackNoThrow(msg.source, MsgForwardDP.class);
            if (forwardDP.list != null && msg.caller.equals(cid)) {
                for (DP.DPMsg item : forwardDP.list) {
                    try {
                        String jStr = new String(item.value, "UTF-8");
                        final int start = jStr.indexOf("{");
                        if (start < 0) {
                            continue;
                        }
                        final String jStr2 = jStr.substring(start);
                        long id = item.id;
                    } catch (UnsupportedEncodingException e) {
                        continue;
                    }
                }
            }
        }
    }

    /**
     * Back leaves only while the camera's ICCID is unknown, as the package cannot be activated
     * then.
     */
    @Override
    public void onBackPressed() {
        if (TextUtils.isEmpty(PreferenceUtil.getICCID(this, cid))) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        }
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_add_phone_number;
    }
}
