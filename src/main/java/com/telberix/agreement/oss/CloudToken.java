package com.telberix.agreement.oss;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A cloud-storage login: the token, when it was obtained (ms) and for which account.
 */
public class CloudToken implements Serializable {
    /**
     * How long a token is used before logging in again: 2 hours.
     */
    public static final long VALID_MILLIS = 2 * 60 * 60 * 1000L;

    public String token;
    public long time;
    public String account;

    public CloudToken() {
    }

    /**
     * True when the token is set, belongs to account and is younger than VALID_MILLIS at now.
     */
    public boolean valid(String account, long now) {
        if (TextUtils.isEmpty(token) || !TextUtils.equals(this.account, account)) {
            return false;
        }
        return now >= time && now - time < VALID_MILLIS;
    }

    @Override
    public String toString() {
        return "CloudToken{" +
                "token='" + token + '\'' +
                ", time=" + time +
                ", account='" + account + '\'' +
                '}';
    }
}
