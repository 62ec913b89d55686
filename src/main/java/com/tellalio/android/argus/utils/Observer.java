package com.tellalio.android.argus.utils;

/**
 * Hears the values that a {@link LooperAwareObservable} hands out.
 */
public interface Observer<T> {
    void update(LooperAwareObservable<T> observable, T data);
}
