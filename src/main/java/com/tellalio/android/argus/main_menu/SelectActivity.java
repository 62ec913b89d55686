/*
 * Lets the user pick an activity type to check in, from five shortcut buttons, a personalised
 * list, a fixed popular list or a text search. onCreate builds the searchable list and binds to
 * CheckInsSyncService. When the service connects, it asynchronously returns the user's activity
 * priorities, which fill the personalised and popular groups, and then the screen unbinds. Search
 * results arrive through afterFilter, and soft keyboard show and hide events switch the layout
 * between search mode and browse mode. Every selection ends in goTo, which may first show an alert
 * and then opens a deep link and closes this screen.
 */
package com.tellalio.android.argus.main_menu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.check_ins.ActivityPriority;
import com.tellalio.android.argus.check_ins.details.ActivityDefinitionsProvider;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncServiceBinder;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.utils.KeyboardUtils;
import com.tellalio.android.argus.utils.KeyguardUtils;
import com.tellalio.android.argus.utils.SoftKeyboardStateListener;
import com.tellalio.android.argus.utils.TextUtils;
import com.tellalio.android.argus.utils.ViewUtils;
import com.tellalio.android.argus.utils.WindowUtils;
import com.tellalio.android.argus.view.ActivityDefinitionViewGroup;
import com.tellalio.android.argus.view.CenteredCustomFontView;
import com.tellalio.android.argus.view.FilterableEditText;
import com.tellalio.android.argus.view.IrregularButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

/**
 * Receives keyboard visibility callbacks from SoftKeyboardStateListener and filtered search
 * results from EditTextFilterable.
 */
