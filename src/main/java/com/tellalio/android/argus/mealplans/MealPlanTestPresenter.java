/*
 * Loads the test once the view exists and shows its questions one at a time, with mCurrent as the
 * index of the shown question. It records each answer in mAnswers under its question id. After the
 * last answer, it counts how many chosen answers point at each plan, saves the winner as the
 * suggested plan, and finishes the hosting activity, so mContext must be an Activity. All
 * subscriptions go into mDisposables, which onDestroy clears.
 */
package com.tellalio.android.argus.mealplans;

import android.app.Activity;
import android.content.Context;

import com.tellalio.android.SchedulersHelper;
import com.tellalio.android.argus.mealplans.model.Question;
import com.tellalio.android.argus.mealplans.service.MealPlansServiceImpl;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Steps through the test's questions; the plan the answers speak for most often (the later one on
 * a tie) becomes the user's suggested plan, and the test closes.
 */
public class MealPlanTestPresenter implements MealPlanTestContract.Presenter {

    private final CompositeDisposable mDisposables = new CompositeDisposable();
    private final Context mContext;
    private final MealPlanTestContract.View mView;
    /**
     * Keyed by question id, so answering a question again after going back replaces the earlier
     * answer instead of adding a vote.
     */
    private final Map<String, String> mAnswers = new HashMap<>();
    private List<Question> mQuestions;
    private int mCurrent;

    public MealPlanTestPresenter(Context context, MealPlanTestContract.View view) {
        mContext = context;
        mView = view;
    }

    @Override
    public void onViewCreated() {
        mView.setProgressVisible(true);
        // The callback receives either a test or an error, never both.
        mDisposables.add(MealPlansServiceImpl.getInstance(mContext).getMealPlanTest().compose(SchedulersHelper.ioSingle())
                .subscribe((test, error) -> {
                    mView.setProgressVisible(false);
                    if (error != null) {
                        mView.showOfflineError(error);
                    } else {
                        mQuestions = test.questions;
                        mView.showQuestions(mQuestions);
                        // The test must have at least one question, since show reads index 0.
                        show(0);
                    }
                }));
    }

    private void show(int index) {
        mCurrent = index;
        // Passes the earlier answer to this question, or null if it has none yet, so the view can
        // mark it.
        mView.showQuestion(index, mQuestions.get(index), mAnswers.get(mQuestions.get(index).id));
    }

    @Override
    public void onAnswerSelected(Question question, String answerId) {
        mAnswers.put(question.id, answerId);
        // Any question but the last just advances; the tally runs only on the last answer.
        if (mCurrent < mQuestions.size() - 1) {
            show(mCurrent + 1);
            return;
        }
        Map<String, Integer> votes = new HashMap<>();
        String suggested = null;
        for (Question each : mQuestions) {
            for (Question.Answer answer : each.answers) {
                if (answer.id.equals(mAnswers.get(each.id)) && answer.planId != null) {
                    votes.merge(answer.planId, 1, Integer::sum);
                    // A plan takes the lead once its count reaches the leader's, because of >=.
                    // Example: answers naming A, B, A give A=1 (A leads), then B=1 (B leads on the
                    // tie), then A=2 (A leads).
                    suggested = suggested == null || votes.get(answer.planId) >= votes.get(suggested) ? answer.planId : suggested;
                }
            }
        }
        // suggested stays null when no chosen answer names a plan. The activity finishes only
        // after the save completes.
        mDisposables.add(MealPlansServiceImpl.getInstance(mContext).setSuggestedPlan(suggested)
                .compose(SchedulersHelper.ioCompletable()).subscribe(((Activity) mContext)::finish));
    }

    @Override
    public boolean onBack() {
        // mQuestions is null while the test is still loading, so back goes to the caller as well.
        if (mQuestions == null || mCurrent == 0) {
            return false;
        }
        show(mCurrent - 1);
        return true;
    }

    @Override
    public void onDestroy() {
        mDisposables.clear();
    }
}
