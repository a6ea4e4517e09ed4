package com.prinono.netcam.activity.message;

import android.content.Context;

import com.bumptech.glide.load.model.GlideUrl;
import com.telberix.agreement.Constants;
import com.telberix.agreement.msgpack.bean.MessageMapper;
import com.telberix.agreement.msgpack.util.MsgPackUtils;
import com.telberix.agreement.oss.OssHelper;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.log.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per camera, the picture messages of the message list that is loaded (filled by
 * MessageDetailsAdapter.setData), so that the picture screens can find the pictures of a message
 * from its time alone.
 */
public class MessageProvider {
    private static final String TAG = "MessageProvider";
    /** Alarms name at most three shots: "<cid>/<time>_1.jpg" .. "_3.jpg". */
    private static final int MAX_PICTURES = 3;

    private static volatile MessageProvider sInstance;

    private final Map<String, AIMessageStructHolder> holders = new HashMap<>();

    public static MessageProvider getInstance() {
        if (sInstance == null) {
            synchronized (MessageProvider.class) {
                if (sInstance == null) {
                    sInstance = new MessageProvider();
                }
            }
        }
        return sInstance;
    }

    private MessageProvider() {
    }

    /**
     * Adds a page of a camera's messages. A page holding a message as new as the oldest one kept
     * is a reloaded first page and replaces what is kept; an older page is appended.
     * hasNewMore says whether older pages exist. Face messages (526) are kept only for a device
     * with face detection (deviceType Constants.AI_DEVICE).
     */
    public synchronized void createAIMessageStructHolder(String cid, List<MessageMapper.DPHeader> list, boolean hasNewMore, int deviceType) {
        if (cid == null || list == null) return;
        List<AIMessageStruct> page = new ArrayList<>();
        long newest = -1;
        for (MessageMapper.DPHeader header : list) {
            newest = Math.max(newest, header.version);
            if (header.msgId == 526 && deviceType != Constants.AI_DEVICE) continue;
            AIMessageStruct struct = AIMessageStruct.from(header);
            if (struct != null) page.add(struct);
        }
        AIMessageStructHolder holder = holders.get(cid);
        if (holder == null || holder.structs.isEmpty() || newest >= holder.oldestVersion()) {
            holder = new AIMessageStructHolder(cid, deviceType);
            holders.put(cid, holder);
        }
        holder.deviceType = deviceType;
        holder.hasMore = hasNewMore;
        holder.add(page);
        LogUtils.i(TAG + " " + cid + " holds " + holder.structs.size() + " picture messages, more=" + hasNewMore);
    }

    /**
     * Marks that a camera has no messages older than those kept.
     */
    public synchronized void noMore(String cid) {
        AIMessageStructHolder holder = holders.get(cid);
        if (holder != null) holder.hasMore = false;
    }

    /**
     * The picture messages kept for a camera, newest first; null when none were loaded.
     */
    public synchronized AIMessageStructHolder getHolder(String cid) {
        AIMessageStructHolder holder = holders.get(cid);
        return holder == null ? null : holder.copy();
    }

    /**
     * The picture messages of one camera, newest first.
     */
    public static class AIMessageStructHolder {
        public final String cid;
        public int deviceType;
        /** Older messages exist that are not loaded yet. */
        public boolean hasMore;
        public final List<AIMessageStruct> structs = new ArrayList<>();

        AIMessageStructHolder(String cid, int deviceType) {
            this.cid = cid;
            this.deviceType = deviceType;
        }

        private void add(List<AIMessageStruct> page) {
            for (AIMessageStruct struct : page) {
                if (indexOf(struct.msgId, struct.version) < 0) {
                    structs.add(struct);
                }
            }
            Collections.sort(structs, (a, b) -> Long.compare(b.version, a.version));
        }

        private long oldestVersion() {
            return structs.get(structs.size() - 1).version;
        }

        private int indexOf(int msgId, long version) {
            for (int i = 0; i < structs.size(); i++) {
                AIMessageStruct s = structs.get(i);
                if (s.msgId == msgId && s.version == version) return i;
            }
            return -1;
        }

