/*
 * Holds one marked point: its position, type and importance (each as id, code and label), a free
 * description, X/Y coordinates in percent, up to three photo slots, a template id and a sync
 * status. A point comes either from the field constructor, which marks it JUST_ADDED and manual,
 * or from a server JSON object, which marks it IMMUTED, scales the coordinates by 100 and leaves
 * the photo slots empty. After JSON loading, setUrlPhotosIfPresent fills the slots from files
 * already on the device, named after numeroRiferimento. hasCoordinates compares positions with a
 * tolerance, and setSyncStatus records later changes.
 */
package it.app3.mercury.models;

import android.content.Context;
import android.util.Log;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.helper.GalleryHelper;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.helper.mercury.PhotoHelper;

import java.io.File;

import org.json.JSONObject;

public class Punto extends AbstractModel {

	private static final long serialVersionUID = 1116118409873957876L;

	private static final String TAG = Punto.class.getSimpleName();

	/**
	 * Inside this class only JUST_ADDED and IMMUTED are assigned, one by each constructor; every
	 * other state arrives through setSyncStatus, and isDeleted tests for DELETED.
	 */
	public enum SYNC_STATUS {
		JUST_ADDED, //appena aggiunto
		NEW,        //creato ma della precedente perizia
		EDITED,     //modificato
		IMMUTED,    //identico alla versione in down/upload
		DELETED;     //marcato ma non cancellato anche dal db
	}

	private SYNC_STATUS syncStatus;

	/**
	 * Stays null for points built with the field constructor until setIdPunto is called.
	 */
	private String idPunto; //id persistente su db
	/**
	 * Also drives the photo file names looked up by setUrlPhotosIfPresent and is the only value
	 * compared by hasSameRiferimentoOf, so changing it after photos are saved changes which files
	 * are found.
	 */
	private int numeroRiferimento;
	private String idPosizioneDanno;
	private String codicePosizioneDanno;
	private String posizioneDanno;

	private String idTipologiaDanno;
	private String codiceTipologiaDanno;
	private String tipologiaDanno;

	private String idImportanzaDanno;
	private String codiceImportanzaDanno;
	private String rgbImportanzaDanno;
	private String importanza;

	private String descrizione;

	/**
	 * Both coordinates are in percent units, the same units as THRESHOLD in hasCoordinates; JSON
	 * values are multiplied by 100 before they land here.
	 */
	private double percX;
	private double percY;

	/**
	 * A null slot means empty, which hasFoto and canAddPhoto rely on; when filled by
	 * setUrlPhotosIfPresent a slot holds a full file path, not a bare code.
	 */
	private String codiceFotografia_1;
	private String codiceFotografia_2;
	private String codiceFotografia_3;

	/**
	 * contiene il guid in caso il punto provenga da una perizia template. valore di default "00000000-0000-0000-0000-000000000001" per punti inseriti manualmente
	 */
	private String idTemplatePerizia;

	/**
	 * serve per capire se il punto provenga da una perizia template oppure
	 * da punti creati manualmente dall'utente
	 */
	public static final String DEFAULT_GUID_PERIZIA_TEMPLATE = "00000000-0000-0000-0000-000000000001";

	/**
	 * Only the JSON path sets it, so getCreationDate returns null for points from the field
	 * constructor.
	 */
	private String dtCreazione; //data di creazione assegnata dal web service

	/**
	 * Builds a point created on the device: idPunto and dtCreazione stay null, and the template id
	 * is set to the manual marker.
	 */
	public Punto(int numeroRiferimento, String idPosizioneDanno, String codicePosizioneDanno, String posizioneDanno,
				 String idTipologiaDanno, String codiceTipologiaDanno, String tipologiaDanno,
				 String descrizione,
				 String idImportanzaDanno, String codiceImportanzaDanno, String rgbImportanzaDanno, String importanza,
				 String codiceFotografia1, String codiceFotografia2, String codiceFotografia3, double percX, double percY) {
		this.syncStatus = SYNC_STATUS.JUST_ADDED;
		this.numeroRiferimento = numeroRiferimento;

		this.idPosizioneDanno=idPosizioneDanno;
		this.codicePosizioneDanno=codicePosizioneDanno;
		this.posizioneDanno = posizioneDanno;

		this.idTipologiaDanno = idTipologiaDanno;
		this.codiceTipologiaDanno = codiceTipologiaDanno;
		this.tipologiaDanno = tipologiaDanno;

		this.idImportanzaDanno = idImportanzaDanno;
		this.codiceImportanzaDanno = codiceImportanzaDanno;
		this.rgbImportanzaDanno = rgbImportanzaDanno;
		this.importanza = importanza;

		this.descrizione = descrizione;

		this.percX = percX;
		this.percY = percY;

		this.codiceFotografia_1 = codiceFotografia1;
		this.codiceFotografia_2 = codiceFotografia2;
		this.codiceFotografia_3 = codiceFotografia3;

		this.idTemplatePerizia = DEFAULT_GUID_PERIZIA_TEMPLATE; //indico che e un punto manuale
	}

