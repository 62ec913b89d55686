/*
 * Serves meal plans, recipes and profile-linked choices as RxJava streams built over a DataSource.
 * getMealPlans zips the plan list with a recipe map keyed by recipe id, fills each plan through
 * FoodPlanGenerator using a spec that setupSpec loads, repairs or creates, caches the filled
 * plans, then flags the plan matching the profile's suggested plan. The profile-changing methods
 * defer their work into Completables that run only on subscription. Each of them loads the profile
 * through UserProfileRetriever and saves it with the stored application context. One lazily
 * created instance owns the source, generator and retriever.
 */
package com.tellalio.android.argus.mealplans.service;

import android.content.Context;
import android.support.annotation.NonNull;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.api.model.UserProfile;
import com.tellalio.android.argus.authentication.UserProfileManager;
import com.tellalio.android.argus.authentication.UserProfileRetriever;
import com.tellalio.android.argus.authentication.UserProfileSources;
import com.tellalio.android.argus.mealplans.MealType;
import com.tellalio.android.argus.mealplans.model.MealPlan;
import com.tellalio.android.argus.mealplans.model.MealPlanData;
import com.tellalio.android.argus.mealplans.model.MealPlanRecipe;
import com.tellalio.android.argus.mealplans.model.MealPlanSpec;
import com.tellalio.android.argus.mealplans.model.MealPlanTest;
import com.tellalio.android.argus.mealplans.repository.DataSource;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.Callable;

public class MealPlansServiceImpl implements MealPlansService {
    /**
     * Created on the first getInstance call and returned unchanged on every later call.
     */
    private static MealPlansServiceImpl instance;

    private final Context context;

    /**
     * Number of days each plan is filled for; it is passed to the generator both when building
     * specs and when filling plans.
     */
    public final static int DAYS_IN_PLAN = 7;

    private final DataSource source;
    private final FoodPlanGenerator generator;
    private final UserProfileRetriever retriever;

    /**
     * Reached only through getInstance, which passes the application context rather than the
     * caller's own context.
     */
    private MealPlansServiceImpl(Context context) {
        this.context = context;
        source = new DataSource();
        generator = new FoodPlanGenerator();
        retriever = new UserProfileRetriever();
    }

    @Override
    public Single<MealPlanTest> getMealPlanTest() {
        // The cache is refreshed only when the test loads successfully; an error passes through
        // with the cache untouched.
        return source.getMealPlantest()
            .doOnSuccess(new Consumer<MealPlanTest>() {
                @Override
                public void accept(MealPlanTest mealPlanTest) throws Exception {
                    source.updateCacheTest(mealPlanTest);
                }
            });
    }

    @Override
    public Observable<List<MealPlanData>> getMealPlans() {
        // createRecipeMap emits exactly one map, so zip pairs it with the first plan list from
        // source.getMealPlans and ignores any later lists.
        return Observable.zip(
                source.getMealPlans(),
                createRecipeMap(source),
                new BiFunction<Object, Object, Object>() {
                    @Override
                    public Object apply(Object o, Object o1) throws Exception {
                        // The zip function is typed with Object, so both arguments are cast back
                        // to the types their sources emit.
                        List<MealPlan> mealPlans = (List<MealPlan>) o;
                        Map<String, MealPlanRecipe> mealPlanRecipes = (Map<String, MealPlanRecipe>) o1;
                        // Plans are filled in place before updateCache, so the cache receives the
                        // filled plans; this runs again on every subscription.
                        for (MealPlan mealPlan : mealPlans) {
                            MealPlanSpec spec = setupSpec(mealPlan);
                            generator.fillMealPlanWithRecipes(mealPlan, mealPlanRecipes, DAYS_IN_PLAN, spec);
                        }
                        source.updateCache(mealPlans, mealPlanRecipes.values());
                        return mealPlans;
                    }
                })
                .flatMap(new Function<Object, ObservableSource<MealPlan>>() {
                    @Override
                    public ObservableSource<MealPlan> apply(Object o) throws Exception {
                        List<MealPlan> plans = (List<MealPlan>) o;
                        return Observable.fromIterable(plans);
                    }
                })
                .map(new Function<MealPlan, MealPlan>() {
                    @Override
                    public MealPlan apply(MealPlan mealPlan) throws Exception {
                        return setupRecommendedPlan(mealPlan);
                    }
                })
                .map(new Function<MealPlan, MealPlanData>() {
                    @Override
                    public MealPlanData apply(MealPlan mealPlan) throws Exception {
                        return mealPlan;
                    }
                })
                .toList()
                .compose(SchedulersHelper.<List<MealPlanData>>ioSingle())
                .toObservable();
    }

