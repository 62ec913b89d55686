package com.tellalio.android.argus.mealplans;

import android.support.annotation.Nullable;

import com.tellalio.android.argus.mealplans.model.Question;

import java.util.List;

/**
 * The meal-plan test's screen and its presenter.
 */
public interface MealPlanTestContract {

    interface View {
        void setProgressVisible(boolean visible);

        void showQuestions(List<Question> questions);

        void showOfflineError(Throwable e);

        void showQuestion(int index, Question question, @Nullable String answerId);
    }

    interface Presenter {
        void onViewCreated();

        void onDestroy();

        /**
         * Steps back a question; false at the first.
         */
        boolean onBack();

        void onAnswerSelected(Question question, String answerId);
    }
}
