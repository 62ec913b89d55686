/*
 * Turns Dexter's single and multiple permission request results into the two callbacks given at
 * construction, plus follow-up dialogs chosen by a PermissionRequestBehavior. Both listener
 * interfaces lead into three private methods. onGranted runs the grant callback.
 * onPermissionDenied runs the deny callback and then launches DialogActivity with the denied or
 * the permanently denied texts. onRationaleShouldBeShown either lets the request go on or asks the
 * user first. In a multiple request, a single denied permission makes the whole request count as
 * denied. Whenever the behavior asks for a rationale, the context must be an Activity, because it
 * is cast to one there.
 */
package com.tellalio.android.argus.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.Log;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link PermissionListener} implementation that contains logic invoked when user accepts or
 * denies a permission system dialog.
 * <p/>
 * All logic of grant/reject request is implemented in this class via explicit callback methods:
 * - {@link #onGranted()}
 * - {@link #onPermissionDenied(boolean)}
 * <p/>
 * See callback methods docs below for more information.
 */
final class PermissionRequestOutcomeListener implements PermissionListener,
                                                        MultiplePermissionsListener {

    private static final String LOG_TAG =
            PermissionRequestOutcomeListener.class.getSimpleName();

    /**
     * Cast to Activity in onRationaleShouldBeShown when a rationale is wanted, and used as the
     * rationale dialog's context.
     */
    private final Context mContext;
    /**
     * Gives the rationale flag and the resource ids for the rationale, denied and permanently
     * denied dialogs.
     */
    private final PermissionRequestBehavior mBehavior;
    /**
     * Both runnables are run with no null check, so the caller must pass non-null ones.
     */
    private final Runnable mOnPermissionGranted;
    private final Runnable mOnPermissionDenied;

    PermissionRequestOutcomeListener(Context context,
                                     PermissionRequestBehavior behavior,
                                     Runnable ifGranted,
                                     Runnable ifDenied) {
        this.mContext = context;
        this.mBehavior = behavior;
        this.mOnPermissionGranted = ifGranted;
        this.mOnPermissionDenied = ifDenied;
    }

    // single

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        // The same grant callback fires whether the grant is new or was already in place.
        Log.d(LOG_TAG,
              String.format("Permission %s was granted by the user (either now or in the past)",
                            response.getPermissionName()));
        onGranted();
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        // A permanent denial switches the follow-up dialog's texts and adds its Settings button.
        onPermissionDenied(response.isPermanentlyDenied());
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                   PermissionToken token) {
        // Single and multiple rationale requests share one handler, and which permissions are
        // involved is ignored.
        onRationaleShouldBeShown(token);
    }

    // multiple

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        Log.d(LOG_TAG, "Multiple permissions were requested. " + reportToString(report));
        // For example, with two requested, one granted and one denied, the request takes the
        // denied path, and permanently is true only if that denied permission was denied
        // permanently.
        if (report.areAllPermissionsGranted()) {
            onGranted();
        } else {
            onPermissionDenied(report.isAnyPermissionPermanentlyDenied());
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                   PermissionToken token) {
        onRationaleShouldBeShown(token);
    }

    /**
     * Invoked when permission was granted. Runs the callback passed in constructor.
     */
    private void onGranted() {
        mOnPermissionGranted.run();
    }

    /**
     * Invoked when permission was rejected. See {@link #onPermissionDenied(PermissionDeniedResponse)}
     * for details.
     */
    private void onPermissionDenied(boolean permanently) {
        // The caller's callback runs first, and then the explanation dialog is launched in its own
        // task.
        mOnPermissionDenied.run();
        // When permanently is true, the permanentlyDenied ids are used and DialogActivity adds a
        // Settings button that opens this app's details page; otherwise the plain denied ids are
        // used with only OK.
        DialogActivity.show(permanently ? mBehavior.permanentlyDeniedTitleId : mBehavior.deniedTitleId,
                            permanently ? mBehavior.permanentlyDeniedMessageId : mBehavior.deniedMessageId,
                            permanently);
    }

    /**
     * Invoked when the rationale should be shown. If the behavior asks for it, method shows
     * a dialog explaining why the permission is requested.
     */
    private void onRationaleShouldBeShown(PermissionToken token) {
        // With no rationale wanted, the system request goes on at once.
        if (!mBehavior.showRationale) {
            token.continuePermissionRequest();
        } else if (ContextUtils.isNotFinishing((Activity) mContext)) {
            final AlertDialog.Builder dialogBuilder =
                    new AlertDialog.Builder(mContext)
                                   .setTitle(mBehavior.rationaleTitleId)
                                   .setMessage(mBehavior.rationaleMessageId)
                                   .setPositiveButton(android.R.string.yes,
                                                      (DialogInterface dialog, int which) -> {
                                                          // Yes resumes the pending system request.
                                                          dialog.dismiss();
                                                          token.continuePermissionRequest();
                                                      })
                                   .setNegativeButton(android.R.string.no,
                                                      (DialogInterface dialog, int which) -> {
                                                          dialog.dismiss();
                                                          // No cancels the pending request.
                                                          token.cancelPermissionRequest();
                                                      });
            // The dismiss listener also handles back presses and outside taps, so the token is not
            // left pending; the builder has setOnDismissListener only from API 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                dialogBuilder.setOnDismissListener((dialog) -> token.cancelPermissionRequest());
            }
            dialogBuilder.show();
        } else {
            // A finishing activity shows no rationale, so the request ends here.
            token.cancelPermissionRequest();
        }
    }

    // utils

    private static String reportToString(MultiplePermissionsReport report) {
        // Collects names from the report to build a one-line log summary.
        final List<String> granted = new ArrayList<>();
        final List<String> denied = new ArrayList<>();
        for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
            granted.add(response.getPermissionName());
        }
        for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) {
            denied.add(response.getPermissionName());
        }

        // For example, with CAMERA granted and nothing denied, the result is "1 permissions
        // requested. 1 granted (android.permission.CAMERA). 0 denied. ".
        final StringBuilder message =
                new StringBuilder().append(granted.size() + denied.size()).append(" permissions requested. ");
        appendList(message, granted, "granted");
        appendList(message, denied, "denied");
        return message.toString();
    }

    private static void appendList(StringBuilder stringBuilder, List<String> list, String action) {
        stringBuilder.append(list.size()).append(" ").append(action);
        // An empty list prints only its count, with no parentheses.
        if (!list.isEmpty()) {
            stringBuilder.append(" (").append(TextUtils.join(", ", list)).append(")");
        }
        stringBuilder.append(". ");
    }
}
