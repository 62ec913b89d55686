/*
 * Presents the recipe screen. onCreate reads the user profile, then loads tags and recipes on the
 * background scheduler and delivers them to the view on the main scheduler. Recipes arrive as a
 * map from meal type to recipe set, zipped with the user's favourite set so that favourites are
 * flagged and stored under MealType.FAVOURITES. That map becomes allRecipes, the unfiltered source
 * that each filter pass copies before sending a narrowed copy to the view. Tag toggles and query
 * edits re-run that filter. Adding or removing a favourite edits the profile's id list and the
 * FAVOURITES set, then sends the whole list to the service.
 */
package com.tellalio.android.argus.mealplans;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tellalio.android.BaseScheduler;
import com.tellalio.android.NormalScheduler;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.service.MealPlansService;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;
import com.tellalio.android.argus.mealplans.service.MealTagService;
import com.tellalio.android.argus.mealplans.service.MealTagServiceImpl;
import com.tellalio.android.argus.utils.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RecipesPresenter implements RecipesContract.Presenter
{
    private final static String TAG = "RecipesPresenter";
    /**
     * Holds loads tied to the screen's lifetime and is cleared in onDestroy.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Kept apart so favourite updates outlive onDestroy and each new update cancels only the
     * previous one.
     */
    private final CompositeDisposable userUpdateDisposables = new CompositeDisposable();

    private final Set<MealTag> selectedTags = new HashSet<>();
    /**
     * Empty until recipes load. The favourite add and remove methods need its FAVOURITES entry,
     * which exists only after loading.
     */
    private Map<MealType, Set<MealPlanRecipe>> allRecipes;

    private final Context context;
    private RecipesContract.View view;
    private UserProfile userProfile;
    private final UserProfileRetriever profileRetriever;
    private final MealPlansService plansService;
    private final BaseScheduler scheduler;
    private final MealTagService tagsService;
    /**
     * Kept in lower case. The initial empty string matches every name, because contains("") is
     * true.
     */
    private String currentQuery;

    public RecipesPresenter(@NonNull RecipesContract.View view,
        Context context, MealPlansService plansService,
        MealTagService mealTagService,
        BaseScheduler scheduler,
        UserProfileRetriever profileRetriever)
    {
        this.allRecipes = new HashMap<>();
        this.currentQuery = "";
        this.view = view;
        this.context = context;
        this.plansService = plansService;
        this.tagsService = mealTagService;
        this.scheduler = scheduler;
        this.profileRetriever = profileRetriever;
    }

    public RecipesPresenter(RecipesContract.View view, Context context) {
        this(view, context, MealPlansServiceImpl.getInstance(context),
                MealTagServiceImpl.newInstance(), new NormalScheduler(),
                new UserProfileRetriever());
    }

    @Override
    public void onCreate()
    {
        // Must run before processRecipes, which passes this profile to userFavouriteRecipes.
        userProfile = profileRetriever.forceRetrieve(UserProfileSources.LOGGED,
                UserProfileSources.NOT_LOGGED);
        processTags();
        processRecipes();
    }

    private void processRecipes()
    {
        // zipWith waits for both the recipes and the favourites. The two-argument callback then
        // gets either the merged map or the error from whichever source failed.
        disposable.add(plansService.recipes()
            .subscribeOn(scheduler.backgroundThread())
            .observeOn(scheduler.mainThread())
            .zipWith(plansService.userFavouriteRecipes(userProfile), this::processFavourites)
            .subscribe((mealTypeSetMap, throwable) -> {
            if (throwable != null)
            {
                throwable.printStackTrace();
                //TODO: display error message
            }
            else
            {
                allRecipes = mealTypeSetMap;
                view.showRecipes(mealTypeSetMap);
            }
        }));
    }

    @NonNull
    private Map<MealType, Set<MealPlanRecipe>> processFavourites(Map<MealType, Set<MealPlanRecipe>> mealTypeSetMap, Set<MealPlanRecipe> mealPlanDatas)
    {
        markRecipesAsFavourites(mealTypeSetMap, mealPlanDatas);
        // Favourites go under their own key, replacing any earlier entry.
        mealTypeSetMap.put(MealType.FAVOURITES, mealPlanDatas);
        return mealTypeSetMap;
    }

    private void markRecipesAsFavourites(Map<MealType, Set<MealPlanRecipe>> mealTypeSetMap, Set<MealPlanRecipe> mealPlanDatas)
    {
        // The meals' own objects take the favourites' places, so a star shows alike in both lists.
        for (Set<MealPlanRecipe> recipes : mealTypeSetMap.values())
        {
            for (MealPlanRecipe recipe : recipes)
            {
                // Set.add keeps an existing equal element, so removing first is what swaps
                // objects. Example: favourites hold copy A2, equal to meal recipe A; remove(A)
                // drops A2 and add(A) inserts A, so both lists share A.
                if (mealPlanDatas.remove(recipe))
                {
                    mealPlanDatas.add(recipe);
                }
            }
        }
        // Because the objects are now shared, setting the flag here also marks the copies held in
        // the meal-type lists.
        for (MealPlanRecipe fav : mealPlanDatas)
        {
            fav.isFavourite = true;
        }
    }

    private void processTags()
    {
        disposable.add(tagsService.tags().subscribeOn(scheduler.backgroundThread())
            .observeOn(scheduler.mainThread())
            .subscribe((mealTags, throwable) -> {
                if (throwable != null)
                {
                    Log.d(TAG, "Error receiving tags:", throwable);
                }
                else
                {
                    view.showTags(mealTags);
                }}));
    }

    @Override
    public void onDestroy()
    {
        // Pending loads are dropped, and a no-op view replaces the real one so that results
        // arriving after destruction do not touch a destroyed screen; a favourites update still runs.
        disposable.clear();
        view = RecipesContract.View.NULL;
    }

    @Override
    public void onTagToggled(MealTag mealTag, boolean isEnabled)
    {
        if(isEnabled)
        {
            selectedTags.add(mealTag);
        } else {
            selectedTags.remove(mealTag);
        }
        filterRecipes();
    }

    @Override
    public void onQueryTextChanged(String newText)
    {
        // Lower-cased to match the lower-cased recipe names in filterRecipes. newText must be
        // non-null.
        currentQuery = newText.toLowerCase();
        filterRecipes();
    }

    /**
     * Filters applied recipes using received tags and/or received query filter.
     * Query string uses simple contains, tags can contain/notcontain.
     * This filtered list is then passed to view.
     *
     * Assumes that {@link #currentQuery} has 'on demand' query updated and {@link #selectedTags} is
     * updated when user selects a tag.
     */
    private void filterRecipes() {
        // The map is copied and each type's set is replaced in the copy, so allRecipes keeps the
        // unfiltered sets for later passes.
        HashMap<MealType, Set<MealPlanRecipe>> tempAllRecipes = new HashMap<>(allRecipes);
        for (Map.Entry<MealType, Set<MealPlanRecipe>> entry : tempAllRecipes.entrySet()) {
            Set<MealPlanRecipe> result = new HashSet<>();
            Set<MealPlanRecipe> currentSet = entry.getValue();
            for (MealPlanRecipe recipe : currentSet) {
                /*
                 * Is this recipe to be shown, considering string query filter and possible tag filter
                 */
                boolean allow = recipe.name.toLowerCase().contains(currentQuery) & testRecipeAgainstCurrentTags(recipe);

                if (allow) {
                    result.add(recipe);
                }
            }

            tempAllRecipes.put(entry.getKey(), result);
        }
        view.showRecipes(tempAllRecipes);
    }

    /**
     * Example: tags "Vegan,Quick" become {"vegan","quick"}; a selected plain tag with filter value
     * "vegan" passes, and a selected inverted tag "quick" rejects. The split does not trim, so
     * "Vegan, Quick" yields " quick". With no selected tags every recipe passes.
     */
    private boolean testRecipeAgainstCurrentTags(MealPlanRecipe recipe)
    {
        boolean allow = true;
        String[] split = recipe.tags.toLowerCase().split(",");
        final HashSet<String> recipeTags = new HashSet<>(Arrays.asList(split));
        for (MealTag tag : selectedTags) {
            if (tag.isInverted()) {
                if (recipeTags.contains(tag.filterValue())) {
                    allow = false;
                    break;
                }
            } else {
                if (!recipeTags.contains(tag.filterValue())) {
                    allow = false;
                    break;
                }
            }
        }
        return allow;
    }

    @Override
    public void addRecipeToFavourites(MealPlanRecipe recipe)
    {
        recipe.isFavourite = true;
        // A new list is built rather than changing the profile's list in place. An id already
        // present is added again.
        final ArrayList<String> favs = userProfile.hasNoFavouriteRecipes() ? new ArrayList<>() :
            new ArrayList<>(userProfile.favouriteRecipes);
        favs.add(recipe.id);
        userProfile.favouriteRecipes = favs;
        // The recipe joins the FAVOURITES set directly so the next filter pass shows it at once.
        allRecipes.get(MealType.FAVOURITES).add(recipe);
        filterRecipes();
        updateUserProfile();
    }

    private void updateUserProfile()
    {
        // Clearing first cancels any update still in flight, so only the latest full list is sent.
        userUpdateDisposables.clear();
        userUpdateDisposables.add(plansService.updateUserFavouriteRecipes(userProfile.favouriteRecipes).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            Log.d("Update finished");
        }, throwable -> Log.d(TAG, "Error updating favourites:", throwable)));
    }

    @Override
    public void removeRecipeFromFavourites(MealPlanRecipe recipe)
    {
        recipe.isFavourite = false;
        // With no scheduler, this chain finishes synchronously, so the profile and the update are
        // done before the local set changes below. Ids are matched ignoring case.
        Observable.fromIterable(userProfile.favouriteRecipes).filter(s -> ! recipe.id.equalsIgnoreCase(s))
            .toList().subscribe(strings -> {
            userProfile.favouriteRecipes = new ArrayList<>(strings);
            updateUserProfile();
        });
        // Removal depends on the recipe's equals and hashCode matching the object held in the set.
        allRecipes.get(MealType.FAVOURITES).remove(recipe);
        filterRecipes();
    }

}
