package com.tellalio.android.argus.api.model;

/**
 * The backend's answer to a registered receipt: the user's premium status after it.
 */
public class WorkoutPlanUpdateSubscribedReceiptModel extends PremiumStatus {
}
