package com.tellalio.android;

import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Where Rx work runs: off the main thread, with its answer delivered on the main thread.
 */
public final class SchedulersHelper {

    private SchedulersHelper() {
    }

    public static <T> SingleTransformer<T, T> computingSingle() {
        return single -> single.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
    }
}
