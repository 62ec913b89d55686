/*
 * Fills a view group's date and time labels from a DateTimeOptionValue and sets their visibility
 * and enabled state. fillOptionView formats the value's Date with the two formatters after
 * switching them to the value's time zone, or writes the placeholders when no date is set.
 * setViewState reads the value's mode bits and enabled flag. The formatters are shared fields
 * whose time zone is changed on each fill, so the last zone set stays on them between calls.
 */
package com.tellalio.android.argus.fragments.option_value_fillers;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.fragments.option_value_types.DateTimeOptionValue;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Options date time value which fills option-value view to date/time view.
 *
 */

public class DateTimeOptionValueViewFiller implements OptionValueViewFiller<ViewGroup, DateTimeOptionValue> {
    private SimpleDateFormat mTimeFormatter;
    private SimpleDateFormat mDateFormatter;
    private String mNoTimePlaceholder;
    private String mNoDatePlaceholder;

    /**
     * The constructor which sets up all label formatters/placeholders.
     *
     * @param timeFormatter the formatter for time
     * @param NoTimePlaceholder the placeholder for time
     * @param dateFormatter the formatter for date
     * @param NoDatePlaceholder the placeholder for date
     */
    public DateTimeOptionValueViewFiller(@NonNull SimpleDateFormat timeFormatter, @NonNull String NoTimePlaceholder, @NonNull SimpleDateFormat dateFormatter, @NonNull String NoDatePlaceholder) {
        // The explicit checks are needed because @NonNull is only a lint hint and is not enforced
        // at runtime; failing here keeps a later fill from throwing on a null field.
        if (timeFormatter == null)
            throw new NullPointerException("Time formatter cannot be null!");
        if (dateFormatter == null)
            throw new NullPointerException("Date formatter cannot be null!");
        if (NoTimePlaceholder == null)
            throw new NullPointerException("Time placeholder cannot be null!");
        if (NoDatePlaceholder == null)
            throw new NullPointerException("Date placeholder cannot be null!");

        mTimeFormatter = timeFormatter;
        mDateFormatter = dateFormatter;
        mNoTimePlaceholder = NoTimePlaceholder;
        mNoDatePlaceholder = NoDatePlaceholder;
    }

    /**
     * Writes the date and time labels; with no value, both show the constructor's placeholders.
     */
    @Override
    public void fillOptionView(ViewGroup optionView, DateTimeOptionValue optionValue) {
        TextView dateView = (TextView) optionView.findViewById(R.id.action_date);
        TextView timeView = (TextView) optionView.findViewById(R.id.action_time);
        Date date = optionValue.getValue();
        if (date != null) {
            // The zone must be set before formatting, because the formatters are shared between
            // calls and still hold the zone from the previous value.
            mTimeFormatter.setTimeZone(optionValue.getTimeZone());
            mDateFormatter.setTimeZone(optionValue.getTimeZone());

            String dateText = mDateFormatter.format(date);
            String timeText = mTimeFormatter.format(date);
            dateView.setText(dateText);
            timeView.setText(timeText);
        } else {
            // A null date shows both placeholders whatever the time zone, and the formatters are
            // left untouched.
            dateView.setText(mNoDatePlaceholder);
            timeView.setText(mNoTimePlaceholder);
        }
    }


    @Override
    public void setViewState(View optionContainer,
                             ViewGroup optionView,
                             DateTimeOptionValue optionValue) {
        // The container's click and enabled state both follow the value, so a disabled option
        // ignores taps.
        optionContainer.setClickable(optionValue.isEnabled());
        optionContainer.setEnabled(optionValue.isEnabled());
        TextView dateView = (TextView) optionView.findViewById(R.id.action_date);
        TextView timeView = (TextView) optionView.findViewById(R.id.action_time);
        // Worked example: mode 3 (binary 11) shows both labels, 2 only the date, 1 only the time,
        // and 0 hides both.
        int mode = optionValue.getMode();
        // bit 2 shows the date, bit 1 shows the time
        dateView.setVisibility(
                (mode & 2) == 2
                        ? View.VISIBLE : View.GONE
        );
        timeView.setVisibility(
                (mode & 1) == 1
                        ? View.VISIBLE : View.GONE
        );
        // The labels are enabled along with the container so that their text draws in the matching
        // enabled or disabled style.
        dateView.setEnabled(optionValue.isEnabled());
        timeView.setEnabled(optionValue.isEnabled());
    }
}
