// Stand-in for com.lzy.okgo.OkGo (OkGo HTTP library), which no package registry this build uses
// serves. Keeps the application context (for the download records) and the okhttp3 client that
// does the real requests. Only the members the app calls.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.request.GetRequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkGo {

    private static final long TIMEOUT_S = 60;
    private static OkGo instance;

    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_S, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_S, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT_S, TimeUnit.SECONDS)
            .build();
    private volatile Context context;

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    /** May be called more than once; the last application given is kept. */
    public OkGo init(Application app) {
        context = app;
        return this;
    }

    /** Null until init is called. */
    public Context getContext() {
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }
}
