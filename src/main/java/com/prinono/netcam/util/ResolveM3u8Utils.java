/*
 * Parses HLS playlist text into CloudVideo entries, one for each segment, with duration, segment
 * name or URL, and a begin value read from the numeric segment name. parseM3U8String uses regular
 * expressions on a whole string. read streams a file line by line and pairs each #EXTINF line with
 * the next segment line that carries a security query.
 */
package com.prinono.netcam.util;

import com.telberix.agreement.oss.CloudVideo;
import com.ys.module.log.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResolveM3u8Utils {
    /**
     * Finds an #EXTINF tag followed by a newline and a numeric segment name; the other two
     * patterns then pull the duration and the name out of each match.
     */
    public static Pattern pattern = Pattern.compile("#EXTINF:[0-9.]*,\\n[0-9]*.ts?");
    public static Pattern patternduring = Pattern.compile(":[0-9.]*,\\n");
    public static Pattern patternstart = Pattern.compile("\\n[0-9]*.ts?");

    // 解析M3U8字符串,成为对象
    // @Return ArrayList<CloudVideo>
    public static ArrayList<CloudVideo> parseM3U8String(String m3U8String) {
        ArrayList<CloudVideo> allMatches = new ArrayList<>();
        // Each match yields one entry. For "#EXTINF:10.0,\n12345.ts" the entry gets duration 10.0,
        // url "12345.ts" and begin 12345. Text with no match returns an empty list.
        Matcher m = pattern.matcher(m3U8String);
        while (m.find()) {
            CloudVideo cloudVideo = new CloudVideo();
            String string = m.group();

            Matcher during = patternduring.matcher(string);
            if (during.find()) {
                String group = during.group();
                group = group.replace(":", "");
                group = group.replace(",", "");


                // The remaining trailing newline is accepted because Double.parseDouble trims
                // whitespace.
                cloudVideo.duration = Double.parseDouble(group);
            }
            Matcher start = patternstart.matcher(string);
            if (start.find()) {
                String group = start.group();
                group = group.replace("\n", "");
                cloudVideo.url = group;

                String starttime = group.replace(".ts", "");
                cloudVideo.begin = Long.parseLong(starttime);

            }
            allMatches.add(cloudVideo);
        }
        return allMatches;
    }

    /**
     * 读取M3u8文件
     * 把M3u8文件的内容解析成CloudVideo列表返回。
     */
    public static ArrayList<CloudVideo> read(File file) throws IOException {
        ArrayList<CloudVideo> result = new ArrayList<>();
        // An unreadable file is only logged; the FileReader below then throws
        // FileNotFoundException if it cannot open the file.
        if (!file.canRead()) {
            LogUtils.e("文件不能读取．．．．");
        }
        FileReader input = new FileReader(file);
        BufferedReader bufRead = new BufferedReader(input);
        String readLine = "";
        ArrayList<CloudVideo> cache = new ArrayList<>();

        LogUtils.i("开始解析");
        try {
        while ((readLine = bufRead.readLine()) != null) {
            if (readLine.contains("#EXTINF")) {
                // From "#EXTINF:9.8," the part after the colon loses its last character (the
                // comma), and the int cast truncates it, giving 9.
                String s = readLine.split(":")[1];
                s = s.substring(0, s.length() - 1);
                CloudVideo cloudVideo = new CloudVideo();
                cloudVideo.duration = (int) Double.parseDouble(s);
                // The cache holds at most one pending entry, so a new tag drops any earlier tag
                // that had no segment line.
                cache.clear();
                cache.add(cloudVideo);
            } else {
                if (readLine.contains(".ts?security")) {
                    if (!cache.isEmpty()) {
                        CloudVideo remove = cache.remove(0);
                        // For "12345.ts?security=x", begin is 12345 and url keeps the whole line.
                        // Segment lines with no pending tag are ignored.
                        remove.begin = Long.parseLong(readLine.substring(0, readLine.indexOf(".ts?")));
                        remove.url = readLine;
                        result.add(remove);
                    }
                }
            }
        }
        LogUtils.i("解析m3u8文件得到" + result.size() + "个对象.");
        } finally {
        // Close errors are swallowed so that the parsed result, or the original exception, is what
        // comes back.
        try {
            input.close();
            bufRead.close();
        } catch (Exception e) {
        }
        }
        return result;
    }
}
