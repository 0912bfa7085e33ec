/*
 * Feeds a list of Domanda items to a RecyclerView, showing each one in its own SurveyPageWidget.
 * Each bind hands the item and the single shared ResponseListener to the widget's bindRequest.
 */
package it.app3.mercury.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.app3.mercury.models.Domanda;
import it.app3.mercury.widget.survey.ResponseListener;
import it.app3.mercury.widget.survey.SurveyPageWidget;

import java.util.List;

public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.RequestViewHolder> {
    private final List<Domanda> survey;
    private final ResponseListener listener;

    public SurveyAdapter(List<Domanda> survey, ResponseListener responseListener) {
        this.survey = survey;
        this.listener = responseListener;
    }

    @NonNull
    @Override
    public RequestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The widget itself is the row view, and viewType is ignored, so every row uses the same
        // widget class.
        return new RequestViewHolder(new SurveyPageWidget(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RequestViewHolder holder, int position) {
        // Holders are reused across positions, so one widget may be bound to different items over
        // time.
        Domanda page = this.survey.get(position);
        holder.bind(page, listener);
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor is kept as-is, so the count follows any later changes
        // the caller makes to it.
        return survey.size();
    }

    static protected class RequestViewHolder extends RecyclerView.ViewHolder {

        private SurveyPageWidget widget;

        public RequestViewHolder(SurveyPageWidget widget) {
            super(widget);
            this.widget = widget;
        }

        private void bind(Domanda domanda, ResponseListener listener) {
            this.widget.bindRequest(domanda, listener);
        }
    }

}
