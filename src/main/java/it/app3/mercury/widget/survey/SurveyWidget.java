/*
 * Hosts a paged survey. The question list goes to a pager adapter with this widget as the response
 * listener, a counter shows the current position and whether the question is required, and each
 * answer moves the pager to the next page. setSurvey must run before the other methods, because it
 * looks up the pager and the counter. The completion checks read the same question objects whose
 * answers the page widgets write.
 */
package it.app3.mercury.widget.survey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import it.app3.mercury.R;
import it.app3.mercury.adapter.SurveyAdapter;
import it.app3.mercury.models.Domanda;

import java.util.List;

public class SurveyWidget extends LinearLayout implements ResponseListener {

	private ViewPager2 pager;
	private List<Domanda> survey;
	private TextView surveyCountTextView;

	public SurveyWidget(Context context) {
		super(context);
		init();
	}

	public SurveyWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public SurveyWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View mainView = LayoutInflater.from(getContext()).inflate(R.layout.widget_survey, this, false);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mainView.setLayoutParams(layoutParams);
		addView(mainView, layoutParams);
	}

	public void setSurvey(List<Domanda> survey) {
		this.survey = survey;
		pager = findViewById(R.id.survey_pager);
		surveyCountTextView = findViewById(R.id.survey_count);
		pager.setAdapter(new SurveyAdapter(survey, this));
		// Sets the counter for the first page right away instead of waiting for a page change.
		updateSurveyIndex(0);
		pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				updateSurveyIndex(position);
			}
		});
	}

	private void updateSurveyIndex(int position) {
		if (survey.isEmpty()) {
			return;
		}
		String mandatory = survey.get(position).isMandatory() ? getContext().getString(R.string.mandatory_request) : getContext().getString(R.string.optional_request);
		// For example, position 0 in a five-question list formats 1, 5 and the required or
		// optional label.
		surveyCountTextView.setText(String.format(getContext().getString(R.string.question_number_count),
			position + 1,
			survey.size(),
			mandatory));
	}

	public boolean hasCompletedSurvey() {
		for (Domanda request : survey) {
			// Only required questions count. Any one with a null response id makes the survey
			// incomplete, and an empty list counts as complete.
			if (request.isMandatory() && request.getAnswer().getResponseId() == null) {
				return false;
			}
		}
		return true;
	}

	public boolean hasOptionalUnansweredQuestions() {
		for (Domanda request : survey) {
			if (!request.isMandatory() && request.getAnswer().getResponseId() == Domanda.DEFAULT_OPTIONAL_RESPONSE) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onResponseSelected() {
		// On the last page nothing happens, so the pager never moves past the end.
		int nextIndex = pager.getCurrentItem() + 1;
		if (nextIndex < survey.size()) {
			pager.setCurrentItem(nextIndex, true);
		}
	}

}
