/*
 * Builds the multipart body that uploads a finished report (Verbale). Plain fields go in as string
 * parts, the operator and customer signatures as PNG files, the signed contract as a PDF, and the
 * surveyed points and questionnaire answers as JSON array strings. getParameters picks one of two
 * builders from the appointment's movement code, and both share helpers for the other-person
 * fields, the checklist, the signature and PDF parts and the JSON encoding. The signature PNGs are
 * written under fixed names in the app cache directory, so each build replaces the previous files.
 * Any other movement code yields null.
 */
package it.app3.mercury.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import it.app3.android.blowfish.mime.MultipartTypedOutput;
import it.app3.android.blowfish.mime.TypedFile;
import it.app3.android.blowfish.mime.TypedString;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.jsonifier.PuntoJsonifier;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.Domanda;
import it.app3.mercury.models.Perizia;
import it.app3.mercury.models.Punto;
import it.app3.mercury.models.local.Verbale;
import it.app3.mercury.storage.MercuryStorageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviaPeriziaParametersCreator {
	
	private static final String TAG = InviaPeriziaParametersCreator.class.getSimpleName();
	
	private static final String
		PARAMETER_ID_CONSEGNA_VEICOLO = "IdConsegnaVeicolo",
		PARAMETER_CODICE_CONTRATTO = "CodContratto",
		PARAMETER_PDF_CONTRACT = "pdfContract",
		PARAMETER_ID_RITIRO_VEICOLO = "IdRitiroVeicolo",
		PARAMETER_ID_VEICOLO = "IdVeicolo",
		PARAMETER_DATA_PERIZIA = "DtPerizia",
		PARAMETER_COSTO_CARBURANTE = "CostoCarburante",
		PARAMETER_COSTO_CARBURANTE_DA_ADDEBITARE = "CostoCarburanteDaAddebitare",
		PARAMETER_DENOMINAZIONE_PERSONA_CONSEGNA = "DenominazionePersonaConsegna",
		PARAMETER_NUMERO_PATENTE_PERSONA_CONSEGNA = "NrPatentePersonaConsegna",
		PARAMETER_TELEFONO_PERSONA_CONSEGNA = "TelefonoPersonaConsegna",
		PARAMETER_CELLULARE_PERSONA_CONSEGNA = "CellPersonaConsegna",
		PARAMETER_DATA_SCADENZA_PATENTE_PERSONA_CONSEGNA = "DtScadenzaPatentePersonaConsegna",
		PARAMETER_SIGN_OPERATOR = "signOperator",
		PARAMETER_SIGN_CUSTOMER = "signCustomer",
		PARAMETER_LISTA_PUNTI = "survey",
		PARAMETER_SURVEY_ANSWER = "answers",
		PARAMETER_NUMERO_CHIAVI_DISTANZA = "NrChiaviDistanza",
		PARAMETER_NUMERO_CHIAVI_NO_DISTANZA = "NrChiaviNoDistanza",
		PARAMETER_NUMERO_CARTE_RICARICA = "NrCarteRicaricaElettrica",
		PARAMETER_NUMERO_CAVI_RICARICA = "NrCaviRicarica",
		PARAMETER_CHECK_DOCUMENTI_VEICOLO = "FlgDocumentiVeicolo",
		PARAMETER_CHECK_VEHICLE_DIRTY = "FlgAutoSporca",
		PARAMETER_CHECK_NAVIGATOR = "FlgDiscoNavigatore",
		PARAMETER_CHECK_DOC_COMPLIANT = "FlgDocUnicoCopiaConforme",
		PARAMETER_CHECK_TENDALINO_BAGAGLIAIO = "FlgTendalinoBagagliaio",
		PARAMETER_CHECK_DOTAZIONI = "FlgDotazioni",
		PARAMETER_CHECK_LIBRETTO_ORIGINALE = "FlgLibrettoOriginale",
		PARAMETER_PERCORRENZA = "Percorrenza",
		PARAMETER_ID_TICKET = "IdTicket";

	private static final String 
		PARAMETER_ID_PIAZZALE = "IdPiazzale";
	
	
	private static final String 
		PARAMETER_ID_RICHIESTA_ACQUISTO = "IdRichiestaAcquisto",
		PARAMETER_ID_PERIZIA = "IdPerizia",
		PARAMETER_CODICE_RICHIESTA_ACQUISTO = "CodRichiestaAcquisto",
		PARAMETER_NUMERO_OTTAVI_PIENO_CARBURANTE = "NrOttaviPienoCarburante";
	
	private static final String
		PARAMETER_ID_PERIZIA_SOSTITUTIVO = "IdPeriziaSostitutivo",
		PARAMETER_TARGA_SOSTITUTIVO = "TargaSostitutivo",
		PARAMETER_NOTE_PERIZIA_VEICOLO_SOSTITUTIVO = "NotePeriziaVeicoloSostitutivo",
		PARAMETER_NOTE_PERIZIA_VEICOLO = "NotePeriziaVeicolo",
		PARAMETER_LISTA_PUNTI_SOSTITUTIVO = "surveySubst";
	
	private static final String
		PARAMETER_SURVEY_REQUEST_ID = "IdLogisticaDomandaQuestionario",
		PARAMETER_SURVEY_REQUEST_MAX_LEVEL = "LivelloMax",
		PARAMETER_SURVEY_RESPONSE_LEVEL = "LivelloRisposta";
	
	/**
	 * Report read by every builder and helper; it is set once in the constructor and shared by all
	 * calls on this instance.
	 */
	private Verbale verbale;	
	private Context context;
	/**
	 * Built from the same context; it supplies the stored signature bitmaps and the path of the
	 * signed contract PDF.
	 */
	private MercuryStorageManager storageManager;
	
	public InviaPeriziaParametersCreator(Context context, Verbale verbale){
		this.verbale = verbale;
		this.context = context;
		this.storageManager = new MercuryStorageManager(context);
	}
	
	/**
	 * Callers must handle a null result and an IllegalStateException, which the builders raise
	 * when the signature or PDF parts cannot be built.
	 */
	public MultipartTypedOutput getParameters(){
		// movimenti 3 e 4: veicolo sostitutivo; movimenti 5 e 6: contratti
		switch (verbale.getAppuntamento().getCodiceMovimento()) {
			case Appuntamento.RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE:
			case Appuntamento.CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE:
				return getParametersForReplacementCar();
			case Appuntamento.RITIRO_PER_FINE_CONTRATTO:
			case Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO:
				return getParametersForContracts();
		}
		
		// Reached for any movement code outside the four cases, so no body is built.
		return null;
	}
	
	/**
	 * Builds the body for the two replacement-car movements. It reads both the main perizia and
	 * the replacement vehicle's perizia, and unlike the contract flow it sends both point lists.
	 */
	private MultipartTypedOutput getParametersForReplacementCar(){
		MultipartTypedOutput parameters = new MultipartTypedOutput();
		parameters.addPart(PARAMETER_ID_RICHIESTA_ACQUISTO, new TypedString(verbale.getAppuntamento().getIdRichiestaAcquisto()));
		parameters.addPart(PARAMETER_CODICE_RICHIESTA_ACQUISTO, new TypedString(verbale.getAppuntamento().getCodiceRichiestaAcquisto()));

		// Mileage is taken from the replacement-vehicle getter here, as it is in the contract
		// flow.
		parameters.addPart(PARAMETER_PERCORRENZA, new TypedString(
				Integer.toString(verbale.getPercorrenzaVeicoloSostitutivo())));			
		parameters.addPart(PARAMETER_DATA_PERIZIA, new TypedString(SystemConstant.DATE_TIME_USA_FORMATTER.format(verbale.getDataPerizia())));
		
		setUtilizzatoreParameters(parameters);
		
		//checklist
		setChecklistParameters(this.verbale, parameters);
		
		// The eighths of fuel go through SystemConstant's decimal format, whereas the contract
		// flow writes the same field with Double.toString.
		parameters.addPart(PARAMETER_NUMERO_OTTAVI_PIENO_CARBURANTE, new TypedString(
				SystemConstant.getDecimalFormatWithPointSeparator().format(verbale.getCarburanteVeicoloSostitutivo())));
		
		//se ho effettivamente una perizia ed è upload su db non va mandato l'ID, altrimento sì 
		if (verbale.getAppuntamento().getPerizia() != null && verbale.getAppuntamento().getPerizia().getIdPerizia() != null
				&& !verbale.getAppuntamento().getPerizia().isFromVeicolo()){
			// When any of the three conditions fails, the IdPerizia part is left out entirely
			// rather than sent empty.
			parameters.addPart(PARAMETER_ID_PERIZIA, new TypedString(verbale.getAppuntamento().getPerizia().getIdPerizia()));
		}

		//se ho effettivamente una perizia sostitutivo ed è upload su db non va mandato l'ID, altrimenti sì
		if (verbale.getAppuntamento().getPeriziaVeicoloSostitutivo() != null && verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getIdPerizia() != null
				&& !verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().isFromVeicolo()){
			parameters.addPart(PARAMETER_ID_PERIZIA_SOSTITUTIVO, new TypedString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getIdPerizia()));
		}
		
		// Whitespace-only notes count as empty and are not sent; getVeicolo() is dereferenced
		// without a null check.
		if (this.verbale.getAppuntamento().getVeicolo().getNotePeriziaVeicolo() != null && this.verbale.getAppuntamento().getVeicolo().getNotePeriziaVeicolo().trim().length() != 0){
			parameters.addPart(PARAMETER_NOTE_PERIZIA_VEICOLO, new TypedString(this.verbale.getAppuntamento().getVeicolo().getNotePeriziaVeicolo()));
		}
		// hasVeicoloSostitutivo is checked first so that getVeicoloSostitutivo() is only read when
		// a replacement vehicle exists.
		if (this.verbale.getAppuntamento().hasVeicoloSostitutivo() && this.verbale.getAppuntamento().getVeicoloSostitutivo().getNotePeriziaVeicolo() != null && this.verbale.getAppuntamento().getVeicoloSostitutivo().getNotePeriziaVeicolo().trim().length() != 0){
			parameters.addPart(PARAMETER_NOTE_PERIZIA_VEICOLO_SOSTITUTIVO, new TypedString(this.verbale.getAppuntamento().getVeicoloSostitutivo().getNotePeriziaVeicolo()));
		}
		
		// A missing ticket is only logged, and the body is still built without IdTicket.
		if(this.verbale.getAppuntamento().hasTicket()){
			parameters.addPart(PARAMETER_ID_TICKET, new TypedString(verbale.getAppuntamento().getTicket().getIdTicket()));
		}
		else{
			Log.e(TAG, "ticket is missing");
		}
		
		// The plate is sent only when the replacement vehicle exists and its plate is non-null;
		// otherwise the body goes out without it and the gap is logged.
		if(this.verbale.getAppuntamento().hasVeicoloSostitutivo() && this.verbale.getAppuntamento().getVeicoloSostitutivo().getTarga() != null){
			parameters.addPart(PARAMETER_TARGA_SOSTITUTIVO, new TypedString(verbale.getAppuntamento().getVeicoloSostitutivo().getTarga()));
		}
		else{
			Log.e(TAG, "targa sostitutivo is missing");
		}
		
		// A failure while building the signature or PDF parts fails the whole request, so a report
		// never goes out without them.
		try{
			//setto i parameteri con la firma dell'operatore e del cliente e l'eventuale contratto firmato
			setSignatureAndContractParameters(this.verbale, parameters);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// The checked IOException is wrapped as unchecked, so getParameters needs no throws
			// clause and the caller gets an IllegalStateException whose cause is the original
			// error.
			throw new IllegalStateException(e);
		}

		// "survey" carries the points of the main perizia and "surveySubst" those of the
		// replacement vehicle's perizia; a missing perizia sends "[]".
		parameters.addPart(PARAMETER_LISTA_PUNTI, new TypedString(getPeriziaVeicolo(this.verbale.getAppuntamento(), false)));

		// With true, getPeriziaVeicolo reads getPeriziaVeicoloSostitutivo().
		parameters.addPart(PARAMETER_LISTA_PUNTI_SOSTITUTIVO, new TypedString(getPeriziaVeicolo(this.verbale.getAppuntamento(), true)));
		
		parameters.addPart(PARAMETER_SURVEY_ANSWER, new TypedString(getAnswers()));
		
		return parameters;
	}
	
	/**
	 * Builds the body for the start-of-contract delivery and the end-of-contract pickup. Only the
	 * replacement vehicle's perizia is used here, both for its ID and for its points.
	 */
	private MultipartTypedOutput getParametersForContracts(){
		MultipartTypedOutput parameters = new MultipartTypedOutput();
		// Only the two contract codes reach this method, so the else branch handles
		// RITIRO_PER_FINE_CONTRATTO and reads the pickup record instead of the delivery record.
		if(this.verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO){
			parameters.addPart(PARAMETER_ID_CONSEGNA_VEICOLO, new TypedString(verbale.getAppuntamento().getConsegnaVeicoloContratto().getIdConsegnaVeicolo()));
			parameters.addPart(PARAMETER_CODICE_CONTRATTO, new TypedString(verbale.getAppuntamento().getConsegnaVeicoloContratto().getCodiceContratto()));
		}
		else{
			parameters.addPart(PARAMETER_ID_RITIRO_VEICOLO, new TypedString(verbale.getAppuntamento().getRitiroVeicoloContratto().getIdRitiroVeicolo()));
			parameters.addPart(PARAMETER_CODICE_CONTRATTO, new TypedString(verbale.getAppuntamento().getRitiroVeicoloContratto().getCodiceContratto()));
		}
		
		//se c'è una perizia sostitutivo ed è upload su db non va mandato l'ID, altrimenti sì
		if (verbale.getAppuntamento().getPeriziaVeicoloSostitutivo() != null 
				&& verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getIdPerizia() != null
				&& !verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().isFromVeicolo()){
			// In this flow the replacement perizia's ID is sent under IdPerizia, not
			// IdPeriziaSostitutivo.
			parameters.addPart(PARAMETER_ID_PERIZIA, new TypedString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getIdPerizia()));
		}

		parameters.addPart(PARAMETER_ID_VEICOLO, new TypedString(verbale.getAppuntamento().getIdVeicolo()));
		
		parameters.addPart(PARAMETER_DATA_PERIZIA, new TypedString(SystemConstant.DATE_TIME_USA_FORMATTER.format(verbale.getDataPerizia())));
		
		setUtilizzatoreParameters(parameters);
		
		parameters.addPart(PARAMETER_PERCORRENZA, new TypedString(
				Integer.toString(verbale.getPercorrenzaVeicoloSostitutivo())));
		
		setChecklistParameters(verbale, parameters);
		
		// The replacement vehicle's note is sent under NotePeriziaVeicolo when it is non-blank.
		if (this.verbale.getAppuntamento().getVeicoloSostitutivo().getNotePeriziaVeicolo() != null && this.verbale.getAppuntamento().getVeicoloSostitutivo().getNotePeriziaVeicolo().trim().length() != 0){
			parameters.addPart(PARAMETER_NOTE_PERIZIA_VEICOLO, new TypedString(this.verbale.getAppuntamento().getVeicoloSostitutivo().getNotePeriziaVeicolo()));
		}
		
		if(verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.CONSEGNA_PER_INIZIO_CONTRATTO
				|| verbale.getAppuntamento().getCodiceMovimento() == Appuntamento.RITIRO_PER_FINE_CONTRATTO){
			
			// A missing yard ID is only logged as a warning, and the body is built without
			// IdPiazzale.
			if(verbale.hasIdPiazzale()){
				parameters.addPart(PARAMETER_ID_PIAZZALE, new TypedString(verbale.getIdPiazzaleVeicolosostitutivo()));
			}else{
				Log.w(TAG, "missing id piazzale");
			}
			
		}
		
				
		//SE IL CONTRATTO CONTIENE NBT 
		if (verbale.getAppuntamento().getConsegnaVeicoloContratto() != null && verbale.getAppuntamento().getConsegnaVeicoloContratto().isContrattoNBT()){
			// Fuel eighths are sent only from 0 to 8 inclusive, so a value of 9 or -1 is left out.
			// Negative costs are also left out, which lets a negative number mean "not set".
			if(verbale.getAppuntamento().getConsegnaVeicoloContratto().getNumeroOttaviCarburante()>=0 && verbale.getAppuntamento().getConsegnaVeicoloContratto().getNumeroOttaviCarburante()<=8){
				parameters.addPart(PARAMETER_NUMERO_OTTAVI_PIENO_CARBURANTE,
						new TypedString(Double.toString(verbale.getAppuntamento().getConsegnaVeicoloContratto().getNumeroOttaviCarburante())));
			}
			if(verbale.getAppuntamento().getConsegnaVeicoloContratto().getCostoCarburante()>=0){
				parameters.addPart(PARAMETER_COSTO_CARBURANTE,
						new TypedString(Double.toString(verbale.getAppuntamento().getConsegnaVeicoloContratto().getCostoCarburante())));
			}
			if(verbale.getAppuntamento().getConsegnaVeicoloContratto().getCostoCarburanteDaAddebitare()>=0){
				parameters.addPart(PARAMETER_COSTO_CARBURANTE_DA_ADDEBITARE,
						new TypedString(Double.toString(verbale.getAppuntamento().getConsegnaVeicoloContratto().getCostoCarburanteDaAddebitare())));
			}
		}
		
		// The same rules apply to the pickup record. This block runs after the delivery block, so
		// when both records are NBT contracts the fuel parts are added twice.
		if (verbale.getAppuntamento().getRitiroVeicoloContratto() != null && verbale.getAppuntamento().getRitiroVeicoloContratto().isContrattoNBT()){
			if(verbale.getAppuntamento().getRitiroVeicoloContratto().getNumeroOttaviCarburante()>=0 && verbale.getAppuntamento().getRitiroVeicoloContratto().getNumeroOttaviCarburante()<=8){
				parameters.addPart(PARAMETER_NUMERO_OTTAVI_PIENO_CARBURANTE,
						new TypedString(Double.toString(verbale.getAppuntamento().getRitiroVeicoloContratto().getNumeroOttaviCarburante())));
			}
			if(verbale.getAppuntamento().getRitiroVeicoloContratto().getCostoCarburante()>=0){
				parameters.addPart(PARAMETER_COSTO_CARBURANTE,
						new TypedString(Double.toString(verbale.getAppuntamento().getRitiroVeicoloContratto().getCostoCarburante())));
			}
			if(verbale.getAppuntamento().getRitiroVeicoloContratto().getCostoCarburanteDaAddebitare()>=0){
				parameters.addPart(PARAMETER_COSTO_CARBURANTE_DA_ADDEBITARE,
						new TypedString(Double.toString(verbale.getAppuntamento().getRitiroVeicoloContratto().getCostoCarburanteDaAddebitare())));
			}
		}
		
		try{
			//setto i parameteri con la firma dell'operatore e del cliente e l'eventuale contratto firmato
			setSignatureAndContractParameters(this.verbale, parameters);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
		
		// Under "survey" this flow sends the replacement vehicle's points (true), not the main
		// perizia's.
		parameters.addPart(PARAMETER_LISTA_PUNTI, new TypedString(getPeriziaVeicolo(this.verbale.getAppuntamento(), true)));
		
		parameters.addPart(PARAMETER_SURVEY_ANSWER, new TypedString(getAnswers()));
		

		return parameters;
	}
	
	/**
	 * Adds nothing unless a different person collects the vehicle. In that case the name is always
	 * sent, while licence number, phone and mobile are sent only when non-blank. The licence
	 * expiry is sent when non-null and is formatted with the same date-time formatter as
	 * DtPerizia.
	 */
	private void setUtilizzatoreParameters(MultipartTypedOutput parameters){
		if (this.verbale.hasPersonaDiversaCheRitira()){
			parameters.addPart(PARAMETER_DENOMINAZIONE_PERSONA_CONSEGNA, 
					new TypedString(this.verbale.getPersonaDiversaCheRitira().getNomeECognome()));
		
			if(this.verbale.getPersonaDiversaCheRitira().getNumeroPatente() != null && this.verbale.getPersonaDiversaCheRitira().getNumeroPatente().trim().length()!=0)
				parameters.addPart(PARAMETER_NUMERO_PATENTE_PERSONA_CONSEGNA, 
						new TypedString(this.verbale.getPersonaDiversaCheRitira().getNumeroPatente()));
			
			if (this.verbale.getPersonaDiversaCheRitira().getTelefono() != null && this.verbale.getPersonaDiversaCheRitira().getTelefono().trim().length()!=0)
				parameters.addPart(PARAMETER_TELEFONO_PERSONA_CONSEGNA, 
						new TypedString(this.verbale.getPersonaDiversaCheRitira().getTelefono()));
			
			if (this.verbale.getPersonaDiversaCheRitira().getCellulare() != null && this.verbale.getPersonaDiversaCheRitira().getCellulare().trim().length()!=0)
				parameters.addPart(PARAMETER_CELLULARE_PERSONA_CONSEGNA, 
						new TypedString(this.verbale.getPersonaDiversaCheRitira().getCellulare()));
			
			if (this.verbale.getPersonaDiversaCheRitira().getScadenzaPatente() != null)
				parameters.addPart(PARAMETER_DATA_SCADENZA_PATENTE_PERSONA_CONSEGNA, 
						new TypedString(SystemConstant.DATE_TIME_USA_FORMATTER.format(this.verbale.getPersonaDiversaCheRitira().getScadenzaPatente())));
		}
	}
	
	/**
	 * All three files are obtained before any part is added, so if either bitmap fails to write,
	 * no signature or PDF part reaches the body. The PDF is wrapped by path only, and its
	 * existence is not checked here.
	 */
	private void setSignatureAndContractParameters(Verbale verbale, MultipartTypedOutput parameters) throws IOException{
		
		File firmaOperatore = this.bitmapToTempFile(this.context, this.storageManager.loadFirmaOperatore(), "firma_operatore");
		File firmaCliente = this.bitmapToTempFile(this.context, this.storageManager.loadFirmaCliente(verbale.getAppuntamento().getIdAppuntamento()), "firma_cliente");
		File pdf = new File(this.storageManager.getContrattoFirmatoFilePath(verbale.getAppuntamento().getIdAppuntamento()));
		parameters.addPart(PARAMETER_SIGN_OPERATOR, new TypedFile("image/png", firmaOperatore));
		parameters.addPart(PARAMETER_SIGN_CUSTOMER, new TypedFile("image/png", firmaCliente));
		parameters.addPart(PARAMETER_PDF_CONTRACT, new TypedFile("application/pdf", pdf));
		
	}
	
	/**
	 * Both flows read the checklist from the replacement vehicle's perizia. Counts are written as
	 * decimal integers and flags as "true" or "false"; getPeriziaVeicoloSostitutivo() must be
	 * non-null or this throws.
	 */
	private void setChecklistParameters(Verbale verbale, MultipartTypedOutput parameters){
		//checklist
		parameters.addPart(PARAMETER_NUMERO_CHIAVI_DISTANZA, new TypedString(
				Integer.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getNumeroChiaviDistanza())));
		parameters.addPart(PARAMETER_NUMERO_CHIAVI_NO_DISTANZA, new TypedString(
				Integer.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getNumeroChiaviNonADistanza())));
		parameters.addPart(PARAMETER_NUMERO_CARTE_RICARICA, new TypedString(
				Integer.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getNumeroCarteRicaricaElettrica())));
		parameters.addPart(PARAMETER_NUMERO_CAVI_RICARICA, new TypedString(
				Integer.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getNumeroCaviRicarica())));
		parameters.addPart(PARAMETER_CHECK_DOCUMENTI_VEICOLO, new TypedString(
				Boolean.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getPresenzaDocumentiVeicoloAsBoolean())));
		parameters.addPart(PARAMETER_CHECK_VEHICLE_DIRTY, new TypedString(
				Boolean.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getIsVehicleDirtyAsBoolean())));
		parameters.addPart(PARAMETER_CHECK_NAVIGATOR, new TypedString(
				Boolean.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getHasNavigatorAsBoolean())));
		parameters.addPart(PARAMETER_CHECK_DOC_COMPLIANT, new TypedString(
				Boolean.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getIsDocCompliantAsBoolean())));
		parameters.addPart(PARAMETER_CHECK_TENDALINO_BAGAGLIAIO, new TypedString(
				Boolean.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getPresenzaTendalinoBagagliaioAsBoolean())));
		parameters.addPart(PARAMETER_CHECK_DOTAZIONI, new TypedString(
				Boolean.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getPresenzaDotazioniAsBoolean())));
		parameters.addPart(PARAMETER_CHECK_LIBRETTO_ORIGINALE, new TypedString(
				Boolean.toString(verbale.getAppuntamento().getPeriziaVeicoloSostitutivo().getPresenzaLibrettoOriginaleAsBoolean())));
	}
	
	/**
	 * The file name is fixed, so createNewFile returns false on later calls and that result is
	 * ignored. FileOutputStream then truncates the existing file, which means each call replaces
	 * the previous signature. The PNG is fully encoded in memory before the file is opened, and
	 * the finally block closes the stream even if the write fails.
	 */
	private File bitmapToTempFile(Context context, Bitmap signature, String fileName) throws IOException{
		File toReturn = new File(context.getCacheDir(), fileName);
		toReturn.createNewFile();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		signature.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
		byte[] bitmapdata = bos.toByteArray();
		FileOutputStream fos = new FileOutputStream(toReturn);
		try {
			fos.write(bitmapdata);
			fos.flush();
		} finally {
			fos.close();
		}
		return toReturn;
	}
	
	
	/**
	 * Builds a JSON array string of points, "[]" when there are none or no perizia. A point whose
	 * jsonifier returns null or throws is dropped, and the rest are still sent.
	 */
	private String getPeriziaVeicolo(Appuntamento appuntamento, boolean sostitutivo){
		JSONArray jPunti = new JSONArray();
		
		Perizia perizia = null;
		
		if(sostitutivo){
			perizia = appuntamento.getPeriziaVeicoloSostitutivo();
		}
		else{
			perizia = appuntamento.getPerizia();
		}
		
		if (perizia == null)
			return jPunti.toString();
		
		for (Punto punto : perizia.getPunti()) {
			// Each point is converted with the perizia's isFromVeicolo flag, so the point format
			// follows where the perizia came from.
			PuntoJsonifier jifier = new PuntoJsonifier(punto, perizia.isFromVeicolo());
			try {
				
				JSONObject jPunto = jifier.getJsonPunto();
				if (jPunto!= null)
					jPunti.put(jPunto);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The whole array is logged at debug level before it is returned.
		Log.d(TAG, "PUNTI: " + jPunti.toString());
		return jPunti.toString();
	}

	/**
	 * Each Domanda becomes an object with its ID, its maximum level and the chosen response ID.
	 * Any exception ends the loop silently and keeps only the objects already added; for example,
	 * if the second of three answers throws, the result holds just the first. A null questionnaire
	 * gives "[]".
	 */
	private String getAnswers(){
		JSONArray jAnswers = new JSONArray();
		
		try{

			for (Domanda domanda: this.verbale.getQuestionario()){
				JSONObject jAnswer = new JSONObject();
				jAnswer.put(PARAMETER_SURVEY_REQUEST_ID, domanda.getId());
				jAnswer.put(PARAMETER_SURVEY_REQUEST_MAX_LEVEL, domanda.getRequestMaxLevel());
				jAnswer.put(PARAMETER_SURVEY_RESPONSE_LEVEL, domanda.getAnswer().getResponseId());
				jAnswers.put(jAnswer);
			}
		}
		catch(Exception e){

		}
		return jAnswers.toString();

	}
}
