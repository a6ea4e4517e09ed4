/*
 * Turns server return codes into user feedback. dealBindErrorCode shows a blocking single-button
 * dialog for bind results 200 and 204, and its OK button closes the hosting Activity. The two
 * parse methods read the ret code or the callee session from a msgpack response, trying
 * BignumberRspMsgHeader before RspMsgHeader. errorCodeToString maps a code to a localized message
 * or to null.
 */
package com.prinono.netcam.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.telberix.agreement.msgpack.base.BignumberRspMsgHeader;
import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.utils.ContextUtils;
import com.prinono.netcam.R;
import com.prinono.netcam.dialog.NotifyDialog;

public class ErrorCodeUtils {

    /**
     * The context must be an Activity, because OK casts it in order to finish it; any other ret,
     * or 204 with an empty cid, shows nothing.
     */
    public static void dealBindErrorCode(Context context, int ret, String cid){
        if (ret == 200) {
            NotifyDialog notifyDialog = getDialog(context, R.string.OK);
            notifyDialog.show(context.getString(R.string.RET_EBINDCID_NOT_EXIST),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v1) {
                            notifyDialog.dismiss();
                            ((Activity)context).finish();
                        }
                    }, null);
        } else if (ret == 204) {
            if (!TextUtils.isEmpty(cid)) {
                NotifyDialog notifyDialog = getDialog(context, R.string.OK);
                // The cid is formatted into the message, so the dialog names the other device.
                notifyDialog.show(context.getString(R.string.OUTDOOR_CHOOSE_OTHER_CONNECTED, cid),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v1) {
                                notifyDialog.dismiss();
                                ((Activity)context).finish();
                            }
                        }, null);
            }
        }
    }

    /**
     * Both button labels use confirmRes and the negative button is hidden; back and outside
     * touches are disabled, so OK is the only way out of the dialog.
     */
    private static NotifyDialog getDialog(Context context, int confirmRes){
        NotifyDialog notifyDialog = new NotifyDialog(context);
        notifyDialog.setCanceledOnTouchOutside(false);
        notifyDialog.setCancelable(false);
        notifyDialog.setButtonText(confirmRes, confirmRes);
        notifyDialog.hideNegButton();
        return notifyDialog;
    }

    public static int parseRetCodeFromMsgpack(byte[] object) {
        // 122 is returned when neither header type unpacks, and errorCodeToString(122) yields
        // null, so a parse failure shows no message.
        int code = 122;
        // A null result from unpackNoThrow is what sends decoding on to the RspMsgHeader fallback.
        BignumberRspMsgHeader ret = MsgPackUtils.unpackNoThrow(object, BignumberRspMsgHeader.class);
        if (ret != null) {
            code = ret.ret;
        } else {
            RspMsgHeader rspMsgHeader = MsgPackUtils.unpackNoThrow(object, RspMsgHeader.class);
            if (rspMsgHeader != null) {
                code = rspMsgHeader.ret;
            }
        }
        return code;
    }

    public static String parseSessionFromMsgpack(byte[] object) {
        // Stays empty when neither header type unpacks; when both would decode, the bignumber
        // header is used because it is tried first.
        String session = "";
        BignumberRspMsgHeader ret = MsgPackUtils.unpackNoThrow(object, BignumberRspMsgHeader.class);
        if (ret != null) {
            session = ret.callee;
        } else {
            RspMsgHeader rspMsgHeader = MsgPackUtils.unpackNoThrow(object, RspMsgHeader.class);
            if (rspMsgHeader != null) {
                session = rspMsgHeader.callee;
            }
        }
        return session;
    }

    /**
     * A null return means the code has no message to show, so callers must handle null.
     */
    public static String errorCodeToString(int err) {
        switch (err) {
            case 200: //CID不存在
                return ContextUtils.getContext().getString(R.string.RET_EBINDCID_NOT_EXIST);
            case 11:
            case 122:
            case 123:
            case 124:
            case 160:
            case 163:
                return null;
            case 161://用户名或密码错误
                return ContextUtils.getContext().getString(R.string.RET_ELOGIN_ERROR);
            case 162:
                return null;
            case 180://登录验证码错误
                return ContextUtils.getContext().getString(R.string.RET_ELOGIN_VCODE_ERROR);
            case 181://短信验证码有效期已过
                return ContextUtils.getContext().getString(R.string.RET_ESMS_CODE_TIMEOUT);
            case 182:
            case 183:
                return null;
            case 184:// 新密码与老密码相同
                return ContextUtils.getContext().getString(R.string.RET_ECHANGEPASS_SAME);
            case 185:// 旧密码错误
                return ContextUtils.getContext().getString(R.string.RET_ECHANGEPASS_OLDPASS_ERROR);
            case 188:
                return ContextUtils.getContext().getString(R.string.PHONE_NUMBER_2);
            default:
                break;
        }
        // Codes outside the switch, such as 204, also return null.
        return null;
    }
}
