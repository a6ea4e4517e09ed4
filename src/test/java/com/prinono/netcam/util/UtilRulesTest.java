/*
 * Plain JUnit checks, without Robolectric, of two helper rules: how ICCIDs are trimmed and how an
 * M3U8 play list becomes CloudVideo entries.
 */
package com.prinono.netcam.util;

import static org.junit.Assert.assertEquals;

import com.telberix.agreement.oss.CloudVideo;

import org.junit.Test;

import java.util.List;

public class UtilRulesTest {

    @Test
    public void chinaIccidIsCutTo19AndOthersKept() {
        // A 20-digit ICCID starting 8986 loses its last digit; one starting 8944 keeps all 20; a
        // short one is kept; null gives "".
        assertEquals("8986011234567890123", IccidUtil.getIccid("89860112345678901234"));
        assertEquals("89440112345678901234", IccidUtil.getIccid("89440112345678901234"));
        assertEquals("8986011234", IccidUtil.getIccid("8986011234"));
        assertEquals("", IccidUtil.getIccid(null));
    }

    @Test
    public void playListGivesOneVideoPerSegment() {
        List<CloudVideo> videos = ResolveM3u8Utils.parseM3U8String(
                "#EXTM3U\n#EXTINF:10.5,\n1600000000.ts\n#EXTINF:4,\n1600000010.ts\n#EXT-X-ENDLIST\n");
        assertEquals(2, videos.size());
        assertEquals(10.5, videos.get(0).duration, 0);
        assertEquals("1600000000.ts", videos.get(0).url);
        // Each segment's begin equals the number in its file name, here 1600000010.
        assertEquals(1600000010L, videos.get(1).begin);
    }
}
