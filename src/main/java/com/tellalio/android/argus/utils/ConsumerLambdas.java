package com.tellalio.android.argus.utils;

import android.net.Uri;

/**
 * Holds the static no-op handler that UriConsumer delegates to.
 */
public class ConsumerLambdas<T> {

    /**
     * Intentionally does nothing with the given uri.
     */
    static void handleUri(Uri uri) {
        
    }
    
}
