/*
 * Stand-in for Google Play services' HistoryApi (no registry serves it, and it needs its device
 * app): it keeps the data sets inserted through a connected client, in this process.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSet;

import java.util.ArrayList;
import java.util.List;

public final class HistoryApi {

    private final List<DataSet> mHistory = new ArrayList<>();

    public synchronized PendingResult<Status> insertData(GoogleApiClient client, DataSet dataSet) {
        if (!client.isConnected()) {
            return new PendingResult<>(new Status(4));
        }
        mHistory.add(dataSet);
        return new PendingResult<>(Status.SUCCESS);
    }

    /**
     * The stand-in's own read-back of what has been inserted, oldest first.
     */
    public synchronized List<DataSet> getHistory() {
        return new ArrayList<>(mHistory);
    }
}
