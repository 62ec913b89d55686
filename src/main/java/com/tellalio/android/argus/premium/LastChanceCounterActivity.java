/*
 * Last-chance premium offer screen. It counts down OFFER_DURATION once per second and closes
 * itself when time runs out. Buy opens the purchase screen and closes this one, and close just
 * finishes. Users whose intent carries isPremium never see the layout.
 */
package com.tellalio.android.argus.premium;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.tellalio.android.argus.R;

/**
 * The last-chance offer: premium, with a countdown of the minutes the offer is open. A premium
 * user (extra "isPremium") has nothing to be offered.
 */
public class LastChanceCounterActivity extends AppCompatActivity {

    /**
     * 15 × 60000 ms = 900000 ms, which is 15 minutes.
     */
    private static final long OFFER_DURATION = 15 * 60000L;
    private CountDownTimer mCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning right after finish() skips setContentView and the timer, so mCountDown stays
        // null for this case.
        if (getIntent().getBooleanExtra("isPremium", false)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_last_chance_counter);
        final TextView countDownView = findViewById(R.id.last_chance_countdown);
        mCountDown = new CountDownTimer(OFFER_DURATION, 1000) {
            @Override
            public void onTick(long remaining) {
                // Milliseconds become whole seconds before formatting: 899500 ms gives 899 s,
                // shown as "14:59".
                countDownView.setText(DateUtils.formatElapsedTime(remaining / 1000));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the offer closes.
                finish();
            }
        }.start();
        findViewById(R.id.last_chance_buy).setOnClickListener(v -> {
            PremiumPurchaseActivity.start(this);
            // Closes the offer after starting the purchase screen, so Back does not return to it.
            finish();
        });
        findViewById(R.id.last_chance_close).setOnClickListener(v -> finish());
    }

    @Override
    protected void onDestroy() {
        // The null check covers the isPremium path, where no timer was created.
        if (mCountDown != null) {
            // Cancelling stops onTick from updating a view of a destroyed activity.
            mCountDown.cancel();
        }
        super.onDestroy();
    }
}
