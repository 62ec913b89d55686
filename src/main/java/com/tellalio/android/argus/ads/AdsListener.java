package com.tellalio.android.argus.ads;

import android.os.Bundle;

/**
 * What the ad banners ask of their screen: buying a product and logging events. NULL does
 * nothing.
 */
public interface AdsListener {

    AdsListener NULL = new AdsListener() {
        @Override
        public void purchaseProduct(String productId) {
        }

        @Override
        public void logEvent(String eventName, Bundle parameters) {
        }

        @Override
        public void logPremiumEvent() {
        }
    };

    void purchaseProduct(String productId);

    void logEvent(String eventName, Bundle parameters);

    void logPremiumEvent();
}
