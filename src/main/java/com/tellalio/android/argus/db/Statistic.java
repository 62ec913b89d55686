package com.tellalio.android.argus.db;

import java.io.Serializable;

/**
 * One figure computed over stored check-ins: a method applied to a property read as a type.
 */
public class Statistic implements Serializable {

    private final StatisticMethod mMethod;
    private final StatisticType mType;
    private final String mProperty;

    public Statistic(StatisticMethod method, StatisticType type, String property) {
        mMethod = method;
        mType = type;
        mProperty = property;
    }

    public StatisticMethod getMethod() {
        return mMethod;
    }

    public StatisticType getType() {
        return mType;
    }

    public String getProperty() {
        return mProperty;
    }
}
