/*
 * The BaseScheduler of the running app: background work goes to RxJava's io pool, and results come
 * back on Android's main looper.
 */
package com.tellalio.android;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Work off the main thread, results on it.
 */
public class NormalScheduler implements BaseScheduler {

    @Override
    public Scheduler backgroundThread() {
        return Schedulers.io();
    }

    @Override
    public Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
