package com.tellalio.android.argus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.support.v4.widget.NestedScrollView;

/**
 * A scroll view that tells when it is scrolled to the bottom of its content. A nested scroll view
 * lets a list inside it take the height of all its rows.
 */
public class EdgeDetectingScrollView extends NestedScrollView {

    public interface OnBottomReachedListener {
        void onBottomReached();
    }

    private OnBottomReachedListener mOnBottomReachedListener;

    public EdgeDetectingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBottomReachedListener(OnBottomReachedListener listener) {
        mOnBottomReachedListener = listener;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (mOnBottomReachedListener != null && getChildCount() > 0
                && getChildAt(0).getBottom() <= getHeight() + top) {
            mOnBottomReachedListener.onBottomReached();
        }
    }
}
