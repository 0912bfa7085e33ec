/*
 * Models a vehicle inspection: a list of damage points (Punto) plus documentation checks and
 * equipment counts. Points come from the JSON Danni array and are then managed in place. New
 * points get the next reference number, and existing ones are matched by reference and replaced.
 * Deletion is two-phase: a point is first marked DELETED and only later removed by
 * removeDeletedPoints, while reorderPoints renumbers the list. Checklist fields use a three-state
 * Status that starts undecided in both constructors.
 */
package it.app3.mercury.models;

import android.content.Context;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.helper.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Perizia extends AbstractModel {
	
	/**
	 * First reference number handed out; it is used for an empty list and as the base when
	 * reorderPoints renumbers.
	 */
	public static final int STARTING_COUNTER_OF_THE_LIST = 1;

	/**
	 * Three states keep an unanswered check distinct from an explicit no; the AsBoolean getters
	 * fold both non-SELECTED states into false.
	 */
	public enum Status { SELECTED, UNSELECTED, NOT_SELECTED_NOR_UNSELECTED }

	private static final long serialVersionUID = -480630004790022102L;

    private String idPerizia;
	/**
	 * Created up front so it can be passed straight to JsonHelper.fillArray; every point operation
	 * below works on this one list.
	 */
	private List<Punto> punti = new ArrayList<Punto>();

	private boolean updatedLocally;
	//Flag che indica se la perizia è stata ricevuta dalla richiesta del veicolo
	private boolean fromVeicolo;
	
	// DOCUMENTAZIONE
	private Status presenzaDocumentiVeicolo;
	private Status isVehicleDirty;
	private Status hasNavigator;
	private Status isDocCompliant;
	private int numeroChiaviDistanza;
	private int numeroChiaviNonADistanza;
	private int numeroCarteRicaricaElettrica;
	private int numeroCaviRicarica;

	private Status presenzaTendalinoBagagliaio;
	private Status presenzaDotazioni;
	private Status presenzaLibrettoOriginale;
	
	/**
	 * Builds a blank inspection with no points; fromVeicolo is set to true here, matching the
	 * default used when the JSON lacks FromVeicolo.
	 */
	public Perizia() {
		presenzaDocumentiVeicolo = Status.NOT_SELECTED_NOR_UNSELECTED;
		isVehicleDirty = Status.NOT_SELECTED_NOR_UNSELECTED;
		hasNavigator = Status.NOT_SELECTED_NOR_UNSELECTED;
		isDocCompliant = Status.NOT_SELECTED_NOR_UNSELECTED;
		presenzaTendalinoBagagliaio = Status.NOT_SELECTED_NOR_UNSELECTED;
		presenzaDotazioni = Status.NOT_SELECTED_NOR_UNSELECTED;
		presenzaLibrettoOriginale = Status.NOT_SELECTED_NOR_UNSELECTED;
		updatedLocally = false;
		// The four counters start at -1 rather than 0 in both constructors.
		numeroChiaviDistanza = -1;
		numeroChiaviNonADistanza = -1;
		numeroCarteRicaricaElettrica = -1;
		numeroCaviRicarica = -1;
		fromVeicolo = true;
	}
	
	/**
	 * Parses first, then forces every checklist field back to its undecided or -1 default, so
	 * these values never come from the JSON; only points, fromVeicolo and idPerizia do.
	 */
	public Perizia(JSONObject jsonObject) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException {
		fillFromJson(jsonObject);
		presenzaDocumentiVeicolo = Status.NOT_SELECTED_NOR_UNSELECTED;
		isVehicleDirty = Status.NOT_SELECTED_NOR_UNSELECTED;
		hasNavigator = Status.NOT_SELECTED_NOR_UNSELECTED;
		isDocCompliant = Status.NOT_SELECTED_NOR_UNSELECTED;
		presenzaTendalinoBagagliaio = Status.NOT_SELECTED_NOR_UNSELECTED;
		presenzaDotazioni = Status.NOT_SELECTED_NOR_UNSELECTED;
		presenzaLibrettoOriginale = Status.NOT_SELECTED_NOR_UNSELECTED;
		updatedLocally = false;
		numeroChiaviDistanza = -1;
		numeroChiaviNonADistanza = -1;
		numeroCarteRicaricaElettrica = -1;
		numeroCaviRicarica = -1;
	}

	private void fillFromJson(JSONObject jsonObject) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException {
		// The Danni array is handed to JsonHelper.fillArray with the Punto class to populate
		// punti.
		JsonHelper.fillArray(jsonObject, "Danni", punti, Punto.class);
		// A missing FromVeicolo key defaults to true, the same value the no-argument constructor
		// sets.
		fromVeicolo = jsonObject.optBoolean("FromVeicolo", true);
		idPerizia = jsonObject.optString("IdPerizia");
	}

	public List<Punto> getPunti() {
		return punti;
	}

	public boolean hasPunti() {
		// Null-safe check that is true when at least one point exists, counting points already
		// marked DELETED.
		return (punti != null && punti.size() > 0);
	}
	
	/**
	 * Matches by reference through hasSameRiferimentoOf. With references 1 and 2 present, an
	 * incoming point with reference 2 replaces the existing one at its position, while reference 3
	 * is appended at the end.
	 */
	public void addOrReplacePoint(Punto punto) {
		int pointIndex = getPointIndex(punto);
		if (pointIndex == -1) {
			punti.add(punto);
		}
		else {
			punti.set(pointIndex, punto);
		}
	}
	
	/**
	 * Linear scan that returns the first matching index, or -1 when no point shares the reference.
	 */
	private int getPointIndex(Punto punto) {
		for (int i = 0; i < punti.size(); i++) {
			Punto p = punti.get(i);
			if (p.hasSameRiferimentoOf(punto)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Soft delete: each matching point is only marked DELETED and stays in the list, so its
	 * reference still counts in getNuovoNumeroDiRiferimento until removeDeletedPoints runs.
	 */
	public void eliminaDanno (Punto punto) {
		for (Punto p : punti) {
			if (p.hasSameRiferimentoOf(punto)) {
				p.setSyncStatus(Punto.SYNC_STATUS.DELETED);
			}
		}
	}
	
	/**
	 * The next reference is the highest existing one plus one, deleted points included. References
	 * 1, 4 and 2 give 5, and an empty list gives 1; gaps are never reused.
	 */
	public int getNuovoNumeroDiRiferimento() {
		if (punti.isEmpty()) return STARTING_COUNTER_OF_THE_LIST;
		
		@SuppressWarnings("unchecked")
		Punto punto = Collections.max(punti, new Comparator<Punto>() {			 
            @Override
            public int compare(Punto p1, Punto p2) // Attenzione, ritorna la differenza tra i rif. dei punti
            {
                return (p1.getNumeroRiferimento() - p2.getNumeroRiferimento());
            }
        }
		);
		
		return punto.getNumeroRiferimento() + 1;
	}
	
	/**
	 * Returns a new list on each call, so changing it leaves punti untouched; the Punto objects
	 * themselves are shared.
	 */
	public List<Punto> getPuntiNonEliminati() {
		List<Punto> puntiValidi = new ArrayList<Punto>();
		for (Punto punto : punti) {
			if (!punto.isDeleted()) {
				puntiValidi.add(punto);
			}
		}
		return puntiValidi;
	}

	public boolean isUpdatedLocally() {
		return updatedLocally;
	}

	public void setUpdatedLocally(boolean updatedLocally) {
		this.updatedLocally = updatedLocally;
	}

	public Status getPresenzaDocumentiVeicolo() {
		return presenzaDocumentiVeicolo;
	}
	
	/**
	 * True only for SELECTED; UNSELECTED and the undecided state both give false, so use
	 * getPresenzaDocumentiVeicolo when the difference matters.
	 */
	public boolean getPresenzaDocumentiVeicoloAsBoolean() {
		return presenzaDocumentiVeicolo == Status.SELECTED;
	}

	public void setPresenzaDocumentiVeicolo(Status presenzaDocumentiVeicolo) {
		this.presenzaDocumentiVeicolo = presenzaDocumentiVeicolo;
	}

	public Status getIsVehicleDirty() {
		return isVehicleDirty;
	}
	
	public boolean getIsVehicleDirtyAsBoolean() {
		return isVehicleDirty == Status.SELECTED;
	}

	public void setIsVehicleDirty(Status isVehicleDirty) {
		this.isVehicleDirty = isVehicleDirty;
	}

	public Status getHasNavigator() {
		return hasNavigator;
	}
	
	public boolean getHasNavigatorAsBoolean() {
		return hasNavigator == Status.SELECTED;
	}

	public void setHasNavigator(Status hasNavigator) {
		this.hasNavigator = hasNavigator;
	}

	public Status getIsDocCompliant() {
		return isDocCompliant;
	}

	public boolean getIsDocCompliantAsBoolean() {
		return isDocCompliant == Status.SELECTED;
	}
	
	public void setIsDocCompliant(Status isDocCompliant) {
		this.isDocCompliant = isDocCompliant;
	}
	
	public Status getPresenzaTendalinoBagagliaio() {
		return presenzaTendalinoBagagliaio;
	}

	public boolean getPresenzaTendalinoBagagliaioAsBoolean() {
		return presenzaTendalinoBagagliaio == Status.SELECTED;
	}
	
	public void setPresenzaTendalinoBagagliaio(Status presenzaTendalinoBagagliaio) {
		this.presenzaTendalinoBagagliaio = presenzaTendalinoBagagliaio;
	}
	
	public Status getPresenzaDotazioni() {
		return presenzaDotazioni;
	}
	
	public boolean getPresenzaDotazioniAsBoolean() {
		return presenzaDotazioni == Status.SELECTED;
	}

	public void setPresenzaDotazioni(Status presenzaDotazioni) {
		this.presenzaDotazioni = presenzaDotazioni;
	}
	
	public Status getPresenzaLibrettoOriginale() {
		return presenzaLibrettoOriginale;
	}

	public boolean getPresenzaLibrettoOriginaleAsBoolean() {
		return presenzaLibrettoOriginale == Status.SELECTED;
	}
	
	public void setPresenzaLibrettoOriginale(Status presenzaLibrettoOriginale) {
		this.presenzaLibrettoOriginale = presenzaLibrettoOriginale;
	}
	
	public int getNumeroChiaviDistanza() {
		return numeroChiaviDistanza;
	}

	public void setNumeroChiaviDistanza(int numeroChiaviDistanza) {
		this.numeroChiaviDistanza = numeroChiaviDistanza;
	}

	public int getNumeroChiaviNonADistanza() {
		return numeroChiaviNonADistanza;
	}

	public void setNumeroChiaviNonADistanza(int numeroChiaviNonADistanza) {
		this.numeroChiaviNonADistanza = numeroChiaviNonADistanza;
	}
	
	public int getNumeroCarteRicaricaElettrica() {
		return numeroCarteRicaricaElettrica;
	}

	public void setNumeroCarteRicaricaElettrica(int numeroCarteRicaricaElettrica) {
		this.numeroCarteRicaricaElettrica = numeroCarteRicaricaElettrica;
	}

	public int getNumeroCaviRicarica() {
		return numeroCaviRicarica;
	}

	public void setNumeroCaviRicarica(int numeroCaviRicarica) {
		this.numeroCaviRicarica = numeroCaviRicarica;
	}

	/**
	 * Asks every point, DELETED ones included, to set its photo URLs for the given appointment;
	 * does nothing when there are no points.
	 */
	public void setPathFotoDanniSePresenti(Context context, String idAppuntamento, boolean isSostitutivo) {
		if (hasPunti()) {
			for (Punto punto : punti) {
				punto.setUrlPhotosIfPresent(context, idAppuntamento, isSostitutivo);
			}
		}
	}
	
	/**
	 * Removes photos only from points whose sync status equals syncStatus, whatever that status
	 * is.
	 */
	public void rimuoviFotoDiPuntiEliminati(Context context, Punto.SYNC_STATUS syncStatus) {
		if (hasPunti()) {
			for (Punto punto : punti) {
				if (punto.getSyncStatus() == syncStatus) {
					punto.removePhotos(context);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "Perizia{" +
				"punti=" + punti +
				", updatedLocally=" + updatedLocally +
				", presenzaDocumentiVeicolo=" + presenzaDocumentiVeicolo +
				", isVehicleDirty=" + isVehicleDirty +
				", hasNavigator=" + hasNavigator +
				", isDocCompliant=" + isDocCompliant +
				", presenzaTendalinoBagagliaio=" + presenzaTendalinoBagagliaio +
				", presenzaDotazioni=" + presenzaDotazioni +
				", presenzaLibrettoOriginale=" + presenzaLibrettoOriginale +
				", numeroChiaviDistanza=" + numeroChiaviDistanza +
				", numeroChiaviNonADistanza=" + numeroChiaviNonADistanza +
				", fromVeicolo=" + fromVeicolo +
				", idPerizia='" + idPerizia + '\'' +
				'}';
	}

	private String puntiToString() {
		String s;
		if (punti.isEmpty()) s = "null";
		else {
			s = "[";
			for (Punto p : punti) {
				s += p.toString() + ",";
			}
			if (s.length() > 0 && s.charAt(s.length() -1) == ',') {
				s = s.substring(0, s.length() -1);
			}
			s += "]";
		}
		return s;
	}

	/**
	 * Sorts by reference number, then renumbers consecutively from 1 so gaps disappear: references
	 * 3, 7 and 5 become 1, 2 and 3 in that order. Deleted points still in the list take part and
	 * use up numbers unless removeDeletedPoints runs first.
	 */
	public void reorderPoints() {
		if (punti != null) {
			Collections.sort(punti, new Comparator<Punto>() {
				@Override
				public int compare(Punto o1, Punto o2) {
					return o1.getNumeroRiferimento() - o2.getNumeroRiferimento();
				}
			});
		}

		// Reset numbering of the list
		int counter = STARTING_COUNTER_OF_THE_LIST;
		for (Punto punto : punti) {
			punto.setNumeroRiferimento(counter++);
		}
	}
	
	/**
	 * Walks backwards so that removing an element never shifts the indices still to be visited; a
	 * forward loop with this body would skip the element after each removal.
	 */
	public void removeDeletedPoints() {
		for (int i = punti.size() - 1 ; i >= 0 ; i--) {
			Punto tempPunto = punti.get(i);
			if (tempPunto.getSyncStatus().equals(Punto.SYNC_STATUS.DELETED)) {
				punti.remove(tempPunto);
			}
		}
	}

    public String getIdPerizia() {
        return idPerizia;
    }

	public boolean isFromVeicolo() {
		return fromVeicolo;
	}
}
