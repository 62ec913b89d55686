/*
 * Lists the premium features from a string array and offers three actions: starting free closes
 * the screen, learning more opens PremiumPurchaseActivity, and the premium button starts a
 * purchase of AZB.getProductId() through a PaymentManager. That manager is created in onCreate, is
 * passed each activity result and is released in onDestroy, so the click methods and
 * onActivityResult rely on onCreate having run.
 */
package com.tellalio.android.instantheartrate.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.ads.PaymentManager;
import com.tellalio.android.argus.premium.PremiumPurchaseActivity;
import com.tellalio.android.argus.utils.AZB;

/**
 * The starter kit's offer: what premium brings, to start free, learn more or buy at once.
 */
public class UpgradeStarterKitActivity extends AppCompatActivity {

    ListView mListView;
    TextView subTitle;
    TextView title;
    ImageView headerImage;
    TextView startFree;
    Button learnPremium;
    LinearLayout premiumbtnView;
    private PaymentManager mPaymentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade_starter_kit);
        ButterKnife.bind(this);
        // One plain text row per feature string.
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.starter_kit_features)));
        mPaymentManager = new PaymentManager(this);
        mPaymentManager.init();
    }

    void startFreeClick() {
        // Closes this screen and goes back without any purchase.
        finish();
    }

    void learnPremiumClick() {
        PremiumPurchaseActivity.start(this);
    }

    void premiumBtnViewClick() {
        // The outcome comes back through onActivityResult, which hands it to the manager.
        mPaymentManager.purchaseProduct(AZB.getProductId());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPaymentManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Released before super so it is let go while the activity still exists.
        mPaymentManager.release();
        super.onDestroy();
    }
}
