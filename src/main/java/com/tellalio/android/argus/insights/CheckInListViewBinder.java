package com.tellalio.android.argus.insights;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.ICheckIn;
import com.tellalio.android.argus.check_ins.timeline.formatters.DurationFormatter;
import com.tellalio.android.argus.utils.TintDrawableHelper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * How an insights list shows one kind of check-in: its rows, its empty view and its text for
 * the check-ins that wait for upload. It travels in the list's arguments.
 */
public abstract class CheckInListViewBinder implements Serializable {

    /**
     * The views of one row.
     */
    public static class CheckInViewHolder {
        public final View rootView;

        public CheckInViewHolder(View rootView) {
            this.rootView = rootView;
        }
    }

    protected transient TintDrawableHelper mTintDrawableHelper;
    protected transient DateFormat mCurrentYearDateFormat;
    protected transient DateFormat mOtherYearDateFormat;
    protected transient DurationFormatter mDurationFormatter;

    protected void ensureFieldsAreInitialized(Context context) {
        if (mTintDrawableHelper == null) {
            Locale locale = Locale.getDefault();
            mTintDrawableHelper = new TintDrawableHelper(context);
            mCurrentYearDateFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, "EEEdMMM"), locale);
            mOtherYearDateFormat = new SimpleDateFormat(android.text.format.DateFormat.getBestDateTimePattern(locale, "EEEdMMMyyyy"), locale);
            mDurationFormatter = new DurationFormatter();
        }
    }

    /**
     * The date of the timestamp, with its year when that is not the current one.
     */
    protected String getFormattedTimestamp(long timestamp) {
        Calendar date = Calendar.getInstance(mCurrentYearDateFormat.getTimeZone());
        int currentYear = date.get(Calendar.YEAR);
        date.setTimeInMillis(timestamp);
        return (date.get(Calendar.YEAR) == currentYear ? mCurrentYearDateFormat : mOtherYearDateFormat)
                .format(date.getTime());
    }

    /**
     * The view shown while there are no check-ins: the binder's layout, message and image.
     */
    public View createEmptyView(LayoutInflater inflater, ViewGroup parent) {
        View emptyView = inflater.inflate(getEmptyViewLayoutId(), parent, false);
        ((TextView) emptyView.findViewById(R.id.empty_view_message)).setText(getEmptyViewMessageId());
        ((ImageView) emptyView.findViewById(R.id.empty_view_image)).setImageResource(getEmptyViewDrawableId());
        return emptyView;
    }

    public abstract CheckInViewHolder createView(@NonNull LayoutInflater layoutInflater, ViewGroup parent);

    protected abstract int getEmptyViewLayoutId();

    protected abstract int getEmptyViewMessageId();

    protected abstract int getEmptyViewDrawableId();

    public abstract CharSequence getUnsyncedItemsText(Context context, int unsyncedCount);

    public abstract void renderView(@Nullable ICheckIn checkIn, @NonNull CheckInViewHolder checkInViewHolder);
}
