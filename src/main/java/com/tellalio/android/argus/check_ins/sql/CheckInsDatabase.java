/*
 * Stores check-ins in one SQLite table and reads them back as cursors, lists and averages. Every
 * read except queryNotUploaded goes through select, which adds "deleted = 0" to the selection, so
 * rows marked deleted stay in the table but are hidden. Rows become check-ins through readCheckIn,
 * which takes the main properties from their columns and the rest from a Smile blob;
 * insertOrReplace writes both forms. Property names from callers pass through column, and all
 * values are bound as ? arguments, appended in the order of their placeholders.
 */
package com.tellalio.android.argus.check_ins.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.APIObjectUtils;
import com.tellalio.android.argus.api.model.CheckIn;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.ActivityPriority;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.timeline.TimelineCursor;
import com.tellalio.android.argus.db.Statistic;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.reports.App;
import com.tellalio.android.argus.reports.AvailableCheckInsRetriever;
import com.tellalio.android.argus.settings.MonthAndYear;
import com.tellalio.android.argus.utils.ApplicationContextProvider;
import com.tellalio.android.argus.utils.ObjectMapperProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The check-in store on the device, over the table of {@link CheckInsDatabaseHelper}. Queries
 * leave out deleted check-ins and give the newest first unless asked otherwise; values are
 * always passed as parameters, and property names must be columns of the table.
 */
public class CheckInsDatabase implements com.tellalio.android.argus.check_ins.CheckInsDatabase {

    /**
     * Milliseconds in a day, the modulus for times of day in queryStatistics.
     */
    private static final long DAY = 86400000L;
    private final CheckInsDatabaseHelper mHelper;

    public CheckInsDatabase() {
        mHelper = new CheckInsDatabaseHelper(ApplicationContextProvider.getApplicationContext(), null);
    }

    /**
     * Accepts a property name only if it is a key of the helper's column map, since the name is
     * pasted into the SQL text rather than bound; any other name throws IllegalArgumentException
     * before a query is built.
     */
    private static String column(String propertyName) {
        if (!CheckInsDatabaseHelper.DATABASE_PROPERTIES_TYPES_MAP.containsKey(propertyName)) {
            throw new IllegalArgumentException("Not a check-in column: " + propertyName);
        }
        return propertyName;
    }

    /**
     * Booleans bind as "1" or "0" because insertOrReplace stores them as 1 and 0; other values
     * bind as their string form.
     */
    private static String argument(Object value) {
        return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
    }

    /**
     * Queries the table with "deleted = 0" ANDed before any selection; a null argument list is
     * passed on as null, which suits selections without placeholders.
     */
    private Cursor select(String[] columns, String selection, List<String> arguments, String groupBy, String order) {
        return mHelper.getReadableDatabase().query(CheckInsDatabaseHelper.TABLE_CHECK_INS, columns,
                "deleted = 0" + (selection == null ? "" : " AND " + selection),
                arguments == null ? null : arguments.toArray(new String[0]), groupBy, null, order);
    }

    /**
     * Wraps a full-row query ordered by timestamp in a CheckInsCursor whose getObject turns the
     * current row into a check-in through readCheckIn.
     */
    private CheckInsCursor query(String selection, List<String> arguments, boolean ascending) {
        return new CheckInsCursor(select(null, selection, arguments, null, "timestamp " + (ascending ? "ASC" : "DESC"))) {
            @Override
            protected ICheckIn getObject() {
                return readCheckIn(this);
            }
        };
    }