	/**
	 * Loads a point from a server JSON object; fillFromJson decides the defaults used for missing
	 * keys.
	 */
	public Punto(JSONObject JSONPunto) {
		super();
		this.fillFromJson(JSONPunto);
	}

	/**
	 * A missing Nr gives 0 through optInt, and a missing XPerc or YPerc gives NaN through
	 * optDouble, which stays NaN after scaling.
	 */
	private void fillFromJson(JSONObject JSONPunto) {
		this.syncStatus = SYNC_STATUS.IMMUTED;
		this.numeroRiferimento = JSONPunto.optInt("Nr");
		this.idPunto = JsonHelper.optNullString(JSONPunto,"IdPeriziaDanno");
		this.idPosizioneDanno = JsonHelper.optNullString(JSONPunto, "IdTipoPosizioneDanno");
		this.codicePosizioneDanno = JsonHelper.optNullString(JSONPunto, "CodPosizione");
		this.posizioneDanno = JsonHelper.optNullString(JSONPunto, "PosizioneDanno");

		this.idTipologiaDanno = JsonHelper.optNullString(JSONPunto, "IdTipoDanno");
		this.codiceTipologiaDanno = JsonHelper.optNullString(JSONPunto, "CodiceTipoDanno");
		this.tipologiaDanno = JsonHelper.optNullString(JSONPunto, "TipoDanno");

		this.idImportanzaDanno = JsonHelper.optNullString(JSONPunto, "IdTipoImportanzaDanno");
		this.codiceImportanzaDanno = JsonHelper.optNullString(JSONPunto, "CodiceImportanzaDanno");
		this.rgbImportanzaDanno = JsonHelper.optNullString(JSONPunto, "RGBImportanzaDanno");
		this.importanza = JsonHelper.optNullString(JSONPunto, "ImportanzaDanno");

		this.descrizione = JsonHelper.optNullString(JSONPunto, "DescrizioneDanno");

		// Scaling by 100 puts server values in percent units, e.g. XPerc 0.375 becomes percX 37.5.
		this.percX = JSONPunto.optDouble("XPerc") * 100;
		this.percY = JSONPunto.optDouble("YPerc") * 100;

		this.idTemplatePerizia = JsonHelper.optNullString(JSONPunto, "IdPeriziaTemplate");
		// A null template id falls back to the same manual marker the field constructor uses, so
		// getIdTemplatePerizia does not return null for JSON-loaded points.
		if (this.idTemplatePerizia == null) {
			this.idTemplatePerizia = DEFAULT_GUID_PERIZIA_TEMPLATE; //indico che e un punto manuale
		}
		this.dtCreazione = JsonHelper.optNullString(JSONPunto, "DtCreazione");

		// Photo slots start empty; call setUrlPhotosIfPresent afterwards to attach files already
		// stored on the device.
		this.codiceFotografia_1 = null;
		this.codiceFotografia_2 = null;
		this.codiceFotografia_3 = null;
	}

	/**
	 * Checks three paths in the image directory, one per slot index 1 to 3, each named from
	 * idAppuntamento, isSostitutivo and numeroRiferimento. A slot is set only when its file
	 * exists; a missing file leaves that slot as it was, so earlier values are not cleared.
	 */
	public void setUrlPhotosIfPresent(Context context, String idAppuntamento, boolean isSostitutivo) {

		String target = PhotoHelper.getImagePath(context) + File.separator + this.getImageName(idAppuntamento, isSostitutivo, 1);
		if (PhotoHelper.fileExists(target)) {
			this.codiceFotografia_1 = target;
			Log.d(TAG, "photo present: " + target);
		}
		else {
			Log.d(TAG, "photo not present: " + target);
		}

		target = PhotoHelper.getImagePath(context) + File.separator + this.getImageName(idAppuntamento, isSostitutivo, 2);
		if (PhotoHelper.fileExists(target)) {
			this.codiceFotografia_2 = target;
			Log.d(TAG, "photo present: " + target);
		}
		else {
			Log.d(TAG, "photo not present: " + target);
		}

		target = PhotoHelper.getImagePath(context) + File.separator + this.getImageName(idAppuntamento, isSostitutivo, 3);
		if (PhotoHelper.fileExists(target)) {
			this.codiceFotografia_3 = target;
			Log.d(TAG, "photo present: " + target);
		}
		else {
			Log.d(TAG, "photo not present: " + target);
		}
	}