    /**
     * The profile is reloaded for every plan. The comparison ignores case, so id "keto" against a
     * suggested value of "KETO" gives true. A null suggestion gives false.
     */
    private MealPlan setupRecommendedPlan(MealPlan mealPlan) {
        UserProfile profile = retriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
        mealPlan.recommended = mealPlan.id.equalsIgnoreCase(profile.suggestedMealPlan);
        return mealPlan;
    }

    /**
     * blockingFirst blocks the calling thread. It throws NoSuchElementException when the spec
     * source completes empty, and that case creates a new spec. Specs are cached under plan.name,
     * not plan.id.
     */
    private MealPlanSpec setupSpec(MealPlan plan) {
        MealPlanSpec spec;
        try {
            spec = source.getMealPlanSpec(plan.name).blockingFirst();
            if(!generator.isSpecUpToDate(spec)) {
                spec = generator.fixOutdatedSpec(spec, DAYS_IN_PLAN, plan);
                source.cacheSpec(plan.name, spec);
            }
        } catch (NoSuchElementException e) {
            spec = generator.createNewSpec(plan, DAYS_IN_PLAN);
            source.cacheSpec(plan.name, spec);
        }
        return spec;
    }

    /**
     * All emitted recipe lists are merged into one map, and a later recipe with the same id
     * replaces an earlier one. With no recipes, reduce still emits the empty seed map, so the zips
     * that use this method still fire.
     */
    private Observable<Map<String, MealPlanRecipe>> createRecipeMap(DataSource source) {
        return source.getRecipes()
                .flatMap(Observable::fromIterable)
                .reduce(
                        new HashMap<String, MealPlanRecipe>(),
                        new BiFunction<Map<String, MealPlanRecipe>, MealPlanRecipe, Map<String, MealPlanRecipe>>() {
                    @Override
                    public Map<String, MealPlanRecipe> apply(Map<String, MealPlanRecipe> recipeMap, MealPlanRecipe fetchedRecipe) throws Exception {
                        recipeMap.put(fetchedRecipe.id, fetchedRecipe);
                        return recipeMap;
                    }
                }).toObservable();
    }

    @Override
    public Completable setSuggestedPlan(final String planId) {
        // fromCallable defers the work until subscription; the returned true only signals
        // completion and is discarded by the Completable.
        return Completable.fromCallable(new Callable() {
            @Override
            public Object call() {
                UserProfile profile = retriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
                profile.suggestedMealPlan = planId;
                // The profile object is changed in memory before trySaveProfile is called with the
                // stored context.
                retriever.trySaveProfile(context);
                return true;
            }
        });
    }

    @Override
    public Completable setSelectedMealPlan(final String planId) {
        // The selected plan is stored separately from the suggested plan; getMealPlans sets the
        // recommended flag from suggestedMealPlan only.
        return Completable.fromCallable(new Callable() {
            @Override
            public Object call() {
                UserProfile profile = retriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
                profile.selectedMealPlan = planId;
                retriever.trySaveProfile(context);
                return true;
            }
        });
    }

    @Override
    public Single<Map<MealType, Set<MealPlanRecipe>>> recipes() {
        // singleOrError fails with NoSuchElementException if source.getMealPlans emits nothing.
        // Because the recipe map emits once, the zip yields at most one result.
        return Observable.zip(
                source.getMealPlans(),
                createRecipeMap(source),
                new BiFunction<Object, Object, Map<MealType, Set<MealPlanRecipe>>>() {
                    @Override
                    public Map<MealType, Set<MealPlanRecipe>> apply(Object o, Object o1) throws Exception {
                        List<MealPlan> mealPlan = (List<MealPlan>) o;
                        Map<String, MealPlanRecipe> recipeMap = (Map<String, MealPlanRecipe>) o1;
                        return assignRecipesToMealTypes(mealPlan, recipeMap);
                    }
                })
                .singleOrError();
    }

