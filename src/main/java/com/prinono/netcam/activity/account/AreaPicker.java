package com.prinono.netcam.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.prinono.netcam.R;
import com.telberix.agreement.AppConnector;
import com.telberix.agreement.Config;
import com.telberix.agreement.utils.PreferenceUtil;
import com.ys.module.log.LogUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The country / region of the account on the logged-out screens. The area code picks the cloud
 * server (Config.getServerAddr) and goes with a registration.
 */
class AreaPicker {
    private static final String TAG = "AreaPicker";

    interface Listener {
        void onAreaPicked(String code);
    }

    /** Name of the stored area in the phone's language, or the "choose" text when none is stored. */
    static String currentAreaName(Context context) {
        String code = PreferenceUtil.getAreaCode();
        if (TextUtils.isEmpty(code)) {
            return context.getString(R.string.account_area_choose);
        }
        return new Locale("", code).getDisplayCountry() + " (" + code + ")";
    }

    /** A list of every country by name; the pick is stored and the link moved to its server. */
    static void show(Context context, final Listener listener) {
        final List<String[]> areas = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            areas.add(new String[]{code, new Locale("", code).getDisplayCountry()});
        }
        final Collator collator = Collator.getInstance();
        Collections.sort(areas, (a, b) -> collator.compare(a[1], b[1]));
        String current = PreferenceUtil.getAreaCode();
        int checked = -1;
        String[] names = new String[areas.size()];
        for (int i = 0; i < areas.size(); i++) {
            names[i] = areas.get(i)[1];
            if (areas.get(i)[0].equals(current)) checked = i;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.account_area)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    dialog.dismiss();
                    String code = areas.get(which)[0];
                    applyArea(code);
                    if (listener != null) listener.onAreaPicked(code);
                })
                .setNegativeButton(R.string.CANCEL, null)
                .show();
    }

    private static void applyArea(String code) {
        String oldServer = Config.getServerAddr();
        PreferenceUtil.setAreaCode(code);
        String newServer = Config.getServerAddr();
        LogUtils.i(TAG + " area " + code + " server " + oldServer + " -> " + newServer);
        if (!oldServer.equals(newServer)) {
            // Reconnects to the area's server.
            AppConnector.getInstance().changeArea();
        }
    }
}
