/*
 * Renders a Movement as a row of movement_dto_row. The constructor fixes a selection flag and an
 * optional type label, and fillView combines them with the movement's start time, day, author and
 * companion to fill the row's fields.
 */
package it.app3.mercury.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.mercury.R;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.models.Movement;

public class MovementDto extends AbstractDto<Movement> {
    /**
     * Label shown in movement_type; null hides that view.
     */
    private String mMovementType;
    /**
     * Picks the row background in fillView; it is fixed at construction, so changing the selection
     * needs a new DTO.
     */
    private boolean isSelected;

    public MovementDto(Movement item, String hint, boolean selected) {
        super(item);
        mMovementType = hint;
        isSelected = selected;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public View createView(Context ctx, SimpleDtoAdapter<Movement, AbstractDto<Movement>> adapter) {
        return LayoutInflater.from(ctx).inflate(R.layout.movement_dto_row, null);
    }

    @Override
    public void fillView(Context ctx, View convertView, SimpleDtoAdapter<Movement, AbstractDto<Movement>> adapter) {
        Movement item = getItem();

        View layout = convertView.findViewById(R.id.layout);
        layout.setBackgroundResource(isSelected ? R.drawable.item_selectable_background : R.drawable.white_selectable_background);

        // Ora del movimento.
        TextView oraTextView = convertView.findViewById(R.id.ora_textview);

        // Giorno del movimento.
        TextView giornoTextView = convertView.findViewById(R.id.day_textview);

        // Nome utente che ha eseguito il movimento.
        TextView nomeTextView = convertView.findViewById(R.id.username_textview);

        // Info sull' eventuale persona accompagnante.
        TextView companionTextView = convertView.findViewById(R.id.companion_textview);

        TextView hintTextView = convertView.findViewById(R.id.movement_type);

        // Time and day both come from the appointment start date, e.g. 14:05 in ora_textview and
        // the dd/MM/yyyy day in day_textview.
        oraTextView.setText(SystemConstant.TIME_ONLY_FORMAT.format(item.getAppointmentStartDate()));
        giornoTextView.setText(SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(item.getAppointmentStartDate()));
        hintTextView.setVisibility(mMovementType == null ? View.GONE : View.VISIBLE);
        if (mMovementType != null) {
            hintTextView.setText(mMovementType);
        }

        // Movements flagged as made by the customer show a fixed string instead of the user name.
        nomeTextView.setText(item.hasFlgCliente() ? ctx.getString(R.string.movement_by_customer) : item.getUser());

        // The companion line is visible only when a companion user exists; its text is set either
        // way.
        companionTextView.setVisibility(item.getCompanionUser() != null ? View.VISIBLE : View.GONE);
        companionTextView.setText(ctx.getString(R.string.movement_dto_companion_s, item.getCompanionUser()));
    }

}
