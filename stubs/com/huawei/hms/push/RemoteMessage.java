// Stand-in for com.huawei.hms.push.RemoteMessage (Huawei push), which no package registry this
// build uses serves. A push is the extras of the intent that reaches the HmsMessageService
// stand-in; its string extras are the message data. Only the members the app calls.
package com.huawei.hms.push;

import android.os.Bundle;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
        }
        data = Collections.unmodifiableMap(map);
    }

    /** The data as a JSON object text, e.g. {"cid":"200000001"}. */
    public String getData() {
        return new JSONObject(data).toString();
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }
}
