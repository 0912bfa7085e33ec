/*
 * Renders a Verbale as an appointment row in dto_appuntamento, reading every value from its
 * Appuntamento. fillView sets the type icon through UIHelper, the start time, a subtitle from
 * UIHelper, up to two plate blocks and a status icon. Each plate block's header and visibility
 * depend on the appointment's direction (isRitiro) and its movement code. The status icon depends
 * on the code, the blocked flag and the status value.
 */
package it.app3.mercury.dto;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.mercury.R;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.helper.mercury.UIHelper;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.local.Verbale;

public class VerbaleDto extends AbstractDto<Verbale> {

    public VerbaleDto(Verbale item) {
        super(item);
    }

    @Override
    public int getId() {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View createView(Context ctx, SimpleDtoAdapter<Verbale, AbstractDto<Verbale>> adapter) {
        // Inflated with no parent, so the root's layout parameters from XML are not applied.
        return LayoutInflater.from(ctx).inflate(R.layout.dto_appuntamento, null);
    }

    @Override
    public void fillView(Context ctx, View convertView, SimpleDtoAdapter<Verbale, AbstractDto<Verbale>> adapter) {
        // Icona dell'appuntamento
        ImageView iconImageView = convertView.findViewById(R.id.tipo_appuntamento_icon_imageview);

        // Orario del movimento.
        TextView oraTextView = convertView.findViewById(R.id.ora_textview);

        // Dettaglio dell'appuntamento.
        TextView dettaglioTextView = convertView.findViewById(R.id.dettaglio_textview);

        // Targa del cliente, solo se presente
        LinearLayout targaClienteLinearLayout = convertView.findViewById(R.id.targa_cliente_linearlayout);
        TextView targaClienteHeaderTextView = convertView.findViewById(R.id.targa_cliente_header_textview);
        TextView targaClienteTextView = convertView.findViewById(R.id.targa_cliente_textview);

        // Targa sostitutiva, solo se presente.
        LinearLayout targaSostitutivaLinearLayout = convertView.findViewById(R.id.targa_sostitutiva_linearlayout);
        TextView targaSostitutivaHeaderTextView = convertView.findViewById(R.id.targa_sostitutiva_header_textview);
        TextView targaSostitutivaTextView = convertView.findViewById(R.id.targa_sostitutiva_textview);

        // Icona dello stato dell'appuntamento
        ImageView statoImageView = convertView.findViewById(R.id.stato_operazione_imageview);

        // All fields below come from this appointment, not from the Verbale itself; a missing
        // start date shows "-" in place of a time.
        Appuntamento app = getItem().getAppuntamento();
        // Inserisco l'icona relativa al tipo di appuntamento.
        UIHelper.setImmagineTipoAppuntamento(ctx, iconImageView, app);

        // Ora di inizio appuntamento.
        if (app.getStartDate() != null)
        oraTextView.setText(SystemConstant.TIME_ONLY_FORMAT.format(app.getStartDate()));
        else
        oraTextView.setText("-");

        // Sottotitolo dell'appuntamento.
        dettaglioTextView.setText(UIHelper.getInfoSubTitle(ctx, app));

        // Targa del cliente.
        if (app.hasTarga()) {
            // The customer plate header names the direction: ritiro when isRitiro is true,
            // otherwise consegna.
            targaClienteLinearLayout.setVisibility(View.VISIBLE);
            if (app.isRitiro()) {
                targaClienteHeaderTextView.setText(ctx.getString(R.string.ritiro));
            } else { // consegna
                targaClienteHeaderTextView.setText(ctx.getString(R.string.consegna));
            }
            targaClienteTextView.setText(app.getTarga());
        } else {
            // INVISIBLE rather than GONE keeps the block's space, so rows without a plate keep the
            // same layout as rows with one.
            targaClienteLinearLayout.setVisibility(View.INVISIBLE);
        }

        // Targa sostitutiva
        if (app.hasTargaSostitutiva()) {
            targaSostitutivaLinearLayout.setVisibility(View.VISIBLE);

            // For the two supplier movements the substitute plate gets a plain sostitutiva header.
            if (app.getCodiceMovimento() == Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_FORNITORE ||
                app.getCodiceMovimento() == Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_FORNITORE) {
                targaSostitutivaHeaderTextView.setText(ctx.getString(R.string.sostitutiva));
            } else {
                // Otherwise the header names the direction opposite to the appointment: a ritiro
                // shows consegna_sostitutiva, a consegna shows ritiro_sostitutiva.
                if (app.isRitiro()) {
                    targaSostitutivaHeaderTextView.setText(ctx.getString(R.string.consegna_sostitutiva));
                } else {
                    targaSostitutivaHeaderTextView.setText(ctx.getString(R.string.ritiro_sostitutiva));
                }
            }

            targaSostitutivaTextView.setText(app.getTargaSostitutiva());
        } else {
            // Hidden the same way as the customer plate, keeping its space.
            targaSostitutivaLinearLayout.setVisibility(View.INVISIBLE);
        }

        // Stato dell'appuntamento
        if (app.getCodiceMovimento() == Appuntamento.IMPEGNO_PERSONALE ||
                app.getCodiceMovimento() == Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_FORNITORE ||
                app.getCodiceMovimento() == Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_FORNITORE ) {
                // Personal commitments and the two supplier movements never show a status icon,
                // whatever their blocked flag or status.
                statoImageView.setImageBitmap(null);
        }  else
            if (app.isBloccato())
                statoImageView.setImageResource(R.drawable.lock_grey_blocked);
            else
                switch (app.getStatus()) {
                    // Reached only when the appointment is not blocked, because a blocked one
                    // shows the closed lock before any status is read; NUOVO clears the icon.
                    case NUOVO:
                        statoImageView.setImageBitmap(null);
                        break;
                    // Opened and modified appointments share the open lock icon.
                    case APERTO_E_NON_MODIFICATO:
                        statoImageView.setImageResource(R.drawable.lock_grey_sblocked);
                        break;
                    case MODIFICATO:
                        statoImageView.setImageResource(R.drawable.lock_grey_sblocked);
                        break;
                    // Both of these closed states show the sync icon; among the status cases only
                    // CHIUSO_E_SINCRONIZZATO shows the closed lock.
                    case CHIUSO_E_RIAPRIBILE:
                    case CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO:
                        statoImageView.setImageResource(R.drawable.sync_grey);
                        break;
                    case CHIUSO_E_SINCRONIZZATO:
                        statoImageView.setImageResource(R.drawable.lock_grey_blocked);
                        break;
            }

    }
}
