package com.tellalio.android.argus.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.Fragment;

/**
 * Checks whether a context can still show things to the user.
 */
public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * A fragment the user can't see: gone, not resumed or hidden.
     */
    public static boolean isOutOfSight(Fragment fragment) {
        return fragment == null || !fragment.isResumed() || !fragment.isVisible();
    }

    public static boolean isNotFinishing(Activity activity) {
        // A destroyed activity, as after a rotation, is gone even though it is not finishing.
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    public static boolean isGoneOrFinishing(Activity activity) {
        return !isNotFinishing(activity);
    }

    public static boolean isAttachedToNotFinishing(Fragment fragment) {
        return fragment.isAdded() && isNotFinishing(fragment.getActivity());
    }

    public static boolean isDetachedOrAttachedToFinishing(Fragment fragment) {
        return !isAttachedToNotFinishing(fragment);
    }
}
