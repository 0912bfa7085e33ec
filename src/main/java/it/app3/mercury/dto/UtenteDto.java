/*
 * Wraps a Utente as a spinner row: the shared dto_spinner_item layout, with getDenominazione shown
 * in nome_textview.
 */
package it.app3.mercury.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.mercury.R;
import it.app3.mercury.models.Utente;

public class UtenteDto extends AbstractDto<Utente> {
    public UtenteDto(Utente item) {
        super(item);
    }

    @Override
    public int getId() {
        // All items return 0 as their id.
        return 0;
    }

    @Override
    public View createView(Context ctx, SimpleDtoAdapter<Utente, AbstractDto<Utente>> adapter) {
        return LayoutInflater.from(ctx).inflate(R.layout.dto_spinner_item, null);
    }

    @Override
    public void fillView(Context ctx, View convertView, SimpleDtoAdapter<Utente, AbstractDto<Utente>> adapter) {
        // Needs a view holding nome_textview, as createView's inflated layout does; on a view
        // without it findViewById yields null and setText throws.
        Utente utente = getItem();

        // Denominazione dell'utente
        TextView nomeTextView = convertView.findViewById(R.id.nome_textview);
        nomeTextView.setText(utente.getDenominazione());

    }
}
