/*
 * Premium purchase screen. It builds one buy button per product from PaymentManager, labelled with
 * the days that product grants, and starts a purchase when a button is tapped or when the intent
 * names a product. It forwards activity results to PaymentManager and releases it in onDestroy.
 * The static helpers keep one pending receipt in private SharedPreferences.
 */
package com.tellalio.android.argus.premium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.PaymentManager;

/**
 * The premium offer: a buy button for each store product, bought through {@link PaymentManager}.
 * A receipt that could not be registered with the backend is kept here as pending.
 */
public class PremiumPurchaseActivity extends AppCompatActivity {

    /**
     * Intent extra naming a product to buy as soon as the screen opens.
     */
    public static final String BUY_PRODUCT_IDENTIFIER = "BuyProductIdentifier";
    private static final String PREFERENCES_NAME = "PremiumPurchaseActivity";
    private static final String KEY_PENDING_RECEIPT = "pendingReceipt";

    private PaymentManager mPaymentManager;

    public static void start(Context context) {
        Intent intent = new Intent(context, PremiumPurchaseActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Keeps the receipt that waits for registration, or forgets it with null.
     */
    public static void setPendingReceipt(Context context, String receipt) {
        // apply() writes in the background, so a read right after returns the new value from
        // memory, but the change is not yet on disk.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_PENDING_RECEIPT, receipt).apply();
    }

    /**
     * The receipt that waits for registration, or null.
     */
    public static String getPendingReceipt(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(KEY_PENDING_RECEIPT, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium_purchase);
        mPaymentManager = new PaymentManager(this);
        // init() runs before getProducts(), so the product list is read from a set-up manager.
        mPaymentManager.init();
        LinearLayout products = findViewById(R.id.premium_products);
        for (final String productId : mPaymentManager.getProducts()) {
            Button buy = new Button(this);
            // Days come from the product id's suffix: ".1y" gives 365 and ".1m" gives 30, and an
            // id with neither gives 0.
            long days = PremiumReceiptUploader.getDuration(productId);
            // The day count both picks the plural form (cast to int) and fills in the text.
            buy.setText(getResources().getQuantityString(R.plurals.premium_buy, (int) days, days));
            buy.setOnClickListener(v -> mPaymentManager.purchaseProduct(productId));
            products.addView(buy);
        }
        String productId = getIntent().getStringExtra(BUY_PRODUCT_IDENTIFIER);
        // The buttons are built first, so the screen is complete behind the purchase that starts
        // here.
        if (productId != null) {
            mPaymentManager.purchaseProduct(productId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so PaymentManager can complete purchases it started through this
        // activity.
        mPaymentManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, while the activity is still valid.
        mPaymentManager.release();
        super.onDestroy();
    }
}