    /**
     * Builds a check-in from the cursor's current row. Columns missing from the cursor or NULL in
     * the row are left out of the main map rather than put as null.
     */
    static ICheckIn readCheckIn(Cursor cursor) {
        Map<String, Object> primary = new HashMap<>();
        for (Map.Entry<String, Class<?>> property : CheckIn.MAIN_PROPERTIES_TYPES_MAP.entrySet()) {
            int index = cursor.getColumnIndex(property.getKey());
            if (index < 0 || cursor.isNull(index)) {
                continue;
            }
            Class<?> type = property.getValue();
            // Reads by the declared type: Boolean from a nonzero int, so 1 gives true; any type
            // not named here, such as Long, falls back to getLong.
            primary.put(property.getKey(), type == String.class ? cursor.getString(index)
                    : type == Double.class ? (Object) cursor.getDouble(index)
                    : type == Integer.class ? (Object) cursor.getInt(index)
                    : type == Boolean.class ? (Object) (cursor.getInt(index) != 0)
                    : (Object) cursor.getLong(index));
        }
        Map<String, Object> secondary = new HashMap<>();
        // The blob holds the properties that have no column of their own, encoded with Smile; a
        // NULL blob leaves the secondary map empty.
        byte[] supplementary = cursor.getBlob(cursor.getColumnIndex(CheckInsDatabaseHelper.COLUMN_SUPPLEMENTARY_DATA));
        if (supplementary != null) {
            try {
                secondary = ObjectMapperProvider.getSharedSmileInstance().readValue(supplementary,
                        new TypeReference<HashMap<String, Object>>() { });
            } catch (IOException e) {
                // A blob that cannot be decoded stops the read, with the row's remote id in the
                // message.
                throw new IllegalStateException("Unreadable check-in " + primary.get("remoteid"), e);
            }
        }
        return new CheckIn(primary, secondary);
    }

    @Override
    public CheckInsCursor queryAll() {
        // Every non-deleted check-in, newest first.
        return query(null, null, false);
    }

    @Override
    public CheckInsCursor queryByProperty(String propertyName, Object propertyValue) {
        return queryByProperty(propertyName, propertyValue, false);
    }

    @Override
    public CheckInsCursor queryByProperty(String propertyName, Object propertyValue, boolean ascending) {
        // SQL "= NULL" matches no row, so a null value is searched with IS NULL and binds no
        // argument.
        if (propertyValue == null) {
            return query(column(propertyName) + " IS NULL", null, ascending);
        }
        List<String> arguments = new ArrayList<>();
        arguments.add(argument(propertyValue));
        return query(column(propertyName) + " = ?", arguments, ascending);
    }

    @Override
    public CheckInsCursor queryByType(String type, String subtype, Long fromTimestamp) {
        return queryByType(type, subtype, fromTimestamp, null);
    }

    @Override
    public CheckInsCursor queryByType(String type, String subtype, Long fromTimestamp, Long toTimestamp) {
        List<String> arguments = new ArrayList<>();
        // typeSelection fills the arguments list in place, so the list must start empty and is
        // used only after the call.
        return query(typeSelection(type, subtype, fromTimestamp, toTimestamp, arguments), arguments, false);
    }

    /**
     * The check-ins of a type (and subtype, when given) stamped from fromTimestamp on and before
     * toTimestamp, where given.
     */
    private static String typeSelection(String type, String subtype, Long fromTimestamp, Long toTimestamp, List<String> arguments) {
        // Each condition appends its placeholder and its argument together, keeping both in the
        // same order. The span is half-open: with fromTimestamp 1000 and toTimestamp 2000, a
        // check-in at 1000 is included and one at 2000 is not.
        StringBuilder selection = new StringBuilder("type = ?");
        arguments.add(type);
        if (subtype != null) {
            selection.append(" AND subtype = ?");
            arguments.add(subtype);
        }
        if (fromTimestamp != null) {
            selection.append(" AND timestamp >= ?");
            arguments.add(String.valueOf(fromTimestamp));
        }
        if (toTimestamp != null) {
            selection.append(" AND timestamp < ?");
            arguments.add(String.valueOf(toTimestamp));
        }
        return selection.toString();
    }

