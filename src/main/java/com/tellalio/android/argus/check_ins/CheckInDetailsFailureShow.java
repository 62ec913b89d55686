package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.api.request.APIRequest;

/**
 * Runnable that keeps the APIRequest it was built with. Running it, even later, calls
 * showRequestFailure with that same request object rather than a newer one.
 */
final class CheckInDetailsFailureShow implements Runnable {
    private final CheckInDetailsFragment arg$1;
    private final APIRequest arg$2;

    private CheckInDetailsFailureShow(CheckInDetailsFragment checkInDetailsFragment, APIRequest aPIRequest) {
        this.arg$1 = checkInDetailsFragment;
        this.arg$2 = aPIRequest;
    }

    private static Runnable get$Lambda(CheckInDetailsFragment checkInDetailsFragment, APIRequest aPIRequest) {
        return new CheckInDetailsFailureShow(checkInDetailsFragment, aPIRequest);
    }

    public static Runnable lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment, APIRequest aPIRequest) {
        return new CheckInDetailsFailureShow(checkInDetailsFragment, aPIRequest);
    }

    @Override
    public void run() {
        this.arg$1.showRequestFailure(this.arg$2);
    }
}
