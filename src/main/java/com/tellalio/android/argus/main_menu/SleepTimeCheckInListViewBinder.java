/*
 * Binds sleep-time check-ins to list rows and supplies the list's empty-state and unsynced-count
 * resources. createView inflates a row, tints its go-to button and disables the note indicator;
 * renderView then fills that holder with the duration, the efficiency as a percentage, the
 * formatted timestamp and whether a note exists. Both call ensureFieldsAreInitialized first,
 * because they rely on inherited helpers and date formats prepared from a Context.
 */
package com.tellalio.android.argus.main_menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.insights.CheckInListViewBinder;
import com.tellalio.android.argus.utils.Log;
import com.tellalio.android.argus.utils.datetime.DateUtils;

import java.util.Map;
import java.util.TimeZone;

public class SleepTimeCheckInListViewBinder extends CheckInListViewBinder {
    private final static String LOG_TAG = SleepTimeCheckInListViewBinder.class.getSimpleName();

    public SleepTimeCheckInListViewBinder() {}

    @Override
    public SleepRecordViewHolder createView(@NonNull LayoutInflater layoutInflater, ViewGroup parent) {
        ensureFieldsAreInitialized(layoutInflater.getContext());

        // attachToRoot is false, so the parent only supplies layout parameters and the list adds
        // the row itself.
        View rootView = layoutInflater.inflate(R.layout.insights_list_item, parent, false);
        SleepRecordViewHolder checkInViewHolder = new SleepRecordViewHolder(rootView);

        // The same normal control color is passed for both color arguments, so the go-to icon
        // keeps one tint.
        int itemColor = mTintDrawableHelper.getControlNormalColor();
        Drawable goToDrawable = mTintDrawableHelper.getControlDrawable(itemColor, itemColor,
                null, R.drawable.button_go_to_mtrl_am_alpha);
        checkInViewHolder.goToUriImageButton.setImageDrawable(goToDrawable);

        View checkable = (View) checkInViewHolder.noteCheckable;
        // The note indicator is display only; renderView sets its checked state and the user
        // cannot toggle it.
        checkable.setEnabled(false);
        return checkInViewHolder;
    }

    @Override
    protected int getEmptyViewLayoutId() {
        return R.layout.clean_slate_insights;
    }

    @Override
    protected int getEmptyViewMessageId() {
        return R.string.message_empty_insights_sleep_time;
    }

    @Override
    protected int getEmptyViewDrawableId() {
        return R.drawable.sleeptime_graph_mockup;
    }

    @Override
    public CharSequence getUnsyncedItemsText(Context context, final int unsyncedCount) {
        // The count is passed twice: once to pick the plural form and once as the format argument,
        // so 3 yields the plural text containing "3".
        return context.getResources().getQuantityString(R.plurals.unsynced_items_sleep_time, unsyncedCount, unsyncedCount);
    }

    @Override
    public void renderView(@Nullable ICheckIn checkIn, @NonNull CheckInViewHolder checkInViewHolder) {
        // A holder of any other type is logged and left unchanged.
        if (!(checkInViewHolder instanceof SleepRecordViewHolder)) {
            Log.e(LOG_TAG, "checkInViewHolder is not an instance of " + SleepRecordViewHolder.class.getSimpleName());
            return;
        }
        SleepRecordViewHolder sleepRecordViewHolder = (SleepRecordViewHolder) checkInViewHolder;
        // A null check-in clears the texts and the note mark so a recycled row does not keep an
        // earlier record's data.
        if (null == checkIn) {
            Log.e(LOG_TAG, "checkIn was null");
            sleepRecordViewHolder.titleTextView.setText(null);
            sleepRecordViewHolder.subtitleTextView.setText(null);
            sleepRecordViewHolder.descriptionTextView.setText(null);
            sleepRecordViewHolder.noteCheckable.setChecked(false);
            return;
        }
        ensureFieldsAreInitialized(sleepRecordViewHolder.rootView.getContext());
        // The date formats are shared by all rows, so their time zone is reset for each check-in
        // before its timestamp is formatted.
        TimeZone timeZone = DateUtils.establishTimeZone(checkIn);
        mCurrentYearDateFormat.setTimeZone(timeZone);
        mOtherYearDateFormat.setTimeZone(timeZone);

        final long timeStamp = checkIn.getTimeStamp();
        double sleepEfficiency = checkIn.getValue();
        // A missing duration is treated as 0.
        double duration = null != checkIn.getDuration() ? checkIn.getDuration() : 0d;
        // Values in the "sleepreport" property override the check-in's own value and duration, but
        // only when they are Numbers; for example a value of 87.4 with an efficiency entry of 91.6
        // shows "92%".
        Map<String, Object> customProperties = checkIn.getPropertyAsMap("sleepreport");
        if (null != customProperties) {
            Object value = customProperties.get("efficiency");
            if (value instanceof Number) {
                sleepEfficiency = ((Number) value).doubleValue();
            }
            value = customProperties.get("duration");
            if (value instanceof Number) {
                duration = ((Number) value).doubleValue();
            }
        }
        sleepRecordViewHolder.titleTextView.setText(mDurationFormatter.format(duration, null));
        // "%.0f" rounds to a whole number, and "%%" prints a literal percent sign.
        sleepRecordViewHolder.subtitleTextView.setText(String.format("%.0f%%", sleepEfficiency));
        String timeDescription = getFormattedTimestamp(timeStamp);
        sleepRecordViewHolder.descriptionTextView.setText(timeDescription);
        // An empty or null note leaves the indicator unchecked.
        sleepRecordViewHolder.noteCheckable.setChecked(!TextUtils.isEmpty(checkIn.getNote()));
    }


}
