/*
 * Singleton Consumer that casts each input to Uri and passes it to ConsumerLambdas.handleUri,
 * which does nothing; a non-Uri input throws ClassCastException.
 */
package com.tellalio.android.argus.utils;

import android.net.Uri;

final class UriConsumer implements Consumer {

    private static final UriConsumer instance = new UriConsumer();
    
    private UriConsumer() {
    }
    
    public static Consumer getInstance() {
        return instance;
    }
    
    @Override
    public void consume(Object input) {
        ConsumerLambdas.handleUri((Uri)input);
    }
}
