package com.tellalio.android.argus.main_menu;

import android.text.Editable;
import android.text.TextWatcher;

import com.tellalio.android.argus.api.model.ActivityDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filters the definitions whose title holds the typed text, ignoring case, each time the text
 * changes; an empty text matches none.
 */
public class EditTextFilterable implements TextWatcher {

    public interface FilterableEditTextEventListener {
        void afterFilter(List<ActivityDefinition> activityList);
    }

    private final List<ActivityDefinition> mDefinitions;
    private final FilterableEditTextEventListener mListener;

    public EditTextFilterable(List<ActivityDefinition> definitions, FilterableEditTextEventListener listener) {
        mDefinitions = definitions;
        mListener = listener;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable text) {
        String typed = text.toString().trim().toLowerCase(Locale.getDefault());
        List<ActivityDefinition> matches = new ArrayList<>();
        for (ActivityDefinition definition : mDefinitions) {
            if (!typed.isEmpty() && definition.getTitle().toLowerCase(Locale.getDefault()).contains(typed)) {
                matches.add(definition);
            }
        }
        mListener.afterFilter(matches);
    }
}
