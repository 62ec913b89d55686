package com.tellalio.android.argus.reports;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tellalio.android.argus.api.model.ReportData;

/**
 * Opens an archived report's document, by its address, in whatever app views it.
 */
public class ArchivedReportSharer {

    private final Context mContext;

    public ArchivedReportSharer(Context context, App app) {
        mContext = context;
    }

    public void share(ReportData report) {
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(report.getUrl())));
    }
}
