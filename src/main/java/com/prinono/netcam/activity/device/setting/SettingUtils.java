/*
 * Holds the option lists for the device settings screens in static fields that
 * DeviceSettingActivity fills through init. The direction, shaking-speed and record-mode labels
 * are read once and reused. The night-vision lists are rebuilt on every call, because their size
 * and type codes depend on the device's os and share_account. getInfraredBeanByType then maps a
 * stored night-vision type code back to its entry, so init must run first.
 */
package com.prinono.netcam.activity.device.setting;

import android.util.Log;

import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.device.properties.PropertiesLoader;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.DeviceSettingActivity;
import com.prinono.netcam.bean.InfraredBean;

public class SettingUtils {
    private final static String TAG = "SettingUtils";

    public static String[] recordTypeList;

    public static final int requestAliasCode = 1001, SET_WIFI = 1, SET_DIRECTION = 2, SET_TIMEZONE = 3
            ,SET_VIDEO_MODEL = 4,FROM_WIFI_SETTING = 7, SET_INFRAFER= 8, SET_SHAKING_SPEED = 9,SET_PIR_SENSOR= 16;

    public static String [] directions;
    public static String [] speeding;

    public static int DEFAULT_TIMEZONE = -1;

    public static String [] nightInfrared;
    public static InfraredBean [] nightInfraredNew;

    /**
     * Reads labels from the activity's resources and device flags from data, so data must not be
     * null.
     */
    public static void init(DeviceSettingActivity activity,MsgCidData data) {
        // The null checks mean these arrays are filled only by the first call. Later calls keep
        // them even if the activity's language has changed since.
        if (directions == null)
            directions = activity.getResources().getStringArray(R.array.video_direction);
        if (speeding == null)
            speeding = activity.getResources().getStringArray(R.array.shaking_speed);
        if (recordTypeList == null) {
             recordTypeList = new String[]{
                    activity.getString(R.string.RECORD_MODE),
                    activity.getString(R.string.RECORD_MODE_1),
                    activity.getString(R.string.RECORD_MODE_2)
            };
        }

        // Devices with white light get four night-vision choices with types 0 to 3. Other devices
        // get three with types 0 to 2. This means the same Night_vision_4 label is type 3 on one
        // model and type 2 on another.
        if (DeviceParamUtil.supportWhiteLight(data.os,data.share_account)) {
            nightInfrared = new String[]{
                    activity.getString(R.string.Night_vision),
                    activity.getString(R.string.Night_vision_2),
                    activity.getString(R.string.Night_vision_3),
                    activity.getString(R.string.Night_vision_4),
            };

            // With white light the type codes are 0, 1, 2 and 3. When hideInfraredAuto is true,
            // the Night_vision_3 entry with type 2 is left out and Night_vision_4 moves up to slot
            // 2 but keeps type 3; slot 3 then stays empty.
            nightInfraredNew = new InfraredBean[4];
            nightInfraredNew[0] = new InfraredBean();
            nightInfraredNew[0].setName(activity.getString(R.string.Night_vision));
            nightInfraredNew[0].setType(0);

            nightInfraredNew[1] = new InfraredBean();
            nightInfraredNew[1].setName(activity.getString(R.string.Night_vision_2));
            nightInfraredNew[1].setType(1);

            if (PropertiesLoader.getInstance().hideInfraredAuto(data.os)) {
                nightInfraredNew[2] = new InfraredBean();
                nightInfraredNew[2].setName(activity.getString(R.string.Night_vision_4));
                nightInfraredNew[2].setType(3);
            } else {
                nightInfraredNew[2] = new InfraredBean();
                nightInfraredNew[2].setName(activity.getString(R.string.Night_vision_3));
                nightInfraredNew[2].setType(2);

                nightInfraredNew[3] = new InfraredBean();
                nightInfraredNew[3].setName(activity.getString(R.string.Night_vision_4));
                nightInfraredNew[3].setType(3);
            }
        } else {
            // Without white light the codes shift down by one. Night_vision_3 is type 1 and
            // Night_vision_4 is type 2. For example, with hideInfraredAuto false,
            // getInfraredBeanByType(2) returns the Night_vision_4 entry at index 2.
            nightInfrared = new String[]{
                    activity.getString(R.string.Night_vision),
                    activity.getString(R.string.Night_vision_3),
                    activity.getString(R.string.Night_vision_4),
            };

            nightInfraredNew = new InfraredBean[3];
            nightInfraredNew[0] = new InfraredBean();
            nightInfraredNew[0].setName(activity.getString(R.string.Night_vision));
            nightInfraredNew[0].setType(0);

            // When hidden, only two entries are set and index 2 stays null, even though the array
            // has length 3.
            if (PropertiesLoader.getInstance().hideInfraredAuto(data.os)) {
                nightInfraredNew[1] = new InfraredBean();
                nightInfraredNew[1].setName(activity.getString(R.string.Night_vision_4));
                nightInfraredNew[1].setType(2);
            } else {
                nightInfraredNew[1] = new InfraredBean();
                nightInfraredNew[1].setName(activity.getString(R.string.Night_vision_3));
                nightInfraredNew[1].setType(1);

                nightInfraredNew[2] = new InfraredBean();
                nightInfraredNew[2].setName(activity.getString(R.string.Night_vision_4));
                nightInfraredNew[2].setType(2);
            }
        }
    }

    /**
     * Scans in array order and returns the first entry with a matching type, null when this
     * model lists none. init must have run first, since nightInfraredNew starts out null.
     */
    public static InfraredBean getInfraredBeanByType(int type) {
        InfraredBean bean = null;
        for (int i = 0; i < nightInfraredNew.length; i++) {
            bean = nightInfraredNew[i];

            // The null check skips the empty last slot left when hideInfraredAuto is true. For
            // example, on a white-light model, asking for type 2 passes over null index 3 and
            // returns null.
            if (bean != null && bean.getType() == type) {
                Log.e(TAG, "qwe....getInfraredBeanByType()...name="+bean.getName() + " type=" + type);

                return bean;
            }
        }

        return null;
    }
}
