/*
 * Wraps a PosizioneDanno as a spinner row: createView inflates the shared dto_spinner_item layout,
 * and fillView puts the position's getDescrizione text in its nome_textview.
 */
package it.app3.mercury.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.mercury.R;
import it.app3.mercury.models.PosizioneDanno;

public class PosizioneDannoDto extends AbstractDto<PosizioneDanno> {
    public PosizioneDannoDto(PosizioneDanno item) {
        super(item);
    }

    @Override
    public int getId() {
        // Always 0, so every item shares one id.
        return 0;
    }

    @Override
    public View createView(Context ctx, SimpleDtoAdapter<PosizioneDanno, AbstractDto<PosizioneDanno>> adapter) {
        // Inflated with a null parent, so the root's XML layout parameters are not applied here.
        return LayoutInflater.from(ctx).inflate(R.layout.dto_spinner_item, null);
    }

    @Override
    public void fillView(Context ctx, View convertView, SimpleDtoAdapter<PosizioneDanno, AbstractDto<PosizioneDanno>> adapter) {
        PosizioneDanno danno = getItem();

        // Descrizione della posizione del danno
        TextView nomeTextView = convertView.findViewById(R.id.nome_textview);
        nomeTextView.setText(danno.getDescrizione());
    }
}
