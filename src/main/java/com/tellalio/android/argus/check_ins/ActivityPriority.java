/*
 * Holds an activity's type, subtype and latest check-in time, and orders instances newest first.
 * Ties are broken by the text "type/subtype", so equal times still sort in a fixed order.
 */
package com.tellalio.android.argus.check_ins;

/**
 * When an activity (a type and subtype) was last checked in; the latest sorts first.
 */
public class ActivityPriority implements Comparable<ActivityPriority> {

    private final String mType;
    private final String mSubtype;
    private final long mLatestTimestamp;

    public ActivityPriority(String type, String subtype, long latestTimestamp) {
        mType = type;
        mSubtype = subtype;
        mLatestTimestamp = latestTimestamp;
    }

    public String getType() {
        return mType;
    }

    public String getSubtype() {
        return mSubtype;
    }

    @Override
    public int compareTo(ActivityPriority other) {
        // The arguments are swapped to sort in descending order: with 200 against 100 the result
        // is negative, so 200 comes first.
        int byTime = Long.compare(other.mLatestTimestamp, mLatestTimestamp);
        return byTime != 0 ? byTime : (mType + '/' + mSubtype).compareTo(other.mType + '/' + other.mSubtype);
    }
}
