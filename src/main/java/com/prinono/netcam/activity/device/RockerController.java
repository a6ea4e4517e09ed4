/*
 * Sends pan and zoom commands to the single device named by mRockerMachineCid through the shared
 * DPManager, and turns that device's DP replies into RockerCommandFeedbackCallback calls. The
 * constructor registers this object as a DP callback and reads the rotation angle for the device's
 * OS. release() removes that registration. sendRockerDirection and sendRockerEnd pack the one
 * shared DPCameraShakingMachine and set DP 537, and sendZoom sets DP 541. onDpCallback drops
 * messages from other callers, reports the ret of DP 537 set responses as success or failure, and
 * reports DP 539 values as direction limits.
 */
package com.prinono.netcam.activity.device;

import android.text.TextUtils;
import android.util.Log;

import com.telberix.agreement.device.properties.PropertiesLoader;
import com.telberix.agreement.manage.DPManager;
import com.telberix.agreement.msgpack.base.MsgForwardDP;
import com.telberix.agreement.msgpack.dp.DP;
import com.telberix.agreement.msgpack.util.MsgPackUtils;

import java.util.ArrayList;

public class RockerController implements DPManager.DPCallback{

    private static final String TAG = "RockerController";

    /**
     * Target of every setSingleDP call here, and the filter in onDpCallback: only headers whose
     * caller equals this value are handled.
     */
    private String mRockerMachineCid = null;
    private int mRockerMachineOS;

    /**
     * One instance is reused by both send methods; each call overwrites direction and angle before
     * packing, so no value from an earlier call leaks into the next message.
     */
    private DP.DPCameraShakingMachine mShakingMachine = new DP.DPCameraShakingMachine();

    /**
     * Read once in the constructor and sent with each direction command; it is also the angle
     * passed to onRockerDirectionLimit.
     */
    private int mRockerAngle;

    DP.DPCameraFocus mCameraFocus = new DP.DPCameraFocus();//变焦的数据通道

    private RockerCommandFeedbackCallback mCommandFeedbackCallback;

    private ArrayList<Long> mSeqSquene = new ArrayList<>();

    public RockerController(String rockerMachineCid, int rockerMachineOS) {
        mRockerMachineCid = rockerMachineCid;
        mRockerMachineOS = rockerMachineOS;

        // Registration happens before the angle is read, so replies can arrive at once; release()
        // undoes it.
        DPManager.get().addDpCallback(this);

        mRockerAngle = mapRockerAngle();
    }

    public void release() {
        DPManager.get().removeDpCallback(this);
    }

    public void setCommandFeedbackCallback(RockerCommandFeedbackCallback callback) {
        mCommandFeedbackCallback = callback;
    }

    /**
     * speed is not used; the direction is mapped first, e.g. 4 becomes 1, then packed together
     * with the configured angle and written as DP 537.
     */
    public void sendRockerDirection(float speed, int direction) {

        mShakingMachine.direction = mapRockerDirection(direction);
        mShakingMachine.angle = mRockerAngle;

        Log.e(TAG, "qwe....sendRockerDirection()...direction=" + mShakingMachine.direction);

        byte[] data = MsgPackUtils.packNoThrow(mShakingMachine);

        DPManager dpManager = DPManager.get();

        dpManager.setSingleDP(mRockerMachineCid, 537L, data);
    }

    /**
     * Sends the same DP 537 with direction 0 and angle 0, which is how a stop is expressed to the
     * device.
     */
    public void sendRockerEnd() {
        mShakingMachine.direction = 0;
        mShakingMachine.angle = 0;

        byte[] data = MsgPackUtils.packNoThrow(mShakingMachine);

        DPManager dpManager = DPManager.get();
        dpManager.setSingleDP(mRockerMachineCid, 537L, data);
    }

