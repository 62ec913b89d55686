package com.tellalio.android.argus.api.request;

import com.fasterxml.jackson.core.type.TypeReference;
import com.tellalio.android.argus.api.model.ReportData;

import java.util.List;

/**
 * Asks the backend for a new insight report, or reads archived ones; built by
 * {@link ReportRequestBuilder}.
 */
public class ReportRequest extends APIRequest<List<ReportData>> {

    ReportRequest(String method, String path, Object body) {
        super(method, path, body, new TypeReference<List<ReportData>>() { });
    }
}
