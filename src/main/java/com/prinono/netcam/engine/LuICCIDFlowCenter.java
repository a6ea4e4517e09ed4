package com.prinono.netcam.engine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.telberix.agreement.device.properties.PropertiesLoader;
import com.ys.module.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Data plans of the cameras' 4G SIM cards. Each card belongs to one of several SIM providers;
 * each provider has a query service that answers for the cards it issued:
 * <pre>
 *   GET http://&lt;provider host&gt;/iccid/query?iccid=&lt;iccid&gt;
 *   200 {"iccid":"...","total":&lt;MB of the package&gt;,"remain":&lt;MB left&gt;,
 *        "receivedFreePackage":&lt;true once the card's free trial package was claimed&gt;}
 *   any other status: the provider does not know the card
 * </pre>
 * Cards whose data runs low are reported one at a time with the broadcast
 * {@link #ACTION_FLOW_INFO} (extras cid, iccid, receivedFreePackage); the next card is reported
 * after loadNextDevice.
 */
public class LuICCIDFlowCenter {
    private static final String TAG = "LuICCIDFlowCenter";

    public static final String ACTION_FLOW_INFO = "g_flowInfoNotification";

    /**
     * Query service of each provider by provider id, in the order cards are looked up.
     * Their recharge pages are opened by DeviceListAdapter and PlayerVideoActivity.
     */
    private static final Map<Integer, String> PROVIDER_HOSTS;

    static {
        Map<Integer, String> hosts = new LinkedHashMap<>();
        hosts.put(1, "sim1.provider.example");
        hosts.put(2, "sim2.provider.example");
        hosts.put(3, "sim3.provider.example");
        hosts.put(6, "sim6.provider.example");
        hosts.put(7, "sim7.provider.example");
        hosts.put(8, "sim8.provider.example");
        hosts.put(9, "sim9.provider.example");
        PROVIDER_HOSTS = Collections.unmodifiableMap(hosts);
    }

    private static final String QUERY_PATH = "iccid/query";

    /** A card is low when less than this share of its package is left. */
    private static final double LOW_SHARE = 0.1;

    private static final String PREFS = "iccid_flow";
    private static final String KEY_IGNORE = "ignore_";

    private static volatile LuICCIDFlowCenter instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .build();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /** Cards waiting to be checked, in arrival order. */
    private final ArrayDeque<FlowItem> pending = new ArrayDeque<>();
    /** Cards queued or checked in this run of the app; each is checked once. */
    private final Set<String> seen = new HashSet<>();
    /** Provider found for each card. */
    private final Map<String, Integer> providerOf = new HashMap<>();
    /** True from a broadcast until loadNextDevice, and while a card is being checked. */
    private boolean busy;

    private static class FlowItem {
        final Context context;
        final String iccid;
        final String cid;

        FlowItem(Context context, String iccid, String cid) {
            this.context = context;
            this.iccid = iccid;
            this.cid = cid;
        }
    }

    public static LuICCIDFlowCenter shareInstance() {
        if (instance == null) {
            synchronized (LuICCIDFlowCenter.class) {
                if (instance == null) {
                    instance = new LuICCIDFlowCenter();
                }
            }
        }
        return instance;
    }

    private LuICCIDFlowCenter() {
    }

    /**
     * Asks provider providerId whether it issued the card. Blocks on the network, so call it off
     * the main thread. False for an unknown provider id or when the service cannot be reached.
     */
    public boolean checkICCIDExistServer(int providerId, String iccid) {
        return query(providerId, iccid) != null;
    }

    /**
     * Queues the card of camera cid for a data check, for models with a 4G card. A card is
     * checked once per run of the app, and not on a day it was ignored.
     */
    public void queryFlowInfoForICCID(Context context, String iccid, String cid, int os) {
        if (context == null || TextUtils.isEmpty(iccid) || TextUtils.isEmpty(cid)) {
            return;
        }
        if (!PropertiesLoader.getInstance().hasProperty(os, "FLOW_RECHARGE")) {
            return;
        }
        // A 15-digit number is the module's IMEI, not a provider's card.
        if (iccid.length() == 15) {
            return;
        }
        if (isIgnoredToday(context, iccid)) {
            return;
        }
        synchronized (this) {
            if (!seen.add(iccid)) {
                return;
            }
            pending.add(new FlowItem(context.getApplicationContext(), iccid, cid));
        }
        checkNext();
    }

    /**
     * The card last reported has been dealt with; the next low card may be reported.
     */
    public void loadNextDevice() {
        synchronized (this) {
            busy = false;
        }
        checkNext();
    }

    /**
     * No reminder for this card for the rest of today.
     */
    public void ignoreToday(Context context, String iccid) {
        if (context == null || TextUtils.isEmpty(iccid)) {
            return;
        }
        prefs(context).edit().putString(KEY_IGNORE + iccid, today()).apply();
    }

    private void checkNext() {
        final FlowItem item;
        synchronized (this) {
            if (busy || pending.isEmpty()) {
                return;
            }
            busy = true;
            item = pending.poll();
        }
        worker.execute(() -> {
            boolean reported = false;
            try {
                reported = check(item);
            } catch (Exception e) {
                LogUtils.e(TAG + " check " + item.iccid + ": " + e.getMessage());
            }
            if (!reported) {
                loadNextDevice();
            }
        });
    }

    /**
     * Returns true when a broadcast went out for the card.
     */
    private boolean check(FlowItem item) {
        JSONObject info = null;
        Integer known = providerOf.get(item.iccid);
        if (known != null) {
            info = query(known, item.iccid);
        }
        if (info == null) {
            for (int providerId : PROVIDER_HOSTS.keySet()) {
                info = query(providerId, item.iccid);
                if (info != null) {
                    providerOf.put(item.iccid, providerId);
                    break;
                }
            }
        }
        if (info == null) {
            LogUtils.i(TAG + " no provider knows " + item.iccid);
            return false;
        }
        double total = info.optDouble("total", 0);
        double remain = info.optDouble("remain", 0);
        LogUtils.i(TAG + " " + item.iccid + " remain " + remain + " of " + total + " MB");
        if (remain > 0 && remain >= total * LOW_SHARE) {
            return false;
        }
        if (isIgnoredToday(item.context, item.iccid)) {
            return false;
        }
        Intent intent = new Intent(ACTION_FLOW_INFO);
        intent.setPackage(item.context.getPackageName());
        intent.putExtra("cid", item.cid);
        intent.putExtra("iccid", item.iccid);
        intent.putExtra("receivedFreePackage", info.optBoolean("receivedFreePackage", true));
        item.context.sendBroadcast(intent);
        return true;
    }

    /**
     * The provider's answer for the card, or null if it does not know it or cannot be reached.
     */
    private JSONObject query(int providerId, String iccid) {
        String host = PROVIDER_HOSTS.get(providerId);
        if (host == null || TextUtils.isEmpty(iccid)) {
            return null;
        }
        HttpUrl url = new HttpUrl.Builder()
                .scheme("http")
                .host(host)
                .addPathSegments(QUERY_PATH)
                .addQueryParameter("iccid", iccid)
                .build();
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            JSONObject json = new JSONObject(body.string());
            return iccid.equals(json.optString("iccid")) ? json : null;
        } catch (IOException | JSONException e) {
            LogUtils.e(TAG + " provider " + providerId + ": " + e.getMessage());
            return null;
        }
    }

    private boolean isIgnoredToday(Context context, String iccid) {
        return today().equals(prefs(context).getString(KEY_IGNORE + iccid, ""));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
