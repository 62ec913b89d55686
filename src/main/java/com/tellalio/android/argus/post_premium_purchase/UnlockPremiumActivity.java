/*
 * A static screen started through start(Context). It shows its layout and closes when the done
 * button is tapped.
 */
package com.tellalio.android.argus.post_premium_purchase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;

/**
 * Shows what premium unlocks.
 */
public class UnlockPremiumActivity extends BaseCommonActivity {

    /**
     * The intent is started on the given context without extra flags.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, UnlockPremiumActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_premium);
        // finish() is all the done button does; no result is returned to the caller.
        findViewById(R.id.unlock_premium_done).setOnClickListener(v -> finish());
    }
}
