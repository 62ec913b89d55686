package com.tellalio.android.argus.insights;

import com.tellalio.android.argus.check_ins.timeline.formatters.ValueFormatter;
import com.tellalio.android.argus.db.Statistic;
import com.tellalio.android.argus.db.StatisticMethod;
import com.tellalio.android.argus.db.StatisticType;

/**
 * One figure of an insights page: its title, the statistic computed over the check-ins, and
 * how its value is shown.
 */
public class InsightsStatistic extends Statistic {

    private final String mTitle;
    private final ValueFormatter mFormatter;

    public InsightsStatistic(String title, StatisticMethod method, StatisticType type, String property, ValueFormatter formatter) {
        super(method, type, property);
        mTitle = title;
        mFormatter = formatter;
    }

    public String getTitle() {
        return mTitle;
    }

    public ValueFormatter getFormatter() {
        return mFormatter;
    }
}
