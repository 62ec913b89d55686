package com.tellalio.android.argus.utils;

/**
 * Takes a value.
 */
public interface Consumer<T> {

    /** Takes a Uri and does nothing with it. */
    Consumer NULL = UriConsumer.getInstance();

    void consume(T input);
}
