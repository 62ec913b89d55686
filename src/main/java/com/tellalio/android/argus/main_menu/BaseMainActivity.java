/*
 * Reads an optional launch source from the intent and, when no default session exists, sends the
 * user to the authentication screen in a cleared new task and closes itself. The launch source
 * must be read before the login check, because it is forwarded as an extra. The class also offers
 * static launchers for MainActivity and reads an app-open count from AZB counter data.
 */
package com.tellalio.android.argus.main_menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;

import com.tellalio.android.argus.authentication.AuthenticationActivity;
import com.tellalio.android.argus.authentication.SessionController;
import com.tellalio.android.argus.utils.AZB;

import java.util.HashMap;

/**
 * BaseMainActivity contains basic member variables and functions for the
 * MainActivity to use.
 */
public class BaseMainActivity extends AppCompatActivity {
    // Intent Params
    public static final String LAUNCHED_FROM = "LaunchedFrom";
    public static final String INTENT_PARAM_ACTIVE_TAB_KEY = "active tab";
    public static final String INTENT_PARAM_ACTIVE_TAB_VALUE_NEWS_FEED = "news feed";
    public static final String INTENT_PARAM_ACTIVE_TAB_VALUE_DISCOVER = "discover";
    public static final String INTENT_PARAM_ACTIVE_TAB_VALUE_MY_ACTIVITY = "my activity";
    public static final String INTENT_PARAM_ACTIVE_DRAWER_KEY = "active drawer";
    public static final String INTENT_PARAM_ACTIVE_DRAWER_VALUE_MENU = "menu";
    public static final String INTENT_PARAM_ACTIVE_DRAWER_VALUE_NOTIFICATIONS = "notifications";
    protected static final String SHOW_DIALOG = "ShowDialog";
    public ViewPager viewPager;
    public boolean showPager = false;
    /**
     * Being static, this value is shared by every instance and outlives any one of them.
     */
    public static String referrerValue = "";
    protected String launchedFrom = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey(LAUNCHED_FROM)) {
                // Read before checkLoginState so the launch source can be forwarded to the
                // authentication screen.
                launchedFrom = extras.getString(LAUNCHED_FROM);
            }
        }
        checkLoginState();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public void checkLoginState(){

        if (SessionController.getDefaultSession() == null) {
            // If not logged-in, send to AuthenticationActivity.
            Intent intent = new Intent(this, AuthenticationActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the existing task so Back cannot return
            // here, and finish below also closes this instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Any non-empty launch source asks the login screen to show its dialog, and goes with it.
            if (!this.launchedFrom.equalsIgnoreCase("")) {
                intent.putExtra(SHOW_DIALOG, true);
            }
            if (this.launchedFrom.length() > 0) {
                intent.putExtra(LAUNCHED_FROM, this.launchedFrom);
            }
            startActivity(intent);
            finish();
        }

    }

    /**
     * Only delegates to start, and no camera-related extra is added.
     */
    public static void startWithCamera(Context context) {

        start(context);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, MainActivity.class);
        context.startActivity(starter);
    }

    /**
     * Reads NumberOfOpens from the nested countdown-last-chance map, so "4" gives 4; a missing
     * level gives 0, and a non-numeric value throws NumberFormatException.
     */
    public int getNumberOfAppOpens() {
        HashMap<String, Object> data = AZB.getLastChanceCounterData();
        if (data != null && data.containsKey("countdown-last-chance")) {
            HashMap<String, Object> lastChanceData = (HashMap<String, Object>) data.get("countdown-last-chance");
            if (lastChanceData.containsKey("NumberOfOpens")) {
                return Integer.valueOf(lastChanceData.get("NumberOfOpens").toString());
            }
        }
        return 0;
    }
}
