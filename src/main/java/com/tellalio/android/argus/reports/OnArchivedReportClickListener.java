package com.tellalio.android.argus.reports;

import com.tellalio.android.argus.api.model.ReportData;

/**
 * Hears a tap on an archived report.
 */
public interface OnArchivedReportClickListener {
    void onClick(ReportData archivedReport);
}
