/*
 * Finds which calendar months, in device local time, hold at least one check-in of the type an App
 * expects, and returns them as sorted MonthAndYear values. getMonthsWithCheckins builds a grouped
 * SQL query through getQuery and getFunction, binds the type as its single parameter, and turns
 * each result row into a MonthAndYear.
 */
package com.tellalio.android.argus.reports;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tellalio.android.argus.settings.MonthAndYear;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

/**
 * Finds the months (in local time) that contain check-ins of the type expected by a given app.
 */
public final class AvailableCheckInsRetriever {
    @SuppressWarnings("WeakerAccess")
    public static final String TABLE = "check_ins";

    private static final String LOG_TAG = AvailableCheckInsRetriever.class.getSimpleName();

    private final String TIMESTAMP_COLUMN = "timestamp";
    private final String TYPE_COLUMN = "type";
    private final String YEAR_FORMAT = "%Y";
    private final String MONTH_FORMAT = "%m";


    @NonNull
    public List<MonthAndYear> getMonthsWithCheckins(@NonNull SQLiteDatabase database,
                                                    @NonNull App forApp) {
        Assert.assertNotNull("database", database);
        Assert.assertNotNull("forApp", forApp);

        List<MonthAndYear> availableMonthsAndYears = new ArrayList<>();

        final String query = getQuery();
        Cursor cursor = null;
        try {
            String type = forApp.getExpectedCheckinType();
            // The type is bound to the query's one ? placeholder rather than spliced into the SQL
            // text.
            cursor = database.rawQuery(query, new String[] {type});

            while (cursor.moveToNext()) {
                // Column 0 is month and column 1 is year, following the order of the columns array
                // in getQuery; strftime gives zero-padded text such as "03", which parseInt reads
                // as 3.
                int month = Integer.parseInt(cursor.getString(0));
                int year = Integer.parseInt(cursor.getString(1));
                // strftime months are 1-based, MonthAndYear expects 0-based
                MonthAndYear monthAndYear = new MonthAndYear(month - 1, year);
                availableMonthsAndYears.add(monthAndYear);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Sorting uses MonthAndYear's natural ordering; GROUP BY year, month already gives one row
        // per distinct month, so the list has no duplicates.
        Collections.sort(availableMonthsAndYears);
        return availableMonthsAndYears;
    }

    private String getQuery() {
        final String[] columns =
                new String[] {
                        getFunction(MONTH_FORMAT) + " AS month",
                        getFunction(YEAR_FORMAT) + " AS year"};
        StringBuilder queryBuilder = new StringBuilder();

        // Produces SELECT month, year FROM check_ins WHERE type = ? GROUP BY year, month, with
        // each column computed by getFunction from the timestamp.
        queryBuilder.append("SELECT ").append(TextUtils.join(", ", columns)).append(" FROM ")
                .append(TABLE).append(" WHERE ").append(TYPE_COLUMN).append(" = ? ")
                .append(" GROUP BY ").append("year").append(", ").append("month");
        return queryBuilder.toString();
    }

    /**
     * Builds an SQLite expression that reads the timestamp column as milliseconds, divides it to
     * seconds and formats it in local time; the %Y or %m pattern is passed as an argument, so
     * String.format does not interpret it.
     */
    private String getFunction(String timeFormat) {
        return String.format("strftime('%s', %s / 1000, 'unixepoch', 'localtime')", timeFormat,
                TIMESTAMP_COLUMN);
    }

}
