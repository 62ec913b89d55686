package com.tellalio.android.argus.fragments.option_value_fillers;

import android.view.View;
import android.widget.TextView;

import com.tellalio.android.argus.fragments.option_value_types.NumberOptionValue;
import com.tellalio.android.argus.utils.units_converts.UnitsConverter;

import java.util.Locale;

/**
 * Shows a number option in whole units of its unit; with a minor range, a major count of that
 * many units and the rest (5 ft 11 in), or through its picker's formatter when it has one.
 */
public class NumberOptionValueViewFiller implements OptionValueViewFiller<TextView, NumberOptionValue> {

    /**
     * The value in the converter's unit, e.g. "72.5 kg"; an empty text without a value.
     */
    public static CharSequence formatNumberValue(Double value, int decimals, UnitsConverter converter) {
        return value == null ? "" : String.format(Locale.getDefault(), "%." + decimals + "f %s",
                converter.toDisplay(value), converter.getUnit());
    }

    @Override
    public void fillOptionView(TextView optionView, NumberOptionValue optionValue) {
        Double value = optionValue.getValue();
        UnitsConverter converter = optionValue.getConverter();
        if (value == null) {
            optionView.setText("");
        } else if (optionValue.getMinorRange() > 0) {
            long units = Math.round(converter.toDisplay(value));
            optionView.setText(String.format(Locale.getDefault(), "%d %s%d %s", units / optionValue.getMinorRange(),
                    optionValue.getMinorSuffix(), units % optionValue.getMinorRange(), converter.getUnit()));
        } else if (optionValue.getMajorFormatter() != null) {
            optionView.setText(optionValue.getMajorFormatter().format((int) Math.round(converter.toDisplay(value)))
                    + " " + converter.getUnit());
        } else {
            optionView.setText(formatNumberValue(value, 0, converter));
        }
    }

    @Override
    public void setViewState(View optionContainer, TextView optionView, NumberOptionValue optionValue) {
        optionContainer.setEnabled(optionValue.isEnabled());
        optionView.setEnabled(optionValue.isEnabled());
    }
}
