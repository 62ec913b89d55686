package com.tellalio.android;

import io.reactivex.Scheduler;

/**
 * Where work runs and where its results arrive; tests may hand in other schedulers.
 */
public interface BaseScheduler {

    Scheduler backgroundThread();

    Scheduler mainThread();
}
