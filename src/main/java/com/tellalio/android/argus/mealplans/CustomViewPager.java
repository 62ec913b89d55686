package com.tellalio.android.argus.mealplans;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A pager whose swiping the meal-plan test turns off.
 */
public class CustomViewPager extends com.tellalio.android.instantheartrate.CustomViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeable(boolean swipeable) {
        disableScroll(!swipeable);
    }
}
