package com.telberix.agreement.rxUtils;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * An event bus on RxJava: send posts an event to every subscriber of its type. Subscriptions can
 * be kept under an owner and disposed of together with unSubscribe.
 */
public class RxBus {
    private static volatile RxBus sInstance;

    private final Subject<Object> mBus = PublishSubject.create().toSerialized();
    private final Map<Object, CompositeDisposable> mSubscriptions = new HashMap<>();

    public static RxBus get() {
        if (sInstance == null) {
            synchronized (RxBus.class) {
                if (sInstance == null) {
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    private RxBus() {
    }

    public void send(Object event) {
        mBus.onNext(event);
    }

    /**
     * Events of the given type sent from now on.
     */
    public <T> Observable<T> toObservable(Class<T> type) {
        return mBus.ofType(type);
    }

    public synchronized void addSubscription(Object owner, Disposable disposable) {
        if (owner == null || disposable == null) return;
        CompositeDisposable disposables = mSubscriptions.get(owner);
        if (disposables == null) {
            disposables = new CompositeDisposable();
            mSubscriptions.put(owner, disposables);
        }
        disposables.add(disposable);
    }

    /**
     * Disposes of every subscription kept under owner.
     */
    public synchronized void unSubscribe(Object owner) {
        CompositeDisposable disposables = mSubscriptions.remove(owner);
        if (disposables != null) {
            disposables.dispose();
        }
    }
}