	/**
	 * The index is the 1-based slot number, passed together with numeroRiferimento to the naming
	 * rule in PhotoHelper.
	 */
	private String getImageName(String idAppuntamento, boolean isSostitutivo, int index) {
		return PhotoHelper.getNomeImmagineFotoDanno(idAppuntamento, isSostitutivo, this.numeroRiferimento, index);
	}

	@Override
	public String toString() {
		return "Punto{" +
				"idPunto='" + idPunto + '\'' +
				", syncStatus=" + syncStatus +
				", numeroRiferimento=" + numeroRiferimento +
				", idPosizioneDanno='" + idPosizioneDanno + '\'' +
				", codicePosizioneDanno='" + codicePosizioneDanno + '\'' +
				", posizioneDanno='" + posizioneDanno + '\'' +
				", idTipologiaDanno='" + idTipologiaDanno + '\'' +
				", codiceTipologiaDanno='" + codiceTipologiaDanno + '\'' +
				", tipologiaDanno='" + tipologiaDanno + '\'' +
				", idImportanzaDanno='" + idImportanzaDanno + '\'' +
				", codiceImportanzaDanno='" + codiceImportanzaDanno + '\'' +
				", rgbImportanzaDanno='" + rgbImportanzaDanno + '\'' +
				", importanza='" + importanza + '\'' +
				", descrizione='" + descrizione + '\'' +
				", percX=" + percX +
				", percY=" + percY +
				", codiceFotografia_1='" + codiceFotografia_1 + '\'' +
				", codiceFotografia_2='" + codiceFotografia_2 + '\'' +
				", codiceFotografia_3='" + codiceFotografia_3 + '\'' +
				", idTemplatePerizia='" + idTemplatePerizia + '\'' +
				'}';
	}

	private static final double THRESHOLD = 0.5d; //valore sotto il quale due punti si considerano gli stessi

	/**
	 * il metodo restituisce true in presenza di un punto avente le coordinate equivalenti a quelle passate come parametri
	 * @param compPercX coordinata X percentuale da confrontare
	 * @param compPercY coordinata Y percentuale da confrontare
	 */
	public boolean hasCoordinates(double compPercX, double compPercY) {
		// Both axes must differ by strictly less than THRESHOLD: with percX 25.0 and percY 10.0,
		// the pair (25.4, 10.3) matches, while (25.4, 10.6) fails because 0.6 is not below 0.5.
		if (Math.abs(this.percX - compPercX) >= THRESHOLD) {
			return false;
		}
		return !(Math.abs(this.percY - compPercY) >= THRESHOLD);
	}

	public void setSyncStatus(SYNC_STATUS ss) {
		this.syncStatus = ss;
	}

	public SYNC_STATUS getSyncStatus() {
		return this.syncStatus;
	}

	public String getIdPunto() {
		return idPunto;
	}

	public void setIdPunto(String idPunto) {
		this.idPunto = idPunto;
	}

	public int getNumeroRiferimento() {
		return numeroRiferimento;
	}

	public void setNumeroRiferimento(int numeroRiferimento) {
		this.numeroRiferimento = numeroRiferimento;
	}

	public String getIdPosizioneDanno() {
		return idPosizioneDanno;
	}

	public void setIdPosizioneDanno(String idPosizioneDanno) {
		this.idPosizioneDanno = idPosizioneDanno;
	}

	public String getCodicePosizioneDanno() {
		return codicePosizioneDanno;
	}

	public void setCodicePosizioneDanno(String codicePosizioneDanno) {
		this.codicePosizioneDanno = codicePosizioneDanno;
	}

	public String getPosizioneDanno() {
		return posizioneDanno;
	}

	public void setPosizioneDanno(String posizioneDanno) {
		this.posizioneDanno = posizioneDanno;
	}

