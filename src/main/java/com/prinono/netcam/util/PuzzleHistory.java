/*
 * Turns a history bitmap response into per-day lists of one-minute recording slots and hands each
 * non-empty list to HistoryVideoContainer under a "yyyy-MM-dd" key. Each unit in a day's list
 * covers eight minutes starting at startDay plus 480 seconds per index. Each set bit of its video
 * mask marks a recorded minute, and the same bit of its mode mask gives that minute's mode. The
 * three parse variants differ only in how they pick the date key. The file also has bit-count and
 * zero-padding helpers and a shared set of static date formats.
 */
package com.prinono.netcam.util;

import android.util.Log;

import com.telberix.agreement.msgpack.bean.MsgTimeData;
import com.telberix.agreement.msgpack.request.HistoryBitRsp;
import com.telberix.agreement.msgpack.response.MsgHistoryListBaseRsp;
import com.telberix.agreement.utils.ListUtils;
import com.prinono.netcam.activity.device.bean.HistoryVideoContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * PuzzleHistory
 * 服务累计的拼图历史记录
 */
public class PuzzleHistory {

    private static final String TAG = "PuzzleHistory";

    private ConcurrentHashMap<String, ArrayList<MsgTimeData>> historyMap;
    private static final String safeForamtPattern = "yyyy-MM-dd";

    public void fetchHistoryArray(int start, int end) {

    }

    public void fetchHistoryByTime(int date) {

    }

    private ArrayList<Integer> dateList = new ArrayList<>();

    public static final SimpleDateFormat safeFormatlocal = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat safeFormatlocalShow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Entry i holds i + 1 zeros, which is the amount of padding that flatIntTo8bitStr needs for
     * its index.
     */
    private static final String[] HOLDER = {
            "0", "00", "000", "0000", "00000", "000000", "0000000", "00000000"
    };

    /**
     * Day keys come from DateFormatSyncUtils, so each minute is filed under the date of its own
     * start time. A null dataMap adds nothing, but the trace is still started and stopped.
     */
    public static void parseBit(HistoryBitRsp historys) {
        Set<Integer> curMonthSetTmp = null;
        if (null != historys.dataMap) {
            curMonthSetTmp = historys.dataMap.keySet();
        }
        PerformanceUtils.startTrace("parseBit");

        if (null != curMonthSetTmp) {
            HashMap<String, ArrayList<MsgTimeData>> tmpMap = new HashMap(16);
            long begin;
            String dateStr; //yyyy-MM-dd
            for (Integer startDay : curMonthSetTmp) {
                List<HistoryBitRsp.Unit> list = historys.dataMap.get(startDay);
                //uinx标准时间
                ArrayList<MsgTimeData> curArray;

                // ListUtils.getSize is used here so that a missing list for a day counts as zero
                // units.
                int count = ListUtils.getSize(list);
                for (int ii = 0; ii < count; ii++) {
                    HistoryBitRsp.Unit unit = list.get(ii);

                    if (unit.video == 0) {
                        continue;
                    }

                    // Unit ii starts 480 seconds after the day start. With startDay S, ii = 2 and
                    // video 0b101, slots start at S + 960 and S + 1080.
                    begin = startDay + ii * 8 * 60;
                    int position = 0;
                    int tmpVideo = unit.video;
                    // Shifting right until zero visits each set bit once, so a mask with n bits
                    // set adds n entries. A negative mask adds nothing because the loop needs a
                    // positive value.
                    while (tmpVideo > 0) {
                        if ((tmpVideo & 1) == 1) {
                            int offset = 60 * position;
                            long tmpBegin = begin + offset;

                            MsgTimeData data = new MsgTimeData();
                            data.begin = tmpBegin;
                            data.duration = 60;
                            // Bit 'position' of the mode mask belongs to the same minute as bit
                            // 'position' of the video mask.
                            data.mode = (unit.mode >> position) & 1;

                            //完成新的entry的功能
                            dateStr = DateFormatSyncUtils.format(new Date(tmpBegin * 1000), "yyyy-MM-dd");
                            curArray = tmpMap.get(dateStr);
                            if (null == curArray) {
                                curArray = new ArrayList<>();
                                tmpMap.put(dateStr, curArray);
                            }
                            //成功的录制没有去重哦添加到队尾就是了
                            curArray.add(data);
                        }
                        position++;
                        tmpVideo = tmpVideo >> 1;
                    }
                }
            }
            if (tmpMap.size() > 0) {
                for (String entry : tmpMap.keySet()) {
                    ArrayList<MsgTimeData> curs = tmpMap.get(entry);
                    if (ListUtils.isEmpty(curs)) {
                        continue;
                    }
                    // Only days that got at least one slot are handed to the container.
                    HistoryVideoContainer.getInstance().addDateList(entry, curs);
                }
            }
        }
        PerformanceUtils.stopTrace("parseBit");
    }

