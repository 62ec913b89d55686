/*
 * Builds one inflated row per option type and pairs it with its value object through putOption.
 * showOption, which overrides the base fragment's hook, copies each value's title, enabled state
 * and value into the row's views. The row's widgets report user edits back through
 * changeOptionValue(id, newValue), as strings, converted numbers, Dates, choice indexes or
 * booleans. Numbers and dates are edited in dialogs built on tap, and disabled options ignore
 * those taps. A switch can hand the decision to a listener before it toggles.
 */
package com.tellalio.android.argus.settings;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.fragments.OptionsFragment;
import com.tellalio.android.argus.fragments.option_value_fillers.DateTimeOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_fillers.NumberOptionValueViewFiller;
import com.tellalio.android.argus.fragments.option_value_types.ChoiceOptionValue;
import com.tellalio.android.argus.fragments.option_value_types.DateTimeOptionValue;
import com.tellalio.android.argus.fragments.option_value_types.NumberOptionValue;
import com.tellalio.android.argus.fragments.option_value_types.OptionValue;
import com.tellalio.android.argus.fragments.option_value_types.SwitchOptionValue;
import com.tellalio.android.argus.fragments.option_value_types.TextOptionValue;
import com.tellalio.android.argus.settings.stepcounting.BeforeOptionCheckedListener;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The settings screens' option rows: texts edited in place or with a link, numbers picked in the
 * user's units, dates, choices as radio buttons or a list, and switches.
 */
public class SettingsFragment extends OptionsFragment {

    private final NumberOptionValueViewFiller mNumberFiller = new NumberOptionValueViewFiller();
    /**
     * Created on the first date row shown, not when the fragment is built.
     */
    private DateTimeOptionValueViewFiller mDateTimeFiller;

    /**
     * With attachToRoot false, the container only supplies layout parameters; adding the row is
     * left to the caller.
     */
    private View row(int layoutId) {
        return LayoutInflater.from(getActivity()).inflate(layoutId, getContainer(), false);
    }

