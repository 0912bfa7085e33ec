/*
 * Shows a face-rating question as four tappable images and writes the tapped face's value (3 to 6)
 * into the question's answer. init inflates the layout, wires each image to setSelection and draws
 * the stored state. setSelection stores the value, redraws through updateSelection, then notifies
 * the listener. The question and its answer object are shared with whoever built the widget, so
 * another widget bound to the same question shows the saved choice.
 */
package it.app3.mercury.widget.survey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import it.app3.mercury.R;
import it.app3.mercury.models.Domanda;

import java.lang.ref.WeakReference;

public class FacesSurveyWidget extends FrameLayout {

	/**
	 * Face values follow the yes/no values 1 and 2, so the two kinds of answer never share a
	 * response id.
	 */
	private static final int FACE0_VALUE = 3;
	private static final int FACE1_VALUE = 4;
	private static final int FACE2_VALUE = 5;
	private static final int FACE3_VALUE = 6;

	private Domanda request;
	/**
	 * Held weakly so the widget does not keep the listener alive; if the reference is cleared, the
	 * notification is skipped.
	 */
	private WeakReference<ResponseListener> listener;
	private ImageView face0;
	private ImageView face1;
	private ImageView face2;
	private ImageView face3;

	public FacesSurveyWidget(Context context, Domanda request, ResponseListener listener) {
		super(context);
		this.request = request;
		this.listener = new WeakReference<>(listener);
		init();
	}

	public FacesSurveyWidget(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public FacesSurveyWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View mainView = LayoutInflater.from(getContext()).inflate(R.layout.widget_faces_survey_request, this, false);
		face0 = mainView.findViewById(R.id.face0);
		face0.setOnClickListener(v -> setSelection(FACE0_VALUE));
		face1 = mainView.findViewById(R.id.face1);
		face1.setOnClickListener(v -> setSelection(FACE1_VALUE));
		face2 = mainView.findViewById(R.id.face2);
		face2.setOnClickListener(v -> setSelection(FACE2_VALUE));
		face3 = mainView.findViewById(R.id.face3);
		face3.setOnClickListener(v -> setSelection(FACE3_VALUE));
		addView(mainView);
		updateSelection();
	}

	private void setSelection(int idPreferenza) {
		request.getAnswer().setResponseId(idPreferenza);
		updateSelection();
		if (listener.get() != null) {
			listener.get().onResponseSelected();
		}
	}

	private void updateSelection() {
		// The second face is only shown for four-face questions
		face1.setVisibility(request.getType() == Domanda.RequestType.FOUR_FACES ? VISIBLE : GONE);
		// With no answer yet, the selected states are left untouched, so a fresh view shows no
		// face as chosen.
		if (request.getAnswer().getResponseId() == null) {
			return;
		}
		face0.setSelected(request.getAnswer().getResponseId() == FACE0_VALUE);
		face1.setSelected(request.getAnswer().getResponseId() == FACE1_VALUE);
		face2.setSelected(request.getAnswer().getResponseId() == FACE2_VALUE);
		face3.setSelected(request.getAnswer().getResponseId() == FACE3_VALUE);
	}
}
