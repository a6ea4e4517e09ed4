package com.telberix.agreement.utils;

import com.telberix.agreement.BaseApp;

/**
 * Holds the application object so that code without a Context of its own can reach it.
 * BaseApp.onCreate sets it with init(this).
 */
public class ContextUtils {
    private static volatile BaseApp sApp;

    public static void init(BaseApp app) {
        sApp = app;
    }

    /**
     * The application, or null before BaseApp.onCreate has run.
     */
    public static BaseApp getContext() {
        return sApp;
    }
}
