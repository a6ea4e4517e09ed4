// Stand-in for com.google.android.gms.tasks.Task (Play services tasks), as returned by the
// FirebaseMessaging stand-in. Its tasks have succeeded when made; listeners are called on the main
// thread. Only the members the app calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    private final T result;

    private Task(T result) {
        this.result = result;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result);
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    /** The stand-in's tasks never fail. */
    public Exception getException() {
        return null;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
