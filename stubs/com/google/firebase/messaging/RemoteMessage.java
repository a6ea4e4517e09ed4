// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging), which no
// package registry this build uses serves. A push is the extras of the intent that reaches the
// FirebaseMessagingService stand-in; its string extras are the message data. Only the members
// the app calls.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    /**
     * Keys that describe the delivery rather than the message ("google.*", "gcm.*", "from",
     * "collapse_key", "message_type") are left out of the data.
     */
    public RemoteMessage(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                if (key.startsWith("google.") || key.startsWith("gcm.") || "from".equals(key)
                        || "collapse_key".equals(key) || "message_type".equals(key)) {
                    continue;
                }
                Object value = bundle.get(key);
                if (value instanceof String) {
                    map.put(key, (String) value);
                }
            }
        }
        data = Collections.unmodifiableMap(map);
    }

    public Map<String, String> getData() {
        return data;
    }
}