    /**
     * Looks up LENS_ROTATION_ANGLE for this OS and falls back to 12 when the value is empty or not
     * an integer, e.g. "30" gives 30 and "abc" gives 12 after the stack trace is printed.
     */
    int mapRockerAngle() {
        String angleString = PropertiesLoader.getInstance().findTagValueByOs(mRockerMachineOS,
                "LENS_ROTATION_ANGLE", false);

        int angle = 12;
        try {
            if (!TextUtils.isEmpty(angleString)) {
                angle = Integer.parseInt(angleString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return angle;
    }

    /**
     * Forwards the configured angle and the limit direction; does nothing while no callback is
     * set.
     */
    void onReceiveShakingMachineEnding(DP.DPShakingMachineEnding dpShakingMachineEnding) {
        if(dpShakingMachineEnding == null){
            return;
        }
        if(mCommandFeedbackCallback == null){
            return;
        }

        mCommandFeedbackCallback.onRockerDirectionLimit(mRockerAngle, dpShakingMachineEnding.whichDirection);
    }

    /**
     * A ret of 0 is reported as success and any other value as failure.
     */
    void onSendRockerDirectionRet(int ret) {
        if(mCommandFeedbackCallback == null){
            return;
        }

        mCommandFeedbackCallback.onSendRockerDirectionFinished(ret == 0);
    }

    public void sendZoom(boolean b){
        // true maps to zoom 1 and false to -1; the packed object is written as DP 541.
        mCameraFocus.zoom = b?1:-1;

        byte[] data = MsgPackUtils.packNoThrow(mCameraFocus);

        DPManager dpManager = DPManager.get();
        dpManager.setSingleDP(mRockerMachineCid, 541L, data);
    }

    @Override
    public void onDpCallback(DP.MHeader mHeader) {
        // TextUtils.equals also treats two nulls as equal, so a null cid matches a header whose
        // caller is null.
        if(TextUtils.equals(mRockerMachineCid, mHeader.caller) == false){
            return;
        }

        switch (mHeader.mId){
            // A set response lists one ret per DP; only entries for 537 produce a callback, once
            // per matching entry.
            case 20203:
                DP.SetDPRsp setDPRsp = MsgPackUtils.unpackNoThrow(mHeader.source, DP.SetDPRsp.class);
                if(setDPRsp == null || setDPRsp.rspList == null || setDPRsp.rspList.size() == 0){
                    return;
                }

                if(mCommandFeedbackCallback == null){
                    return;
                }

                for(DP.DPMsgRet dpMsgRet : setDPRsp.rspList){
                    if(dpMsgRet.id == 537L){//摇杆控制转动的方向的DP
                        onSendRockerDirectionRet(dpMsgRet.ret);
                    }
                }
                break;

            // A forwarded DP 539 carries an Integer limit direction; values that do not unpack are
            // skipped and the loop goes on with the next entry.
            case 20224:
                MsgForwardDP forwardDP = MsgPackUtils.unpackNoThrow(mHeader.source, MsgForwardDP.class);
                if(forwardDP == null || forwardDP.list == null || forwardDP.list.size() == 0){
                    return;
                }

                if(mCommandFeedbackCallback == null){
                    return;
                }

                for(DP.DPMsg dpMsg : forwardDP.list){
                    if(dpMsg.id == 539L){
                        Integer code = MsgPackUtils.unpackNoThrow(dpMsg.value, Integer.class);
                        if(code == null){
                            continue;
                        }

                        DP.DPShakingMachineEnding newEnding = new DP.DPShakingMachineEnding();
                        newEnding.whichDirection = code;

                        onReceiveShakingMachineEnding(newEnding);
                    }
                }
                break;

            // Both message ids share one path: DP 539 entries in the received list are handled the
            // same way as forwarded ones.
            case 20210:
            case 20211:
                DP.ReceivedDP receivedDP = MsgPackUtils.unpackNoThrow(mHeader.source, DP.ReceivedDP.class);
                if(receivedDP == null || receivedDP.list == null || receivedDP.list.size() == 0){
                    return;
                }

                if(mCommandFeedbackCallback == null){
                    return;
                }

                for(DP.DPMsg dpMsg : receivedDP.list){
                    if(dpMsg.id == 539L){
                        Integer code = MsgPackUtils.unpackNoThrow(dpMsg.value, Integer.class);
                        if(code == null){
                            continue;
                        }

                        DP.DPShakingMachineEnding newEnding = new DP.DPShakingMachineEnding();
                        newEnding.whichDirection = code;

                        onReceiveShakingMachineEnding(newEnding);
                    }
                }
                break;
        }
    }

    // 摇杆方向值转换为设备的方向值,未知的值原样返回
    int mapRockerDirection(int direction){
        // Inputs 3 and 7 and any value outside 1 to 10 have no case; e.g. 5 becomes 8 while 7
        // stays 7.
        int rockerDirection = direction;
        switch (direction){
            case 1:
                rockerDirection = 7;
                break;
            case 2:
                rockerDirection = 3;
                break;
            case 4:
                rockerDirection = 1;
                break;
            case 5:
                rockerDirection = 8;
                break;
            case 6:
                rockerDirection = 2;
                break;
            case 8:
                rockerDirection = 5;
                break;
            case 9:
                rockerDirection = 6;
                break;
            case 10:
                rockerDirection = 4;
                break;
        }

        return rockerDirection;
    }

    /**
     * Both methods run on whatever thread delivers onDpCallback, and only while a callback is set.
     */
    public interface RockerCommandFeedbackCallback {
        void onSendRockerDirectionFinished(boolean success);

        /**
         * 转动到极限位置
         * @param angle  镜头旋转角度
         * @param limitDirection 到达极限的方向
         */
        void onRockerDirectionLimit(float angle, int limitDirection);
    }
}
