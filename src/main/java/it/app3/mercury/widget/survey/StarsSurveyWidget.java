/*
 * Shows a star-rating question as a RatingBar and stores the user's rating in the question's
 * answer as a response id. Only changes made by the user are saved, and the stored id is read back
 * to set the bar.
 */
package it.app3.mercury.widget.survey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import it.app3.mercury.R;
import it.app3.mercury.models.Domanda;

import java.lang.ref.WeakReference;

public class StarsSurveyWidget extends FrameLayout {

	// Star ratings are stored as response ids shifted past the yes/no and face values
	private static final int VALUE_OFFSET = 6;

	private Domanda request;
	private WeakReference<ResponseListener> listener;
	private RatingBar ratingBar;

	public StarsSurveyWidget(Context context, Domanda request, ResponseListener listener) {
		super(context);
		this.request = request;
		this.listener = new WeakReference<>(listener);
		init();
	}

	public StarsSurveyWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public StarsSurveyWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View mainView = LayoutInflater.from(getContext()).inflate(R.layout.widget_stars_survey_request, this, false);
		ratingBar = mainView.findViewById(R.id.rating_bar);
		ratingBar.setOnRatingBarChangeListener((r, rating, fromUser) -> {
			if (fromUser) {
				// Ratings below one are raised to one and fractions are dropped, so 0.5 becomes 1,
				// and 3.5 becomes 3 and is stored as 9.
				setSelection(rating < 1 ? 1 : (int) rating);
			}
		});
		addView(mainView);
		updateSelection();
	}

	private void setSelection(int rating) {
		request.getAnswer().setResponseId(rating + VALUE_OFFSET);
		updateSelection();
		if (listener.get() != null) {
			listener.get().onResponseSelected();
		}
	}

	private void updateSelection() {
		// Reverses the offset, so id 9 shows 3 stars. With no answer, the bar shows one star even
		// though nothing is stored.
		int rating = request.getAnswer().getResponseId() != null ?
			request.getAnswer().getResponseId() - VALUE_OFFSET :
			1;
		// This change reports fromUser as false, so the change listener neither stores it nor
		// calls setSelection again.
		ratingBar.setRating(rating);
	}
}
