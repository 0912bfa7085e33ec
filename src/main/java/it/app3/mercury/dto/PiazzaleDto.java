/*
 * Wraps a Piazzale as a spinner row in the shared dto_spinner_item layout, showing the full name
 * from getNomeCompleto in nome_textview.
 */
package it.app3.mercury.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.mercury.R;
import it.app3.mercury.models.Piazzale;

public class PiazzaleDto extends AbstractDto<Piazzale> {

	public PiazzaleDto(Piazzale item) {
		super(item);
	}

	@Override
	public int getId() {
		// The same id, 0, for every item.
		return 0;
	}

	@Override
	public View createView(Context ctx, SimpleDtoAdapter<Piazzale, AbstractDto<Piazzale>> adapter) {
		return LayoutInflater.from(ctx).inflate(R.layout.dto_spinner_item, null);
	}

	@Override
	public void fillView(Context ctx, View convertView, SimpleDtoAdapter<Piazzale, AbstractDto<Piazzale>> adapter) {
		// fillView only sets text, so any view passed in must contain nome_textview, as the one
		// from createView does.
		Piazzale piazzale = getItem();

		// Nome del piazzale
		TextView nomeTextView = convertView.findViewById(R.id.nome_textview);
		nomeTextView.setText(piazzale.getNomeCompleto());
		
	}

}