    public void addOptionWithEditableTextValue(int id, boolean enabled, boolean continuousMode, CharSequence title, String value,
                                               CharSequence hint, int inputType, int imeAction) {
        View row = row(R.layout.option_editable_text);
        EditText edit = row.findViewById(R.id.option_edit_text);
        // shown before it is watched, as setting the input type sets the text again
        putOption(new TextOptionValue(id, enabled, title, value, null, true, continuousMode, hint, inputType, imeAction), row);
        // In continuous mode every keystroke is reported untrimmed. Otherwise the trimmed text is
        // reported only when the user fires the IME action or leaves the field.
        if (continuousMode) {
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    changeOptionValue(id, s.toString());
                }
            });
        } else {
            edit.setOnEditorActionListener((v, actionId, event) -> {
                changeOptionValue(id, v.getText().toString().trim());
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of it still runs.
                return false;
            });
            edit.setOnFocusChangeListener((v, hasFocus) -> {
                if (!hasFocus) {
                    changeOptionValue(id, edit.getText().toString().trim());
                }
            });
        }
    }

    /**
     * A shown text; a tap opens its link, unless the listener opens it.
     */
    public View addOptionWithTextValue(int id, boolean enabled, CharSequence title, CharSequence value, Uri launchUri) {
        View row = row(R.layout.option_text);
        row.setOnClickListener(v -> {
            // The listener is asked first, and a true return means it handled the link. A row with
            // no link does nothing on tap.
            if (launchUri != null && (getListener() == null || !getListener().onOptionValueLaunchUri(this, id, launchUri))) {
                ParseDeepLinkActivity.launchDeepLinkActivity(getActivity(), launchUri);
            }
        });
        return putOption(new TextOptionValue(id, enabled, title, value, launchUri), row);
    }

    public void addOptionWithNumberValue(int id, boolean enabled, CharSequence title, Double value, double defaultValue,
                                         double min, double max, int minorRange, CharSequence minorSuffix,
                                         UnitsConverter converter, NumberPicker.Formatter majorFormatter,
                                         NumberPicker.Formatter minorFormatter) {
        View row = row(R.layout.option_number);
        NumberOptionValue option = new NumberOptionValue(id, enabled, title, value, defaultValue, min, max, minorRange,
                minorSuffix, converter, majorFormatter, minorFormatter);
        row.setOnClickListener(v -> pickNumber(option));
        putOption(option, row);
    }

    public void addOptionWithDateTimeValue(int id, boolean enabled, CharSequence title, Date value, Date preferred,
                                           Date min, Date max, TimeZone timeZone, int mode) {
        View row = row(R.layout.option_datetime);
        DateTimeOptionValue option = new DateTimeOptionValue(id, enabled, title, value, preferred, min, max, timeZone, mode);
        row.setOnClickListener(v -> pickDate(option));
        putOption(option, row);
    }

    public void addOptionWithRadioChoiceValue(int id, boolean enabled, CharSequence title, Integer choice, CharSequence[] names) {
        View row = row(R.layout.option_radio);
        RadioGroup group = row.findViewById(R.id.option_radio_group);
        for (int i = 0; i < names.length; i++) {
            RadioButton button = new RadioButton(getActivity());
            // Ids start at 1 because RadioGroup reports -1 when nothing is checked. checkedId - 1
            // turns an id back into an index: choice 2 checks the button with id 3, and a tap on
            // it reports 2. The check below skips the -1 that clearCheck sends.
            button.setId(i + 1);
            button.setText(names[i]);
            group.addView(button);
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {
            if (checkedId > 0) {
                changeOptionValue(id, checkedId - 1);
            }
        });
        putOption(new ChoiceOptionValue(id, enabled, title, choice, Arrays.asList(names), true), row);
    }

    public void addOptionWithChoiceValue(int id, boolean enabled, CharSequence title, Integer choice, CharSequence[] names) {
        addOptionWithChoiceValue(id, enabled, title, choice, Arrays.asList(names));
    }

    public void addOptionWithChoiceValue(int id, boolean enabled, CharSequence title, Integer choice, List<CharSequence> names) {
        View row = row(R.layout.option_spinner);
        Spinner spinner = row.findViewById(R.id.option_spinner);
        spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // the selection shown when the row was filled is no change
                if (!Integer.valueOf(position).equals(spinner.getTag())) {
                    spinner.setTag(position);
                    changeOptionValue(id, position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        putOption(new ChoiceOptionValue(id, enabled, title, choice, names, false), row);
    }

    public void addOptionWithSwitchValue(int id, boolean enabled, CharSequence title, boolean value) {
        addOptionWithSwitchValue(id, enabled, title, value, null);
    }

    public void addOptionWithSwitchValue(int id, boolean enabled, CharSequence title, boolean value,
                                         BeforeOptionCheckedListener beforeOptionCheckedListener) {
        View row = row(R.layout.option_switch);
        SwitchCompat option = row.findViewById(R.id.option_switch);
        option.setOnCheckedChangeListener((button, checked) -> changeOptionValue(id, checked));
        if (beforeOptionCheckedListener != null) {
            // Returning true consumes every touch, so the switch never toggles itself. On release
            // the listener receives the switch and decides whether to change it; any change it
            // makes is reported through the checked-change listener.
            option.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    beforeOptionCheckedListener.beforeOptionChecked(option);
                }
                return true;
            });
        }
        putOption(new SwitchOptionValue(id, enabled, title, value, beforeOptionCheckedListener), row);
    }

    @Override
    protected void showOption(OptionValue<?> value, View row) {
        ((TextView) row.findViewById(R.id.option_title)).setText(value.getTitle());
        // setEnabled on the row does not reach its children, so each branch below also sets the
        // state of the widget the user touches.
        row.setEnabled(value.isEnabled());
        if (value instanceof NumberOptionValue) {
            TextView text = row.findViewById(R.id.text_view_value);
            mNumberFiller.fillOptionView(text, (NumberOptionValue) value);
            mNumberFiller.setViewState(row, text, (NumberOptionValue) value);
        } else if (value instanceof DateTimeOptionValue) {
            if (mDateTimeFiller == null) {
                // Both formats follow the device locale and are built only once, for every date
                // row.
                mDateTimeFiller = new DateTimeOptionValueViewFiller((SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT), "---",
                        (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM), "DD/MM/YYYY");
            }
            ViewGroup dateTime = row.findViewById(R.id.option_datetime_value);
            mDateTimeFiller.fillOptionView(dateTime, (DateTimeOptionValue) value);
            mDateTimeFiller.setViewState(row, dateTime, (DateTimeOptionValue) value);
        } else if (value instanceof TextOptionValue && ((TextOptionValue) value).isEditable()) {
            TextOptionValue text = (TextOptionValue) value;
            EditText edit = row.findViewById(R.id.option_edit_text);
            edit.setHint(text.getHint());
            edit.setInputType(text.getInputType() | android.text.InputType.TYPE_CLASS_TEXT);
            // An IME action of 0 means none was given, and it is shown as Done.
            edit.setImeOptions(text.getImeAction() == 0 ? EditorInfo.IME_ACTION_DONE : text.getImeAction());
            edit.setEnabled(value.isEnabled());
            // The text is replaced only when it differs, with a null value treated as empty. A
            // matching field thus keeps its caret, and the continuous-mode watcher is not fired
            // again by the value it just reported.
            if (!String.valueOf(edit.getText()).equals(text.getValue() == null ? "" : text.getValue().toString())) {
                edit.setText(text.getValue());
            }
        } else if (value instanceof TextOptionValue) {
            ((TextView) row.findViewById(R.id.text_view_value)).setText(((TextOptionValue) value).getValue());
            // setOnClickListener made the row clickable; this takes taps away again while the
            // option is disabled.
            row.setClickable(value.isEnabled());
        } else if (value instanceof ChoiceOptionValue && ((ChoiceOptionValue) value).isRadio()) {
            RadioGroup group = row.findViewById(R.id.option_radio_group);
            Integer choice = ((ChoiceOptionValue) value).getValue();
            // A null choice unchecks every button; otherwise the index plus one gives the button
            // id assigned when the row was built.
            if (choice == null) {
                group.clearCheck();
            } else {
                group.check(choice + 1);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                group.getChildAt(i).setEnabled(value.isEnabled());
            }
        } else if (value instanceof ChoiceOptionValue) {
            Spinner spinner = row.findViewById(R.id.option_spinner);
            Integer choice = ((ChoiceOptionValue) value).getValue();
            // The tag is set before the selection, so an onItemSelected fired by setSelection
            // matches it and is not reported. A null choice shows the first item.
            spinner.setTag(choice == null ? 0 : choice);
            spinner.setSelection(choice == null ? 0 : choice, false);
            spinner.setEnabled(value.isEnabled());
        } else if (value instanceof SwitchOptionValue) {
            SwitchCompat option = row.findViewById(R.id.option_switch);
            // A null value counts as off.
            option.setChecked(Boolean.TRUE.equals(value.getValue()));
            option.setEnabled(value.isEnabled());
        }
    }

    /**
     * Picks the number in whole units of its unit, or in whole and minor units.
     */
    private void pickNumber(NumberOptionValue option) {
        // Disabled options open no dialog, even though the row still takes taps.
        if (!option.isEnabled()) {
            return;
        }
        UnitsConverter converter = option.getConverter();
        // A minor range of 0 means a single picker. Using range 1 in that case keeps the divisions
        // and remainders below exact.
        int range = Math.max(1, option.getMinorRange());
        // The current value in display units, rounded to a whole step; the default stands in when
        // there is no value.
        int current = (int) Math.round(converter.toDisplay(option.getValue() != null ? option.getValue() : option.getDefault()));
        LinearLayout pickers = new LinearLayout(getActivity());
        pickers.setId(R.id.number_pickers);
        pickers.setGravity(android.view.Gravity.CENTER);
        NumberPicker major = new NumberPicker(getActivity());
        // Bounds are rounded inward, ceil for the minimum and floor for the maximum, then divided
        // by range. With range 12 and display bounds 30.4 to 96, major runs from 31 / 12 = 2 to 96
        // / 12 = 8.
        major.setMinValue((int) Math.ceil(converter.toDisplay(option.getMin())) / range);
        major.setMaxValue((int) Math.floor(converter.toDisplay(option.getMax())) / range);
        major.setFormatter(option.getMajorFormatter());
        // With range 12 and current 70, major starts at 5 and minor, below, at 10. OK then gives 5
        // * 12 + 10 = 70 before the value is converted back.
        major.setValue(current / range);
        pickers.addView(major);
        // Created even with no minor range. It is then never added and keeps NumberPicker's
        // initial value 0, so the OK sum is just the major value.
        NumberPicker minor = new NumberPicker(getActivity());
        if (option.getMinorRange() > 0) {
            TextView suffix = new TextView(getActivity());
            suffix.setText(option.getMinorSuffix());
            pickers.addView(suffix);
            minor.setMaxValue(option.getMinorRange() - 1);
            minor.setFormatter(option.getMinorFormatter());
            minor.setValue(current % range);
            pickers.addView(minor);
        }
        TextView unit = new TextView(getActivity());
        unit.setText(converter.getUnit());
        pickers.addView(unit);
        // OK converts the picked display value back with fromDisplay and reports it; Cancel
        // reports nothing.
        new AlertDialog.Builder(getActivity()).setTitle(option.getTitle()).setView(pickers)
                .setPositiveButton(R.string.action_ok, (dialog, which) -> changeOptionValue(option.getId(),
                        converter.fromDisplay(major.getValue() * range + minor.getValue())))
                .setNegativeButton(R.string.action_cancel, null)
                .show();
    }

    /**
     * Picks a date between the option's bounds, at midnight of its time zone.
     */
    private void pickDate(DateTimeOptionValue option) {
        if (!option.isEnabled()) {
            return;
        }
        // The dialog opens on the current value, or on the preferred date when there is none, read
        // in the option's time zone.
        Calendar calendar = Calendar.getInstance(option.getTimeZone());
        calendar.setTime(option.getValue() != null ? option.getValue() : option.getPreferred());
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), (view, year, month, day) -> {
            Calendar picked = Calendar.getInstance(option.getTimeZone());
            // clear() before set leaves hour, minute, second and millisecond at zero, so the
            // reported Date is midnight of the picked day in the option's zone.
            picked.clear();
            picked.set(year, month, day);
            changeOptionValue(option.getId(), picked.getTime());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Both bounds are read without null checks, so a date option needs a min and a max.
        dialog.getDatePicker().setMinDate(option.getMin().getTime());
        dialog.getDatePicker().setMaxDate(option.getMax().getTime());
        dialog.show();
    }
}
