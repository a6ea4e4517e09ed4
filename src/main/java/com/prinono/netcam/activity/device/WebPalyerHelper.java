/*
 * Resolves the device a web player screen should show from its launch Intent. When the "from"
 * extra is 1, the serialized "dev" extra is used as is. Otherwise the cid is taken from the "url"
 * extra after "sn=" and looked up in DevicePropsManager. If no local device has that cid, a new
 * MsgCidData is filled from the sn, os and alias query parameters. The result is null when the URL
 * is empty or has no "sn=".
 */
package com.prinono.netcam.activity.device;

import android.content.Intent;
import android.text.TextUtils;

import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.msgpack.bean.MsgCidData;

public class WebPalyerHelper {

    public static MsgCidData getDateFromIntent(Intent intent){
        int fromType = intent.getIntExtra("from",0);
        String playUrl = intent.getStringExtra("url");
        MsgCidData iot = null;
        // A missing "from" extra reads as 0, so such Intents take the URL path.
        if(fromType == 1){
            iot = (MsgCidData) intent.getSerializableExtra("dev");
        }else {
            if(!TextUtils.isEmpty(playUrl) && playUrl.contains("sn=")){
                int snIndex = playUrl.indexOf("sn=");
                // The 12 characters after "sn=" (fewer at the end of the URL). For example,
                // "?sn=123456789012&os=5" yields "123456789012".
                String cid = playUrl.substring(snIndex + 3, Math.min(snIndex + 15, playUrl.length()));//sn=后面的12位为cid
                iot = DevicePropsManager.getInstance().getCidDataByCid(cid);
                if(iot == null){
                    //本地没有该设备时,从链接参数中解析设备信息
                    iot = new MsgCidData();
                    // If the URL has no "?", indexOf gives -1 and the whole URL is split; e.g.
                    // "p?sn=A1&os=5&alias=Cam" gives the parts "sn=A1", "os=5" and "alias=Cam".
                    String[] splitƒArr = playUrl.substring(playUrl.indexOf("?") + 1).split("&");
                    for (String split :
                            splitƒArr) {
                        // A part is tested against each key with contains, and the value kept is
                        // the text between the first and second "=" of that part.
                        if(split.contains("sn=")){
                            String[] temp = split.split("=");
                            if(temp.length > 1){
                                iot.cid = temp[1];
                            }
                        }
                        if(split.contains("os=")){
                            String[] temp = split.split("=");
                            if(temp.length > 1){
                                // A non-numeric os value leaves os unset.
                                try {
                                    iot.os = Integer.valueOf(temp[1]);
                                } catch (NumberFormatException ignored) {
                                }
                            }
                        }
                        if(split.contains("alias=")){
                            String[] temp = split.split("=");
                            if(temp.length > 1){
                                iot.alias = temp[1];
                            }
                        }
                    }
                }
            }
        }
        // Null when from is not 1 and the URL is empty or lacks "sn=".
        return iot;
    }
}
