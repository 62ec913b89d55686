/*
 * Edits one food entry of a meal within a day's calories check-in. Existing entries are loaded by
 * index through the sync service. New entries can be prefilled from a food id in the intent or
 * from a barcode scan result. Save rewrites the day's foods list and total calories, then finishes
 * the activity. Each read or write of the day binds the sync service, works on its check-in and
 * unbinds.
 */
package com.tellalio.android.argus.calories.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.zxing.integration.android.IntentIntegrator;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.API;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.FoodSearchData;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.api.request.FoodRequest;
import com.tellalio.android.argus.calories.common.BarcodeScanHelper;
import com.tellalio.android.argus.calories.common.CaloriesManager;
import com.tellalio.android.argus.calories.fragment.ConsumedCaloriesDiaryFragment;
import com.tellalio.android.argus.check_ins.sync.CheckinsSyncServiceConnectionHelper;
import com.tellalio.android.argus.check_ins.sync.helpers.CheckinServiceHelper;
import com.tellalio.android.argus.utils.datetime.MealTimeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A food of a meal: its name, amount and calories, added to or changed in that day's consumed
 * calories, which then sync. A food can come from the backend by its id, or from a scanned
 * barcode.
 */
public class EditEntryActivity extends AppCompatActivity implements API.OnAPIAsyncResponse<FoodSearchData> {

    private static final String EXTRA_MEAL = "meal";
    private static final String EXTRA_DAY = "day";
    /**
     * Index into the day's foods list; -1 means the entry is new and will be appended.
     */
    private static final String EXTRA_INDEX = "index";
    private BarcodeScanHelper mBarcodeScanHelper;
    private EditText mName;
    private EditText mAmount;
    private EditText mCalories;

