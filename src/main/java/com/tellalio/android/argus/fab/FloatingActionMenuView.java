/*
 * A FrameLayout that inflates a main button over a background overlay and builds the option views
 * its presenter supplies. Every state change runs as an animation of DURATION ms: the main button
 * turns by 45 degrees, the overlay fades, and the options slide out into two columns above the
 * button or back beneath it. Each instance creates its own presenter while it is constructed.
 * Clicks on the button, the overlay and the option icons all go back to that presenter. Detaching
 * destroys the presenter.
 */
package com.tellalio.android.argus.fab;

import android.animation.Animator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.utils.viewpagerindicator.UiUtils;
import com.tellalio.android.argus.view.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

public class FloatingActionMenuView extends FrameLayout implements FloatingActionMenuContract.View {
    private static final String TAG = "FAMW";
    /**
     * This is in milliseconds and shared by every animation here, so the rotation, fade and slides
     * finish together.
     */
    public static final int DURATION = 300;

    @BindView(R.id.fab) protected FloatingActionButton fab;
    @BindView(R.id.fab_menu_bg) protected ViewGroup fabMenuBackground;

    private Interpolator accelerateDecelerate = new AccelerateDecelerateInterpolator();
    private FloatingActionMenuContract.Presenter presenter;

    private List<FabMenuViewHolder> holders = new ArrayList<>();
    /**
     * This is installed on the overlay only while the options are shown, so a tap outside them
     * closes the menu.
     */
    private View.OnClickListener dismissListener = v -> presenter.onClose();

    public FloatingActionMenuView(Context context) {
        super(context);
        init();
    }

    public FloatingActionMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingActionMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_floating_action_menu, this, true);
        // Binding must follow the inflate, because fab and fabMenuBackground only exist once the
        // layout is attached as children.
        ButterKnife.bind(this);
        // The presenter is created after binding because its onCreate calls
        // createViewForMenuItems, which adds views to fabMenuBackground.
        this.presenter = new FloatingActionMenuPresenter(this,
                getContext());
        presenter.onCreate();

        fab.setOnClickListener(v -> presenter.onToggled());
    }


    @Override
    public void setBackgroundVisible(boolean show) {
        // The overlay becomes visible when the fade-in starts, so the fade can be seen. It is
        // hidden only when the fade-out ends, so it stays on screen while fading.
        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    fabMenuBackground.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    fabMenuBackground.setVisibility(INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
        if (show) {
            fabMenuBackground.animate().alpha(1).setDuration(DURATION).setListener(listener).setInterpolator(accelerateDecelerate);
        } else {
            fabMenuBackground.animate().alpha(0).setDuration(DURATION).setListener(listener).setInterpolator(accelerateDecelerate);
        }
    }

    @Override
    public void showMainButtonOpenAnimation() {
        // rotationBy is relative, so an open followed by a close brings the button back to its
        // starting angle.
        fab.animate().rotationBy(45).setDuration(DURATION).setInterpolator(accelerateDecelerate);
    }

    @Override
    public void showMainButtonClosedAnimation() {
        fab.animate().rotationBy(-45).setDuration(DURATION).setInterpolator(accelerateDecelerate);
    }

    @Override
    public void showOptionButtonsVisible(boolean visible) {
        setupMenuItemsAnimation(visible);
        fabMenuBackground.setOnClickListener(visible ? dismissListener : null);
        // Making the overlay unclickable while closed means the hidden overlay takes no taps.
        fabMenuBackground.setClickable(visible);
    }

    private void setupMenuItemsAnimation(boolean visible) {
        // Two columns over the main button, the later options in the right one. Each label stays
        // left of its icon, so the left column stands clear of the widest item of the right one.
        final float gap = UiUtils.px(getContext(), 8);
        // Rounding up gives a column size of 3 for six holders, 3 for five holders and 1 for one
        // holder. Items numbered above it form the right column.
        final int columnSize = (holders.size() + 1) / 2;
        float rightColumnWidth = 0;
        for (FabMenuViewHolder wrapper : holders) {
            if (wrapper.itemNo > columnSize) {
                // Widths come from views that have already been laid out. A view not yet measured
                // reports 0.
                rightColumnWidth = Math.max(rightColumnWidth, wrapper.view.getWidth());
            }
        }
        for (FabMenuViewHolder wrapper : holders) {
            if (visible) {
                int index = wrapper.itemNo - 1;
                // The first item of each column sits just above the main button.
                float x = index < columnSize ? rightColumnWidth + gap : 0;
                // For index 4 with a column size of 3 the row is 1, so y = fab height + gap +
                // (item height + gap).
                float y = fab.getHeight() + gap + (index % columnSize) * (wrapper.view.getHeight() + gap);

                wrapper.view.setVisibility(View.VISIBLE);
                // The translations are negative because each item is anchored at the bottom right,
                // and the menu opens up and to the left.
                wrapper.view.animate().translationX(-x).setDuration(DURATION).setInterpolator(accelerateDecelerate);
                wrapper.view.animate().translationY(-y).setDuration(DURATION).setInterpolator(accelerateDecelerate);
            } else {
                // Closing slides each item back to its anchor. The items stay VISIBLE, but they
                // sit inside the overlay, which hides at the end of its fade-out.
                wrapper.view.animate().translationX(0).setDuration(DURATION).setInterpolator(accelerateDecelerate);
                wrapper.view.animate().translationY(0).setDuration(DURATION).setInterpolator(accelerateDecelerate);
            }
        }
    }

    @Override
    public void createViewForMenuItems(List<FabOptionMenuItem> menuItems) {
        // The pre-increment numbers items from 1, which the (itemNo - 1) column formula relies on.
        int i = 0;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (FabOptionMenuItem item : menuItems) {
            // The parent is passed without attaching, only to resolve the inflated layout; its
            // params are replaced just below.
            View view = inflater.inflate(R.layout.item_floating_action_menu, FloatingActionMenuView.this, false);
            FabMenuViewHolder holder = new FabMenuViewHolder(view,
                    ++i);
            holder.fabIcon.setText(ArgusIconMap.getInstance().get(item.icon));
            holder.fabText.setText(getContext().getString(item.text));
            holder.itemBackground.setBackgroundColor(ContextCompat.getColor(getContext(), item.backgroundColor));
            // Only the icon takes clicks; the label does not.
            holder.fabIcon.setOnClickListener(v -> presenter.onOptionItemClicked(item));
            // Every item is anchored to the same bottom-right corner, and setupMenuItemsAnimation
            // measures its offsets from there.
            FrameLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            view.setLayoutParams(params);
            fabMenuBackground.addView(view);
            holders.add(holder);
        }

    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.onDestroy();
        }
        // The holder list is emptied after the presenter is destroyed.
        holders.clear();
    }
}
