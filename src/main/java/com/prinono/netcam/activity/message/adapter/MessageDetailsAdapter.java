/*
 * Binds a device's message list to a RecyclerView through the multi-item quick adapter, turning
 * each msgpack-encoded DPHeader payload into a title, a timestamp, an optional picture player and
 * a look button. convert picks the row layout by item type and calls initView to load that row's
 * views into shared fields. It then hands off to a helper chosen by message id, which decodes
 * item.bytes, builds signed image URLs from cid and the message time, and writes the title.
 * setData must run before any row is bound because it supplies the Activity every helper uses, and
 * rows bind only after setLoadmoreCallback has given a callback. A selectState array, rebuilt to
 * data.size() whenever the list changes, tracks delete-mode selections by position for getDelete,
 * selectAll and deleteSucess.
 */
package com.prinono.netcam.activity.message.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.model.GlideUrl;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telberix.agreement.Constants;
import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.device.JFGDevices;
import com.telberix.agreement.device.properties.DeviceParamUtil;
import com.telberix.agreement.msgpack.bean.MessageMapper;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.msgpack.bean.MsgData;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.oss.Oss;
import com.telberix.agreement.oss.OssHelper;
import com.telberix.agreement.utils.DecimalUtil;
import com.telberix.agreement.utils.PreferenceUtil;
import com.telberix.res.toast.ToastUtil;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.device.DeviceSettingActivity;
import com.prinono.netcam.activity.device.HistoryVideoActivity;
import com.prinono.netcam.activity.device.WebPlayerNewActivity;
import com.prinono.netcam.activity.message.MessagePicturesActivity;
import com.prinono.netcam.activity.message.MessageProvider;
import com.prinono.netcam.activity.message.PanoramicActivity;
import com.prinono.netcam.listener.LoadMoreCallback;
import com.prinono.netcam.widget.SmartPlayer;
import com.ys.module.log.LogUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.msgpack.type.Value;

public class MessageDetailsAdapter extends BaseMultiItemQuickAdapter<MessageMapper.DPHeader, BaseViewHolder> {
    private boolean isDeleteMode;
    /**
     * One entry per row of data, 1 for selected and 0 for not; indexes line up with data only
     * because every change to data's size rebuilds the array.
     */
    private int[] selectState;
    private OnItemSelectStateListener onItemSelectStateListener;
    /**
     * Holds the list given to the constructor, which setData, deleteSucess and clearData then
     * change in place.
     */
    private List<MessageMapper.DPHeader> data = new ArrayList<>();
    /**
     * Formats item.version as epoch milliseconds for the time label of every row.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Set only in setData and used for strings, colors and starting activities by every binding
     * helper, so binding before setData has nothing to read it from.
     */
    Activity activity;
    Context mContext;
    String cid = "";
    SmartPlayer smartPlayer;
    /**
     * These view fields are reassigned by initView for each row being bound, so the helpers always
     * write into the row currently passing through convert.
     */
    ImageButton btn_look;
    TextView tv_title;
    TextView tv_time;
    TextView tv_name;
    RelativeLayout picLayout;
    ImageView iv_select;
    /**
     * Upper limit on how many pictures a panoramic alarm loads, combined with the message's own
     * fileIndex by Math.min.
     */
    int picnumber = 1;
    LoadMoreCallback callback;
    private int fistMsgposition = -1;
    /**
     * Replaced with a new list for each panoramic alarm row; only the panoramic tap path in
     * initSmartPlayer reads it.
     */
    private List<String> urlList = new ArrayList<>();
    /**
     * Cached in setData from the cloud-storage pay state of cid and passed to the player and the
     * picture activities.
     */
    private boolean isCloudOpened;
    /**
     * Device type looked up once from cid; it decides panoramic handling and face-recognition
     * support.
     */
    int os;

