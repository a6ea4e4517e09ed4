package com.ys.module.util.edit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Copies a text to the clipboard (used from long clicks).
 */
public class OnLongClickCopeUtil {

    public static void longClickCopeUtil(Context context, String text) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb == null) return;
        cmb.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
    }
}
