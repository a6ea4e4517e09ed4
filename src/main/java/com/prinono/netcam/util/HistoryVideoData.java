/*
 * Turns recording-presence bitmaps into one-minute MsgTimeData entries grouped by day string
 * ("yyyy-MM-dd"). Both parse methods give unit index i a base of baseTime + 480·i seconds, and
 * each set bit k becomes a 60-second entry beginning at base + 60·k, appended to that day's list
 * in historyMap. dateList is a separate integer list kept sorted largest first. One shared
 * instance holds both; clear empties them, and parsing the same data twice appends duplicate
 * entries.
 */
package com.prinono.netcam.util;

import android.util.Log;

import com.telberix.agreement.msgpack.bean.MsgTimeData;
import com.telberix.agreement.msgpack.request.HistoryBitRsp;
import com.telberix.agreement.utils.ListUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryVideoData {
    private static final String TAG = "HistoryVideoData";
    /**
     * Created on the first getInstance call and then shared.
     */
    public static HistoryVideoData instance;
    private ArrayList<Integer> dateList = new ArrayList<>();
    /**
     * Keys are day strings; each value keeps entries in the order the parse methods appended them.
     */
    private ConcurrentHashMap<String,ArrayList<MsgTimeData>> historyMap = new ConcurrentHashMap<>(16);

    public static HistoryVideoData getInstance(){
        if(instance==null) {
            instance = new HistoryVideoData();
        }
        return instance;
    }

    public void clear() {
        dateList.clear();
        historyMap.clear();
    }

    public void setDateList(ArrayList<Integer> setList){
        // Sorts the caller's list in place, newest first, and keeps that same list. Equal values
        // compare as 0.
        Collections.sort(setList, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                //降序
                if(o2 < o1){
                    // Example: o1=5, o2=3 returns -1, so 5 sorts ahead of 3.
                    return -1;
                }
                return o2 > o1 ? 1 : 0;
            }
        });
        dateList = setList;
    }

    /**
     * Returns the stored list itself, so callers' changes are visible here.
     */
    public ArrayList<Integer> getDateList() {
        return dateList;
    }

    /**
     * historyBitRsp must not be null; synchronized with parseBitAp so appends to the same day list
     * don't interleave.
     */
    public synchronized void parseBit(HistoryBitRsp historyBitRsp) {
        Set<Integer> keySet = null;

        if (historyBitRsp.dataMap != null) {
            keySet = historyBitRsp.dataMap.keySet();
        }

        if (keySet != null) {
            for (Integer baseTime : keySet) {
                List<HistoryBitRsp.Unit> cell = historyBitRsp.dataMap.get(baseTime);
                // When the size is 0 the unit loop does nothing.
                int size = ListUtils.getSize(cell);
                for (int i = 0; i < size; i++) {
                    HistoryBitRsp.Unit unit = cell.get(i);
                    // A zero unit has no recorded minutes and is skipped.
                    if (unit.video != 0) {
                        // Example: baseTime 1000 and i=2 give 1960; video 0b101 has bits 0 and 2
                        // set, giving entries beginning at 1960 and 2080.
                        long realBase = baseTime + 60 * 8 * i;
                        long time;
                        int video = unit.video;
                        int k = 0;
                        // Shifts until no set bits remain; a value with the sign bit set is never
                        // above 0, so it yields no entries.
                        while (video > 0) {
                            if ((video & 1) == 1) {
                                time = realBase + 60 * k;
                                MsgTimeData msgTimeData = new MsgTimeData();
                                msgTimeData.begin = time;
                                msgTimeData.duration = 60;
                                // Takes bit k of unit.mode, so mode is 0 or 1 for the same minute
                                // as the video bit.
                                msgTimeData.mode = 1 & (unit.mode >> k);
                                // Times are seconds, so they are scaled to milliseconds; each
                                // entry goes to its own day's list, so one unit can feed two days.
                                String dateInStr = DateFormatSyncUtils.format(
                                        new Date(time * 1000), "yyyy-MM-dd");
                                ArrayList<MsgTimeData> list = historyMap.get(dateInStr);
                                if (list == null) {
                                    list = new ArrayList<>();
                                    historyMap.put(dateInStr, list);
                                }
                                list.add(msgTimeData);
                            }
                            k++;
                            video >>= 1;
                        }
                    }
                }
            }
        }
    }

    /**
     * Same bit decoding, but each bit field comes from the "Time" value of a JSON object; any
     * exception, such as a missing key, stops parsing quietly and keeps entries already added.
     */
    public synchronized void parseBitAp(JSONArray json, int baseTime){
        try {
            long realBase;
            long time;
            for(int i = 0; i < json.length(); i++) {
                JSONObject jsonObject = null;
                jsonObject = json.getJSONObject(i);
                int uitime = jsonObject.getInt("Time");
                if (uitime != 0) {
                    realBase = baseTime + 60 * 8 * i;
                    int k = 0;
                    while (uitime > 0) {
                        if ((uitime & 1) == 1) {
                            time = realBase + 60 * k;
                            MsgTimeData msgTimeData = new MsgTimeData();
                            msgTimeData.begin = time;
                            msgTimeData.duration = 60;
                            // This format carries no mode bits, so every entry gets mode 0.
                            msgTimeData.mode = 0;
                            String dateInStr = DateFormatSyncUtils.format(
                                    new Date(time * 1000), "yyyy-MM-dd");
                            ArrayList<MsgTimeData> list = historyMap.get(dateInStr);
                            if (list == null) {
                                list = new ArrayList<>();
                                historyMap.put(dateInStr, list);
                                Log.e(TAG,"qwe...parseBitAp()...111 dateInStr="+dateInStr);
                            }
                            list.add(msgTimeData);
                        }
                        k++;
                        uitime >>= 1;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the live list for that day string, or null when nothing was parsed for it; date must
     * use the same "yyyy-MM-dd" form as the keys.
     */
    public ArrayList<MsgTimeData> getDateList(String date) {
        Log.e(TAG,"qwe...getDateList()...date="+date);
        if(historyMap == null) return null;
        return historyMap.get(date);
    }
}
