/*
 * Stand-in for Google Play services' Fitness (no registry serves it, and it needs its device
 * app): the History API, which keeps what it is given.
 */
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public final class Fitness {

    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final HistoryApi HistoryApi = new HistoryApi();

    private Fitness() {
    }
}
