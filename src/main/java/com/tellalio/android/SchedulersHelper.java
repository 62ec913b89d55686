/*
 * Gives transformers to use with compose, so that each chain subscribes on a pool and delivers on
 * the main thread. Each call returns a new lambda that keeps no state.
 */
package com.tellalio.android;

import io.reactivex.CompletableTransformer;
import io.reactivex.MaybeTransformer;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Where Rx work runs: off the main thread, with its answer delivered on the main thread.
 */
public final class SchedulersHelper {

    private SchedulersHelper() {
    }

    /**
     * The computation pool is sized to the CPU count, so it suits CPU-bound work, not blocking
     * calls.
     */
    public static <T> SingleTransformer<T, T> computingSingle() {
        return single -> single.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The io pool grows as needed, so it suits blocking network or disk calls.
     */
    public static <T> SingleTransformer<T, T> ioSingle() {
        return single -> single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> MaybeTransformer<T, T> ioMaybe() {
        return maybe -> maybe.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static CompletableTransformer ioCompletable() {
        return completable -> completable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