public class SelectActivity extends AppCompatActivity implements
        SoftKeyboardStateListener.SoftKeyboardStateInterface,
        EditTextFilterable.FilterableEditTextEventListener {

    /**
     * Upper bound on how many entries fillUserList returns.
     */
    private static final int LIST_SIZE = 10;

    private IrregularButton statusButton;
    private IrregularButton eatButton;
    private IrregularButton moveButton;
    private IrregularButton workoutButton;
    private IrregularButton sleepButton;


    /**
     * Filled once, from the service callback, with the user's top-priority activities.
     */
    ActivityDefinitionViewGroup mPopularViewGroup;
    ActivityDefinitionViewGroup mUserSelectViewGroup;
    private ActivityDefinitionViewGroup mSearchViewGroup;

    /**
     * Every non-hidden definition, sorted by popularActivityComparator; it feeds both the search
     * filter and fillUserList.
     */
    List<ActivityDefinition> searchList;

    /**
     * Created in onCreate and unregistered in onDestroy.
     */
    private SoftKeyboardStateListener softKeyboardStateListener;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with clearKeyguardFlags in onDetachedFromWindow, so the flags apply only while
        // the window is attached.
        WindowUtils.addKeyguardFlags(getWindow());
    }

    @Override
    public void onDetachedFromWindow() {
        WindowUtils.clearKeyguardFlags(getWindow());
        super.onDetachedFromWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_activity);
        ViewGroup searchLinearLayout = (ViewGroup)findViewById(R.id.fragment_select_activity_search_linear);
        ViewGroup searchContainer = (ViewGroup)findViewById(R.id.search_layout);
        // A copy of the provider's list, so the sort and filtering done here run on a local list.
        List<ActivityDefinition> allActivities = new ArrayList<>(ActivityDefinitionsProvider.getInstance().getActivities());

        if (searchContainer != null) {
            ViewUtils.setLayoutTransitionToAnimateAll(searchContainer, true);
        }
        if (searchLinearLayout != null) {
            ViewUtils.setLayoutTransitionToAnimateAll(searchLinearLayout, true);
        }

        //Setup view group
        mSearchViewGroup = (ActivityDefinitionViewGroup) findViewById(R.id.search_view_group);
        mPopularViewGroup= (ActivityDefinitionViewGroup) findViewById(R.id.popular_view_group);
        mUserSelectViewGroup = (ActivityDefinitionViewGroup) findViewById(R.id.user_select_view_group);

        // searchList must exist before initMultiAutoCompleteTextView, because the filter is built
        // over this same list instance.
        mUserSelectViewGroup.setHeaderText(getString(R.string.activity_definition_header_text_user_selection));
        searchList = new ArrayList<>();
        fillSearchList(allActivities);
        // Connect to the background sync service, to get access to the latest activity priorities
        Intent intent = new Intent(this, CheckInsSyncService.class);
        // The result is kept so unbindService knows whether there is a binding to release.
        isBounded = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        initMultiAutoCompleteTextView();
        initFab();
        softKeyboardStateListener =
                new SoftKeyboardStateListener(
                        findViewById(R.id.select_activity_root), this);

        CenteredCustomFontView magnify = (CenteredCustomFontView)findViewById(R.id.fragment_select_activity_magnify);
        magnify.setText(MaterialDesignIconMap.getInstance().get("magnify"));

        statusButton = (IrregularButton) findViewById(R.id.status_button);
        eatButton = (IrregularButton) findViewById(R.id.eat_button);
        moveButton = (IrregularButton) findViewById(R.id.move_button);
        workoutButton = (IrregularButton) findViewById(R.id.workout_button);
        sleepButton = (IrregularButton) findViewById(R.id.sleep_button);

        // Each shortcut resolves its definition on click by type and optional subtype, then takes
        // the same path as a list tap.
        statusButton.setOnClickListener(v -> onUserClickedOnActivity(ActivityDefinitionsProvider.getInstance().getActivityForType("status", null)));
        eatButton.setOnClickListener(v -> onUserClickedOnActivity(ActivityDefinitionsProvider.getInstance().getActivityForType("food", null)));
        // Unlike the other shortcuts, Move opens a further chooser screen instead of a check-in.
        moveButton.setOnClickListener(v -> {
            Intent startMovableActivityIntent = new Intent(v.getContext(), SelectMovableActivity.class);
            startActivity(startMovableActivityIntent);
            finish();
        });
        workoutButton.setOnClickListener(v -> onUserClickedOnActivity(ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "workout")));
        sleepButton.setOnClickListener(v -> onUserClickedOnActivity(ActivityDefinitionsProvider.getInstance().getActivityForType("sleepreport", null)));
    }

    @Override
    protected void onDestroy() {
        // Releases the keyboard listener and any binding still held, for example if the screen
        // closes before the service replies.
        softKeyboardStateListener.unregister();
        unbindService();
        super.onDestroy();
    }

    /**
     * Drops definitions whose Android group is HIDDEN, so they appear in neither search nor the
     * personalised list.
     */
    private void fillSearchList(List<ActivityDefinition> activityDefinitions) {
        for (ActivityDefinition activityDefinition : activityDefinitions) {
            if (activityDefinition.getAndroidGroup() != ActivityDefinition.Group.HIDDEN) {
                searchList.add(activityDefinition);
            }
        }
        Collections.sort(searchList, popularActivityComparator);
    }

    /**
     * Shared tap handler for all three groups; it reads the definition from the tapped view's tag.
     */
    final View.OnClickListener activityClick = view -> {
        ActivityDefinition activityDefinition = (ActivityDefinition) view.getTag();
        onUserClickedOnActivity(activityDefinition);
    };

    /**
     * Walks the priority set in its own sorted order and maps each priority to a definition
     * through a type-subtype key; priorities with no matching definition are skipped, and the
     * result is cut to LIST_SIZE. For example, 14 matches yield the first 10, and 3 matches yield
     * all 3.
     */
    final List<ActivityDefinition> fillUserList(SortedSet<ActivityPriority> from, List<ActivityDefinition> all) {
        List<ActivityDefinition> userActivities = new ArrayList<>();
        Iterator<ActivityPriority> iterator = from.iterator();
        // If two definitions share a type and subtype, the later one in the list replaces the
        // earlier one in the map.
        HashMap<String, ActivityDefinition> typeSubtypeKeyToActivityDefinition = new HashMap<>();
        for (ActivityDefinition activityDefinition : all) {
            typeSubtypeKeyToActivityDefinition.put(buildKey(activityDefinition.getType(), activityDefinition.getSubtype()), activityDefinition);
        }

        while (iterator.hasNext()) {
            ActivityPriority activityPriority = iterator.next();
            ActivityDefinition temp = typeSubtypeKeyToActivityDefinition.get(buildKey(activityPriority.getType(), activityPriority.getSubtype()));
            if (temp != null) {
                userActivities.add(temp);
            }
        }
        // Returns a subList view of the local list, not a separate copy.
        return userActivities.subList(0, Math.min(LIST_SIZE, userActivities.size()));
    }

    /**
     * String concatenation turns a null subtype into the text "null", so ("heartrate", null)
     * becomes "heartrate-null" on both the definition side and the priority side and still
     * matches.
     */
    private String buildKey(String type, String subtype) {
        return type + "-" + subtype;
    }

    /**
     * Builds the popular list from four fixed type and subtype pairs looked up in the provider;
     * the parameter is not read.
     */
    final ArrayList<ActivityDefinition> fillPopularList(List<ActivityDefinition> activityDefinitions) {
        ArrayList<ActivityDefinition> popularActivities = new ArrayList<>();
        popularActivities.add(ActivityDefinitionsProvider.getInstance().getActivityForType("drink", "water"));
        popularActivities.add(ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "run"));
        popularActivities.add(ActivityDefinitionsProvider.getInstance().getActivityForType("activity", "walking"));
        popularActivities.add(ActivityDefinitionsProvider.getInstance().getActivityForType("heartrate", null));
        // Sorted with the same comparator as the search list, so the four entries appear in
        // priority order rather than in the order they were added.
        Collections.sort(popularActivities, popularActivityComparator);
        return popularActivities;
    }

    private void initMultiAutoCompleteTextView() {
        final FilterableEditText editText = (FilterableEditText) findViewById(R.id.fragment_select_activity_edittext);
        // The filter reports matches back through afterFilter on this activity.
        editText.setFilterable(new EditTextFilterable(searchList, this));

        CenteredCustomFontView clear = (CenteredCustomFontView)findViewById(R.id.clear_button);
        clear.setText(MaterialDesignIconMap.getInstance().get("close"));
        // Only hides the keyboard; the layout is then restored by onSoftKeyboardHide.
        clear.setOnClickListener(view -> KeyboardUtils.hideSoftKeyboard(editText));
    }

    private void initFab() {
        View fab = findViewById(R.id.fragment_select_activity_fab);
        fab.setOnClickListener(view -> finish());
    }

    /**
     * Declared after its first textual use, but instance initialisers run before onCreate, so it
     * is set when fillSearchList sorts.
     */
    private Comparator<ActivityDefinition> popularActivityComparator =
            new ActivityDefinitionByPriorityComparator();

    /**
     * Browse mode: the search row is centred again, the clear button and search results are
     * hidden, and the main content, the FAB and the small container come back.
     */
    @Override
    public void onSoftKeyboardHide() {

        final RelativeLayout.LayoutParams layoutParams;

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // -1 is RelativeLayout.TRUE, which turns the rule on.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        View editText = findViewById(R.id.fragment_select_activity_search_linear);
        editText.setLayoutParams(layoutParams);
        findViewById(R.id.clear_button).setVisibility(View.GONE);
        findViewById(R.id.fragment_select_activity_fab).setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.VISIBLE);
        mSearchViewGroup.setVisibility(View.GONE);
        findViewById(R.id.small_container).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSoftKeyboardShow() {
        final RelativeLayout.LayoutParams layoutParams;

        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.clear_button);
        View editText = findViewById(R.id.fragment_select_activity_search_linear);
        editText.setLayoutParams(layoutParams);
        findViewById(R.id.fragment_select_activity_fab).setVisibility(View.GONE);
        findViewById(R.id.clear_button).setVisibility(View.VISIBLE);
        findViewById(R.id.small_container).setVisibility(View.GONE);
    }

    /**
     * True while a binding to the sync service may be held.
     */
    boolean isBounded = false;

    /**
     * Clearing the flag before unbinding lets the service callback and onDestroy both call this,
     * while only the first call releases the binding.
     */
    final void unbindService() {
        if (isBounded) {
            isBounded = false;
            unbindService(mConnection);
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {


        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The flag is set when binding starts, so a screen closed before this callback unbinds too.
            isBounded = true;
            CheckInsSyncServiceBinder binder = (CheckInsSyncServiceBinder) service;
            // The query is asynchronous; both groups are filled only when its result arrives.
            binder.getService().queryForLatestActivityPrioritiesAsynchronously(
                    resultObject -> {
                        SortedSet<ActivityPriority> resultSet = (SortedSet<ActivityPriority>)resultObject;
                                // fillUserList maps priorities against searchList, so hidden
                                // definitions never enter the personalised list.
                                mUserSelectViewGroup.insertDataIntoLayout(fillUserList(resultSet, searchList), activityClick);
                                mPopularViewGroup.insertDataIntoLayout(fillPopularList(searchList), activityClick);
                                // The priorities are only needed once, so the binding is released
                                // as soon as the lists are filled.
                                unbindService();
                    }
            );
        }

        // Nothing is rebound here; if the service goes away before the callback, the lists stay
        // empty.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    @Override
    public void afterFilter(List<ActivityDefinition> activityList) {
        final FilterableEditText editText = (FilterableEditText) findViewById(R.id.fragment_select_activity_edittext);
        if (activityList.isEmpty() && TextUtils.isEmpty(editText.getText())) {
            findViewById(R.id.content).setVisibility(View.VISIBLE);
            mSearchViewGroup.setVisibility(View.GONE);
        } else {
            findViewById(R.id.content).setVisibility(View.GONE);
            mSearchViewGroup.setVisibility(View.VISIBLE);
        }
        int size = activityList.size();
        mSearchViewGroup.insertDataIntoLayout(activityList, activityClick);
        mSearchViewGroup.setHeaderText(getResources().getQuantityString(R.plurals.results, size, size));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * When no URI can be built for the definition, nothing is launched and this screen stays open.
     */
    private void openParseDeepLinkActivity(ActivityDefinition activityDefinition) {
        //open ParseDeepLinkActivity
        Uri uri = DeepLinkUtils.newCheckInAddUri(activityDefinition);
        if(uri!=null) {
            Intent intent = getIntent();
            //If we were launched with an intent that has the "addway" extra,
            //we have to add it as a query parameter in the uri we create
            if(intent!=null&&intent.hasExtra("addway")){
                String addWay =intent.getStringExtra("addway");
                Uri.Builder builder= uri.buildUpon();
                builder.appendQueryParameter("addway",addWay);
                uri=builder.build();
            }
            ParseDeepLinkActivity.launchDeepLinkActivity(this, uri);
            finish();
        }
    }


    private void onUserClickedOnActivity(ActivityDefinition activityDefinition) {
        goTo(activityDefinition);
    }


    private void goTo(final ActivityDefinition activityDefinition) {
        // When an alert is required, the deep link opens only from the dialog's listener;
        // otherwise it opens at once.
        if (KeyguardUtils.displayKeyguardAlert(activityDefinition)) {
            KeyguardUtils.buildAlertDialog(this, (dialog, which) -> openParseDeepLinkActivity(activityDefinition)).show();
        } else {
            openParseDeepLinkActivity(activityDefinition);
        }
    }

    /**
     * Entry point for callers; it uses the same fade pair as finish, so opening and closing look
     * alike.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, SelectActivity.class);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }
}
