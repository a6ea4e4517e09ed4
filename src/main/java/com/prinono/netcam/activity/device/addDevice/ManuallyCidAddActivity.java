/*
 * Lets the user type a device CID and an optional name, hands them to ApOneStepActivity, and shows
 * the result of a bind attempt reported through setState. init registers this activity with
 * CallbackManager and creates a Handler; onDestroy unregisters it and drops pending handler work.
 * A click on the start button runs vaild, which reads and trims both fields, and bandle runs only
 * if the CID is non-empty. setState can be called from any thread because it posts its work to the
 * UI thread.
 */
package com.prinono.netcam.activity.device.addDevice;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.telberix.agreement.manage.CallbackManager;
import com.telberix.agreement.msgpack.bean.PlayerMsgpackMsg;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.home.HomeActivity;
import com.prinono.netcam.dialog.NotifyDialog;
import com.prinono.netcam.engine.MyService;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;
import com.ys.module.toast.ToastTool;

/**
 * 手动添加cid，SN
 */
public class ManuallyCidAddActivity extends BaseSessionActivity {
    Handler handler;
    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView(R.id.device_cid)
    EditText device_cid;
    @BindView(R.id.device_name)
    EditText device_name;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_cid_manully_add_device;
    }

    @Override
    protected void init() {
        Log.e(TAG , "qwe...init() 1111");
        tb_title.setTitle(R.string.manual_cid_add);
        handler = new Handler();
        CallbackManager.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackManager.getInstance().delObserver(this);
        // Drops every pending callback and message on the handler, so nothing queued to it can
        // touch this activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }


    @OnClick({R.id.start})
    void click(View view)
    {
        if(vaild()){
          bandle();
        }
    }

    /**
     * Filled by vaild and read by bandle, so vaild must run first; both hold trimmed text.
     */
    String cid;
    String name;

    private boolean vaild() {
        cid = device_cid.getText().toString().trim();
        name = device_name.getText().toString().trim();
        // A CID of only spaces trims to empty and is rejected here with a toast.
        if (TextUtils.isEmpty(cid)) {
            ToastTool.showNormalShort(
                    this, R.string.ENTER_SN_HINT);
            return false;
        }
        return true;
    }

    void bandle()
    {
        // The ternary binds looser than +, so the CID is appended only to the default label: name
        // "" and CID "ABC" give that label followed by ABC, while a typed name is passed as is.
        ApOneStepActivity.startActivityForAP(
                this,
                cid,
                !TextUtils.isEmpty(name) ?
                        name : getString(R.string.smart_fourG_device_text)
                        + cid, false);
    }

    public void setState(final int state, final String account) {
        Log.e(TAG , "qwe...setState() state="+state+" account="+account);
        // BindTimeoutRunnable calls this with 4 and an empty account; the switch picks the outcome
        // by state.
        runOnUiThread(() -> {
            LogUtils.i("--绑定-- Wired绑定结果result" + state);
            getResources().getIntArray(R.array.feedback_id);
            switch (state)
            {
                case 0x02:
                    LogUtils.e("绑定成功");
                    ToastTool.showNormalShort(this, "绑定成功");
                    showActivity(HomeActivity.class);
                    finish();
                    break;
                // A timeout first calls dismissShow, then the toast depends on
                // MyService.getIsLogin: a logged-out phone gets the no-network text instead of the
                // timeout text.
                case 0x04:
                    //如果手机这个时候没有登录成功(或者网络不通),那么不要弹出警告框
                    dismissShow();
                    if(!MyService.getIsLogin()){
                        LogUtils.e(getString(R.string.NO_NERWORK_CHEAKDEVICE));
                        LogUtils.i("手机没登录成功，导致绑定失败，我保留下来了．");
                        ToastTool.showNormalShort(this, getString(R.string.NO_NERWORK_CHEAKDEVICE));
                    }else {
                        LogUtils.i("绑定超时了");
                        ToastTool.showNormalShort(this, getString(R.string.TIMEOUT_TRY_AGIN));
                        LogUtils.e(getString(R.string.TIMEOUT_TRY_AGIN));
                    }
                    break;
                case 0x08:
                    dealReBind(account);
                    break;
                default:
                {
                    String[] errorTexts = PlayerMsgpackMsg.getInstance().updateArrays();
                    // the error text for a state is stored at index state + 1
                    if(state>=0 && state + 1 < errorTexts.length){
                        String deviceAddError =
                                getResources().getString(R.string.ADD_FAILED)
                                        +"\n"
                                        +errorTexts[state + 1];
                        LogUtils.e("绑定错误：："+ deviceAddError);
                        ToastTool.showNormalShort(this,"绑定错误："+"：" + deviceAddError);
                    }else {
                        LogUtils.d("state is out of index of bounds");
                        ToastTool.showNormalShort(this, "state is out of index of bounds");
                    }
                }
            }
        });
    }

    private void dealReBind(String account) {
        // The dialog cannot be cancelled by touch or back and has its negative button hidden, so
        // its one button, which leaves for HomeActivity, is the only way out.
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.hideNegButton();
        dialog.setButtonText(R.string.WELL_OK,R.string.CANCEL);
        dialog.show(String.format(getString(R.string.OUTDOOR_CHOOSE_OTHER_CONNECTED) , account), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showActivity(HomeActivity.class);
                finish();
            }
        } ,null);
    }
}