	public String getIdTipologiaDanno() {
		return idTipologiaDanno;
	}

	public void setIdTipologiaDanno(String idTipologiaDanno) {
		this.idTipologiaDanno = idTipologiaDanno;
	}

	public String getCodiceTipologiaDanno() {
		return codiceTipologiaDanno;
	}

	public void setCodiceTipologiaDanno(String codiceTipologiaDanno) {
		this.codiceTipologiaDanno = codiceTipologiaDanno;
	}

	public String getTipologiaDanno() {
		return tipologiaDanno;
	}

	public void setTipologiaDanno(String tipologiaDanno) {
		this.tipologiaDanno = tipologiaDanno;
	}

	public String getIdImportanzaDanno() {
		return idImportanzaDanno;
	}

	public void setIdImportanzaDanno(String idImportanzaDanno) {
		this.idImportanzaDanno = idImportanzaDanno;
	}

	public String getCodiceImportanzaDanno() {
		return codiceImportanzaDanno;
	}

	public void setCodiceImportanzaDanno(String codiceImportanzaDanno) {
		this.codiceImportanzaDanno = codiceImportanzaDanno;
	}

	public String getRgbImportanzaDanno() {
		return rgbImportanzaDanno;
	}

	public void setRgbImportanzaDanno(String rgbImportanzaDanno) {
		this.rgbImportanzaDanno = rgbImportanzaDanno;
	}

	public String getImportanza() {
		return importanza;
	}

	public void setImportanza(String importanza) {
		this.importanza = importanza;
	}

	public String getDescrizione() {
		return descrizione;
	}

	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}

	public double getPercX() {
		return percX;
	}

	public void setPercX(double percX) {
		this.percX = percX;
	}

	public double getPercY() {
		return percY;
	}

	public void setPercY(double percY) {
		this.percY = percY;
	}

	public String getCodiceFotografia_1() {
		return codiceFotografia_1;
	}

	public void setCodiceFotografia_1(String codiceFotografia_1) {
		this.codiceFotografia_1 = codiceFotografia_1;
	}

	public String getCodiceFotografia_2() {
		return codiceFotografia_2;
	}

	public void setCodiceFotografia_2(String codiceFotografia_2) {
		this.codiceFotografia_2 = codiceFotografia_2;
	}

	public String getCodiceFotografia_3() {
		return codiceFotografia_3;
	}

	public void setCodiceFotografia_3(String codiceFotografia_3) {
		this.codiceFotografia_3 = codiceFotografia_3;
	}

	/**
	 * Looks only at the first slot, so a point whose photos sit only in slot 2 or 3 reports false.
	 */
	public boolean hasFoto() {
		return (this.codiceFotografia_1 != null);
	}

	/**
	 * Compares reference numbers only; p2 must be non-null or the field access throws.
	 */
	public boolean hasSameRiferimentoOf(Punto p2) {
		return this.numeroRiferimento == p2.numeroRiferimento;
	}

	public boolean isDeleted() {
		return (this.syncStatus == SYNC_STATUS.DELETED);
	}

	public String getIdTemplatePerizia() {
		return this.idTemplatePerizia;
	}

	public String getCreationDate() {
		return this.dtCreazione;
	}

	/**
	 * True while at least one of the three slots is null, whichever slot it is.
	 */
	public boolean canAddPhoto() {
		return (this.codiceFotografia_1 == null
				|| this.codiceFotografia_2 == null
				|| this.codiceFotografia_3 == null);
	}

	/**
	 * Text made only of whitespace counts as no description.
	 */
	public boolean hasDescrizione(){
		return this.descrizione!=null && this.descrizione.trim().length()>0;
	}

	/**
	 * Passes each non-null path to GalleryHelper; the fields keep their values afterwards, so
	 * hasFoto and canAddPhoto give the same answers until the slots are set to null.
	 */
	public void removePhotos(Context ctx) {
		if (this.codiceFotografia_1 != null) {
			GalleryHelper.removePhotoFromGallery(ctx, this.codiceFotografia_1);
		}
		if (this.codiceFotografia_2 != null) {
			GalleryHelper.removePhotoFromGallery(ctx, this.codiceFotografia_2);
		}
		if (this.codiceFotografia_3 != null) {
			GalleryHelper.removePhotoFromGallery(ctx, this.codiceFotografia_3);
		}
	}
}
