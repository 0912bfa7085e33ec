/*
 * Drives the report screen for a replacement-vehicle handover, where the replacement vehicle and
 * the client's vehicle each get a titled survey section. The fuel level of the replacement vehicle
 * is entered in eighths and validated. The user section shows a licence-expired warning and, when
 * that data is missing, fails with a SurveyException. The client section is filled from a one-shot
 * global layout listener, registered only for appointments not made for a contract. That callback
 * fills the layout and then bumps the shared observer counter, and only the second increment
 * installs the validation watchers and the error layout.
 */
package it.app3.mercury.ui.activity.verbali;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.app3.mercury.R;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.exception.SurveyException;
import it.app3.mercury.helper.ConverterHelper;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.ui.activity.VerbaleActivity;
import it.app3.mercury.widget.TwoDecimalTextWatcher;

import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeComparator;

public class VerbaleSostitutivaActivity extends VerbaleActivity {

	protected static final String TAG = VerbaleSostitutivaActivity.class.getSimpleName();

	public boolean onCreateOptionsMenu(Menu menu) {
		// Replaces the parent's menu with one that has a notification button; returning true makes
		// the menu show.
		this.getMenuInflater().inflate(R.menu.menu_con_bottone_per_notifica, menu);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((LinearLayout)this.findViewById(R.id.carburante_nbt_linearlayout)).setVisibility(View.GONE);
	}

	@Override
	protected void fillLayoutVeicoloCliente() {
		RelativeLayout periziaVeicoloClienteLayout = this.findViewById(R.id.perizia_veicolo_cliente_relativelayout);
		FrameLayout separatorLayout = this.findViewById(R.id.separator_framelayout);

		periziaVeicoloClienteLayout.setVisibility(View.VISIBLE);
		separatorLayout.setVisibility(View.VISIBLE);
		
		// The client vehicle is passed with false, the not-replacement case that the setters below
		// branch on.
		this.fillLayoutPeriziaVeicolo(periziaVeicoloClienteLayout, this.verbale.getAppuntamento().getVeicolo(), false);
	}

	@Override
	protected void setTitoloVeicolo(RelativeLayout viewToSearchIn, boolean isVeicoloSostitutivo) {
		TextView titleView = viewToSearchIn.findViewById(R.id.veicolo_titolo_textview);
		if(isVeicoloSostitutivo){
			titleView.setText(this.getString(R.string.veicolo_sostitutivo));
		}
		else{
			titleView.setText(this.getString(R.string.veicolo_cliente));
		}
	}

