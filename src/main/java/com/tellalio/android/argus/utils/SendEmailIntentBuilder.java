/*
 * Builds ACTION_SEND text/plain intents for email, with an optional recipient and file attachment.
 * It also composes a subject and an HTML body that carry the app version, device details, Android
 * version and user id. The app version comes from the package manager through the application
 * context, with a fixed fallback string when the package can't be found.
 */
package com.tellalio.android.argus.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.Html;

import com.tellalio.android.argus.api.model.UserProfile;

import java.io.File;

public final class SendEmailIntentBuilder {
    private static final String SUBJECT_PREFIX = "com.tellalio.android.sleeptime.paid - release";
    private static final String LOG_TAG = SendEmailIntentBuilder.class.getSimpleName();

    /**
     * Gets application's version text. Should be in format either: x.y.z if release build or:
     * x.y.z (developers build) if developers build.
     *
     * @return version text as a string.
     */
    private static String getVersionText() {
        String versionText;
        PackageInfo info = null;
        Context context = ApplicationContextProvider.getApplicationContext();

        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(LOG_TAG, "Could not file package name!", e);
        }

        // Used when the package lookup throws NameNotFoundException, so the subject and body still
        // carry a version.
        if (info == null) {
            versionText = "1.36.3575";
        }
        else {
            String versionName = info.versionName;

            int buildVersion = info.versionCode;

            // A versionCode of 0 gets the "(developers build)" label; any other code shows only
            // the version name.
            boolean isNotReleaseBuild = buildVersion == 0;

            if (isNotReleaseBuild) {
                versionText = String.format("%s (developers build)", versionName);
            }
            else {
                versionText = String.format("%s", versionName);
            }
        }

        return versionText;
    }

    /**
     * Leaves out the recipient and the attachment, so neither extra is set.
     */
    public Intent build(String subjectText, String messageText) {
        return build(subjectText, messageText, null, null);
    }

    public Intent build(String subjectText, String messageText, @Nullable String recipient, @Nullable String filePath) {
        // The body goes through Html.fromHtml, so the "<br/>" tags from createEmailMessage appear
        // as line breaks.
        Intent emailIntent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subjectText)
                .putExtra(Intent.EXTRA_TEXT, Html.fromHtml(messageText));

        if (recipient != null) {
            // EXTRA_EMAIL expects an array of addresses, so the single recipient is wrapped.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {
                recipient
            });
        }

        if (filePath != null) {
            addFileAttachment(emailIntent, filePath);
        }
        return emailIntent;
    }

    private void addFileAttachment(Intent emailIntent, String filePath) {
        File file = new File(filePath);

        // Lets the app that receives the intent read the attachment URI returned by
        // FileUtils.getUriForFile.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(file));
    }

    public String createSubjectText(String log, UserProfile user) {
        final StringBuilder subject = new StringBuilder(SUBJECT_PREFIX)
                .append(" - Version: ").append(getVersionText());
        // Result: "<prefix> - Version: <version> - UserId: <user id> Id: <log>".
        subject.append(" - UserId: ").append(user.getId()).append(" Id: ").append(log);

        return subject.toString();
    }

    /**
     * Builds an HTML body with a bug-report note, the device name and model, the app version, the
     * Android version and the user id, each line ending in "<br/>".
     */
    public String createEmailMessage(UserProfile user) {
        String message = "Note: This is for bug submissions only.<br/> \n" +
                "Please refer to the knowledge base for any other issues.<br/> <br/>\n";

        DeviceInformation deviceInfo = DeviceInformation.getInstance();
        message += "Device name: " + deviceInfo.getDeviceName() + "<br/> \n";
        message += "Device model: " + deviceInfo.getDeviceModel() + "<br/> \n";
        message += "Application version: " + getVersionText() + "<br/> \n";
        String androidVersion = getAndroidVersion();

        message += "Android SDK: " + androidVersion + "<br/>\n";

        message += "User id: " + user.getId();

        return message;
    }

    private String getAndroidVersion() {
        String os = android.os.Build.VERSION.RELEASE;
        int apiLevel = android.os.Build.VERSION.SDK_INT;

        // For example, API level 28 with release "9" gives "28 (9)".
        return apiLevel + " (" + os + ")";
    }
}
