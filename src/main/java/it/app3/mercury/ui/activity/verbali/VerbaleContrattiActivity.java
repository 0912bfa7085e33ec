/*
 * Adapts the shared report screen for contract appointments, where only the replacement-vehicle
 * survey is shown and the client-vehicle section and its separator stay hidden. The vehicle title
 * is generic, the fuel row is hidden, and the yard row and the user content are left to
 * subclasses. Validation checks the odometer against the vehicle's last recorded km, skips the
 * fuel and client-survey checks, and reads the signing place from the replacement-vehicle layout.
 * Text watchers and the error layout are set up on the first call to the observer counter.
 */
package it.app3.mercury.ui.activity.verbali;

import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.app3.mercury.R;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.ui.activity.VerbaleActivity;

import java.util.List;

public abstract class VerbaleContrattiActivity extends VerbaleActivity {

	protected static final String TAG = VerbaleContrattiActivity.class.getSimpleName();
	
	/**
	 * Inflates no menu of its own, unlike the replacement variant, and returns whatever the parent
	 * decides.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void fillLayoutVeicoloCliente() {
		RelativeLayout periziaVeicoloClienteLayout = this.findViewById(R.id.perizia_veicolo_cliente_relativelayout);
		FrameLayout separatorLayout = this.findViewById(R.id.separator_framelayout);
		
		// Both the client section and its separator are hidden, so nothing from the client vehicle
		// is filled in this variant.
		periziaVeicoloClienteLayout.setVisibility(View.GONE);
		separatorLayout.setVisibility(View.GONE);
		
	}
	
	@Override
	protected void setTitoloVeicolo(RelativeLayout viewToSearchIn, boolean isVeicoloSostitutivo) {
		TextView titleView = viewToSearchIn.findViewById(R.id.veicolo_titolo_textview);
		titleView.setText(this.getString(R.string.veicolo));
	}

	@Override
	protected void setCarburanteVeicolo(RelativeLayout viewToSearchIn, boolean isVeicoloSostitutivo) {
		LinearLayout carburanteLinearLayout = viewToSearchIn.findViewById(R.id.carburante_linearlayout);
		carburanteLinearLayout.setVisibility(View.GONE);
	}

	@Override
	protected void setPiazzaleVeicolo(RelativeLayout viewToSearchIn, boolean isVeicoloSostitutivo) {
		LinearLayout piazzaleLayout = viewToSearchIn.findViewById(R.id.piazzale_linearlayout);
		// Only the replacement vehicle delegates to the subclass; for any other vehicle the yard
		// row is hidden and the place row is enabled instead.
		if(isVeicoloSostitutivo){
			setPiazzaleVeicoloSostitutivo(viewToSearchIn, piazzaleLayout);
		}
		else{
			piazzaleLayout.setVisibility(View.GONE);
			this.enableLuogoLinearLayout(viewToSearchIn);
		}
	}
	
	protected abstract void setPiazzaleVeicoloSostitutivo(RelativeLayout viewToSearchIn, LinearLayout piazzaleLayout);

	@Override
	protected void fillLayoutUtilizzatore() {
		LinearLayout utilizzatoreViewGroup = this.findViewById(R.id.utilizzatore_linearlayout);
		
		setTitoloUtilizzatore(utilizzatoreViewGroup);
		setContentUtilizzatore(utilizzatoreViewGroup);
	}
	
	private void setTitoloUtilizzatore(LinearLayout viewToSearchIn) {
		TextView titleView = viewToSearchIn.findViewById(R.id.utilizzatore_title_textview);
		titleView.setText(this.getString(R.string.utilizzatore));
	}
	
	protected abstract void setContentUtilizzatore(LinearLayout viewToSearchIn);

	@Override
	protected void validaPercorrenzaVeicoloSostitutivo(RelativeLayout viewToSearchIn,
			List<String> errorMessages) {
		EditText percorrenzaEditText = viewToSearchIn.findViewById(R.id.percorrenza_edittext);
		String percorrenzaVeicoloString = this.getStringValue(percorrenzaEditText);
		
		// An empty or null reading is reported as a missing value and nothing is stored on the
		// report.
		if (percorrenzaVeicoloString==null || percorrenzaVeicoloString.length()==0) {
			errorMessages.add(this.getString(R.string.compilare_percorrenza_veicolo));
		} else {
			try {
				// The parsed value is stored before the comparison, so a reading below the last km
				// is still kept while its error is reported; for example, 900 against a last km of
				// 1000 adds the lower-than-last-km message.
				this.verbale.setPercorrenzaVeicoloSostitutivo(SystemConstant.INTEGER_DECIMAL_FORMAT.parse(percorrenzaVeicoloString).intValue());
				if(this.verbale.getPercorrenzaVeicoloSostitutivo() < this.verbale.getAppuntamento().getVeicoloSostitutivo().getUltimoKm()){
					errorMessages.add(this.getString(R.string.percorrenza_veicolo_minore_ultimo_km));
				}
			} catch (Exception e) {
				errorMessages.add(this.getString(R.string.percorrenza_veicolo_parse_error));
			}
		}
		
		
	}

	@Override
	protected void validaCarburanteVeicoloSostitutivo(RelativeLayout viewToSearchIn,
			List<String> errorMessages) {
	}
	
	@Override
	protected void validaPeriziaVeicoloCliente(List<String> errorMessages){
	}
	
	@Override
	protected void validaLuogoVeicoloCliente(RelativeLayout periziaVeicoloSostitutivoLayout, RelativeLayout periziaVeicoloClienteLayout, List<String> errorMessages) {
		// Read from the first layout argument, which is the replacement-vehicle layout that
		// getLocationFatherLayout also returns.
		EditText luogoEditText = periziaVeicoloSostitutivoLayout.findViewById(R.id.location_edittext);
		this.verbale.setLuogoVeicoloCliente(this.getStringValue(luogoEditText));
		if (this.verbale.getLuogoVeicoloCliente()==null || luogoEditText.length()==0) {
			errorMessages.add(this.getString(R.string.compilare_luogo_firma));
		}
	}
	
	protected void addErroreDiValidazionePeriziaVeicoloSostitutivo(List<String> errorMessages) {
		errorMessages.add(this.getString(R.string.compilare_perizia_veicolo));		
	}

	@Override
	protected RelativeLayout getLocationFatherLayout() {
		return this.findViewById(R.id.perizia_veicolo_sostitutivo_relativelayout);
	}
	
	/**
	 * No global layout listener is registered here and the argument is not read; the client
	 * section is simply hidden again.
	 */
	protected void setGlobalListenerToVeicoloClienteLayout(final RelativeLayout layoutToObserve) {
		
		final RelativeLayout periziaVeicoloClienteRelativelayout = this.findViewById(R.id.perizia_veicolo_cliente_relativelayout);
		final FrameLayout separatorLayout = this.findViewById(R.id.separator_framelayout);
		
		periziaVeicoloClienteRelativelayout.setVisibility(View.GONE);
		separatorLayout.setVisibility(View.GONE);
	}
	
	@Override
	protected synchronized void incrementObserverCounterAndAddValidatorsAndValidate() {
		this.treeObserverFinished++;
		
		// The equality test runs the setup only on the first call, and the method is synchronized,
		// so later calls only raise the counter.
		if(this.treeObserverFinished==1){
			this.setUpTextWatcherForValidation();
			this.fillLayoutErrori();
		}
	}
}