    @NonNull
    private Map<MealType, Set<MealPlanRecipe>> assignRecipesToMealTypes(List<MealPlan> mealPlans, Map<String, MealPlanRecipe> mealPlanRecipes) {
        // Groups the recipes of all plans by meal type. Keys are upper-cased in Locale.ROOT to
        // match MealType names, so "breakfast" becomes BREAKFAST, and a name with no matching
        // constant makes valueOf throw IllegalArgumentException, failing the Single. A type whose
        // id lists are all empty gets no entry, because a set is created only inside the id loop.
        // The same recipe used by several plans is kept once, as judged by MealPlanRecipe's equals
        // and hashCode.
        Map<MealType, Set<MealPlanRecipe>> types = new HashMap<>();
        for (MealPlan plan : mealPlans) {
            for (Map.Entry<String, List<String>> rawRecipes : plan.rawReceipesData.entrySet()) {
                String mealName = rawRecipes.getKey();
                List<String> recipesForThisType = rawRecipes.getValue();
                MealType type = MealType.valueOf(mealName.toUpperCase(Locale.ROOT));
                for (String recipeId : recipesForThisType) {
                    if (types.get(type) == null) {
                        types.put(type, new HashSet<MealPlanRecipe>());
                    }
                    Set<MealPlanRecipe> typeData = types.get(type);
                    // An id with no entry in the map yields null, and that null is added to the
                    // set as is.
                    MealPlanRecipe mealPlanRecipe = mealPlanRecipes.get(recipeId);
                    typeData.add(mealPlanRecipe);
                }
            }
        }
        return types;
    }

    @Override
    public Single<MealPlanData> getMealPlanById(final String mealPlanId) {
        // Reuses the whole getMealPlans pipeline, so every plan is filled and cached again. Ids
        // are compared ignoring case, and firstOrError emits NoSuchElementException when none
        // matches.
        return getMealPlans()
                .flatMap(new Function<List<MealPlanData>, ObservableSource<MealPlanData>>() {
                    @Override
                    public ObservableSource<MealPlanData> apply(List<MealPlanData> mealPlanDatas) throws Exception {
                        return Observable.fromIterable(mealPlanDatas);
                    }
                })
                .filter(new Predicate<MealPlanData>() {
                    @Override
                    public boolean test(MealPlanData mealPlanData) throws Exception {
                        return mealPlanId.equalsIgnoreCase(mealPlanData.getId());
                    }
                })
                .firstOrError()
                .compose(SchedulersHelper.<MealPlanData>ioSingle());
    }

    @Override
    public Single<Set<MealPlanRecipe>> userFavouriteRecipes(final UserProfile profile) {
        // Returns at once without loading recipes when the profile has none marked as favourite.
        if (profile.hasNoFavouriteRecipes()) {
            return Single.just(new HashSet<MealPlanRecipe>());
        } else {
            return createRecipeMap(source)
                    .map(new Function<Map<String, MealPlanRecipe>, Set<MealPlanRecipe>>() {
                        @Override
                        public Set<MealPlanRecipe> apply(Map<String, MealPlanRecipe> stringMealPlanRecipeMap) throws Exception {
                            Set<MealPlanRecipe> recipes = new HashSet<>();
                            // Ids missing from the recipe map add null. firstOrError takes the
                            // single map that createRecipeMap emits.
                            for (String recipeId : profile.favouriteRecipes) {
                                recipes.add(stringMealPlanRecipeMap.get(recipeId));
                            }
                            return recipes;
                        }
                    }).firstOrError();
        }
    }

    @Override
    public Completable updateUserFavouriteRecipes(final List<String> recipes) {
        // Runs only on subscription. The given list is assigned to the profile directly. Unlike
        // the two other setters, it also passes the profile to
        // UserProfileManager.setLoggedUserProfile before saving.
        return Completable.fromAction(
                new Action() {
                    @Override
                    public void run() throws Exception {
                        UserProfile profile = retriever.forceRetrieve(UserProfileSources.LOGGED, UserProfileSources.NOT_LOGGED);
                        profile.favouriteRecipes = recipes;
                        UserProfileManager.setLoggedUserProfile(profile);
                        retriever.trySaveProfile(context);
                    }
                }
        );
    }

    /**
     * Only the first call's context is kept; later calls ignore their argument. Keeping the
     * application context stops the long-lived instance from holding a shorter-lived caller
     * context.
     */
    public static MealPlansServiceImpl getInstance(Context context) {
        if (instance == null) {
            instance = new MealPlansServiceImpl(context.getApplicationContext());
        }
        return instance;
    }
}
