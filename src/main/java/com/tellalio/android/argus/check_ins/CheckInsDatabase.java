/*
 * Declares the queries a check-in store offers on top of the generic object database for ICheckIn.
 * Most return a CheckInsCursor, while others return a TimelineCursor, a sorted set of activity
 * priorities, or an array of numbers for requested statistics.
 */
package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.timeline.TimelineCursor;
import com.tellalio.android.argus.db.ObjectDatabase;
import com.tellalio.android.argus.db.Statistic;

import java.util.SortedSet;

public interface CheckInsDatabase extends ObjectDatabase<ICheckIn> {
    CheckInsCursor queryAll();

    CheckInsCursor queryByProperty(String propertyName, Object propertyValue);

    /**
     * Adds an ascending flag to the two-argument lookup by property name and value.
     */
    CheckInsCursor queryByProperty(String propertyName, Object propertyValue, boolean ascending);

    CheckInsCursor queryByType(String type, String subtype, Long fromTimestamp);

    /**
     * Adds an upper timestamp bound to the lower one. Both bounds are boxed Long, so either can be
     * null.
     */
    CheckInsCursor queryByType(String type, String subtype, Long fromTimestamp, Long toTimestamp);

    SortedSet<ActivityPriority> queryForLatestActivityPriorities();

    CheckInsCursor queryLiveCheckIns();

    CheckInsCursor queryLiveCheckIns(String propertyName, Object propertyValue);

    CheckInsCursor queryLiveCheckInsFromThisDevice();

    CheckInsCursor queryLiveCheckInsFromThisDevice(String propertyName, Object propertyValue);

    /**
     * Takes Statistic values along with type, subtype and time filters, and returns Number values.
     */
    Number[] queryStatistics(Statistic[] statistics, String type, String subtype, Long fromTimestamp, Long toTimestamp);

    TimelineCursor queryTimeline();
}
