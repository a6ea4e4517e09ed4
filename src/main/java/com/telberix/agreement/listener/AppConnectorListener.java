package com.telberix.agreement.listener;

import android.content.Context;

/**
 * What the app does around an account session: AppConnector calls setupToken after each login
 * and logoutFromServer after the account logged out.
 */
public interface AppConnectorListener {
    /**
     * Registers the phone's push token for the new session.
     */
    void setupToken(Context context);

    void logoutFromServer();
}
