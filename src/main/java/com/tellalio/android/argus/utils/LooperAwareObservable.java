package com.tellalio.android.argus.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An observable that tells each observer on the looper of the thread that added it (the main
 * looper for a thread that has none).
 */
public class LooperAwareObservable<T> {

    private final Map<Observer<T>, Handler> mObservers = new ConcurrentHashMap<>();

    public void addObserver(Observer<T> observer) {
        Looper looper = Looper.myLooper();
        mObservers.put(observer, new Handler(looper != null ? looper : Looper.getMainLooper()));
    }

    public void deleteObserver(Observer<T> observer) {
        mObservers.remove(observer);
    }

    public void notifyObservers(final T data) {
        for (final Map.Entry<Observer<T>, Handler> entry : mObservers.entrySet()) {
            entry.getValue().post(() -> {
                if (mObservers.containsKey(entry.getKey())) {
                    entry.getKey().update(this, data);
                }
            });
        }
    }
}