    /**
     * Adds a food to the meal of the day, or changes its food at the index (-1 for none).
     */
    public static void start(Context context, String meal, long day, int index) {
        context.startActivity(new Intent(context, EditEntryActivity.class).putExtra(EXTRA_MEAL, meal)
                .putExtra(EXTRA_DAY, day).putExtra(EXTRA_INDEX, index));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_entry);
        mName = findViewById(R.id.entry_name);
        mAmount = findViewById(R.id.entry_amount);
        mCalories = findViewById(R.id.entry_calories);
        mBarcodeScanHelper = new BarcodeScanHelper(this);
        String meal = meal();
        // Titles the screen with the name at the index of the matching meal; a meal not in MEALS
        // leaves the default title.
        for (int i = 0; i < ConsumedCaloriesDiaryFragment.MEALS.length; i++) {
            if (ConsumedCaloriesDiaryFragment.MEALS[i].equals(meal)) {
                setTitle(ConsumedCaloriesDiaryFragment.MEAL_NAMES[i]);
            }
        }
        findViewById(R.id.entry_scan).setOnClickListener(v -> new IntentIntegrator(this).initiateScan());
        findViewById(R.id.entry_save).setOnClickListener(v -> save());
        // A food id in the launching intent prefills the name and calories once the backend
        // answers.
        if (getIntent().getStringExtra("id") != null) {
            API.getInstance().asyncCallRequest(new FoodRequest(getIntent().getStringExtra("id")), this);
        }
        // When editing, fills the fields from the stored entry; calories are rounded, e.g. 152.6
        // shows as 153.
        if (getIntent().getIntExtra(EXTRA_INDEX, -1) >= 0) {
            withDay(checkIn -> {
                Map<String, Object> food = foods(checkIn).get(getIntent().getIntExtra(EXTRA_INDEX, -1));
                mName.setText(String.valueOf(food.get("name")));
                mAmount.setText(String.valueOf(food.get("amount")));
                mCalories.setText(String.valueOf(Math.round(((Number) food.get("calories")).doubleValue())));
            });
        }
    }

    private String meal() {
        String meal = getIntent().getStringExtra(EXTRA_MEAL);
        // Without a meal extra, the meal is chosen from the current time of day.
        return meal == null ? MealTimeHelper.getMealLabelByTimeOfDay() : meal;
    }

    private long day() {
        // Defaults to the day number computed from the current time.
        return getIntent().getLongExtra(EXTRA_DAY, CaloriesManager.countTimeStampInDays(System.currentTimeMillis(), null));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> foods(CheckIn checkIn) {
        List<Map<String, Object>> foods = (List<Map<String, Object>>) checkIn.getSecondaryValues().get("foods");
        // Copies the list so edits do not reach the check-in until setProperty stores them; a
        // missing list becomes empty.
        return foods == null ? new ArrayList<>() : new ArrayList<>(foods);
    }

    /**
     * Hands the day's consumed calories, read through the sync service, to the action, then lets
     * the service go.
     */
    private void withDay(io.reactivex.functions.Consumer<CheckIn> action) {
        CheckinsSyncServiceConnectionHelper connection = new CheckinsSyncServiceConnectionHelper(this);
        // The action runs before the isFinishing check, so save's action, which calls finish, gets
        // the edited check-in written, while the prefill in onCreate only reads.
        connection.setOnServiceReadyListener(service -> CheckinServiceHelper.getCaloriesCheckin(service, day()).subscribe(checkIn -> {
            action.accept(checkIn);
            if (isFinishing()) {
                service.insertCheckIns(Collections.singletonList(checkIn));
            }
            // Unbinds after each single read, so every withDay call binds again.
            connection.unbindService();
        }));
        connection.bindService();
    }

    /**
     * Adds the food to its meal, or puts it in place of the one edited, and stores the day.
     */
    private void save() {
        String name = mName.getText().toString().trim();
        if (name.isEmpty()) {
            findViewById(R.id.entry_message).setVisibility(View.VISIBLE);
            return;
        }
        Map<String, Object> food = new HashMap<>();
        food.put("meal", meal());
        food.put("name", name);
        food.put("amount", mAmount.getText().toString().trim());
        // Empty calories text counts as 0.0.
        food.put("calories", mCalories.getText().length() == 0 ? 0.0 : Double.parseDouble(mCalories.getText().toString()));
        int index = getIntent().getIntExtra(EXTRA_INDEX, -1);
        withDay(checkIn -> {
            List<Map<String, Object>> foods = foods(checkIn);
            // set replaces the edited entry at its position; add appends a new one at the end.
            if (index >= 0) {
                foods.set(index, food);
            } else {
                foods.add(food);
            }
            // The day's value is the sum of all its foods' calories, e.g. 120 and 80.5 give 200.5.
            double total = 0;
            for (Map<String, Object> each : foods) {
                total += ((Number) each.get("calories")).doubleValue();
            }
            checkIn.setProperty("foods", foods);
            checkIn.setProperty("value", total);
            // finish runs inside the action, so withDay then sees isFinishing and stores the day.
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the scan helper first, whatever its request code.
        mBarcodeScanHelper.onActivityResult(requestCode, resultCode, data);
        // An OK result with code 1011 that carries a food id fetches that food; one without an id
        // closes the screen.
        if (requestCode == 1011 && resultCode == RESULT_OK) {
            if (data != null && data.getStringExtra("id") != null) {
                API.getInstance().asyncCallRequest(new FoodRequest(data.getStringExtra("id")), this);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onAPIRequestSuccess(APIRequest<FoodSearchData> request, FoodSearchData food) {
        mName.setText(food.name);
        // Only the name and the rounded calories are filled; the amount field keeps its text.
        mCalories.setText(String.valueOf(Math.round(food.calories)));
    }

    @Override
    public void onAPIRequestFailure(APIRequest<FoodSearchData> request, APIException exception) {
        // A failed food lookup shows the same message as saving with an empty name.
        findViewById(R.id.entry_message).setVisibility(View.VISIBLE);
    }
}
