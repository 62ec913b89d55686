/*
 * Builds a single-choice list of the months it was started with and checks the one equal to the
 * passed month, compared by year and month. A tap returns that month with RESULT_OK and closes the
 * screen. Leaving by back returns no data, which fromIntent turns into null. Callers match the
 * result by REQUEST_CODE.
 */
package com.tellalio.android.argus.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tellalio.android.argus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the offered months; the pick comes back as RESULT_OK with the month,
 * read by {@link MonthAndYear#fromIntent(Intent)}.
 */
public class MonthPickerActivity extends AppCompatActivity {

    public static final int REQUEST_CODE = 1025;
    private static final String EXTRA_MONTHS = "months";

    public static void startForResult(Activity activity, List<MonthAndYear> months, MonthAndYear selected) {
        // The months are copied into an ArrayList so the extra is Serializable.
        activity.startActivityForResult(new Intent(activity, MonthPickerActivity.class)
                .putExtra(EXTRA_MONTHS, new ArrayList<>(months))
                .putExtra(MonthAndYear.EXTRA_MONTH_AND_YEAR, selected), REQUEST_CODE);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.reports_pick_month);
        final List<MonthAndYear> months = (List<MonthAndYear>) getIntent().getSerializableExtra(EXTRA_MONTHS);
        MonthAndYear selected = MonthAndYear.fromIntent(getIntent());
        // The adapter wraps this same list, so names added below show up in it. Each name's index
        // equals its month's index, which both setItemChecked and the click handler rely on.
        List<String> names = new ArrayList<>();
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        for (MonthAndYear month : months) {
            names.add(month.toFormattedString());
            list.setItemChecked(names.size() - 1, selected != null && selected.compareTo(month) == 0);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(MonthAndYear.EXTRA_MONTH_AND_YEAR, months.get(position)));
            finish();
        });
        setContentView(list);
    }
}
