/*
 * Exercises meal plans for a signed-up user with bound services: choosing a plan from the list
 * opened by deep link, its seven-day menu, the plans and recipes sections of HeartRateHomeActivity
 * with search, tag filtering and favourites, and the questionnaire that suggests a plan. texts()
 * and tap() read and press the text children of a view group. profile() re-reads the stored
 * UserProfile so choices can be checked as saved. answer() clicks a radio button on one page of
 * the questionnaire pager.
 */
package com.tellalio.android.argus.mealplans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellalio.android.argus.AppHost;
import com.tellalio.android.argus.R;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.deeplink.DeepLinkUtils;
import com.tellalio.android.argus.deeplink.ParseDeepLinkActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlanTestActivity;
import com.tellalio.android.argus.mealplans.activity.MealPlansActivity;
import com.tellalio.android.argus.mealplans.fragment.InsightOverlayDialog;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;
import com.tellalio.android.instantheartrate.activity.HeartRateHomeActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MealPlansTest {

    @Before
    public void signUp() throws Exception {
        AppHost.signUp();
        AppHost.bindServices();
    }

    private static Activity openPlans() throws Exception {
        // Goes through ParseDeepLinkActivity, so the meal plans authority must route to
        // MealPlansActivity.
        return AppHost.show(new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkUtils.SCHEME + "://" + DeepLinkUtils.AUTHORITY_MEALPLANS))
                .setClass(RuntimeEnvironment.getApplication(), ParseDeepLinkActivity.class));
    }

    private static List<String> texts(Activity screen, int group) {
        List<String> texts = new ArrayList<>();
        ViewGroup views = screen.findViewById(group);
        // A missing group yields an empty list instead of an exception, and hidden children are
        // skipped so only what is on screen is compared.
        for (int i = 0; views != null && i < views.getChildCount(); i++) {
            if (views.getChildAt(i) instanceof TextView && views.getChildAt(i).isShown()) {
                texts.add(((TextView) views.getChildAt(i)).getText().toString());
            }
        }
        return texts;
    }

    private static void tap(Activity screen, int group, String text) {
        ViewGroup views = screen.findViewById(group);
        for (int i = 0; i < views.getChildCount(); i++) {
            // Every child is cast to TextView, and the first whose text starts with the prefix is
            // clicked, e.g. "Low carb" matches "Low carb, 1400 kcal"; with no match an
            // AssertionError names the text.
            if (((TextView) views.getChildAt(i)).getText().toString().startsWith(text)) {
                views.getChildAt(i).performClick();
                AppHost.settle();
                return;
            }
        }
        throw new AssertionError("No " + text);
    }

    private static UserProfile profile() {
        // Called afresh for every check, so later assertions read the profile as currently saved.
        return new UserProfileRetriever().forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
    }

    @Test
    public void choosesAPlanForAWeekWithinItsCaloriesAndFiltersAndKeepsRecipes() throws Exception {
        // Meal names read alike where 'i' upper-cases to a dotted capital.
        Locale.setDefault(new Locale("tr", "TR"));
        profile();
        AppHost.settle();
        // blockingAwait stores the suggestion before the list opens, so Vegetarian is the plan
        // marked "recommended".
        MealPlansServiceImpl.getInstance(RuntimeEnvironment.getApplication()).setSuggestedPlan("vegetarian").blockingAwait();
        Activity plans = openPlans();
        assertTrue(plans instanceof MealPlansActivity);
        assertEquals(List.of("Balanced, 2000 kcal", "Vegetarian, 1800 kcal, recommended", "Low carb, 1400 kcal"),
                texts(plans, R.id.meal_plans_list));

        tap(plans, R.id.meal_plans_list, "Low carb");
        assertEquals("Low carb, 1400 kcal", ((TextView) plans.findViewById(R.id.meal_plan_name)).getText().toString());
        List<String> days = texts(plans, R.id.meal_plan_days);
        assertEquals(7, days.size());
        for (String day : days) {
            // The last line of each day holds its total, e.g. a day ending "\n1350 kcal" gives
            // 1350, which must not exceed the plan's 1400.
            int total = Integer.parseInt(day.substring(day.lastIndexOf('\n') + 1).replace(" kcal", ""));
            assertTrue(day, total <= 1400 && day.contains("breakfast: ") && day.contains("snack: "));
        }
        assertTrue(AppHost.scrollsIntoSight(plans.findViewById(R.id.meal_plan_change)));
        // Tapping a plan saves it to the profile under its id.
        assertEquals("low-carb", profile().selectedMealPlan);

        Activity home = Robolectric.buildActivity(HeartRateHomeActivity.class).setup().get();
        AppHost.settle();
        // Pressing recipes and then meal plans must bring back the plans section with the saved
        // plan.
        home.findViewById(R.id.recipesButton).performClick();
        home.findViewById(R.id.mealPlansButton).performClick();
        AppHost.settle();
        assertEquals("Low carb, 1400 kcal", ((TextView) home.findViewById(R.id.meal_plan_name)).getText().toString());
        home.findViewById(R.id.recipes).performClick();
        // The full recipe list opens in its own activity and must scroll to its last recipe.
        ViewGroup allRecipes = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).findViewById(R.id.recipes_list);
        assertTrue(AppHost.scrollsIntoSight(allRecipes.getChildAt(allRecipes.getChildCount() - 1)));

        home.findViewById(R.id.recipesButton).performClick();
        AppHost.settle();
        ((EditText) home.findViewById(R.id.recipes_query)).setText("SOUP");
        // Under the Turkish locale set above, "SOUP" still matches "Lentil soup", leaving only the
        // Lunch header and that recipe.
        assertEquals(List.of("Lunch", "Lentil soup, 400 kcal"), texts(home, R.id.recipes_list));
        ((EditText) home.findViewById(R.id.recipes_query)).setText("");
        ViewGroup tags = home.findViewById(R.id.recipes_tags);
        // Tag child 2 hides Chicken salad while Lentil soup stays; the second click below turns it
        // off again so the following steps see the full list.
        tags.getChildAt(2).performClick();
        assertTrue(!texts(home, R.id.recipes_list).toString().contains("Chicken salad"));
        assertTrue(texts(home, R.id.recipes_list).contains("Lentil soup, 400 kcal"));
        tags.getChildAt(2).performClick();

        ViewGroup recipes = home.findViewById(R.id.recipes_list);
        // Clicks only the first Apple row; the break stops the loop after it.
        for (int i = 0; i < recipes.getChildCount(); i++) {
            if (((TextView) recipes.getChildAt(i)).getText().toString().startsWith("Apple")) {
                recipes.getChildAt(i).performClick();
                break;
            }
        }
        AppHost.settle();
        // A Favourites header now tops the list, and child 1, the Apple entry under it, is
        // checked; the profile stores the recipe id "apple".
        assertEquals("Favourites", texts(home, R.id.recipes_list).get(0));
        assertTrue(((CheckBox) recipes.getChildAt(1)).isChecked());
        assertEquals(List.of("apple"), profile().favouriteRecipes);

        // A new home activity checks that favourites persist: Apple appears twice, under
        // Favourites and in the full list, both checked. Unchecking child 1 leaves one unchecked
        // Apple row and an empty favourites list in the profile.
        home = Robolectric.buildActivity(HeartRateHomeActivity.class).setup().get();
        AppHost.settle();
        home.findViewById(R.id.recipesButton).performClick();
        AppHost.settle();
        assertEquals(List.of(true, true), apples(home));
        recipes = home.findViewById(R.id.recipes_list);
        recipes.getChildAt(1).performClick();
        AppHost.settle();
        assertEquals(List.of(false), apples(home));
        assertEquals(List.of(), profile().favouriteRecipes);
    }

    /**
     * Returns the checked state of every row starting with "Apple", in list order, so its length
     * also counts how often Apple is listed.
     */
    private static List<Boolean> apples(Activity home) {
        List<Boolean> starred = new ArrayList<>();
        ViewGroup recipes = home.findViewById(R.id.recipes_list);
        for (int i = 0; i < recipes.getChildCount(); i++) {
            if (((TextView) recipes.getChildAt(i)).getText().toString().startsWith("Apple")) {
                starred.add(((CheckBox) recipes.getChildAt(i)).isChecked());
            }
        }
        return starred;
    }

    private static void answer(Activity test, int question, String answer) {
        // The page view comes from the pager adapter's fragment for that question index. Every
        // radio button with the matching text is clicked, then pending work is settled.
        ViewGroup page = (ViewGroup) ((MealPlanTestActivity.CustomFragmentPagerAdapter)
                ((ViewPager) test.findViewById(R.id.viewpager)).getAdapter()).getItem(question).getView();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (((RadioButton) page.getChildAt(i)).getText().toString().equals(answer)) {
                page.getChildAt(i).performClick();
            }
        }
        AppHost.settle();
    }

    @Test
    public void theTestStepsThroughItsQuestionsAndSuggestsAPlan() throws Exception {
        Activity plans = openPlans();
        // Opening the plans for the first time shows InsightOverlayDialog, and back must not
        // dismiss it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof InsightOverlayDialog);
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        plans.findViewById(R.id.meal_plans_test).performClick();
        // The list is paused by hand before the questionnaire and resumed after it finishes, so it
        // refreshes its recommendation on resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(plans);
        Activity test = AppHost.show(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(test instanceof MealPlanTestActivity);
        assertEquals("Do you eat meat or fish?", ((TextView) test.findViewById(R.id.questionTitle)).getText().toString());
        answer(test, 0, "No");
        assertEquals("Would you like to lose weight?", ((TextView) test.findViewById(R.id.questionTitle)).getText().toString());
        // Back steps to the previous question rather than leaving the questionnaire.
        test.onBackPressed();
        assertEquals("Do you eat meat or fish?", ((TextView) test.findViewById(R.id.questionTitle)).getText().toString());
        answer(test, 0, "No");
        answer(test, 1, "Yes");
        assertEquals("How much do you move?", ((TextView) test.findViewById(R.id.questionTitle)).getText().toString());
        // The answers No, Yes and Little finish the questionnaire and store low-carb as the
        // suggested plan.
        answer(test, 2, "Little");
        assertTrue(test.isFinishing());
        assertEquals("low-carb", profile().suggestedMealPlan);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(plans);
        AppHost.settle();
        assertTrue(texts(plans, R.id.meal_plans_list).contains("Low carb, 1400 kcal, recommended"));
        openPlans();
        // Opening the plans again shows no further overlay: only one dialog has been shown in
        // total.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The questionnaire is recreated as on a configuration change; after answering the first
        // question and going back, the first page's No button must still be checked and shown.
        ActivityController<MealPlanTestActivity> turned = Robolectric.buildActivity(MealPlanTestActivity.class).setup();
        AppHost.settle();
        turned.recreate();
        AppHost.settle();
        answer(turned.get(), 0, "No");
        turned.get().onBackPressed();
        RadioButton no = ((MealPlanTestActivity.CustomFragmentPagerAdapter) ((ViewPager) turned.get()
                .findViewById(R.id.viewpager)).getAdapter()).getItem(0).getView().findViewById(2);
        assertTrue(no.getText().equals("No") && no.isChecked() && no.isShown());
    }
}
