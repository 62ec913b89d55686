/*
 * Pager adapter for two main-screen pages: the sleep clock at position 0 and an insights page at
 * position 1 set up with three average statistics. Fragments are cached in a map by position, so
 * getItem reuses an instance and getItemPosition can recognise it. On every getItem call the clock
 * page is given this adapter's start-click listener again. destroy clears the cache, after which
 * every fragment is reported as gone.
 */
package com.tellalio.android.argus.main_menu;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.check_ins.timeline.formatters.HourAndMinutesDurationFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.PercentageFormatter;
import com.tellalio.android.argus.check_ins.timeline.formatters.RelativeTimeOffsetFormatter;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;
import com.tellalio.android.argus.insights.InsightsFragment;
import com.tellalio.android.argus.insights.InsightsStatistic;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.sleeptime.FragmentClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MainScreenViewPager extends FragmentPagerAdapter
{
    /**
     * Sized from getCount(), which is 2; getItem fills it.
     */
    private final Map<Integer, Fragment> fragments = new HashMap<Integer, Fragment>(getCount());
    private Context context;
    private final MainActivityOnFragmentClockStartClickListener mOnFragmentClockStartClickListener;
    private static final String LOG_TAG = MainScreenViewPager.class.getSimpleName();
    /**
     * Built once in the constructor and passed into the insights page's arguments.
     */
    ArrayList<InsightsStatistic> statistics;

    public MainScreenViewPager(FragmentManager fm, Context context, MainActivityOnFragmentClockStartClickListener onFragmentClockStartClickListener)
    {
        super(fm);
        this.context=context;
        mOnFragmentClockStartClickListener=onFragmentClockStartClickListener;
        setupStatistics();
    }

    private void setupStatistics() {
        // Each entry averages one record field, "start", "duration" or "value", and shows it with
        // its own formatter.
        statistics = new ArrayList<InsightsStatistic>(3);

        statistics.add(new InsightsStatistic(context.getString(R.string.insights_title_average_bed_time), StatisticMethod.AVERAGE, StatisticType.TIME_OF_DAY_MIDNIGHT_ROUNDED, "start", new RelativeTimeOffsetFormatter()));
        statistics.add(new InsightsStatistic(context.getString(R.string.insights_title_average_duration), StatisticMethod.AVERAGE, StatisticType.VALUE, "duration", new HourAndMinutesDurationFormatter()));
        statistics.add(new InsightsStatistic(context.getString(R.string.insights_title_average_efficiency), StatisticMethod.AVERAGE, StatisticType.VALUE, "value", new PercentageFormatter()));
    }

    public void destroy()
    {
        fragments.clear();
    }

    @Override
    public Fragment getItem(int i)
    {
        // A cached fragment is reused; for position 0 the listener is set even on a reused clock
        // so it always points at the current listener object.
        Fragment fragment = fragments.get(i);
        switch (i)
        {
            case 0:
                if (fragment == null)
                    fragment = FragmentClock.newInstance();
                ((FragmentClock)fragment).setOnFragmentClockStartClickListener(mOnFragmentClockStartClickListener);
                break;
            case 1: {
                // Arguments are built on every call but used only when a new fragment is created;
                // a cached insights fragment keeps the arguments it was created with.
                Bundle arguments = InsightsFragment.newArguments(true,"sleepreport", null, statistics, new SleepTimeCheckInListViewBinder(), true);
                if (fragment == null)
                    fragment = InsightsFragment.newInstance(arguments);
            }
            break;
        }
        // Stored even when reused, which just writes the same instance again; for any position
        // other than 0 or 1 whatever was cached, possibly null, is stored and returned.
        fragments.put(i, fragment);
        return fragment;
    }

    @Override
    public int getCount()
    {
        return 2;
    }


    @Override
    public int getItemPosition(Object object) {
        // Cached fragments keep their position and any other gets POSITION_NONE, so the pager
        // removes it on notifyDataSetChanged; after destroy() every fragment falls into
        // POSITION_NONE.
        int index = getFragmentIndex(object);
        if(index < 0 || index > 1) return POSITION_NONE;
        return POSITION_UNCHANGED;
    }

    //returns the index of the fragment passed in or -1 if not found.
    private int getFragmentIndex(Object fragment_object)
    {
        // Matches by identity, not equals, across the cached entries (at most two).
        int fragment_index = -1;

        Set keys = fragments.keySet();
        Iterator it = keys.iterator();
        while(it.hasNext()){
            Integer key = (Integer)it.next();
            Fragment contained_frag = fragments.get(key);
            if( fragment_object == contained_frag) {
                fragment_index = key.intValue();
                break;
            }
        }

        return fragment_index;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        // A NullPointerException from the base class's finishUpdate is logged and swallowed so the
        // pager update does not crash the screen.
        try {
            super.finishUpdate(container);
        }  catch(NullPointerException e) {
            Log.e(LOG_TAG, "Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
        }

    }
}