    @Override
    public SortedSet<ActivityPriority> queryForLatestActivityPriorities() {
        SortedSet<ActivityPriority> priorities = new TreeSet<>();
        // One row per type and subtype pair among non-deleted check-ins, holding that pair's
        // newest timestamp; columns are read by position 0, 1 and 2.
        try (Cursor cursor = select(new String[]{"type", "subtype", "MAX(timestamp)"}, null, null, "type, subtype", null)) {
            while (cursor.moveToNext()) {
                priorities.add(new ActivityPriority(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
        }
        return priorities;
    }

    @Override
    public CheckInsCursor queryLiveCheckIns() {
        // Selected by the live column being 1, newest first.
        return query("live = 1", null, false);
    }

    @Override
    public CheckInsCursor queryLiveCheckIns(String propertyName, Object propertyValue) {
        List<String> arguments = new ArrayList<>();
        arguments.add(argument(propertyValue));
        return query("live = 1 AND " + column(propertyName) + " = ?", arguments, false);
    }

    /**
     * Adds two arguments, the prefix length and then the prefix, matching the two placeholders of
     * the returned selection in that order; callers append any further arguments after calling.
     * substr compares the first characters of remoteid exactly, so characters in the prefix carry
     * no wildcard meaning as they would with LIKE.
     */
    private static String fromThisDevice(List<String> arguments) {
        String prefix = APIObjectUtils.getDeviceSpecificRemoteIdPrefix();
        arguments.add(String.valueOf(prefix.length()));
        arguments.add(prefix);
        return "live = 1 AND substr(remoteid, 1, ?) = ?";
    }

    @Override
    public CheckInsCursor queryLiveCheckInsFromThisDevice() {
        List<String> arguments = new ArrayList<>();
        return query(fromThisDevice(arguments), arguments, false);
    }

    @Override
    public CheckInsCursor queryLiveCheckInsFromThisDevice(String propertyName, Object propertyValue) {
        List<String> arguments = new ArrayList<>();
        // The selection is built first so the device arguments come before the property value, as
        // their placeholders do.
        String selection = fromThisDevice(arguments) + " AND " + column(propertyName) + " = ?";
        arguments.add(argument(propertyValue));
        return query(selection, arguments, false);
    }

    /**
     * Each statistic over the check-ins of the type in the span; null where none has the
     * property.
     */
    @Override
    public Number[] queryStatistics(Statistic[] statistics, String type, String subtype, Long fromTimestamp, Long toTimestamp) {
        // Each statistic runs its own query and is the mean of the non-null values of its property
        // in the span.
        Number[] results = new Number[statistics.length];
        for (int i = 0; i < statistics.length; i++) {
            List<String> arguments = new ArrayList<>();
            String property = column(statistics[i].getProperty());
            String selection = typeSelection(type, subtype, fromTimestamp, toTimestamp, arguments) + " AND " + property + " IS NOT NULL";
            double sum = 0;
            int count = 0;
            // The timezone column is read alongside the property for the time-of-day statistic.
            try (Cursor cursor = select(new String[]{property, "timezone"}, selection, arguments, null, null)) {
                while (cursor.moveToNext()) {
                    double value = cursor.getDouble(0);
                    if (statistics[i].getType() == StatisticType.TIME_OF_DAY_MIDNIGHT_ROUNDED) {
                        // Adding the timezone times 3600000 reads it as an hour offset and gives
                        // local milliseconds; floorMod keeps the result in 0 to DAY even for
                        // negative sums. Times after noon become negative so that times near
                        // midnight average near midnight: 23:00 gives 82800000 - 86400000 =
                        // -3600000, 01:00 gives 3600000, and their mean is 0, midnight, rather
                        // than noon.
                        long timeOfDay = Math.floorMod((long) value + Math.round(cursor.getDouble(1) * 3600000), DAY);
                        value = timeOfDay > DAY / 2 ? timeOfDay - DAY : timeOfDay;
                    }
                    sum += value;
                    count++;
                }
            }
            // With no values the result is null rather than the NaN of 0.0 / 0.
            results[i] = count == 0 ? null : sum / count;
        }
        return results;
    }

    @Override
    public TimelineCursor queryTimeline() {
        // All non-deleted check-ins newest first, mapped through the same readCheckIn as the
        // check-in cursors.
        return new TimelineCursor(select(null, null, null, null, "timestamp DESC")) {
            @Override
            protected ICheckIn getObject() {
                return readCheckIn(this);
            }
        };
    }

    /**
     * Stores the check-ins, each replacing the stored one of its remote id.
     */
    public void insertOrReplace(List<? extends ICheckIn> checkIns) {
        // All rows go in one transaction: setTransactionSuccessful is reached only after the last
        // insert, so an exception rolls every row back in endTransaction.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (ICheckIn checkIn : checkIns) {
                ContentValues values = new ContentValues();
                for (Map.Entry<String, Object> property : checkIn.getPrimaryValues().entrySet()) {
                    Object value = property.getValue();
                    // Booleans are stored as 1 and 0 to match argument and readCheckIn; Doubles
                    // keep their fraction; other numbers are stored as longs; anything else is
                    // cast to String, so a null value stores NULL.
                    if (value instanceof Boolean) {
                        values.put(property.getKey(), (Boolean) value ? 1 : 0);
                    } else if (value instanceof Double) {
                        values.put(property.getKey(), (Double) value);
                    } else if (value instanceof Number) {
                        values.put(property.getKey(), ((Number) value).longValue());
                    } else {
                        values.put(property.getKey(), (String) value);
                    }
                }
                // Derived columns written with each row: the day count from countTimestampInDays,
                // the secondary keys joined with commas, and the secondary values as the Smile
                // bytes that readCheckIn decodes.
                values.put(CheckInsDatabaseHelper.COLUMN_TIMESTAMP_IN_DAYS, checkIn.countTimestampInDays());
                values.put(CheckInsDatabaseHelper.COLUMN_SUPPLEMENTARY_FIELD_NAMES, String.join(",", checkIn.getSecondaryValues().keySet()));
                values.put(CheckInsDatabaseHelper.COLUMN_SUPPLEMENTARY_DATA,
                        ObjectMapperProvider.getSharedSmileInstance().writeValueAsBytes(checkIn.getSecondaryValues()));
                // CONFLICT_REPLACE removes any stored row that clashes on a unique constraint
                // before inserting, so writing a check-in again replaces it instead of failing.
                db.insertWithOnConflict(CheckInsDatabaseHelper.TABLE_CHECK_INS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } catch (IOException e) {
            // An encoding failure becomes unchecked; endTransaction still runs and rolls back the
            // whole batch.
            throw new IllegalStateException(e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The check-ins, deleted ones too, that the backend has not had yet.
     */
    public List<ICheckIn> queryNotUploaded() {
        List<ICheckIn> checkIns = new ArrayList<>();
        // Queries the table directly instead of through select, so rows marked deleted are
        // included; a null id marks a row the backend lacks. Oldest first, so uploads keep their
        // order.
        try (Cursor cursor = mHelper.getReadableDatabase().query(CheckInsDatabaseHelper.TABLE_CHECK_INS, null,
                "id IS NULL", null, null, null, "timestamp ASC")) {
            while (cursor.moveToNext()) {
                checkIns.add(readCheckIn(cursor));
            }
        }
        return checkIns;
    }

    public void deleteAll() {
        // Removes every row, deleted ones included.
        mHelper.getWritableDatabase().delete(CheckInsDatabaseHelper.TABLE_CHECK_INS, null, null);
    }

    /**
     * The months that hold check-ins of the app's type, oldest first.
     */
    public List<MonthAndYear> getAvailableCheckins(App app) {
        return new AvailableCheckInsRetriever().getMonthsWithCheckins(mHelper.getReadableDatabase(), app);
    }
}
