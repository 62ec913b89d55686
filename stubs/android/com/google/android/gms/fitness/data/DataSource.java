/*
 * Stand-in for Google Play services' DataSource (no registry serves it, and it needs its device
 * app): where data points come from.
 */
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {

    public static final int TYPE_RAW = 0;

    public static final class Builder {
        private final DataSource mSource = new DataSource();

        public Builder setAppPackageName(Context context) {
            mSource.mAppPackageName = context.getPackageName();
            return this;
        }

        public Builder setDataType(DataType dataType) {
            mSource.mDataType = dataType;
            return this;
        }

        public Builder setDevice(Device device) {
            mSource.mDevice = device;
            return this;
        }

        public Builder setStreamName(String streamName) {
            mSource.mStreamName = streamName;
            return this;
        }

        public Builder setType(int type) {
            mSource.mType = type;
            return this;
        }

        public Builder setName(String name) {
            mSource.mName = name;
            return this;
        }

        /**
         * Returns the Builder's one DataSource unchecked, so later setters change it. Play
         * services builds a new source and rejects one with no data type.
         */
        public DataSource build() {
            return mSource;
        }
    }

    private String mAppPackageName;
    private DataType mDataType;
    private Device mDevice;
    private String mStreamName;
    private int mType;
    private String mName;

    public DataType getDataType() {
        return mDataType;
    }
}
