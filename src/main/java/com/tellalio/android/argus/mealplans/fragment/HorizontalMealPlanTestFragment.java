/*
 * Shows one test question as a radio group with one button per answer. The question comes from the
 * arguments and the presenter from newInstance. A tap on a button passes the question and that
 * answer's id to the presenter. An earlier answer is kept in mSelected: it is checked when the
 * buttons are built, and at once if the view already exists.
 */
package com.tellalio.android.argus.mealplans.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.mealplans.MealPlanTestContract;
import com.tellalio.android.argus.mealplans.model.Question;

/**
 * A question of the meal-plan test: a tap on an answer hands it to the presenter.
 */
public class HorizontalMealPlanTestFragment extends Fragment {

    private static final String ARG_QUESTION = "question";
    /**
     * Set only by newInstance and not kept in the arguments.
     */
    private MealPlanTestContract.Presenter mPresenter;
    private String mSelected;

    public static HorizontalMealPlanTestFragment newInstance(Question question, MealPlanTestContract.Presenter presenter) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_QUESTION, question);
        HorizontalMealPlanTestFragment fragment = new HorizontalMealPlanTestFragment();
        fragment.setArguments(arguments);
        fragment.mPresenter = presenter;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Question question = (Question) getArguments().getSerializable(ARG_QUESTION);
        RadioGroup answers = (RadioGroup) inflater.inflate(R.layout.fragment_meal_plan_question, container, false);
        for (int i = 0; i < question.answers.size(); i++) {
            Question.Answer answer = question.answers.get(i);
            RadioButton button = new RadioButton(getActivity());
            // Ids 1 to n give each button a distinct positive id within the group, which
            // RadioGroup uses to track the checked button.
            button.setId(i + 1);
            button.setText(answer.text);
            // The answer id as tag lets setSelectedAnswer find this button with findViewWithTag.
            button.setTag(answer.id);
            button.setChecked(answer.id.equals(mSelected));
            button.setOnClickListener(v -> mPresenter.onAnswerSelected(question, answer.id));
            answers.addView(button);
        }
        return answers;
    }

    /**
     * Marks the answer given before.
     */
    public void setSelectedAnswer(String answerId) {
        // Kept even when there is no view yet, so onCreateView can check the right button later.
        mSelected = answerId;
        if (getView() != null) {
            // No button is found when answerId is null or matches no answer, and then nothing is
            // checked.
            View answer = getView().findViewWithTag(answerId);
            if (answer != null) {
                ((RadioButton) answer).setChecked(true);
            }
        }
    }
}
