/*
 * Wraps a TipoDanno as a spinner row, using the same dto_spinner_item layout as the other spinner
 * DTOs and showing the damage type's getDescrizione text.
 */
package it.app3.mercury.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.mercury.R;
import it.app3.mercury.models.TipoDanno;

public class TipoDannoDto extends AbstractDto<TipoDanno> {
    public TipoDannoDto(TipoDanno item) {
        super(item);
    }

    @Override
    public int getId() {
        // Constant 0 for every item.
        return 0;
    }

    @Override
    public View createView(Context ctx, SimpleDtoAdapter<TipoDanno, AbstractDto<TipoDanno>> adapter) {
        return LayoutInflater.from(ctx).inflate(R.layout.dto_spinner_item, null);
    }

    @Override
    public void fillView(Context ctx, View convertView, SimpleDtoAdapter<TipoDanno, AbstractDto<TipoDanno>> adapter) {
        // Only the text changes, so a reused row keeps nothing from its previous item.
        TipoDanno tipo = getItem();

        // Descrizione del tipo di danno
        TextView nomeTextView = convertView.findViewById(R.id.nome_textview);
        nomeTextView.setText(tipo.getDescrizione());
    }
}
