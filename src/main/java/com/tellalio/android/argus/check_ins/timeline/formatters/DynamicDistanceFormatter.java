package com.tellalio.android.argus.check_ins.timeline.formatters;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import com.tellalio.android.argus.api.model.UnitsType;

import java.util.Locale;

/**
 * Shows a distance in metres in the user's units: metres or kilometres, yards or miles, the
 * larger unit from one of it on; the unit is written at a relative size when included.
 */
public class DynamicDistanceFormatter {

    private static final double METRES_PER_MILE = 1609.344;
    private static final double METRES_PER_YARD = 0.9144;

    private boolean mIncludeUnits;
    private float mRelativeUnitsHeight = 1f;
    private UnitsType mUnitsType = UnitsType.DEFAULT;

    public void setIncludeUnits(boolean includeUnits) {
        mIncludeUnits = includeUnits;
    }

    public void setRelativeUnitsHeight(float relativeUnitsHeight) {
        mRelativeUnitsHeight = relativeUnitsHeight;
    }

    public void setUnitsType(UnitsType unitsType) {
        mUnitsType = unitsType;
    }

    /**
     * The distance, or null without one.
     */
    public CharSequence format(Double metres) {
        if (metres == null) {
            return null;
        }
        boolean imperial = mUnitsType == UnitsType.IMPERIAL;
        double large = metres / (imperial ? METRES_PER_MILE : 1000);
        String number = large >= 1 ? String.format(Locale.US, "%.2f", large)
                : String.format(Locale.US, "%d", Math.round(imperial ? metres / METRES_PER_YARD : metres));
        if (!mIncludeUnits) {
            return number;
        }
        SpannableString unit = new SpannableString(large >= 1 ? (imperial ? "mi" : "km") : (imperial ? "yd" : "m"));
        unit.setSpan(new RelativeSizeSpan(mRelativeUnitsHeight), 0, unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return TextUtils.concat(number, " ", unit);
    }
}
