/*
 * Hosts one CheckInDetailsFragment: start packs the check-in's identifiers into intent extras, and
 * onCreate hands those extras to a new fragment as its arguments.
 */
package com.tellalio.android.argus.check_ins;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The details of one check-in, shown by {@link CheckInDetailsFragment}.
 */
public class CheckinDetailActivity extends AppCompatActivity {

    /**
     * Opens the check-in of the id (the backend's or the device's) of the user.
     */
    public static void start(Context context, String type, String subtype, String id, String userId, Bundle args) {
        Intent intent = new Intent(context, CheckinDetailActivity.class)
                .putExtras(CheckInDetailsFragment.newArguments(type, subtype, id, userId, args));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the earlier fragment, so adding only on
        // first creation avoids a second copy.
        if (savedInstanceState == null) {
            CheckInDetailsFragment fragment = new CheckInDetailsFragment();
            fragment.setArguments(getIntent().getExtras());
            // commitNow runs the transaction synchronously, so the fragment is attached before
            // onCreate returns.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        }
    }
}
