/*
 * Wraps a Delegato as a spinner row: createView inflates the shared dto_spinner_item layout, and
 * fillView writes the item's description into its nome_textview.
 */
package it.app3.mercury.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.mercury.R;
import it.app3.mercury.models.Delegato;

public class DelegatoDTO extends AbstractDto<Delegato> {

	public DelegatoDTO(Delegato item) {
		super(item);
	}

	@Override
	public int getId() {
		// Every item reports the same id, 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View createView(Context ctx, SimpleDtoAdapter<Delegato, AbstractDto<Delegato>> adapter) {
		// Inflated with no parent, so the layout parameters of the XML root are not applied.
		return LayoutInflater.from(ctx).inflate(R.layout.dto_spinner_item, null);
	}

	@Override
	public void fillView(Context ctx, View convertView, SimpleDtoAdapter<Delegato, AbstractDto<Delegato>> adapter) {
		Delegato delegato = getItem();

		// Descrizione del delegato
		TextView nomeTextView = convertView.findViewById(R.id.nome_textview);
		nomeTextView.setText(delegato.getDescription());
		
	}

}
