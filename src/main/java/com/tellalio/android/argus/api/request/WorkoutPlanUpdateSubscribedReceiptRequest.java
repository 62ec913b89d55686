/*
 * Posts a receipt to premium/receipts. The receipt string is first parsed into a Jackson tree with
 * the shared mapper, so the body is that tree rather than the raw string.
 */
package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.IOException;

/**
 * Registers a purchase (an UpdateReceipt's JSON) for the signed-in user.
 */
public class WorkoutPlanUpdateSubscribedReceiptRequest extends APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> {

    public WorkoutPlanUpdateSubscribedReceiptRequest(String receiptJson) {
        super("POST", "premium/receipts", parse(receiptJson), new TypeReference<WorkoutPlanUpdateSubscribedReceiptModel>() { });
    }

    private static Object parse(String json) {
        try {
            return ObjectMapperProvider.getSharedJsonInstance().readTree(json);
        } catch (IOException e) {
            // Malformed receipt JSON makes the constructor throw an IllegalArgumentException that
            // wraps the parse error, so no request is built.
            throw new IllegalArgumentException(e);
        }
    }
}
