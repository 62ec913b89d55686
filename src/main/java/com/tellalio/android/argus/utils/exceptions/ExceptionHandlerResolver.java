package com.tellalio.android.argus.utils.exceptions;

import android.app.Activity;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.APIException;
import com.tellalio.android.argus.api.request.APIRequest;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.ToastUtils;

/**
 * Tells the user that a request to the backend failed: that it could not be reached, or the
 * backend's own message.
 */
public final class ExceptionHandlerResolver {

    private static final String LOG_TAG = "ExceptionHandlerResolver";

    private ExceptionHandlerResolver() {
    }

    /**
     * Shows the message given, or else the failure's own.
     */
    public static void resolveApiFailure(Activity activity, APIRequest<?> request, APIException exception, CharSequence message) {
        Log.w(LOG_TAG, "Request " + request.getPath() + " failed", exception);
        if (ContextUtils.isNotFinishing(activity)) {
            ToastUtils.makeErrorToast(activity, message != null ? message : exception.getStatusCode() == 0
                    ? activity.getText(R.string.authentication_no_connection) : exception.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
