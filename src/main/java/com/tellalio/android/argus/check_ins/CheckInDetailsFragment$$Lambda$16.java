package com.tellalio.android.argus.check_ins;

import com.tellalio.android.argus.api.request.APIRequest;

/**
 * Runnable that keeps the APIRequest it was built with. Running it, even later, calls
 * _lambda$onAPIRequestFailure$206 with that same request object rather than a newer one.
 */
final class CheckInDetailsFragment$$Lambda$16 implements Runnable {
    private final CheckInDetailsFragment arg$1;
    private final APIRequest arg$2;

    private CheckInDetailsFragment$$Lambda$16(CheckInDetailsFragment checkInDetailsFragment, APIRequest aPIRequest) {
        this.arg$1 = checkInDetailsFragment;
        this.arg$2 = aPIRequest;
    }

    private static Runnable get$Lambda(CheckInDetailsFragment checkInDetailsFragment, APIRequest aPIRequest) {
        return new CheckInDetailsFragment$$Lambda$16(checkInDetailsFragment, aPIRequest);
    }

    public static Runnable lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment, APIRequest aPIRequest) {
        return new CheckInDetailsFragment$$Lambda$16(checkInDetailsFragment, aPIRequest);
    }

    @Override
    public void run() {
        this.arg$1._lambda$onAPIRequestFailure$206(this.arg$2);
    }
}
