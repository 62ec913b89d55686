/*
 * Runs a question-by-question meal plan test on one screen. onCreate binds the views, styles the
 * close cross and back arrow, and then hands control to a presenter through the view contract.
 * showQuestions builds a pager with one fragment per question, blocks user paging and prefetches
 * every question picture. showQuestion then moves to a page, sets the title and image, and
 * restores a chosen answer. Back presses go to the presenter first and leave the screen only when
 * it does not consume them.
 */
package com.tellalio.android.argus.mealplans.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.common.BaseCommonActivity;
import com.tellalio.android.argus.main_menu.ArgusIconMap;
import com.tellalio.android.argus.mealplans.CustomViewPager;
import com.tellalio.android.argus.mealplans.MealPlanTestContract;
import com.tellalio.android.argus.mealplans.MealPlanTestPresenter;
import com.tellalio.android.argus.mealplans.fragment.HorizontalMealPlanTestFragment;
import com.tellalio.android.argus.mealplans.model.Question;
import com.tellalio.android.argus.utils.Globals;
import com.tellalio.android.argus.utils.TintDrawableHelper;
import com.tellalio.android.argus.utils.picasso.PicassoHttps;
import com.tellalio.android.argus.view.CenteredCustomFontView;

import java.util.ArrayList;
import java.util.List;

public class MealPlanTestActivity
        extends BaseCommonActivity
        implements MealPlanTestContract.View
{

    @BindView(R.id.main_menu_toolbar)
    protected Toolbar mToolbar;

    @BindView(R.id.imageview)
    protected ImageView mImageView;

    @BindView(R.id.viewpager)
    protected CustomViewPager mViewPager;

    @BindView(R.id.questionTitle)
    protected TextView mQuestionTitle;

    @BindView(R.id.cross)
    protected CenteredCustomFontView crossview;

    /**
     * Created in onCreate and handed to every page fragment, so it must exist before showQuestions
     * builds the adapter.
     */
    private MealPlanTestContract.Presenter presenter;
    private CustomFragmentPagerAdapter customFragmentPageAdapter;
    private List<Question> questions;
    /**
     * Never changed in this class, so each newly built pager opens at page 0.
     */
    private int currentPageItem = 0;

    public static void start(Context context) {
        Intent starter = new Intent(context, MealPlanTestActivity.class);
        context.startActivity(starter);
    }

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The pages are built anew with the new presenter, so the kept page fragments are dropped.
        if (savedInstanceState != null) {
            // This must run before super.onCreate, because that call restores fragments from this
            // bundle key.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setupFullscreen();
        setContentView(R.layout.activity_meal_plan_test);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        // Must follow setContentView so the bound fields resolve; every view call below depends on
        // it.
        ButterKnife.bind(this);
        crossview.setText(ArgusIconMap.getInstance().get("close"));
        crossview.setTextColor(ContextCompat.getColor(this, R.color.white));
        // The toolbar starts hidden because page 0 shows the close cross instead; showQuestion
        // swaps the two.
        mToolbar.setVisibility(View.GONE);
        final int iconColor = ContextCompat.getColor(this, R.color.settings_activity_toolbar_text_color);
        Drawable mainDrawable = new TintDrawableHelper(this).getControlDrawable(iconColor, iconColor, null, R.drawable.abc_ic_ab_back_material);
        mToolbar.setNavigationIcon(mainDrawable);
        Globals.changeDrawableBackground(mViewPager, this, R.color.white);
        presenter = new MealPlanTestPresenter(this, this);
        // This runs last so that every bound view is ready for any view callback the presenter
        // makes.
        presenter.onViewCreated();
    }

    @Override protected void onResume() {
        super.onResume();
        // Both controls route through onBackPressed, so the presenter gets first say.
        mToolbar.setNavigationOnClickListener(v -> onBackPressed());
        crossview.setOnClickListener(view -> onBackPressed());
    }

    @Override public void setProgressVisible(boolean visible) {

    }

    @Override public void showQuestions(List<Question> questions) {
        this.questions = questions;
        // A fresh adapter is built on each call, and each page fragment receives the shared
        // presenter.
        customFragmentPageAdapter = new CustomFragmentPagerAdapter(getSupportFragmentManager(), questions);
        mViewPager.setAdapter(customFragmentPageAdapter);
        // The user cannot page: swiping is off and the touch listener consumes every event, so
        // only setCurrentItem in showQuestion changes the page.
        mViewPager.setSwipeable(false);
        mViewPager.setCurrentItem(currentPageItem);
        mViewPager.beginFakeDrag();
        mViewPager.setOnTouchListener((view, event) -> true);
        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);
            // fetch only warms the Picasso cache without displaying, so later loads in
            // showQuestion can be served from it.
            PicassoHttps.getInstance().load(question.pictureUrl).fetch();
        }
    }

    @Override public void showOfflineError(Throwable e) {

    }

    @Override public void showQuestion(int index, Question question, @Nullable String answerId) {
        // Index 0 shows the cross; any later index, for example 2, shows the toolbar with its back
        // arrow.
        if (index == 0) {
            mToolbar.setVisibility(View.GONE);
            crossview.setVisibility(View.VISIBLE);
        } else {
            mToolbar.setVisibility(View.VISIBLE);
            crossview.setVisibility(View.GONE);
        }
        mViewPager.setCurrentItem(index);
        mQuestionTitle.setText(question.title);
        PicassoHttps.getInstance().load(question.pictureUrl).placeholder(R.drawable.cm_meal_plan_test).into(mImageView);
        // A null answerId means there is nothing to restore. Otherwise the adapter must already
        // exist from showQuestions, and index must be below the question count.
        if (answerId != null) {
            HorizontalMealPlanTestFragment fragment = customFragmentPageAdapter.getItem(index);
            fragment.setSelectedAnswer(answerId);
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override public void onBackPressed() {
        // A true result means the presenter consumed the press, so the screen stays.
        if (!presenter.onBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Inner class so it can reach the activity's presenter. All fragments are made up front, and
     * getItem returns the same instance each time, so showQuestion can address a page's fragment
     * directly.
     */
    public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Question> mQuestions = new ArrayList<>();
        private List<HorizontalMealPlanTestFragment> fragments = new ArrayList<>();

        public CustomFragmentPagerAdapter(FragmentManager fragmentManager, List<Question> questions) {
            super(fragmentManager);
            // The caller's list is kept, not a copy, so clear also empties the list the activity
            // holds.
            this.mQuestions = questions;
            for (Question question : questions) {
                fragments.add(HorizontalMealPlanTestFragment.newInstance(question, presenter));
            }
        }

        @Override public HorizontalMealPlanTestFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override public int getCount() {
            // Matches the fragments list size, because the constructor adds one fragment per
            // question.
            return mQuestions.size();
        }

        public void clear() {
            mQuestions.clear();
            fragments.clear();
        }
    }
}
