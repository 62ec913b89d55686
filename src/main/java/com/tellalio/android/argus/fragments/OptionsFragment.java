package com.tellalio.android.argus.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tellalio.android.argus.fragments.option_value_types.OptionValue;

import java.util.HashMap;
import java.util.Map;

/**
 * A column of option rows, each shown from its {@link OptionValue}. Adding an option again
 * replaces its row in place. The listener hears each change of a value, whether the user made it
 * or {@link #setOptionValue}, and never a value set to what it already was.
 */
public class OptionsFragment extends Fragment {

    public interface OnOptionValueChangeListener {
        void onOptionValueChanged(OptionsFragment fragment, int optionId, Object from, Object to);

        /**
         * Answers whether the listener opened the option's link itself.
         */
        boolean onOptionValueLaunchUri(OptionsFragment fragment, int optionId, Uri launchUri);
    }

    private final Map<Integer, OptionValue<?>> mValues = new HashMap<>();
    private final Map<Integer, View> mRows = new HashMap<>();
    private OnOptionValueChangeListener mListener;
    private LinearLayout mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = new LinearLayout(inflater.getContext());
        mContainer.setOrientation(LinearLayout.VERTICAL);
        return mContainer;
    }

    public void setOnOptionValueChangeListener(OnOptionValueChangeListener listener) {
        mListener = listener;
    }

    protected OnOptionValueChangeListener getListener() {
        return mListener;
    }

    protected LinearLayout getContainer() {
        return mContainer;
    }

    /**
     * Puts the row of the option where the row of its id stood, or at the end, and shows it.
     */
    protected View putOption(OptionValue<?> value, View row) {
        View old = mRows.put(value.getId(), row);
        int index = old == null ? -1 : mContainer.indexOfChild(old);
        if (index >= 0) {
            mContainer.removeViewAt(index);
            mContainer.addView(row, index);
        } else {
            mContainer.addView(row);
        }
        mValues.put(value.getId(), value);
        showOption(value, row);
        return row;
    }

    /**
     * Shows the option's value and state in its row.
     */
    protected void showOption(OptionValue<?> value, View row) {
    }

    public void setOptionEnabled(int optionId, boolean enabled) {
        OptionValue<?> value = mValues.get(optionId);
        if (value != null) {
            value.setEnabled(enabled);
            showOption(value, mRows.get(optionId));
        }
    }

    public void setOptionValue(int optionId, Object value) {
        changeOptionValue(optionId, value);
    }

    /**
     * Sets and shows the value, and tells the listener when it differs from the one before.
     */
    @SuppressWarnings("unchecked")
    protected void changeOptionValue(int optionId, Object to) {
        OptionValue<Object> value = (OptionValue<Object>) mValues.get(optionId);
        Object from = value == null ? null : value.getValue();
        if (value == null || String.valueOf(from).equals(String.valueOf(to))) {
            return;
        }
        value.setValue(to);
        showOption(value, mRows.get(optionId));
        if (mListener != null) {
            mListener.onOptionValueChanged(this, optionId, from instanceof CharSequence ? from.toString() : from, to);
        }
    }
}
