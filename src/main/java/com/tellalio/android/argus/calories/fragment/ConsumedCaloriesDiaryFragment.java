/*
 * Shows one day of food check-ins grouped by meal, with the day's rounded calorie total against
 * the profile's goal, and steps one day back or forward. Between onStart and onStop it binds to
 * the check-in sync service. When the service is ready it registers as a database change listener
 * and loads, and each later change or day step loads again. load asks the service helper for the
 * day's calories check-in and hands it to show on the main thread, which rebuilds the meal list
 * from the check-in's "foods" entries. A meal header or food row opens EditEntryActivity for that
 * meal and day, with -1 or the food's index.
 */
package com.tellalio.android.argus.calories.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.calories.activity.EditEntryActivity;
import com.tellalio.android.argus.calories.common.BaseFragment;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.check_ins.sync.CheckInsSyncService;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.SyncAction;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.db.ObjectDatabase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A day's consumed calories: the foods of each meal, to add or edit, and the day's total against
 * the goal; the days before and after are a tap away.
 */
public class ConsumedCaloriesDiaryFragment extends BaseFragment implements ObjectDatabase.OnObjectDatabaseChangeListener<ICheckIn> {

    /**
     * MEALS and MEAL_NAMES are parallel: index m pairs a meal key with its label. A food is listed
     * only when its "meal" value equals one of these keys.
     */
    public static final String[] MEALS = {"breakfast", "lunch", "dinner", "snack"};
    public static final int[] MEAL_NAMES = {R.string.meal_breakfast, R.string.meal_lunch, R.string.meal_dinner, R.string.meal_snack};
    /**
     * Milliseconds in 24 hours: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    /**
     * Holds the pending load subscriptions so onStop can drop them all before the service goes
     * away.
     */
    private final CompositeDisposable mQueries = new CompositeDisposable();
    private CheckinsSyncServiceConnectionHelper mConnection;
    private CheckInsSyncService mService;
    /**
     * The diary opens on today, held as the timestamp of local midnight.
     */
    private long mDay = CaloriesManager.countTimeStampInDays(System.currentTimeMillis(), null);
    private View mView;

    public static ConsumedCaloriesDiaryFragment newInstance() {
        return new ConsumedCaloriesDiaryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_consumed_calories_diary, container, false);
        mView.findViewById(R.id.diary_previous).setOnClickListener(v -> moveDays(-1));
        mView.findViewById(R.id.diary_next).setOnClickListener(v -> moveDays(1));
        return mView;
    }

    private void moveDays(int days) {
        // Half a day is added before snapping back to midnight, so a 23- or 25-hour day still
        // lands on the intended date. For example, one day earlier from midnight plus 12 hours
        // gives noon of the previous day, whose midnight becomes the new mDay.
        mDay = CaloriesManager.countTimeStampInDays(mDay + days * DAY + DAY / 2, null);
        load();
    }

    @Override
    public void onStart() {
        super.onStart();
        mConnection = new CheckinsSyncServiceConnectionHelper(getActivity());
        mConnection.setOnServiceReadyListener(service -> {
            mService = service;
            // Registering here, and not before, means changes are only heard while a service is
            // bound.
            service.addOnObjectDatabaseChangeListener(this);
            load();
        });
        mConnection.bindService();
    }

    @Override
    public void onStop() {
        // Pending queries are disposed first, so no result reaches show after the fragment stops.
        mQueries.clear();
        if (mService != null) {
            mService.removeOnObjectDatabaseChangeListener(this);
            mService = null;
        }
        mConnection.unbindService();
        super.onStop();
    }

    @Override
    public void onObjectDatabaseChanged(SyncAction action, List<ICheckIn> objects) {
        load();
    }

    private void load() {
        // Until the service is ready this does nothing; the ready listener calls load once it is.
        if (mService != null) {
            mQueries.add(CheckinServiceHelper.getCaloriesCheckin(mService, mDay).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::show));
        }
    }

    @SuppressWarnings("unchecked")
    private void show(CheckIn checkIn) {
        // A query result can arrive after the fragment is detached, when getString and getActivity
        // would not work.
        if (!isAdded()) {
            return;
        }
        ((TextView) mView.findViewById(R.id.diary_day)).setText(DateFormat.getDateInstance().format(mDay));
        // The goal is re-read on each show, so a goal changed elsewhere appears on the next load.
        int goal = new UserProfileRetriever().forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED).getCaloriesGoal();
        ((TextView) mView.findViewById(R.id.diary_total)).setText(getString(R.string.diary_total, Math.round(checkIn.getValue()), goal));
        LinearLayout meals = mView.findViewById(R.id.diary_meals);
        meals.removeAllViews();
        // With no "foods" entry the list is null and only the four meal headers are shown.
        List<Map<String, Object>> foods = (List<Map<String, Object>>) checkIn.getSecondaryValues().get("foods");
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int m = 0; m < MEALS.length; m++) {
            String meal = MEALS[m];
            TextView header = (TextView) inflater.inflate(R.layout.item_diary_meal, meals, false);
            header.setText(MEAL_NAMES[m]);
            header.setOnClickListener(v -> EditEntryActivity.start(getActivity(), meal, mDay, -1));
            meals.addView(header);
            // Every meal scans the whole food list, so i is the food's position in the full list
            // and not within its meal; that position is what the edit screen receives.
            for (int i = 0; foods != null && i < foods.size(); i++) {
                Map<String, Object> food = foods.get(i);
                if (meal.equals(food.get("meal"))) {
                    TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, meals, false);
                    // Calories may be any Number and are rounded for display, so 120.6 shows as
                    // 121 kcal.
                    row.setText(String.format(Locale.getDefault(), "%s, %s: %d kcal", food.get("name"), food.get("amount"),
                            Math.round(((Number) food.get("calories")).doubleValue())));
                    // The loop counter is copied because the click lambda can only capture an
                    // effectively final value.
                    int index = i;
                    row.setOnClickListener(v -> EditEntryActivity.start(getActivity(), meal, mDay, index));
                    meals.addView(row);
                }
            }
        }
    }
}
