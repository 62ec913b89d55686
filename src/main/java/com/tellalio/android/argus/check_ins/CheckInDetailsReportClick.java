/*
 * Click listener bound to one fragment, one activity definition and one check-in, all fixed when
 * it is built, which it hands to openInsightReport. Unlike CheckInDetailsNotUploadedClick, it
 * carries a definition and a check-in besides the fragment.
 */
package com.tellalio.android.argus.check_ins;

import android.view.View;

import com.tellalio.android.argus.api.model.ActivityDefinition;
import com.tellalio.android.argus.api.model.ICheckIn;

final class CheckInDetailsReportClick implements View.OnClickListener {
    private final CheckInDetailsFragment arg$1;
    /**
     * The definition and the check-in in arg$3 go together. If the fragment later reassigns its
     * own fields, this listener still passes the pair it was built with.
     */
    private final ActivityDefinition arg$2;
    private final ICheckIn arg$3;

    private CheckInDetailsReportClick(CheckInDetailsFragment checkInDetailsFragment, ActivityDefinition activityDefinition, ICheckIn iCheckIn) {
        this.arg$1 = checkInDetailsFragment;
        this.arg$2 = activityDefinition;
        this.arg$3 = iCheckIn;
    }

    private static View.OnClickListener get$Lambda(CheckInDetailsFragment checkInDetailsFragment, ActivityDefinition activityDefinition, ICheckIn iCheckIn) {
        return new CheckInDetailsReportClick(checkInDetailsFragment, activityDefinition, iCheckIn);
    }

    /**
     * Each call builds a new listener with no caching, unlike the single shared instance in
     * CheckInDetailsDeleteCancel.
     */
    public static View.OnClickListener lambdaFactory$(CheckInDetailsFragment checkInDetailsFragment, ActivityDefinition activityDefinition, ICheckIn iCheckIn) {
        return new CheckInDetailsReportClick(checkInDetailsFragment, activityDefinition, iCheckIn);
    }

    @Override
    public void onClick(View view) {
        // Passes the definition, then the check-in, then the view to openInsightReport.
        this.arg$1.openInsightReport(this.arg$2, this.arg$3, view);
    }
}
