/*
 * Shows a yes/no question as two tappable labels and stores 1 for yes or 2 for no in the
 * question's answer. A tap stores the value, refreshes the selected state of both labels, then
 * notifies the listener, such as the survey widget, which moves to the next page.
 */
package it.app3.mercury.widget.survey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import it.app3.mercury.R;
import it.app3.mercury.models.Domanda;

import java.lang.ref.WeakReference;

public class YesNoSurveyWidget extends FrameLayout {

	private static final int YES_VALUE = 1;
	private static final int NO_VALUE = 2;

	private Domanda request;
	private WeakReference<ResponseListener> listener;
	private TextView yesTextview;
	private TextView noTextview;

	public YesNoSurveyWidget(Context context, Domanda request, ResponseListener listener) {
		super(context);
		this.request = request;
		this.listener = new WeakReference<>(listener);
		init();
	}

	public YesNoSurveyWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public YesNoSurveyWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View mainView = LayoutInflater.from(getContext()).inflate(R.layout.widget_yes_no_survey_request, this, false);
		yesTextview = mainView.findViewById(R.id.yes_response);
		yesTextview.setOnClickListener(v -> setSelection(YES_VALUE));
		noTextview = mainView.findViewById(R.id.no_response);
		noTextview.setOnClickListener(v -> setSelection(NO_VALUE));
		addView(mainView);
		updateSelection();
	}

	private void setSelection(int idPreferenza) {
		request.getAnswer().setResponseId(idPreferenza);
		// The redraw comes before the callback, so the label shows as chosen even if the listener
		// changes page right away.
		updateSelection();
		if (listener.get() != null) {
			listener.get().onResponseSelected();
		}
	}

	private void updateSelection() {
		// No answer means neither label is marked, and both keep their default unselected state.
		if (request.getAnswer().getResponseId() == null) {
			return;
		}
		yesTextview.setSelected(request.getAnswer().getResponseId() == YES_VALUE);
		noTextview.setSelected(request.getAnswer().getResponseId() == NO_VALUE);
	}
}
