package com.tellalio.android.argus.api.model;

import com.tellalio.android.argus.utils.ObjectMapperProvider;

/**
 * A store purchase to register with the backend: the store's receipt, its product and how many
 * days of premium it buys. Its text is the JSON that is sent.
 */
public class UpdateReceipt {

    private final long duration;
    private final String type;
    private final String productId;
    private final String receipt;

    public UpdateReceipt(long duration, String type, String productId, String receipt) {
        this.duration = duration;
        this.type = type;
        this.productId = productId;
        this.receipt = receipt;
    }

    public long getDuration() {
        return duration;
    }

    public String getType() {
        return type;
    }

    public String getProductId() {
        return productId;
    }

    public String getReceipt() {
        return receipt;
    }

    @Override
    public String toString() {
        return ObjectMapperProvider.toJson(this);
    }
}