    public static final SimpleDateFormat safeFormat_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK);

    /**
     * Takes milliseconds, not seconds, and formats them in the device's default time zone.
     */
    public static String getTestTime(long tsMill) {
        return safeFormat_.format(new Date(tsMill));
    }

    /**
     * Files every slot of a response day under the date of startDay itself, using safeFormat, even
     * when a slot crosses midnight. The day's list is created before its units are read, so a day
     * with no set bits leaves an empty list, which the final loop skips.
     */
    public static void parseBit_OS17(HistoryBitRsp historys) {
        Set<Integer> curMonthSetTmp = null;
        if (null != historys.dataMap) {
            curMonthSetTmp = historys.dataMap.keySet();
        }
        PerformanceUtils.startTrace("parseBit");

        if (null != curMonthSetTmp) {
            HashMap<String, ArrayList<MsgTimeData>> tmpMap = new HashMap(16);
            long begin;
            String dateStr; //yyyy-MM-dd
            ArrayList<MsgTimeData> curArray;
            for (Integer startDay : curMonthSetTmp) {
                List<HistoryBitRsp.Unit> list = historys.dataMap.get(startDay);
                //uinx标准时间
                begin = startDay;
                //完成新的entry的功能
                dateStr = safeFormat.format(new Date(begin * 1000));
                Log.i(TAG, "解析到：" + dateStr);
                curArray = tmpMap.get(dateStr);
                if (null == curArray) {
                    curArray = new ArrayList<>();
                    tmpMap.put(dateStr, curArray);
                }
                int count = ListUtils.getSize(list);
                for (int ii = 0; ii < count; ii++) {
                    HistoryBitRsp.Unit unit = list.get(ii);

                    if (unit.video == 0) {
                        continue;
                    }

                    begin = startDay + ii * 8 * 60;
                    int position = 0;
                    int tmpVideo = unit.video;
                    while (tmpVideo > 0) {
                        if ((tmpVideo & 1) == 1) {
                            int offset = 60 * position;
                            long tmpBegin = begin + offset;

                            Log.d(TAG, "这条录像开始时间: " + getTestTime(tmpBegin * 1000));

                            // The constructor takes begin, duration and mode in that order, which
                            // matches the field values set in parseBit.
                            curArray.add(new MsgTimeData(tmpBegin, 60, (unit.mode >> position) & 1));
                        }
                        position++;
                        tmpVideo = tmpVideo >> 1;
                    }
                }
            }
            if (tmpMap.size() > 0) {
                for (String entry : tmpMap.keySet()) {
                    ArrayList<MsgTimeData> curs = tmpMap.get(entry);
                    if (ListUtils.isEmpty(curs)) {
                        continue;
                    }
                    HistoryVideoContainer.getInstance().addDateList(entry, curs);
                }
            }
        }
        PerformanceUtils.stopTrace("parseBit");
    }

    /**
     * Like parseBit, each slot is filed under the local date of its own start time, but the date
     * is formatted with safeFormatlocal. The date computed for startDay is only logged.
     */
    public static void parseBit_OS172(HistoryBitRsp historys) {
        Set<Integer> curMonthSetTmp = null;
        if (null != historys.dataMap) {
            curMonthSetTmp = historys.dataMap.keySet();
        }
        PerformanceUtils.startTrace("parseBit");

        if (null != curMonthSetTmp) {
            HashMap<String, ArrayList<MsgTimeData>> tmpMap = new HashMap(16);
            long begin;
            String dateStr; //yyyy-MM-dd
            ArrayList<MsgTimeData> curArray;
            for (Integer startDay : curMonthSetTmp) {
                List<HistoryBitRsp.Unit> list = historys.dataMap.get(startDay);
                //uinx标准时间
                begin = startDay;
                //完成新的entry的功能
                dateStr = safeFormatlocal.format(new Date(begin * 1000));
                Log.d(TAG, "parseBit_OS172: 起始时间转化为本地时间：　" + dateStr);
                int count = ListUtils.getSize(list);
                for (int ii = 0; ii < count; ii++) {
                    HistoryBitRsp.Unit unit = list.get(ii);

                    if (unit.video == 0) {
                        continue;
                    }

                    begin = startDay + ii * 8 * 60;
                    int position = 0;
                    int tmpVideo = unit.video;
                    while (tmpVideo > 0) {
                        if ((tmpVideo & 1) == 1) {
                            int offset = 60 * position;
                            long tmpBegin = begin + offset;

                            // The slot start is in seconds, so it is multiplied by 1000 before
                            // formatting.
                            Log.d(TAG, "这条录像开始时间: " + safeFormatlocalShow.format(tmpBegin * 1000));

                            MsgTimeData data = new MsgTimeData(tmpBegin, 60, (unit.mode >> position) & 1);
                            dateStr = safeFormatlocal.format(new Date(tmpBegin * 1000));
                            curArray = tmpMap.get(dateStr);
                            if (null == curArray) {
                                curArray = new ArrayList<>();
                                tmpMap.put(dateStr, curArray);
                            }
                            //成功的录制没有去重哦添加到队尾就是了
                            curArray.add(data);
                        }
                        position++;
                        tmpVideo = tmpVideo >> 1;
                    }
                }
            }
            if (tmpMap.size() > 0) {
                for (String entry : tmpMap.keySet()) {
                    ArrayList<MsgTimeData> curs = tmpMap.get(entry);
                    if (ListUtils.isEmpty(curs)) {
                        continue;
                    }
                    HistoryVideoContainer.getInstance().addDateList(entry, curs);
                }
            }
        }
        PerformanceUtils.stopTrace("parseBit");
    }

    /**
     * 统计二进制中1的个数，负数返回0
     */
    public static int getBitCnt(int source) {
        // Counts set bits by shifting right, so 28 (0b11100) gives 3 and 0x7FFF gives 15. Negative
        // input returns 0 because its sign bit would keep the loop from reaching zero.
        int count = 0;
        if (source < 0) {
            return 0;
        }
        int tmpVal = source;
        while (tmpVal > 0) {
            count += tmpVal & 1;
            tmpVal = tmpVal >> 1;
        }
        return count;
    }

    /**
     * Left-pads the binary form to eight characters. For 5 ("101"), goAhead is 8 - 4 = 4, and
     * HOLDER[4] adds five zeros to give "00000101". Strings of eight or more characters come back
     * unchanged.
     */
    public static String flatIntTo8bitStr(int source) {
        String binStr = Integer.toBinaryString(source);
        //go ahead 缺了几个0
        int leftBy2 = 8;

        int availLen = binStr.length() + 1;
        int goAhead = leftBy2 - availLen;
        goAhead = Math.max(goAhead, 0);

        if (binStr.length() >= leftBy2) {
            return binStr;
        }

        return HOLDER[goAhead] + binStr;
    }

    private static void flatBitList(List<HistoryBitRsp.Unit> units) {
        PerformanceUtils.startTrace("flatBitList");
        LinkedList<HistoryBitRsp.Unit> tmpList = new LinkedList<>(units);
        Collections.reverse(tmpList);
        PerformanceUtils.stopTrace("flatBitList");
        return;
    }

    public static MsgHistoryListBaseRsp parse(HistoryBitRsp rsp) {
        return null;
    }

    public static void main(String[] args) {
        System.out.println(":what" + Integer.toBinaryString(32767));
        System.out.println(":what" + getBitCnt(0x7FFF));
        System.out.println(":what" + getBitCnt(28));
    }

    /**
     * Uses the default time zone with a UK locale; it is a static field, so it is set before any
     * static method runs, even though it is declared after its use.
     */
    public static final SimpleDateFormat safeFormat = new SimpleDateFormat(safeForamtPattern, Locale.UK);


}
