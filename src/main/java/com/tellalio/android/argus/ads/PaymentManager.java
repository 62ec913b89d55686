/*
 * Runs the in-app subscription flow on top of BillingProcessor and uploads the resulting receipt
 * to the app's API. init must be called first: it fills the product list, creates the billing
 * processor with this object as its handler, and creates the events logger. Once billing is
 * initialized, listing details are fetched, and purchaseProduct uses them to log price and
 * currency before subscribing. onProductPurchased stores the receipt and product id, then
 * updateReceiptToServer uploads them for a logged-in user or asks the user to authenticate. A
 * result code of 1002 in onActivityResult runs that upload again, and both success and failure end
 * by restarting the activity.
 */
package com.tellalio.android.argus.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.UpdateReceipt;
import com.tellalio.android.argus.api.model.WorkoutPlanUpdateSubscribedReceiptModel;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.WorkoutPlanUpdateSubscribedReceiptRequest;
import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.PremiumStatusHandler;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.post_premium_purchase.PostPremiumActivity;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.premium.PremiumReceiptUploader;
import com.tellalio.android.argus.utils.AZB;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.reachability.InternetReachabilityManager;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Manages In-App purchases.
 */

public class PaymentManager implements BillingProcessor.IBillingHandler {

    private static final String LOG_TAG = "PaymentManager";
    /**
     * This is compared with resultCode, not with requestCode; any other result is passed to the
     * billing processor.
     */
    private static final int RESULT_CODE = 1002;
    /**
     * Sent as the receipt type in UpdateReceipt and as the Description of the Add to Cart event.
     */
    private final static String RECEIPT_TYPE = "com.fitnessbuddy.premium";
    private static final String IHR = "ihr";
    private static final String PRODUCT_ID = "productId";

    // Data Keys
    private static final String PRODUCT_REVENUE = "revenue";
    private static final String PRODUCT_CURRENCY = "currency";
    private static final String DESCRIPTION = "Description";

    // Facebook events and values
    private static final String FACEBOOK_EVENT_PURCHASES = "Purchases";
    private static final String FACEBOOK_EVENT_ADDTOCART = "Add to Cart";
    private static final String FACEBOOK_EVENT_PURCHASE_RESTORE =
            "AA_storekitmanager-purchase-restore";
    private static final String FACEBOOK_EVENT_PURCHASE_COMPLETE =
            "AA_storekitmanager-purchase-complete";
    private static final String FACEBOOK_EVENT_PURCHASE_INITIATED =
            "AA_storekitmanager-purchase-initiated";

    private static final String PRICE = "Price";
    private static final String CURRENCY = "Currency";

    // product list
    private ArrayList<String> mProducts = new ArrayList<>();
    // billing processor object
    private BillingProcessor mBillingProcessor;
    //receipt string
    private String purchaseReceipt = "";
    //purchased subscription product, empty by default
    private String subscriptionPeriod = "";
    // For facebook event
    private List<SkuDetails> skuDetails;
    /**
     * Price text and currency of the last product matched in purchaseProduct; they stay empty when
     * no listing matched, and the purchase events reuse them.
     */
    private String mInAppPrice = "";
    private String mInAppCurrency = "";
    private AppEventsLogger mEventsLogger;
    // Shared preference to keep track of ihr account activation
    private SharedPreferences prefs;
    /**
     * Set to null by release, after which restartActivity does nothing.
     */
    private Activity activity;