	@Override
	protected void setCarburanteVeicolo(RelativeLayout viewToSearchIn, boolean isVeicoloSostitutivo) {
		EditText carburanteEditText = viewToSearchIn.findViewById(R.id.carburante_edittext);
		TextView carburanteTextView = viewToSearchIn.findViewById(R.id.carburante_textview);

		// A closed report shows the fuel as read-only text made of the formatted value followed by
		// the eighths label, with the edit field hidden.
		if(this.isVerbaleChiuso()){
			carburanteEditText.setVisibility(View.GONE);
			carburanteTextView.setText(
					SystemConstant.TWO_DECIMAL_DOUBLE_FORMATTER.format(this.verbale.getCarburanteVeicoloSostitutivo()) +
					this.getString(R.string.ottavi));
		}
		else{
			carburanteTextView.setText(this.getString(R.string.ottavi));

			carburanteEditText.setVisibility(View.VISIBLE);
			// A stored value of -1 means no reading yet, so the field is left empty instead of
			// showing -1.
			carburanteEditText.setText(this.verbale.getCarburanteVeicoloSostitutivo() == -1 ? null : 
				SystemConstant.TWO_DECIMAL_DOUBLE_FORMATTER.format(this.verbale.getCarburanteVeicoloSostitutivo()));
			carburanteEditText.addTextChangedListener(new TwoDecimalTextWatcher(carburanteEditText));

		}

		LinearLayout carburanteLinearLayout = viewToSearchIn.findViewById(R.id.carburante_linearlayout);
		// The fuel row stays visible only for the replacement vehicle; the client vehicle gets no
		// fuel entry.
		if(isVeicoloSostitutivo){
			carburanteLinearLayout.setVisibility(View.VISIBLE);
		}
		else{
			carburanteLinearLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setPiazzaleVeicolo(RelativeLayout viewToSearchIn, boolean isVeicoloSostitutivo) {
		LinearLayout piazzaleLayout = viewToSearchIn.findViewById(R.id.piazzale_linearlayout);
		RelativeLayout luogoLayout = viewToSearchIn.findViewById(R.id.luogo_linearlayout);
		// For the replacement vehicle both the place and the yard rows are hidden; the client
		// vehicle keeps a place row, which is where validaLuogoVeicoloCliente reads it.
		if(isVeicoloSostitutivo){
			luogoLayout.setVisibility(View.GONE);
			piazzaleLayout.setVisibility(View.GONE);
		}
		else{
			piazzaleLayout.setVisibility(View.GONE);
			this.enableLuogoLinearLayout(viewToSearchIn);
		}
	}

	@Override
	protected void fillLayoutUtilizzatore() throws SurveyException {
		LinearLayout utilizzatoreViewGroup = this.findViewById(R.id.utilizzatore_linearlayout);

		this.setTitoloUtilizzatore(utilizzatoreViewGroup);
		this.setContentUtilizzatore(utilizzatoreViewGroup);
	}

	private void setContentUtilizzatore(LinearLayout viewToSearchIn) throws SurveyException {
		TextView numeroPatenteUtilizzatoreTextView = viewToSearchIn.findViewById(R.id.numero_patente_textview);
		TextView patenteUtilizzatoreDataScadenzaPatenteTextView = viewToSearchIn.findViewById(R.id.data_scadenza_patente_textview);
		TextView nomeUtilizzatoreTextView = viewToSearchIn.findViewById(R.id.nome_utilizzatore_textview);

		LinearLayout patenteScadutaLinearLayout = viewToSearchIn.findViewById(R.id.patente_scaduta_layout);

		try {
			nomeUtilizzatoreTextView.setText(this.verbale.getAppuntamento().getUtilizzatore().getNome());
			numeroPatenteUtilizzatoreTextView.setText(this.verbale.getAppuntamento().getUtilizzatore().getNumeroPatente());
			patenteUtilizzatoreDataScadenzaPatenteTextView.setText(SystemConstant.DATE_ONLY_ITALIAN_FORMATTER.format(this.verbale.getAppuntamento().getUtilizzatore().getDataScadenzaPatente()));
			// Compares calendar days only: a licence that expired yesterday gives a negative
			// result and shows the warning, while one expiring today compares equal and keeps it
			// hidden.
			if ( DateTimeComparator.getDateOnlyInstance().compare(this.verbale.getAppuntamento().getUtilizzatore().getDataScadenzaPatente(), new Date())<0 ) {
				patenteScadutaLinearLayout.setVisibility(View.VISIBLE);
			} else {
				patenteScadutaLinearLayout.setVisibility(View.GONE);
			}

			// A closed report only displays who collected the vehicle; an open one fills the
			// collector fields and sets up the switch.
			if(this.isVerbaleChiuso()){
				this.setPersonaDiversaCheRitiraView();
			}
			else{
				this.fillPersonaDiversaCheRitiraLinearLayout();
				this.enablePersonaDiversaCheRitiraSwitch(false);
			}
		} catch (Exception e) {
			throw new SurveyException(this.getString(R.string.survey_exception_missing_user));
		}
	}

	private void setTitoloUtilizzatore(LinearLayout viewToSearchIn) {
		TextView titleView = viewToSearchIn.findViewById(R.id.utilizzatore_title_textview);
		titleView.setText(this.getString(R.string.ritiro_utilizzatore));
	}

	@Override
	protected void validaPercorrenzaVeicoloSostitutivo(RelativeLayout viewToSearchIn,
			List<String> errorMessages) {
		EditText percorrenzaEditText = viewToSearchIn.findViewById(R.id.percorrenza_edittext);
		String percorrenzaVeicoloString = this.getStringValue(percorrenzaEditText);

		if (percorrenzaVeicoloString==null || percorrenzaVeicoloString.length()==0) {
			errorMessages.add(this.getString(R.string.compilare_percorrenza_veicolo_sostitutiva));
		} else {
			try {
				this.verbale.setPercorrenzaVeicoloSostitutivo(SystemConstant.INTEGER_DECIMAL_FORMAT.parse(percorrenzaVeicoloString).intValue());
				// Same rule as the contract variant, but with messages naming the replacement
				// vehicle: a reading below its last km is stored and still reported.
				if(this.verbale.getPercorrenzaVeicoloSostitutivo() < this.verbale.getAppuntamento().getVeicoloSostitutivo().getUltimoKm()){
					errorMessages.add(this.getString(R.string.percorrenza_veicolo_sosititutivo_minore_ultimo_km));
				}
			} catch (Exception e) {
				errorMessages.add(this.getString(R.string.percorrenza_veicolo_sosititutivo_parse_error));
			}
		}
	}
	
	/**
	 * Left empty, so this activity runs no separate check on the number of eighths; range checking
	 * happens in validaCarburanteVeicoloSostitutivo.
	 */
	@Override
	protected void validaNumeroOttaviCarburante(View carburanteLinearLayout, List<String> errorMessages){
	}

	@Override
	protected void validaCarburanteVeicoloSostitutivo(RelativeLayout viewToSearchIn,
			List<String> errorMessages) {
		EditText carburanteEditText = viewToSearchIn.findViewById(R.id.carburante_edittext);

		String carburanteString = this.getStringValue(carburanteEditText);

		//vorrei che vengano comuque tutti riempiti
		if (carburanteString==null || carburanteString.length()==0) {
			errorMessages.add(this.getString(R.string.compilare_carburante_veicolo_sostitutivo));
		} else {
			// The Italian format reads a comma as the decimal separator, so "4,5" gives 4.5.
			// DEFAULT_ERROR_CONVERSION_VALUE (-1) is passed as the default and checked below as the
			// parse failure marker.
			this.verbale.setCarburanteVeicoloSostitutivo(ConverterHelper.stringToDouble(carburanteString, NumberFormat.getInstance(Locale.ITALIAN), DEFAULT_ERROR_CONVERSION_VALUE));
			if(this.verbale.getCarburanteVeicoloSostitutivo() == DEFAULT_ERROR_CONVERSION_VALUE ){
				errorMessages.add(this.getString(R.string.carburante_veicolo_sosititutivo_parse_error));
			}
			// The range check also runs after a parse failure, so a failed parse can add both
			// messages if -1 falls outside the bounds.
			if(this.verbale.getCarburanteVeicoloSostitutivo() < PIENO_ALLA_CONSEGNA_LOWER_BOUND || this.verbale.getCarburanteVeicoloSostitutivo() > PIENO_ALLA_CONSEGNA_UPPER_BOUND){
				errorMessages.add(this.getString(R.string.carburante_veicolo_sosititutivo_non_intero));
			}
		}
	}

	@Override
	protected void validaPeriziaVeicoloCliente(List<String> errorMessages) {
		// The client survey counts as done only when it exists and is flagged as updated locally;
		// a survey loaded but never edited still triggers the error.
		if(this.verbale.getAppuntamento().getPerizia() == null || !this.verbale.getAppuntamento().getPerizia().isUpdatedLocally()){
			errorMessages.add(this.getString(R.string.compilare_perizia_veicolo_cliente));
		}
	}

	@Override
	protected void validaLuogoVeicoloCliente(RelativeLayout periziaVeicoloSostitutivoLayout, RelativeLayout periziaVeicoloClienteLayout, List<String> errorMessages) {
		// Unlike the contract variant, this field is read from the client vehicle layout.
		EditText luogoEditText = periziaVeicoloClienteLayout.findViewById(R.id.location_edittext);
		this.verbale.setLuogoVeicoloCliente(this.getStringValue(luogoEditText));
		// The null test covers what getStringValue returned, while the length test reads the field
		// itself, so an empty field fails either way.
		if (this.verbale.getLuogoVeicoloCliente()==null || luogoEditText.length()==0) {
			errorMessages.add(this.getString(R.string.compilare_luogo_veicolo_cliente));
		}
	}
	
	@Override
	protected void addErroreDiValidazionePeriziaVeicoloSostitutivo(List<String> errorMessages) {
		errorMessages.add(this.getString(R.string.compilare_perizia_veicolo_sostitutivo));		
	}
	
	@Override
	protected RelativeLayout getLocationFatherLayout() {
		// Returns the client layout, matching the layout that the place is validated from in this
		// variant.
		return this.findViewById(R.id.perizia_veicolo_cliente_relativelayout);
	}
	
	protected void setGlobalListenerToVeicoloClienteLayout(final RelativeLayout layoutToObserve) {
		
		final RelativeLayout periziaVeicoloClienteRelativelayout = this.findViewById(R.id.perizia_veicolo_cliente_relativelayout);
		final FrameLayout separatorLayout = this.findViewById(R.id.separator_framelayout);
		
		// Contract appointments get no client section and no listener, so this path never raises
		// the counter for them.
		if(!this.verbale.isAppuntamentoForContratto()){
			periziaVeicoloClienteRelativelayout.setVisibility(View.VISIBLE);
			separatorLayout.setVisibility(View.VISIBLE);
			
			ViewTreeObserver vto = layoutToObserve.getViewTreeObserver();
	        
	        // The listener waits for a completed layout pass on the observed layout before the
	        // client section is filled.
	        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
	        	@Override 
	            public void onGlobalLayout() { 
	        		try {
	        			// The client layout is filled before the counter is raised, so the
	        			// validators installed on the second increment find its fields already
	        			// populated.
	        			fillLayoutVeicoloCliente();
	    				incrementObserverCounterAndAddValidatorsAndValidate();
					} catch (Exception e) {
						e.printStackTrace();
						// A failure while filling shows an error dialog whose button closes the
						// activity, because the report cannot be completed without this data.
						MercuryDialogHelper.showDialog(VerbaleSostitutivaActivity.this, VerbaleSostitutivaActivity.this.getString(R.string.error_dati_verbale), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								VerbaleSostitutivaActivity.this.finish();
							}
						});
					}
	                // Removing the listener keeps the fill and the increment to a single run;
	                // otherwise each later layout pass would fill again and push the counter past
	                // 2.
	                ViewTreeObserver vto = periziaVeicoloClienteRelativelayout.getViewTreeObserver();  
	                // removeOnGlobalLayoutListener exists only from API 16, so older devices use
	                // the earlier, deprecated name.
	                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	                	vto.removeOnGlobalLayoutListener(this);
	                } else {
	                	vto.removeGlobalOnLayoutListener(this);
	                }
	            }
	        });
		}
		else{
			periziaVeicoloClienteRelativelayout.setVisibility(View.GONE);
			separatorLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected synchronized void incrementObserverCounterAndAddValidatorsAndValidate() {

		// Synchronized with an equality test, so the watchers and the error layout are set up
		// once, on the second call; any later call only raises the counter.
		this.treeObserverFinished++;

		if(this.treeObserverFinished==2){//gli observer sono da aggiungere solo all'ultimo layout che viene riempito
			this.setUpTextWatcherForValidation();
			this.fillLayoutErrori();
		}
	}
}
