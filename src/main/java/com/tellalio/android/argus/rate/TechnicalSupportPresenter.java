/*
 * Builds a bug report: it zips the logs together with check-ins, then opens an e-mail chooser with
 * the archive. open() keeps the screen and starts the zip, which reports back through the
 * ZipProcessListener callbacks. The start callback shows a progress dialog. The finish and failure
 * callbacks post to the main thread to close the dialog, then either fetch the profile and send
 * the e-mail, or show an error toast. The dialog listener is told each time the dialog shows and
 * closes.
 */
package com.tellalio.android.argus.rate;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.check_ins.CheckInsCursor;
import com.tellalio.android.argus.check_ins.sql.CheckInsDatabase;
import com.tellalio.android.argus.utils.ContextUtils;
import com.tellalio.android.argus.utils.DialogUtils;
import com.tellalio.android.argus.utils.LogsEmailSenderManager;
import com.tellalio.android.argus.utils.ToastUtils;
import com.tellalio.android.argus.utils.ZipManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reports a bug: zips the app's logs with the user's check-ins and offers the archive as an
 * e-mail to the support address. A progress dialog shows while the archive is made.
 */
public class TechnicalSupportPresenter implements ZipManager.ZipProcessListener {

    /**
     * The screen the report is made from.
     */
    public interface Screen {
        /**
         * Read at each use instead of being kept, so a callback gets the activity the screen has
         * at that moment.
         */
        Activity getActivity();
    }

    /**
     * Optional; if none is set, the dialog simply shows and closes with no one told.
     */
    public interface DialogStateListener {
        void onTechnicalSupportDialogShow();

        void onTechnicalSupportDialogDismiss();
    }

    /**
     * Finish and failure callbacks run through this handler, whatever thread the zip reports from,
     * so the dialog and the UI are touched on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private DialogStateListener mDialogStateListener;
    private Screen mScreen;

    public void setDialogStateListener(DialogStateListener listener) {
        mDialogStateListener = listener;
    }

    /**
     * Reports the check-ins given, or all stored ones for null.
     */
    public void open(Screen screen, List<ICheckIn> checkIns) {
        // Stored before zipping starts, because onStartZipping needs the activity.
        mScreen = screen;
        new LogsEmailSenderManager().compressCheckInDetailsFile(this, checkIns != null ? checkIns : storedCheckIns());
    }

    /**
     * The stored check-ins; null for none, which the archive then leaves out.
     */
    private static List<ICheckIn> storedCheckIns() {
        List<ICheckIn> checkIns = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws.
        try (CheckInsCursor cursor = new CheckInsDatabase().queryAll()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                checkIns.add(cursor.getObjectAtPosition(i));
            }
        }
        // An empty result becomes null, as the method comment describes.
        return checkIns.isEmpty() ? null : checkIns;
    }

    @Override
    public void onStartZipping() {
        // Runs on the thread that calls the callback, with no posting.
        DialogUtils.showDialog(mScreen.getActivity());
        if (mDialogStateListener != null) {
            mDialogStateListener.onTechnicalSupportDialogShow();
        }
    }

    private void dismiss() {
        DialogUtils.clearDialog();
        if (mDialogStateListener != null) {
            mDialogStateListener.onTechnicalSupportDialogDismiss();
        }
    }

    @Override
    public void onZipFinished(String zipFilePath) {
        // Closes the dialog first, so it is gone on both the e-mail path and the path where the
        // activity has already finished.
        mMainHandler.post(() -> {
            dismiss();
            UserProfileRetriever retriever = new UserProfileRetriever();
            retriever.setRetrieveListener(profile -> {
                Activity activity = mScreen.getActivity();
                // The profile fetch can finish after the user leaves, so nothing is started on a
                // finishing activity.
                if (ContextUtils.isNotFinishing(activity)) {
                    // The attachment takes the archive's file name, the last part of its path.
                    Intent email = LogsEmailSenderManager.createIntent(zipFilePath, new File(zipFilePath).getName(), profile);
                    activity.startActivity(Intent.createChooser(email, activity.getText(R.string.technical_support_send_with)));
                }
            });
            retriever.retrieveCurrentProfile();
        });
    }

    @Override
    public void onZipFailed(Exception e) {
        mMainHandler.post(() -> {
            dismiss();
            // The toast shows the exception's own message.
            ToastUtils.makeErrorToast(mScreen.getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        });
    }
}