    public MessageDetailsAdapter(List<MessageMapper.DPHeader> data, String cid, int picnumber) {
        super(data);
        this.data = data;
        LogUtils.e("data.size " + data.size());
        this.cid = cid;
        // os and hasFaceDetect are fixed here for the adapter's lifetime, so a later change in the
        // device's props is not seen until a new adapter is built.
        os = DevicePropsManager.getInstance().getOsByCid(cid);
        hasFaceDetect = DeviceParamUtil.hasFaceRecognitionSwitch(os);
        this.picnumber = picnumber;
        // Item type 1 is an alarm row with a picture, type 2 a text row and type 3 an SD-card row.
        addItemType(1, R.layout.message_alarm_item_layout);
        addItemType(2, R.layout.message_text_item_layout);
        addItemType(3, R.layout.message_text_item_layout);

        // Taps change selection only in delete mode; outside it a tap on the row itself does
        // nothing here.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The length check skips rows whose position has no selectState slot, such as rows
                // bound before selectState was resized.
                if (isDeleteMode && position < selectState.length) {
                    // Toggles the slot: 1 becomes 0 and 0 becomes 1, then only that row is redrawn
                    // to update its check mark.
                    int flag = selectState[position] == 1 ? 0 : 1;
                    selectState[position] = flag;
                    notifyItemChanged(position);
                    // Passes true when the row just became selected so the listener is told at
                    // least one row is chosen.
                    checkSelect(flag != 0);
                }
            }
        });
    }

    /**
     * Must be set before rows can be bound, because convert returns at once while the callback is
     * null.
     */
    public void setLoadmoreCallback(LoadMoreCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageMapper.DPHeader item) {
        // Without a callback no row content is filled in at all.
        if (callback == null) return;
        // Binding the last row asks for the next page, so scrolling to the end drives paging.
        if (helper.getAdapterPosition() == getItemCount() - 1) {
            callback.loadmore();
        }
        // Taken before initView, which reads resources from it to reset the title color.
        mContext = helper.itemView.getContext();
        Log.e(TAG, "qwe...all fragment dpId is:" + item.msgId);
        switch (item.getItemType()) {
            case 1:
                initView(helper, item, 1);
                // Message ids not listed here leave the row with only its time and a reset title
                // color.
                switch (item.msgId) {
                    case 401:
                        try {
                            bellMsg(helper, item);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 526:
                        aiFaceDetect(helper, item);
                        break;
                    case 505:
                    case 544:
                    case 565://宠物侦测
                    case 566://大声音
                        // Ids 505, 544, 565 and 566 first get the generic warning title;
                        // alarmDetect may then replace it for 544, 565 and 566.
                        tv_title.setText(activity.getString(R.string.MSG_WARNING));
                        alarmDetect(helper, item);
                        break;
                    case 545://车辆侦测
                        alarmDetect(helper, item);
                        break;
                    case 558:
                    case 563://手机检测
                    case 564://安全帽侦测
                        humanDetect(helper, item);
                        break;
                    case 556://哭声
                        // Crying rows keep this title because alarmDetect sets no text for 556.
                        tv_title.setText(activity.getString(R.string.Crying));
                        alarmDetect(helper, item);
                        break;
                }
                break;
            case 2:
                initView(helper, item, 2);
                // A payload that fails to decode is caught here, leaving the title as initView
                // left it.
                try {
                    switch (item.msgId) {
                        case 527:
                            // The 527 payload is a bare msgpack string holding the registered
                            // name, inserted into the success text.
                            String name = MsgPackUtils.unpack(item.bytes, String.class);
                            tv_title.setText(activity.getString(R.string.SUCCESS_REGFACE, name));
                            break;
                        case 603:
                            MessageMapper.DevAccountShare devAccountShare = MsgPackUtils.unpack(item.bytes, MessageMapper.DevAccountShare.class);
                            // The share flag picks between the shared and unshared strings, both
                            // filled with the account.
                            int show = devAccountShare.isShare ? R.string.MSG_SHARE : R.string.MSG_UNSHARE;
                            tv_title.setText(activity.getString(show, devAccountShare.account));
                            break;
                        case 219:
                            tv_title.setText(activity.getString(R.string.MSG_BIND));
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                initView(helper, item, 3);
                sdCardMsg(helper, item);
                break;
        }
    }

    /**
     * Type 1 rows also hold the picture layout and player; types 2 and 3 share the text layout and
     * only need the look button.
     */
    private void initView(BaseViewHolder helper, MessageMapper.DPHeader item, int type) {
        switch (type) {
            case 1:
                btn_look = helper.getView(R.id.btn_look);
                smartPlayer = helper.getView(R.id.smart_player);
                picLayout = helper.getView(R.id.pic_layout);
                break;
            case 2:
            case 3:
                btn_look = helper.getView(R.id.btn_look);
                break;
        }
        tv_title = helper.getView(R.id.tv_title);
        // The color is reset on every bind because aiFaceDetect may have tinted this recycled
        // title red or green.
        tv_title.setTextColor(mContext.getResources().getColor(R.color.text_333333));
        tv_time = helper.getView(R.id.tv_time);
        tv_name = helper.getView(R.id.tv_name);
        iv_select = helper.getView(R.id.iv_select);
        int pos = helper.getAdapterPosition();
        iv_select.setVisibility(isDeleteMode ? View.VISIBLE : View.GONE);
        LogUtils.e("position:::" + pos + "::data.size:" + (data == null ? 0 : data.size()) + "selectState:" + (selectState == null ? 0 : selectState.length));
        // In delete mode the check mark mirrors selectState; the length check guards against a
        // position beyond the array.
        if (isDeleteMode && pos < selectState.length) {
            iv_select.setSelected(selectState[pos] == 1);
        }
        tv_time.setText(mSimpleDateFormat.format(new Date(item.version)));
    }


    private void sdCardMsg(BaseViewHolder helper, final MessageMapper.DPHeader item) {
        MessageMapper.DPSdcardSummary dpSdcardSummary;
        try {

            // Message 204 carries the newer layout and is copied into a DPSdcardSummary so the
            // branches below handle both layouts alike.
            if (item.msgId == 204){
                MessageMapper.NewSdcardMsg newSdcardMsg = MsgPackUtils.unpack(item.bytes, MessageMapper.NewSdcardMsg.class);
                dpSdcardSummary = new MessageMapper.DPSdcardSummary();
                dpSdcardSummary.errCode = newSdcardMsg.sd_error;
                dpSdcardSummary.hasSdcard = newSdcardMsg.hasSdcard;

            }else {
                dpSdcardSummary = MsgPackUtils.unpack(item.bytes, MessageMapper.DPSdcardSummary.class);
            }

            // Three outcomes: a card with a nonzero errCode shows the error text and a button to
            // settings, a card with errCode 0 shows the inserted text, and no card shows the
            // removed text.
            if (dpSdcardSummary.hasSdcard == true) {
                if (dpSdcardSummary.errCode != 0) {
                    tv_title.setText(activity.getResources().getString(R.string.MSG_SD_ON_1));
                    btn_look.setVisibility(View.VISIBLE);
                    btn_look.setImageResource(R.drawable.message_init_sdcard);
                    btn_look.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The device is looked up at tap time, so a device unbound since
                            // binding does nothing.
                            MsgCidData mVideoInfo = JFGDevices.getInstance().getDeviceInfoByCid(cid);
                            if (mVideoInfo == null) return;
                            activity.startActivity(new Intent(activity, DeviceSettingActivity.class).putExtra("CIDINFO", mVideoInfo.cid));
                        }
                    });
                } else {
                    tv_title.setText(activity.getResources().getString(R.string.MSG_SD_ON));
                    btn_look.setVisibility(View.GONE);
                }
            } else {
                tv_title.setText(activity.getResources().getString(R.string.MSG_SD_OFF));
                btn_look.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bellMsg(BaseViewHolder helper, MessageMapper.DPHeader item) throws IOException {
        // A null decode result leaves the row without a picture or a call-state title.
        MessageMapper.DPIDBellCallMsg dBellMsg = MsgPackUtils.unpack(item.bytes, MessageMapper.DPIDBellCallMsg.class);
        if (dBellMsg == null) return;

        int type = dBellMsg.regionType;
        // regionType picks the storage region for the signed URL; the object key is cid plus the
        // call time, as built by getImagePathForT02.
        GlideUrl glideUrl = OssHelper.applySinger(type, getImagePathForT02(cid, String.valueOf(dBellMsg.time)));
        setLookListener(item);


        initSmartPlayer(picLayout, smartPlayer, glideUrl, helper.getAdapterPosition(), item, null);
        LogUtils.i("401 glideurl is:" + glideUrl.toStringUrl());

        // isOk 0 means the call was missed and 1 answered; any other value leaves the title
        // unchanged.
        switch (dBellMsg.isOk) {
            case 0x00:
                tv_title.setText(activity.getString(R.string.DOOR_UNCALL));
                break;
            case 0x01:
                tv_title.setText(activity.getString(R.string.DOOR_CALL));
                break;
        }
    }

    /**
     * 人脸识别消息
     */
    private void aiFaceDetect(final BaseViewHolder helper, final MessageMapper.DPHeader item) {
        // The payload is decoded to a generic msgpack Value and then read by the entity's own
        // unpack, not by class-based unpack.
        Value decodeData = MsgPackUtils.unpackValue(item.bytes);
        MessageMapper.DPCameraAIWarmMsg dpEntity = new MessageMapper.DPCameraAIWarmMsg();
        // The prefix is the AI alarm string formatted with an empty argument; names are appended
        // after it.
        StringBuilder suf = new StringBuilder(activity.getString(R.string.DETECTED_AI_alarm, ""));
        String temperature = "";
        dpEntity.unpack(decodeData);

        setLookListener(item);
        // Face pictures use the 7day/AI path, unlike bell and most alarm pictures.
        GlideUrl glideUrl = OssHelper.applySinger(dpEntity.regionType, getImagePath(cid, String.valueOf(dpEntity.time)));
        //体温
        if (dpEntity.persons.size() == 0) {
            suf.delete(0, suf.length());
            suf.append(activity.getString(R.string.MSG_WARNING));
        } else {
            // Only the first person's temperature is shown, even when several faces are listed.
            float tempeartureNumber = dpEntity.persons.get(0).Temperature;
            // A temperature of 0.0 means no reading; a reading follows the names.
            if (tempeartureNumber != 0.0f) {
                // A true preference shows Fahrenheit, converted by DecimalUtil; otherwise Celsius.
                if (PreferenceUtil.getTempeartureUnit()) {
                    temperature = "(" + activity.getResources().getString(R.string.temperature) + ":" + DecimalUtil.decimalformatFahrenheit(tempeartureNumber) + "℉)";
                } else {
                    temperature = "(" + activity.getResources().getString(R.string.temperature) + ":" + DecimalUtil.decimalformat(tempeartureNumber) + "℃)";
                }
                // Readings of 37.3 and above turn the title red, lower ones light green; for
                // example 37.5 is red and 36.8 green.
                if (tempeartureNumber > 37.3f || tempeartureNumber == 37.3f) {
                    tv_title.setTextColor(activity.getResources().getColor(R.color.red));
                } else {
                    tv_title.setTextColor(activity.getResources().getColor(R.color.light_green));
                }
            } else {
                tv_title.setText("");
            }
            //人脸
            String name = dpEntity.persons.get(0).name;
            name = TextUtils.isEmpty(name) ? activity.getString(R.string.MESSAGES_STRANGER) : name;
            suf.append(name);
            for (int i = 1; i < dpEntity.persons.size(); i++) {
                suf.append(",");
                name = dpEntity.persons.get(i).name;
                name = TextUtils.isEmpty(name) ? activity.getString(R.string.MESSAGES_STRANGER) : name;
                suf.append(name);
            }
        }
        // The temperature part is empty when there was no reading, so the title is then the names
        // alone.
        tv_title.setText(suf.toString() + temperature);
        initSmartPlayer(picLayout, smartPlayer, glideUrl, helper.getAdapterPosition(), item, null);
        LogUtils.i(" 526 glideurl is:" + glideUrl);
    }

    private void alarmDetect(BaseViewHolder helper, MessageMapper.DPHeader item) {
        try {
            // Decode errors and missing fields are caught at the end of the method and leave the
            // row partly filled.
            MessageMapper.DPAlarm dpAlarm = MsgPackUtils.unpack(item.bytes, MessageMapper.DPAlarm.class);
            if (dpAlarm == null) return;
            setLookListener(item);
            GlideUrl glideUrl;
            int alarmType = dpAlarm.dir_type;
            // For example picnumber 3 with fileIndex 2 gives 2, so two pictures are collected.
            int number = Math.min(picnumber, dpAlarm.fileIndex);
            Log.i(TAG, "qwe...dpAlarm=" + dpAlarm.toString());
            // Only panoramic devices collect the extra picture URLs used by the panoramic viewer.
            if (DeviceParamUtil.isPanoram(os)) {
                urlList = new ArrayList<>();
                // With at least two pictures the first is always key time_1; the later ones are
                // time_2 and time_3 when dir_type is 0, otherwise the single 7day/AI picture
                // repeated.
                if (number >= 2) {
                    glideUrl = OssHelper.applySinger(dpAlarm.ossType, getImagePathForT02(cid, dpAlarm.time + "_1"));
                    urlList.add(glideUrl.toStringUrl());
                    Log.i(TAG, "qwe...number=1 glideurl is:" + glideUrl);
                    int type = dpAlarm.ossType;
                    String fileNameAndPath = alarmType == 0 ? getImagePathForT02(cid, dpAlarm.time + "_2") : getImagePath(cid, String.valueOf(dpAlarm.time));
                    glideUrl = OssHelper.applySinger(type, fileNameAndPath);
                    Log.i(TAG, "qwe...number >2 glideurl is:" + glideUrl);
                    urlList.add(glideUrl.toStringUrl());
                    if (number >= 3 && dpAlarm != null) {
                        type = dpAlarm.ossType;
                        fileNameAndPath = alarmType == 0 ? getImagePathForT02(cid, dpAlarm.time + "_3") : getImagePath(cid, String.valueOf(dpAlarm.time));
                        glideUrl = OssHelper.applySinger(type, fileNameAndPath);
                        Log.i(TAG, "qwe...number >3 glideurl is:" + glideUrl);
                        urlList.add(glideUrl.toStringUrl());
                    }
                } else {
                    // With fewer than two pictures one URL is built, choosing the 7day/AI path
                    // when dir_type is 1 and time_1 otherwise.
                    glideUrl = dpAlarm.dir_type == 1 ? OssHelper.applySinger(dpAlarm.ossType, getImagePath(cid, String.valueOf(dpAlarm.time))) : OssHelper.applySinger(dpAlarm.ossType, getImagePathForT02(cid, dpAlarm.time + "_1"));
                    urlList.add(glideUrl.toStringUrl());
                }
            }

            // The row thumbnail uses the same choice as the single-picture case above, whatever
            // the device type.
            glideUrl = dpAlarm.dir_type == 1 ? OssHelper.applySinger(dpAlarm.ossType, getImagePath(cid, String.valueOf(dpAlarm.time))) : OssHelper.applySinger(dpAlarm.ossType, getImagePathForT02(cid, dpAlarm.time + "_1"));
            Log.i(TAG, "qwe...AlarmDetect  glideurl is:" + glideUrl.toStringUrl() + " urlList=" + urlList.toString());

            initSmartPlayer(picLayout, smartPlayer, glideUrl, helper.getAdapterPosition(), item, urlList);


            // 544 gets the human detection title and 566 the loud sound title; 545 and 565 build
            // titles from their object counts; other ids keep the title set in convert.
            if (item.msgId == 544) {
                tv_title.setText(activity.getString(R.string.MESSAGE_HUMAN_DETECTION));
            } else if (item.msgId == 545) {
                formatCarAiMsg(dpAlarm.objects);
            } else if (item.msgId == 565) {
                formatAnimalAiMsg(dpAlarm.objects);
            } else if (item.msgId == 566) {
                tv_title.setText(activity.getString(R.string.larger_sound));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void humanDetect(BaseViewHolder helper, MessageMapper.DPHeader item){
        try {
            // Decoded as HumanDetectAlarm, which also carries the person attributes used for the
            // title.
            MessageMapper.HumanDetectAlarm dpAlarm = MsgPackUtils.unpack(item.bytes, MessageMapper.HumanDetectAlarm.class);
            if (dpAlarm == null) return;
            setLookListener(item);
            GlideUrl glideUrl;
            int alarmType = dpAlarm.dir_type;
            // The picture logic below matches alarmDetect: the same cap, the same time_1 to time_3
            // keys and the same dir_type choice.
            int number = Math.min(picnumber, dpAlarm.fileIndex);
            if (DeviceParamUtil.isPanoram(os)) {
                urlList = new ArrayList<>();
                if (number >= 2) {
                    glideUrl = OssHelper.applySinger(dpAlarm.ossType, getImagePathForT02(cid, dpAlarm.time + "_1"));
                    urlList.add(glideUrl.toStringUrl());
                    LogUtils.i("number=1 glideurl is:" + glideUrl);
                    int type = dpAlarm.ossType;
                    String fileNameAndPath = alarmType == 0 ? getImagePathForT02(cid, dpAlarm.time + "_2") : getImagePath(cid, String.valueOf(dpAlarm.time));
                    glideUrl = OssHelper.applySinger(type, fileNameAndPath);
                    LogUtils.i("number >2 glideurl is:" + glideUrl);
                    urlList.add(glideUrl.toStringUrl());
                    if (number >= 3 && dpAlarm != null) {
                        type = dpAlarm.ossType;
                        fileNameAndPath = alarmType == 0 ? getImagePathForT02(cid, dpAlarm.time + "_3") : getImagePath(cid, String.valueOf(dpAlarm.time));
                        glideUrl = OssHelper.applySinger(type, fileNameAndPath);
                        LogUtils.i("number >3 glideurl is:" + glideUrl);
                        urlList.add(glideUrl.toStringUrl());
                    }
                } else {
                    glideUrl = dpAlarm.dir_type == 1 ? OssHelper.applySinger(dpAlarm.ossType, getImagePath(cid, String.valueOf(dpAlarm.time))) : OssHelper.applySinger(dpAlarm.ossType, getImagePathForT02(cid, dpAlarm.time + "_1"));
                    urlList.add(glideUrl.toStringUrl());
                }
            }
            glideUrl = dpAlarm.dir_type == 1 ? OssHelper.applySinger(dpAlarm.ossType, getImagePath(cid, String.valueOf(dpAlarm.time))) : OssHelper.applySinger(dpAlarm.ossType, getImagePathForT02(cid, dpAlarm.time + "_1"));
            LogUtils.i("humanDetect glideurl is:" + glideUrl);
            initSmartPlayer(picLayout, smartPlayer, glideUrl, helper.getAdapterPosition(), item, urlList);

            // 564 and 563 use per-class counts from objects; all other ids handled here describe
            // the people found from their attribute maps.
            if (item.msgId==564){//安全帽侦测
                formatHelmetAttribute(dpAlarm.objects);
            }else if(item.msgId==563){//手机侦测
                formatCellphoneAttribute(dpAlarm.objects);
            }else {
                tv_title.setText(formatAttribute(dpAlarm.attributes, activity));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Set in the constructor from os; it picks whether setData registers messages as an AI device
     * or a plain device.
     */
    boolean hasFaceDetect = false;

    private void formatAnimalAiMsg(int[] objects) {
        // A null or empty array leaves the title as set by convert.
        if(objects==null||objects.length<=0)return;
        // A first entry of 0 stands for an animal that is neither cat nor dog.
        if (objects[0]==0){
            tv_title.setText(activity.getString(R.string.DETECTED_AI)+activity.getString(R.string.other_animals));
        }else {
            StringBuilder builder = new StringBuilder();
            builder.append(activity.getResources().getString(R.string.DETECTED_AI));
            int cat_count = 0;
            int dog_count = 0;
            // Entries equal to 2 count as cats and 3 as dogs; other values are ignored.
            for (int i = 0; i < objects.length; i++) {
                if (objects[i] == 2) {
                    cat_count++;
                } else if (objects[i] == 3) {
                    dog_count++;
                }
            }
            // Only one species is shown and cats come first; [2,2,3] gives the detected text, then
            // " 2 " and the cat string, dropping the dog.
            if (cat_count != 0) {
                builder.append(" ");
                builder.append(cat_count);
                builder.append(" ");
                builder.append(activity.getResources().getString(R.string.AI_CAT));
            } else if (dog_count != 0) {
                builder.append(" ");
                builder.append(dog_count);
                builder.append(" ");
                builder.append(activity.getResources().getString(R.string.AI_DOG));
            }
            tv_title.setText(builder.toString());
        }
    }
    private void formatCarAiMsg(int[] objects) {
        // Each index of objects is a vehicle type and each value its count; the car_types array
        // must have at least as many entries as objects.
        if (objects!=null&&objects.length>0) {
            StringBuilder builder = new StringBuilder();
            builder.append(activity.getResources().getString(R.string.DETECTED_AI));
            String[] strs = activity.getResources().getStringArray(R.array.car_types);
            for (int i = 0; i < objects.length; i++) {
                // Zero counts are skipped; [0,2,1] gives the detected text, then " 2 " with type 1
                // and " 1 " with type 2.
                if (objects[i] != 0) {
                    builder.append(" ");
                    builder.append(objects[i]);
                    builder.append(" ");
                    builder.append(strs[i]);
                }
            }
            tv_title.setText(builder.toString());
        }else {
            tv_title.setText(activity.getString(R.string.vehicle_detected));
        }
    }
    private void formatCellphoneAttribute(int[] objects) {
        // Only objects[0], the count of phone users, is read; null or empty input leaves the title
        // as it was.
        if (objects!=null&&objects.length>0) {
            StringBuilder builder = new StringBuilder();
            builder.append(activity.getResources().getString(R.string.DETECTED_AI));
            if (objects[0]>0){
                builder.append(" ");
                builder.append(objects[0]);
                builder.append(" ");
                builder.append(activity.getResources().getString(R.string.Watch_mobile_phone));
                tv_title.setText(builder.toString());
            }else {
                tv_title.setText(activity.getString(R.string.MSG_WARNING));
            }
        }
    }
    private void formatMaskAttribute(int[] objects) {

    }
    private void formatHelmetAttribute(int[] objects) {
        if (objects != null && objects.length > 0) {
            StringBuilder builder = new StringBuilder();
            // Reads two counts, objects[0] for helmets and objects[1] for no helmet, so the array
            // needs at least two entries.
            if (objects[0]==0&&objects[1]==0){
                tv_title.setText(activity.getString(R.string.MSG_WARNING));
            }else {
                builder.append(activity.getResources().getString(R.string.DETECTED_AI));
                // Each nonzero count is appended in turn; [1,2] gives the detected text, " 1 " and
                // the helmet string, then " 2 " and the no-helmet string.
                if (objects[0]>0){
                    builder.append(" ");
                    builder.append(objects[0]);
                    builder.append(" ");
                    builder.append(activity.getResources().getString(R.string.safety_helmet));
                }
                if (objects[1]>0) {
                    builder.append(" ");
                    builder.append(objects[1]);
                    builder.append(" ");
                    builder.append(activity.getResources().getString(R.string.no_helmet));
                }
                tv_title.setText(builder.toString());
            }
        }
    }

    /**
     * Each map in list describes one person; gender, smoke, cellphone and face_mask values are
     * tallied and the rest ignored.
     */
    private String formatAttribute(ArrayList<Map<String, String>> list, Context context) {
        StringBuilder builder = new StringBuilder();
        StringBuilder builderMobile = new StringBuilder();
        int maleNumber = 0;
        int femaleNumber = 0;
        int smokeFlag = 0;//1表示检测到吸烟
        int noMaskNumber = 0;
        for (int i = 0; i < list.size(); i++) {
            for (Map.Entry<String, String> entry : list.get(i).entrySet()) {
                // Only the two gender values counted here add to the person total below; a map
                // with another gender value adds no one.
                if ("gender".equals(entry.getKey())) {
                    if ("男性".equals(entry.getValue())) {
                        maleNumber++;
                    } else if ("女性".equals(entry.getValue())) {
                        femaleNumber++;
                    }
                    continue;
                }
                if ("smoke".equals(entry.getKey())) {
                    // Smoking is a flag, not a count: any one match adds the smoke text once.
                    if ("吸烟".equals(entry.getValue())) {
                        smokeFlag = 1;
                    }
                    continue;
                }
                if ("cellphone".equals(entry.getKey())) {//某人在使用手机？
                    // Phone texts are collected per person with no separator between them and are
                    // added after the other parts.
                    if ("看手机".equals(entry.getValue())) {
                        builderMobile.append(context.getResources().getString(R.string.Watch_mobile_phone));
                    } else if ("打电话".equals(entry.getValue())) {
                        builderMobile.append(context.getResources().getString(R.string.phone));
                    }
                    continue;
                }
                //face_mask?无口罩
                if ("face_mask".equals(entry.getKey()) && "无口罩".equals(entry.getValue())) {
                    noMaskNumber++;
                    continue;
                }
            }
        }
        // The person total comes only from gender entries; with none the neutral detected text
        // opens the title instead.
        int personCount = maleNumber + femaleNumber;
        if (personCount > 0) {
            builder.append(context.getResources().getString(R.string.MESSAGE_HUMAN_DETECTION));
            builder.append("*");
            builder.append(personCount);
            builder.append("、");
        } else {
            builder.append(context.getResources().getString(R.string.detected));
        }
        if (smokeFlag != 0) {
            builder.append(context.getResources().getString(R.string.smoke));
            builder.append("、");
        }
        if (noMaskNumber > 0) {
            builder.append(context.getResources().getString(R.string.no_mask));
            builder.append("*");
            builder.append(noMaskNumber);
            builder.append("、");
        }
        builder.append(builderMobile);
        // Drops a trailing "、". For example, 2 persons and 1 without mask gives
        // "<MESSAGE_HUMAN_DETECTION>*2、<no_mask>*1、", which becomes
        // "<MESSAGE_HUMAN_DETECTION>*2、<no_mask>*1".
        int end = builder.lastIndexOf("、");
        return end < 0 || end != builder.length() - 1 ? builder.toString() : builder.substring(0, end);
    }

    /**
     * 加载更多的时候需要刷新列表数据
     */
    public void setData(List<MessageMapper.DPHeader> d, long version, boolean hasNewMore, Activity oActivity) {
        this.activity = oActivity;
        // A version of 0 marks the first page, which replaces the list; any other version appends
        // the page to what is already shown.
        if (version == 0) {
            fistMsgposition = -1;
            data.clear();
        }
        data.addAll(d);
        LogUtils.e("data.size " + d.size());
        // Rebuilding the array on every page keeps its length equal to data's, but clears any
        // selections made so far.
        selectState = new int[data.size()];
        isCloudOpened = !Oss.getInstance().isOssNeedPayFromCache(cid);
        // Only the newly loaded page d is passed on, together with whether more pages exist.
        MessageProvider.getInstance().createAIMessageStructHolder(cid, d, hasNewMore, hasFaceDetect ? Constants.AI_DEVICE : Constants.JFG_DEVICE);
        notifyDataSetChanged();
    }

    private void setLookListener(final MessageMapper.DPHeader dpHeader) {
        // The device is looked up when the row is bound, and the click handler uses that result.
        final MsgCidData mVideoInfo = JFGDevices.getInstance().getDeviceInfoByCid(cid);
        long time = 0;
        if (mVideoInfo != null && mVideoInfo.sdcard == 1) {
            time = String.valueOf(dpHeader.version).length() > 11 ? dpHeader.version / 1000 : dpHeader.version;
        }
        btn_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A device that is no longer bound shows a failure toast instead of opening a
                // player.
                if (mVideoInfo == null) {
                    ToastUtil.showFailToast(activity, activity.getString(R.string.MSG_UNBIND));
                    return;
                }
                // Devices with an SD card open the history player at the message version; others
                // open the web player with the version as the start time.
                if (mVideoInfo.sdcard == 1) {
                    activity.startActivity(new Intent(activity, HistoryVideoActivity.class).putExtra("CIDINFO", mVideoInfo).putExtra("time", dpHeader.version));
                } else {
                    Date d = new Date(dpHeader.version);
                    Intent intent = new Intent(activity, WebPlayerNewActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("dev", mVideoInfo);
                    intent.putExtra("timeFromPrePage", d.getTime());
                    activity.startActivity(intent);
                }
            }
        });
    }

    private void initSmartPlayer(RelativeLayout picLayout, SmartPlayer sp, GlideUrl glideUrl, int pos, final MessageMapper.DPHeader header, final List<String> urlList) {
        // Every row player is set to slide play and initialized with the message time in seconds,
        // version divided by 1000.
        sp.setSlidePlayType(true);
        sp.init(picLayout, activity, glideUrl, pos, cid, os, header.version / 1000L, isCloudOpened);
        sp.setOnVideoScreenOnClick(new SmartPlayer.OnVideoScreenOnClick() {
            @Override
            public void onScreenOnClick(View view) {
                // Panoramic devices open the panoramic viewer with the URL list gathered by the
                // alarm helpers, starting at index 0.
                if (DeviceParamUtil.isPanoram(os)) {
                    MsgData m = new MsgData();
                    m.os = os;
                    m.cid = cid;
                    m.time = header.version / 1000L;
                    m.urllist = urlList;
                    activity.startActivity(new Intent(activity, PanoramicActivity.class).putExtra("time", m).putExtra("index", 0).putExtra("isCloudOpen", isCloudOpened));
                } else {
                    // Other devices open the picture activity; to2Image is false only for face
                    // messages, id 526, whose pictures use the 7day/AI path.
                    activity.startActivity(new Intent(activity, MessagePicturesActivity.class).putExtra("time", header.version / 1000L).putExtra("to2Image", header.msgId != 526).putExtra("sub_index", 0).putExtra("cid", cid).putExtra("isCloudOpen", isCloudOpened));
                }
            }
        });
    }


    /**
     * Callbacks for the delete-mode screen: whether at least one row is selected and whether every
     * row is.
     */
    public interface OnItemSelectStateListener {
        void hasSelected(boolean isSelected);

        void hasAllSlected(boolean isAllSlected);

    }

    public void setItemSelectStateListener(OnItemSelectStateListener itemSelectStateListener) {
        onItemSelectStateListener = itemSelectStateListener;
    }

    /**
     * Switching to the mode already active does nothing; a real switch clears all selections and
     * redraws every row.
     */
    public void updateMode(boolean isDeleteMode) {
        if (this.isDeleteMode == isDeleteMode) return;
        selectState = new int[data.size()];
        this.isDeleteMode = isDeleteMode;
        notifyDataSetChanged();
    }

    public boolean getMode() {
        return isDeleteMode;
    }

    /**
     * The array is always scanned. Any 1 marks the list as having a selection, and any 0
     * clears the all-selected flag.
     */
    private void checkSelect(boolean b) {
        if (selectState == null || selectState.length == 0) return;

        boolean isAllSelected = true;
        boolean isSelected = b;
        for (int i : selectState) {
            if (i == 1) {
                isSelected = true;
            } else {
                isAllSelected = false;
            }
        }
        if (onItemSelectStateListener != null) {
            onItemSelectStateListener.hasSelected(isSelected);
            onItemSelectStateListener.hasAllSlected(isAllSelected);
        }
    }

    /**
     * Sets each slot to 1 or 0 at once; the listener is told only when the list is not empty.
     */
    public void selectAll(boolean isSelectAll) {
        for (int i = 0; i < selectState.length; i++) {
            selectState[i] = isSelectAll ? 1 : 0;
            notifyDataSetChanged();
        }
        if (data.size() != 0)
            checkSelect(isSelectAll);

    }

    /**
     * Each selected position becomes a pair of msgId and version, which identifies the message to
     * delete.
     */
    public List<MessageMapper.DPPair> getDelete() {
        List<MessageMapper.DPPair> ids = new ArrayList<>();
        for (int i = 0; i < selectState.length; i++) {
            if (selectState[i] == 1) {
                MessageMapper.DPHeader dpHeader = data.get(i);
                ids.add(new MessageMapper.DPPair(dpHeader.msgId, dpHeader.version));
            }
        }
        return ids;
    }

    public boolean deleteSucess() {
        boolean isAllDeleted = true;
        // Walks from the end so removing a row never shifts the positions of rows not yet checked.
        for (int i = selectState.length - 1; i >= 0; i--) {
            if (selectState[i] == 1) {
                data.remove(i);
            }
        }
        // Returns true when nothing is left; either way the selections are cleared and delete mode
        // ends.
        isAllDeleted = data.size() == 0;
        if (!isAllDeleted) {
            selectState = new int[data.size()];
        }
        selectState = new int[data.size()];
        isDeleteMode = false;
        notifyDataSetChanged();
        return isAllDeleted;
    }

    /**
     * Empties the list and redraws the rows without resizing selectState.
     */
    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Builds the 7day/AI key from the binding phone preference, cid and time; with cid "c" and
     * time "5" it ends in "/AI/c/5.jpg".
     */
    private String getImagePath(String cid, String time) {
        StringBuilder sb = new StringBuilder();
        sb.append("7day/").append(PreferenceUtil.getBindingPhone(activity)).append("/AI/").append(cid).append("/").append(time).append(".jpg");
        Log.e(TAG, "qwe...getImagePath()  imgPath=" + sb.toString());
        return sb.toString();
    }

    /**
     * Builds the plain key cid/time.jpg; cid "c" and time "5_1" give "c/5_1.jpg".
     */
    private String getImagePathForT02(String cid, String time) {
        StringBuilder sb = new StringBuilder();
        sb.append(cid).append("/").append(time).append(".jpg");
        Log.e(TAG, "qwe...getImagePathForT02()  imgPath=" + sb.toString());
        return sb.toString();
    }
    private int getIconByid(int msgId){
        int resId=R.drawable.ydzc;
        switch (msgId){
            case 526:
                resId=R.drawable.ai_rl;
                break;
            case 558:
            case 544:
                resId=R.drawable.message_icon_move;
                break;
            case 546://自行车报警
                resId=R.drawable.message_icon_bike;
                break;
            case 545://车辆侦测
                resId=R.drawable.message_car;
                break;
            case 505:
            case 564:
            case 563:
            case 565:
            case 556:
                resId=R.drawable.ydzc;
                break;
            case 204:
                resId=R.drawable.message_icon_sdcard;
                break;
            case 527:
            case 219:
                resId=R.drawable.message_icon_system;
                break;
            case 222:
                resId=R.drawable.message_icon_sd;
                break;
        }
        return resId;
    }
}
