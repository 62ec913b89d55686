package com.tellalio.android.argus.fragments.option_value_fillers;

import android.view.View;

import com.tellalio.android.argus.fragments.option_value_types.OptionValue;

/**
 * Shows an option's value in its row's view.
 */
public interface OptionValueViewFiller<V extends View, T extends OptionValue<?>> {

    void fillOptionView(V optionView, T optionValue);

    void setViewState(View optionContainer, V optionView, T optionValue);
}
