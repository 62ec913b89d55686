package com.tellalio.android.argus.heartrate_setup;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.tellalio.android.argus.utils.Log;

import java.util.ArrayList;

/**
 * A step of the heart-rate setup; the steps go in the order of the list of their class names
 * that each passes on.
 */
public class OnBoardingBaseActivity extends AppCompatActivity {

    public static final String ON_BOARDING_ACTIVITIES = "onBoardingActivities";

    /**
     * Opens the step after the current one, if there is one.
     */
    protected void moveToNextIntent(String currentTag, ArrayList<String> steps) {
        int next = steps.indexOf(currentTag) + 1;
        if (next > 0 && next < steps.size()) {
            try {
                startActivity(new Intent(this, Class.forName(getClass().getPackage().getName() + "." + steps.get(next)))
                        .putExtra(ON_BOARDING_ACTIVITIES, steps));
            } catch (ClassNotFoundException e) {
                Log.e(currentTag, "No setup step " + steps.get(next), e);
            }
        }
    }
}
