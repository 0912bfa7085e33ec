/*
 * Builds one survey page: the question text above a container that receives the answer widget for
 * the question's type. init fills the page with its inflated layout and keeps both views.
 * bindRequest can then be called any number of times to show a question.
 */
package it.app3.mercury.widget.survey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.app3.mercury.R;
import it.app3.mercury.models.Domanda;

public class SurveyPageWidget extends LinearLayout {

	private TextView requestText;
	private FrameLayout requestContainer;

	public SurveyPageWidget(Context context) {
		super(context);
		init();
	}

	public SurveyPageWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public SurveyPageWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// The same full-size params go on this view and on the inflated child, so the page fills
		// its parent.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);
		View mainView = LayoutInflater.from(getContext()).inflate(R.layout.widget_survey_page, this, false);
		mainView.setLayoutParams(layoutParams);
		requestText = mainView.findViewById(R.id.request_text);
		requestContainer = mainView.findViewById(R.id.request_containter);
		addView(mainView, layoutParams);
	}

	public void bindRequest(Domanda request, ResponseListener listener) {
		requestText.setText(request.getRequestText());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// Cleared first, so binding again replaces the previous answer widget instead of stacking
		// a second one.
		requestContainer.removeAllViews();
		// A type not listed here leaves the container empty.
		switch (request.getType()) {
			case YES_NO:
				YesNoSurveyWidget yesNoSurveyWidget = new YesNoSurveyWidget(getContext(), request, listener);
				requestContainer.addView(yesNoSurveyWidget, layoutParams);
				break;
			case THREE_FACES:
			// Both face types share one widget, which hides its second face for three-face
			// questions.
			case FOUR_FACES:
				FacesSurveyWidget facesSurveyWidget = new FacesSurveyWidget(getContext(), request, listener);
				requestContainer.addView(facesSurveyWidget, layoutParams);
				break;
			case STARS:
				StarsSurveyWidget starsSurveyWidget = new StarsSurveyWidget(getContext(), request, listener);
				requestContainer.addView(starsSurveyWidget, layoutParams);
				break;
		}
	}
}