    public PaymentManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Must run before purchaseProduct, onPurchaseHistoryRestored and release, which use
     * mBillingProcessor or mEventsLogger without checking for null.
     */
    public void init() {
        setupProducts();
        this.mBillingProcessor = new BillingProcessor(
                activity,
                "YOUR_GOOGLE_PLAY_LICENSE_KEY",
                this);
        mEventsLogger = AppEventsLogger.newLogger(activity);
        // appID is the fixed string "sleep", which does not start with "ihr", so prefs stays null
        // and showAuthenticateDialog skips its preference write.
        String appID = "sleep";

        if (appID.toLowerCase().startsWith(IHR)) {
            prefs = activity.getSharedPreferences("IHR_Preferences", Context.MODE_PRIVATE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning with this result code, for example after the user signs in, sends the kept
        // receipt again.
        if (resultCode == RESULT_CODE) {
            updateReceiptToServer();
        } else if (mBillingProcessor != null
                && !mBillingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            // Only logged; the result is dropped.
            Log.e("unable to handle");
        }
    }

    private void updateReceiptToServer() {

        // The duration is derived from the stored product id; before any purchase, both this id
        // and purchaseReceipt are empty.
        long duration = PremiumReceiptUploader.getDuration(subscriptionPeriod);

        UpdateReceipt updateReceipt = new UpdateReceipt(duration, RECEIPT_TYPE, subscriptionPeriod, purchaseReceipt);
        // Without a purchase of its own, the kept receipt is uploaded.
        String pendingReceipt = PremiumPurchaseActivity.getPendingReceipt(activity);
        // Example: after a purchase, purchaseReceipt is set, so the new UpdateReceipt string is
        // sent even if an older receipt is pending; with no purchase and nothing pending, the
        // string of the empty receipt is sent.
        String receipt = purchaseReceipt.isEmpty() && pendingReceipt != null ? pendingReceipt : updateReceipt.toString();
        // Saving before the call keeps the receipt if the upload fails or the user has to log in
        // first; onPremiumBuySuccess clears it.
        PremiumPurchaseActivity.setPendingReceipt(activity, receipt);

        // A logged-out user gets the activation dialog instead, and the saved receipt waits for a
        // later call.
        if (SessionController.isUserLoggedIn()) {
            //call API purchase success.
            API.getInstance().asyncCallRequest(new WorkoutPlanUpdateSubscribedReceiptRequest(receipt), new API.OnAPIAsyncResponse<WorkoutPlanUpdateSubscribedReceiptModel>() {
                @Override
                public void onAPIRequestFailure(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request, APIException e) {
                    onReciptUploadFailure(e);
                }

                @Override
                public void onAPIRequestSuccess(APIRequest<WorkoutPlanUpdateSubscribedReceiptModel> request, WorkoutPlanUpdateSubscribedReceiptModel response) {
                    onPremiumBuySuccess();
                }
            });
        } else {
            //else please show the dialog(option to authenticate)
            showAuthenticateDialog();
        }
    }

    private void showAuthenticateDialog() {
        // Not cancelable, so the positive button is the only way to close it.
        AlertDialog dialog = new AlertDialog.Builder(activity).setCancelable(false)
                .setTitle(R.string.purchase_activate_title)
                .setMessage(R.string.purchase_activate_text)
                .setPositiveButton(R.string.purchase_activate_button_title,
                        (dialogInterface, i) -> {
                            //For activating the account after purchase, set this flag on
                            if (prefs != null) {
                                prefs.edit().putBoolean("mActivateAccount", true).apply();
                            }
                            AuthenticationActivity.start(activity, AuthenticationActivity.Params.SHOW_OVERLAY);
                        }).create();
        dialog.show();
    }

    private void onReciptUploadFailure(APIException e) {
        try {
            // The error dialog's callback restarts the activity.
            Log.e(LOG_TAG, "onAPIRequestFailure while using WorkoutPlanUpdateSubscribedReceiptRequest : ", e);
            // The activity restarts once the dialog is answered, or at once if it can't show.
            DialogUtils.showAlertDialog(activity.getString(R.string.errorTitle), activity.getString(R.string.errorMessage), activity, this::restartActivity);
        } catch (Exception exception) {
            Log.e(LOG_TAG, "Exception inside updateReceiptToServer : onAPIRequestFailure ", exception);
            restartActivity();
        }
    }

    private void onPremiumBuySuccess() {
        try {
            // Clears the kept receipt and then refreshes premium status from the server state for
            // the default session.
            PremiumPurchaseActivity.setPendingReceipt(activity, null);
            new PremiumStatusHandler().checkUserStatus(SessionController.getDefaultSession());
            Log.i(LOG_TAG, "Recipt updation done successfully.");
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Exception in handling onAPIRequestSuccess - updateReceiptToServer ", ex);
        }

        String appID = "sleep";

        // appID is "sleep", so this branch is not taken and only the restart runs.
        if (appID.toLowerCase().startsWith(IHR.toLowerCase())) {
            //Go to next Screen--- After Premium purchase.
            Intent intent = new Intent(activity, PostPremiumActivity.class);
            activity.startActivity(intent);
        }
        // Runs even if the status refresh above threw.
        restartActivity();
    }

    /**
     * Initiates purchase
     *
     * @param identifier Product id to subscribe to
     */
    public void purchaseProduct(String identifier) {
        // A null identifier opens the premium purchase screen instead of the store. An empty
        // identifier, or a call before skuDetails has loaded, does nothing.
        if (identifier != null) {
            if (identifier.length() > 0 && skuDetails != null) {
                for (int i = 0; i < skuDetails.size(); i++) {
                    // Case-insensitive match on product id; if nothing matches, price and currency
                    // keep their earlier values.
                    if (identifier.equalsIgnoreCase(skuDetails.get(i).productId)) {
                        mInAppPrice = skuDetails.get(i).priceText;
                        mInAppCurrency = skuDetails.get(i).currency;

                        Bundle parameter = new Bundle();
                        parameter.putString(PRODUCT_ID, skuDetails.get(i).productId);
                        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_INITIATED, parameter);
                        break;
                    }
                }
                if (identifier != null) {
                    Bundle params = new Bundle();
                    params.putString(PRICE, mInAppPrice);
                    params.putString(CURRENCY, mInAppCurrency);
                    params.putString(DESCRIPTION, RECEIPT_TYPE);
                    mEventsLogger.logEvent(FACEBOOK_EVENT_ADDTOCART, params);
                    // The subscription is requested whether or not a listing matched identifier.
                    mBillingProcessor.subscribe(activity, identifier);
                }
            }
        } else {
            // Purchase Product
            PremiumPurchaseActivity.start(activity);
        }
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails transactionDetails) {

        // The raw purchase response becomes the receipt, and the product id goes into
        // subscriptionPeriod, which later feeds getDuration.
        purchaseReceipt = transactionDetails.purchaseInfo.responseData;
        subscriptionPeriod = transactionDetails.productId;

        Bundle params = new Bundle();
        params.putString(PRICE, mInAppPrice);
        params.putString(CURRENCY, mInAppCurrency);
        // Two events are logged for one purchase, with the same price and currency under different
        // keys.
        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASES, params);
        Bundle params1 = new Bundle();
        params1.putString(PRODUCT_CURRENCY, mInAppCurrency);
        params1.putString(PRODUCT_ID, transactionDetails.productId);
        params1.putString(PRODUCT_REVENUE, mInAppPrice);

        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_COMPLETE, params1);
        updateReceiptToServer();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        if (mBillingProcessor != null) {
            // Lists owned products and subscriptions for logging only; no state changes here.
            for (String sku : mBillingProcessor.listOwnedProducts())
                Log.d(LOG_TAG, "Owned Managed Product: " + sku);
            for (String sku : mBillingProcessor.listOwnedSubscriptions())
                Log.d(LOG_TAG, "Owned Subscription: " + sku);
        }
        // for facebook logging
        mEventsLogger.logEvent(FACEBOOK_EVENT_PURCHASE_RESTORE);
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable throwable) {
        Log.e(LOG_TAG, "Failed to initialize billing", throwable);
    }

    @Override
    public void onBillingInitialized() {
        // When offline at this point, skuDetails stays null, so purchaseProduct neither logs nor
        // subscribes.
        if (InternetReachabilityManager.isOnline()) {
            if (mBillingProcessor != null) {
                skuDetails = mBillingProcessor.getSubscriptionListingDetails(mProducts);
            }
        }
    }

    /**
     * The store products on offer; init must have run first.
     */
    public List<String> getProducts() {
        // Returns the internal list itself, so changes made by a caller alter the products queried
        // later.
        return mProducts;
    }

    private void setupProducts() {
        HashMap<String, String> productIds = AZB.GetProductIds();
        // Filled only once per instance. The "productIds" value is split on commas and its first
        // two entries are kept, e.g. "a.1m,b.1y,c" gives a.1m and b.1y; a single entry makes
        // splitData[1] throw.
        if (mProducts.size() == 0) {
            if (productIds != null) {
                String[] splitData = productIds.get("productIds").split(",");
                mProducts.add(splitData[0]);
                mProducts.add(splitData[1]);
            } else {
                // Fallback ids, used when AZB returns no product map.
                mProducts.add("com.fitnessbuddy.premium.sleeptimeplus.1m");
                mProducts.add("com.fitnessbuddy.premium.sleeptimeplus.1y");
            }
        }
    }

    public void release() {
        activity = null;
        // After this call activity is null, so any later restartActivity does nothing.
        mBillingProcessor.release();
    }

    private void restartActivity() {
        // restart the current activity without transition animations.
        if (activity != null) {
            // Finishes the activity and starts it again from its own intent; the transition pair
            // set to 0 suppresses both animations.
            activity.finish();
            activity.overridePendingTransition(0, 0);
            activity.startActivity(activity.getIntent());
            activity.overridePendingTransition(0, 0);
        }
    }
}