        /**
         * Index of the message whose version, in seconds, is timeSec; -1 when none is.
         */
        public int indexOfTime(long timeSec) {
            for (int i = 0; i < structs.size(); i++) {
                if (structs.get(i).version / 1000L == timeSec) return i;
            }
            return -1;
        }

        private AIMessageStructHolder copy() {
            AIMessageStructHolder c = new AIMessageStructHolder(cid, deviceType);
            c.hasMore = hasMore;
            c.structs.addAll(structs);
            return c;
        }
    }

    /**
     * One picture message: its DP id and version (ms), and from its payload the time that names
     * its pictures, the OSS region that holds them, how many there are and whether they are in
     * the AI store (dirType 1).
     */
    public static class AIMessageStruct {
        public int msgId;
        public long version;
        public long time;
        public int regionType;
        public int fileIndex;
        public int dirType;

        /**
         * The picture message in header, or null when header is no picture message or its
         * payload cannot be read.
         */
        static AIMessageStruct from(MessageMapper.DPHeader header) {
            AIMessageStruct s = new AIMessageStruct();
            s.msgId = header.msgId;
            s.version = header.version;
            try {
                switch (header.msgId) {
                    case 401: {
                        MessageMapper.DPIDBellCallMsg bell = MsgPackUtils.unpack(header.bytes, MessageMapper.DPIDBellCallMsg.class);
                        if (bell == null) return null;
                        s.time = bell.time;
                        s.regionType = bell.regionType;
                        s.fileIndex = 1;
                        return s;
                    }
                    case 526: {
                        MessageMapper.DPCameraAIWarmMsg face = new MessageMapper.DPCameraAIWarmMsg();
                        face.unpack(MsgPackUtils.unpackValue(header.bytes));
                        s.time = face.time;
                        s.regionType = face.regionType;
                        s.fileIndex = 1;
                        s.dirType = 1;
                        return s;
                    }
                    case 505:
                    case 544:
                    case 545:
                    case 556:
                    case 565:
                    case 566: {
                        MessageMapper.DPAlarm alarm = MsgPackUtils.unpack(header.bytes, MessageMapper.DPAlarm.class);
                        if (alarm == null) return null;
                        s.time = alarm.time;
                        s.regionType = alarm.ossType;
                        s.fileIndex = alarm.fileIndex;
                        s.dirType = alarm.dir_type;
                        return s;
                    }
                    case 558:
                    case 563:
                    case 564: {
                        MessageMapper.HumanDetectAlarm alarm = MsgPackUtils.unpack(header.bytes, MessageMapper.HumanDetectAlarm.class);
                        if (alarm == null) return null;
                        s.time = alarm.time;
                        s.regionType = alarm.ossType;
                        s.fileIndex = alarm.fileIndex;
                        s.dirType = alarm.dir_type;
                        return s;
                    }
                    default:
                        return null;
                }
            } catch (Exception e) {
                LogUtils.e(TAG + " unreadable message " + header.msgId + ": " + e);
                return null;
            }
        }

        /**
         * The signed picture addresses of this message for camera cid. A doorbell picture is
         * "<cid>/<time>.jpg"; AI pictures (face messages and dirType 1) are
         * "7day/<bound phone>/AI/<cid>/<time>.jpg"; other alarms have one to three numbered shots
         * "<cid>/<time>_<n>.jpg".
         */
        public List<GlideUrl> pictures(Context context, String cid) {
            List<GlideUrl> urls = new ArrayList<>();
            if (msgId == 401) {
                urls.add(OssHelper.applySinger(regionType, cid + "/" + time + ".jpg"));
            } else if (msgId == 526 || dirType == 1) {
                urls.add(OssHelper.applySinger(regionType, aiPath(context, cid, time)));
            } else {
                int count = Math.max(1, Math.min(MAX_PICTURES, fileIndex));
                for (int i = 1; i <= count; i++) {
                    urls.add(OssHelper.applySinger(regionType, cid + "/" + time + "_" + i + ".jpg"));
                }
            }
            return urls;
        }
    }

    /**
     * AI picture key in the 7-day store.
     */
    static String aiPath(Context context, String cid, long time) {
        return "7day/" + PreferenceUtil.getBindingPhone(context) + "/AI/" + cid + "/" + time + ".jpg";
    }
}
