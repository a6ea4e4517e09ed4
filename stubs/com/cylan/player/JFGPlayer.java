// Stand-in for the vendor SDK's com.cylan.player.JFGPlayer (no registry serves it). MergeFile joins
// MPEG-TS segments by concatenation, which gives a playable transport stream.
package com.cylan.player;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class JFGPlayer {
    private static final String TAG = "JFGPlayer";

    /**
     * Writes the segments, in list order, into outFile. Returns 0 on success, 1 when there is
     * nothing to merge and -1 on an I/O error.
     */
    public static int MergeFile(List<String> segments, String outFile) {
        if (segments == null || segments.isEmpty() || outFile == null) {
            return 1;
        }
        File out = new File(outFile);
        File parent = out.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.e(TAG, "cannot create " + parent);
            return -1;
        }
        byte[] buf = new byte[8192];
        try (OutputStream os = new FileOutputStream(out, false)) {
            for (String segment : segments) {
                try (InputStream is = new FileInputStream(segment)) {
                    int n;
                    while ((n = is.read(buf)) != -1) {
                        os.write(buf, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "MergeFile failed: " + e);
            out.delete();
            return -1;
        }
        return 0;
    }
}
