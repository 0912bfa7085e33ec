/*
 * Holds one record parsed from a server JSON object: ids, start and end dates, plates, requested
 * and ordered article lists, nested ticket, vehicle and contract objects, and a numeric movement
 * code. The JSON constructor allocates the lists, then fillFromJson reads the keys, builds the
 * joined article strings, makes sure both Perizia objects exist and sets status to NUOVO. Most
 * other methods are null checks, or lookups that branch on codiceMovimento, such as
 * getUtilizzatore and getCliente, which pick the ticket or one of the two contract objects as the
 * source. The no-arg constructor leaves every field null, 0 or false, lists included.
 */
package it.app3.mercury.models;

import android.content.Context;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.application.MercuryApplication;
import it.app3.mercury.helper.ConverterHelper;
import it.app3.mercury.helper.JsonHelper;
import it.app3.mercury.models.local.Cliente;
import it.app3.mercury.models.local.Utilizzatore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Appuntamento extends AbstractModel
{
	private static final long serialVersionUID = -7426340026516365035L;
	/**
	 * Values of codiceMovimento: isRitiro accepts 1, 3 and 5, isConsegna accepts 2, 4 and 6, and 7
	 * matches neither of them nor any branch of getUtilizzatore or getCliente.
	 */
	public static final int RITIRO_VEICOLO_CLIENTE_PRESSO_FORNITORE = 1;
	public static final int CONSEGNA_VEICOLO_CLIENTE_A_FORNITORE = 2;
	public static final int RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE = 3;
	public static final int CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE = 4;
	public static final int RITIRO_PER_FINE_CONTRATTO = 5;
	public static final int CONSEGNA_PER_INIZIO_CONTRATTO = 6;
	public static final int IMPEGNO_PERSONALE = 7;
	private String idAppuntamento;
	private String idRichiestaAcquisto;
	private String idTicket;
	private String idVeicolo;
	private String idVeicoloSostitutivo;
	private Date startDate;
	private Date endDate;
	private String subject;
	private String location;
	private String descrizione;
	private String targa;
	private String targaSostitutiva;
	private String articoliRichiestiString;
	private List<Articolo> articoliRichiesti;
	private String articoliOrdinatiString;
	private List<Articolo> articoliOrdinati;
	private String tipoDiMovimento;
	/**
	 * Read from CodTipoMovimento and set to -1 when the key is missing, or left at 0 by the no-arg
	 * constructor. Neither value matches a constant, so both give null people, an empty legal
	 * representative, and false from isConsegna, isRitiro and isForContratto.
	 */
	private int codiceMovimento;
	private String codiceRichiestaAcquisto;
	private Veicolo veicolo;
	private Veicolo veicoloSostitutivo;
	private Perizia perizia;
	private Perizia periziaVeicoloSostitutivo;
	/**
	 * True only when VerbaleBloccato is exactly 1; a missing key reads as 0, and 0 or any other
	 * number gives false.
	 */
	private boolean bloccato;
	/**
	 * Lifecycle of the record: fillFromJson always starts it at NUOVO and only setStatus moves it;
	 * isSincronizzato and apertoOModificato test it.
	 */
	public enum STATUS
	{
		NUOVO,
		APERTO_E_NON_MODIFICATO,
		MODIFICATO,
		CHIUSO_E_RIAPRIBILE,
		CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO,
		CHIUSO_E_SINCRONIZZATO,
	};
	private STATUS status;
	private List<Fornitore> fornitori;
	private Ticket ticket;
	private List<NotaTicket> noteTicket;
	/**
	 * Built once during parsing by joining article names; later changes to the lists returned by
	 * the getters do not refresh these strings.
	 */
	private String interventiOrdinati;
	private String interventiRichiesti;
	private ConsegnaVeicoloSostitutivo consegnaVeicoloSostitutivo;
	private RitiroVeicoloSostitutivo ritiroVeicoloSostitutivo;
	private ConsegnaVeicoloContratto consegnaVeicoloContratto;
	private RitiroVeicoloContratto ritiroVeicoloContratto;
	private List<Domanda> questionario;
	
	public List<Domanda> getQuestionario()
	{
		return questionario;
	}
	/**
	 * Allocation must come before fillFromJson, because the join helpers it calls iterate both
	 * article lists without a null check.
	 */
	public Appuntamento(JSONObject json) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException
	{
		super();
		// fillFromJson fills these lists in place
		fornitori = new ArrayList<Fornitore>();
		noteTicket = new ArrayList<NotaTicket>();
		articoliOrdinati = new ArrayList<Articolo>();
		articoliRichiesti = new ArrayList<Articolo>();
		questionario = new ArrayList<Domanda>();
		this.fillFromJson(json);
	}
	public Appuntamento()
	{
		super();
	}
	private void fillFromJson(JSONObject json) throws JSONException,JsonHelper.AbstractMethodTypeUnknownException
	{
		// A missing id reads as an empty string from optString, unlike the keys below, which go
		// through optNullString; this id is later handed to both vehicles when photo paths are
		// set.
		this.idAppuntamento = json.optString("IdAppuntamento");
		this.idRichiestaAcquisto=JsonHelper.optNullString(json,"IdRichiestaAcquisto");
		this.idTicket=JsonHelper.optNullString(json,"IdTicket");
		this.idVeicolo=JsonHelper.optNullString(json,"IdVeicolo");
		this.idVeicoloSostitutivo=JsonHelper.optNullString(json,"IdVeicoloSostitutivo");
		// Both dates are parsed with the application-wide locale and date format.
		this.startDate=ConverterHelper.stringToDate(JsonHelper.optNullString(json,"StartDate"),MercuryApplication.getLocale(),MercuryApplication.getDateFormat());
		this.endDate=ConverterHelper.stringToDate(JsonHelper.optNullString(json,"EndDate"),MercuryApplication.getLocale(),MercuryApplication.getDateFormat());
		this.subject=JsonHelper.optNullString(json,"Subject");
		this.location=JsonHelper.optNullString(json,"Location");
		this.descrizione=JsonHelper.optNullString(json,"Descrizione");
		this.targa=JsonHelper.optNullString(json,"Targa");
		this.targaSostitutiva=JsonHelper.optNullString(json,"TargaSostitutiva");
		// The flat text form and the structured list of requested articles are both kept; the text
		// is stored as received and is separate from the joined interventiRichiesti.
		this.articoliRichiestiString=JsonHelper.optNullString(json,"ArticoliRichiesti");
		JsonHelper.fillArray(json, "ListaArticoliRichiesti", this.articoliRichiesti, Articolo.class);
		this.articoliOrdinatiString=JsonHelper.optNullString(json,"ArticoliOrdinati");
		JsonHelper.fillArray(json, "ListaArticoliOrdinati", this.articoliOrdinati, Articolo.class);
		this.tipoDiMovimento=JsonHelper.optNullString(json,"TipoMovimento");
		this.codiceMovimento=json.optInt("CodTipoMovimento",-1);
		this.codiceRichiestaAcquisto=JsonHelper.optNullString(json,"CodRichiestaAcquisto");
		this.bloccato=json.optInt("VerbaleBloccato",0)==1;
		// nested j
		this.ticket = (Ticket) JsonHelper.fillObject(json, "Ticket", Ticket.class);
		this.consegnaVeicoloSostitutivo = (ConsegnaVeicoloSostitutivo) JsonHelper.fillObject(json, "ConsegnaVeicoloSostitutivo", ConsegnaVeicoloSostitutivo.class);
		this.consegnaVeicoloContratto = (ConsegnaVeicoloContratto) JsonHelper.fillObject(json, "ConsegnaVeicoloContratto", ConsegnaVeicoloContratto.class);
		this.ritiroVeicoloSostitutivo = (RitiroVeicoloSostitutivo) JsonHelper.fillObject(json, "RitiroVeicoloSostitutivo", RitiroVeicoloSostitutivo.class);
		this.ritiroVeicoloContratto = (RitiroVeicoloContratto) JsonHelper.fillObject(json, "RitiroVeicoloContratto", RitiroVeicoloContratto.class);
		this.veicolo = (Veicolo) JsonHelper.fillObject(json, "Veicolo", Veicolo.class);
		this.veicoloSostitutivo = (Veicolo) JsonHelper.fillObject(json, "VeicoloSostitutivo", Veicolo.class);
		JsonHelper.fillArray(json, "Fornitori",this.fornitori, Fornitore.class);
		JsonHelper.fillArray(json, "NoteTicket",this.noteTicket,NotaTicket.class);
		// Must run after both article lists are filled, since these helpers read them.
		this.setInterventiOrdinati();
		this.setInterventiRichiesti();
		
		this.perizia =(Perizia) JsonHelper.fillObject(json, "Perizia",Perizia.class);
		if (this.perizia==null) this.perizia=new Perizia(); // deve sempre essere presente
		this.periziaVeicoloSostitutivo = (Perizia) JsonHelper.fillObject(json, "PeriziaSostitutivo",Perizia.class);
		if (this.periziaVeicoloSostitutivo==null) this.periziaVeicoloSostitutivo=new Perizia(); // deve sempre essere presente
		this.status=STATUS .NUOVO; // di default
		
		// When the key is absent the field gets a fresh empty list in place of the constructor's
		// one, so getQuestionario returns a non-null list either way.
		if (json.has("LogisticaDomandeQuestionario")) JsonHelper.fillArray(json, "LogisticaDomandeQuestionario", questionario, Domanda.class);
		else questionario = new ArrayList<Domanda>();
	}

	public String getIdAppuntamento()
	{
		return idAppuntamento;
	}

	public String getIdRichiestaAcquisto()
	{
		return idRichiestaAcquisto;
	}

	public String getIdVeicolo()
	{
		return idVeicolo;
	}

	public Date getStartDate()
	{
		return startDate;
	}

	public String getSubject()
	{
		return subject;
	}

	public String getLocation()
	{
		return location;
	}

	public String getDescrizione()
	{
		return descrizione;
	}

	public void setDescrizione(String descrizione)
	{
		this.descrizione = descrizione;
	}

	public String getTarga()
	{
		return targa;
	}

	public String getTargaSostitutiva()
	{
		return targaSostitutiva;
	}

	/**
	 * Returns the live list, so caller changes affect this object, but getInterventiOrdinati keeps
	 * the string joined at parse time.
	 */
	public List<Articolo> getArticoliOrdinati()
	{
		return articoliOrdinati;
	}

	public int getCodiceMovimento()
	{
		return codiceMovimento;
	}

	public Ticket getTicket()
	{
		return ticket;
	}

	public ConsegnaVeicoloSostitutivo getConsegnaVeicoloSostitutivo()
	{
		return consegnaVeicoloSostitutivo;
	}

	public RitiroVeicoloSostitutivo getRitiroVeicoloSostitutivo()
	{
		return ritiroVeicoloSostitutivo;
	}


	public Veicolo getVeicolo()
	{
		return veicolo;
	}

	public void setVeicolo(Veicolo v)
	{
		this.veicolo=v;
	}
	
	public List<Fornitore> getFornitori()
	{
		return fornitori;
	}

	// UI helper
	public boolean hasTarga()
	{
		// Only a null check: an empty plate string still counts as present.
		return this.targa!=null;
	}
	public boolean hasTargaSostitutiva()
	{
		return this.targaSostitutiva!=null;
	}
	public boolean isConsegna()
	{
		// True for codes 2, 4 and 6; for example, code 6 also gives true from isForContratto.
		return this.codiceMovimento==CONSEGNA_VEICOLO_CLIENTE_A_FORNITORE||this.codiceMovimento==CONSEGNA_PER_INIZIO_CONTRATTO|| this.codiceMovimento==CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE;
	}
	public boolean isRitiro()
	{
		return this.codiceMovimento==RITIRO_PER_FINE_CONTRATTO||this.codiceMovimento==RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE||this.codiceMovimento==RITIRO_VEICOLO_CLIENTE_PRESSO_FORNITORE;
	}
	public boolean hasVeicolo()
	{
		return this.veicolo!=null;
	}
	public boolean hasVeicoloSostitutivo()
	{
		return this.veicoloSostitutivo!=null;
	}
	public boolean hasLocation()
	{
		return this.location!=null;
	}
	/**
	 * Follows the code-based source choice of getUtilizzatore, so code 1 gives false even when a
	 * ticket carrying a person is present.
	 */
	public boolean hasUtilizzatore()
	{
		return this.getUtilizzatore()!=null;
	}
	public boolean hasCliente()
	{
		return this.getCliente()!=null;
	}
	public Veicolo getVeicoloSostitutivo()
	{
		return veicoloSostitutivo;
	}
	public void setVeicoloSostitutivo(Veicolo vs)
	{
		this.veicoloSostitutivo=vs;
	}
	public boolean hasTicket()
	{
		return this.ticket!=null;
	}
	public boolean hasFornitori()
	{
		// False for a null list, as after the no-arg constructor, and for an empty one.
		return this.fornitori!=null&&this.fornitori.size()!=0;
	}
	public boolean hasSubject()
	{
		return this.subject!=null;
	}
	public boolean hasDescrizione()
	{
		return this.descrizione!=null;
	}
	public boolean hasArticoliOrdinati()
	{
		return this.articoliOrdinati!=null&&this.articoliOrdinati.size()!=0;		
	}
	public boolean hasArticoliRichiesti()
	{
		return this.articoliRichiesti!=null&&this.articoliRichiesti.size()!=0;
	}
	/**
	 * Puts " - " between article names and nothing before the first, so names A and B give "A -
	 * B"; with no articles the field becomes null and hasInterventiOrdinati is false.
	 */
	private void setInterventiOrdinati()
	{
		String it="";
		for (int i=0;i<this.articoliOrdinati.size();i++)
		{
			Articolo articolo=this.articoliOrdinati .get(i);
			if (i==0) it+=articolo.getArticolo(); else it+=(" - "+articolo.getArticolo());
		}
		if (it.length()>1) it.substring(2,it.length()-2);
		if (it.length()==0) this.interventiOrdinati=null; else this.interventiOrdinati=it;
	}
	/**
	 * Same join as setInterventiOrdinati, applied to the requested articles.
	 */
	private void setInterventiRichiesti()
	{
		String it="";
		for (int i=0;i<this.articoliRichiesti.size();i++)
		{
			Articolo articolo=this.articoliRichiesti .get(i);
			if (i==0) it+=articolo.getArticolo(); else it+=(" - "+articolo.getArticolo());
		}
		if (it.length()>1) it.substring(2,it.length()-2);
		if (it.length()==0) this.interventiRichiesti=null; else this.interventiRichiesti=it;
	}
	public boolean hasInterventiOrdinati()
	{
		return this.interventiOrdinati!=null;
	}

	public String getInterventiOrdinati()
	{
		return interventiOrdinati;
	}
	public boolean hasInterventiRichiesti()
	{
		return this.interventiRichiesti!=null;
	}
	public String getInterventiRichiesti()
	{
		return interventiRichiesti;
	}
	public STATUS getStatus()
	{
		return status;
	}
	public void setStatus(STATUS stato)
	{
		this.status=stato;
	}
	/**
	 * Only the final closed-and-synced state counts; CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO
	 * gives false.
	 */
	public boolean isSincronizzato()
	{
		return
				this.status==STATUS.CHIUSO_E_SINCRONIZZATO;
	}
	/**
	 * True for the two open states only; NUOVO and every closed state give false.
	 */
	public boolean apertoOModificato()
	{
		return this.status==STATUS.APERTO_E_NON_MODIFICATO||this.status==STATUS.MODIFICATO;
	}
	public ConsegnaVeicoloContratto getConsegnaVeicoloContratto()
	{
		return consegnaVeicoloContratto;
	}
	public RitiroVeicoloContratto getRitiroVeicoloContratto()
	{
		return ritiroVeicoloContratto;
	}
	public List<Articolo> getArticoliRichiesti()
	{
		return articoliRichiesti;
	}
	public String getCodiceRichiestaAcquisto()
	{
		return codiceRichiestaAcquisto;
	}
	public boolean hasConsegnaVeicoloSostitutivo()
	{
		return this.consegnaVeicoloSostitutivo!=null;
	}
	public boolean hasConsegnaVeicoloContratto()
	{
		return this.consegnaVeicoloContratto!=null;
	}
	
	public boolean hasRitiroVeicoloSostitutivo()
	{
		return this.ritiroVeicoloSostitutivo!=null;
	}
	
	public boolean hasRitiroVeicoloContratto()
	{
		return this.ritiroVeicoloContratto!=null;
	}
	/**
	 * Null when getCliente finds no source for the current code, otherwise the name the client
	 * returns.
	 */
	public String getNomeCliente()
	{
		Cliente c = this.getCliente();
		return c!=null? c.getNome() : null;
	}
	public String getNomeUtilizzatore()
	{
		Utilizzatore u = this.getUtilizzatore();
		return u!=null? u.getNome() : null;
	}
	/**
	 * Code 5 reads from the contract pickup and code 6 from the contract delivery. Every other
	 * code, or a contract code without its contract, returns an empty string, not null.
	 */
	public String getLegaleRappresentante()
	{
		String legaleRappresentante = "";
		if(this.codiceMovimento == RITIRO_PER_FINE_CONTRATTO && this.hasRitiroVeicoloContratto())
		{
			legaleRappresentante = ritiroVeicoloContratto.getLegaleRappresentante();
		}
		else
		{
			if(this.codiceMovimento == CONSEGNA_PER_INIZIO_CONTRATTO && this.hasConsegnaVeicoloContratto())
			{
				legaleRappresentante = consegnaVeicoloContratto.getLegaleRappresentante();
			}

		}
		return legaleRappresentante;
	}
	/**
	 * Null when the current code leads to no person, as with codes 1, 2 or 7.
	 */
	public String getNumeroPatenteUtilizzatore()
	{
		Utilizzatore u = this.getUtilizzatore();
		return u!=null? u.getNumeroPatente() : null;
	}
	public Date getDataScadenzaPatente()
	{
		Utilizzatore u = this.getUtilizzatore();
		return u!=null? u.getDataScadenzaPatente() : null;
	}
	/**
	 * Picks the source by codiceMovimento: codes 3 and 4 read the ticket, 6 the contract delivery,
	 * 5 the contract pickup. Codes 1, 2, 7 and unknown codes give null, as does a chosen source
	 * that is missing; for example, code 4 with no ticket returns null.
	 */
	public Utilizzatore getUtilizzatore()
	{
		switch(this.codiceMovimento)
		{

			case CONSEGNA_VEICOLO_CLIENTE_A_FORNITORE:
				return null;
			case CONSEGNA_PER_INIZIO_CONTRATTO:
				return this.hasConsegnaVeicoloContratto()?consegnaVeicoloContratto.getUtilizzatore():null;
			case RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE:
				return this.hasTicket()? ticket.getUtilizzatore():null;
			case CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE:
				return this.hasTicket()? ticket.getUtilizzatore():null;
			case RITIRO_VEICOLO_CLIENTE_PRESSO_FORNITORE:
				return null;
			case RITIRO_PER_FINE_CONTRATTO:
				return this.hasRitiroVeicoloContratto()? ritiroVeicoloContratto.getUtilizzatore():null;
		}
		return null;
	}
	/**
	 * Uses the same code-to-source mapping as getUtilizzatore, so the two switches must be changed
	 * together when a code is added.
	 */
	public Cliente getCliente()
	{
		switch(this.codiceMovimento)
		{

			case CONSEGNA_VEICOLO_CLIENTE_A_FORNITORE:
				return null;
			case CONSEGNA_PER_INIZIO_CONTRATTO:
				return this.hasConsegnaVeicoloContratto()?consegnaVeicoloContratto.getCliente():null;
			case RITIRO_VEICOLO_CLIENTE_PRESSO_CLIENTE:
				return this.hasTicket()? ticket.getCliente():null;
			case CONSEGNA_VEICOLO_CLIENTE_A_CLIENTE:
				return this.hasTicket()? ticket.getCliente():null;
			case RITIRO_VEICOLO_CLIENTE_PRESSO_FORNITORE:
				return null;
			case RITIRO_PER_FINE_CONTRATTO:
				return this.hasRitiroVeicoloContratto()? this.ritiroVeicoloContratto.getCliente():null;
		}
		return null;
	}
	/**
	 * True only for codes 5 and 6, the codes whose people come from the contract objects.
	 */
	public boolean isForContratto()
	{
		return this.codiceMovimento==RITIRO_PER_FINE_CONTRATTO|| this.codiceMovimento==CONSEGNA_PER_INIZIO_CONTRATTO;
	}
	public boolean isBloccato()
	{
		return bloccato;
	}
	/**
	 * Each vehicle is handled only if present; both get this record's id, and the boolean tells
	 * the main vehicle (false) from the replacement one (true).
	 */
	public void setPathFotoDanniSePresenti(Context context)
	{
		if (this.hasVeicolo()) 	veicolo.setPathFotoDanniSePresenti(context,this.idAppuntamento,false);
		if (this.hasVeicoloSostitutivo()) 	veicoloSostitutivo.setPathFotoDanniSePresenti(context,this.idAppuntamento,true);
	}
	/**
	 * Passes the same status filter to both vehicles, skipping any that is null.
	 */
	public void rimuoviFotoDiPunti(Context context,Punto.SYNC_STATUS status)
	{
		if (this.hasVeicolo()) veicolo.rimuoviFotoDiPuntiEliminati(context,status);
		if (this.hasVeicoloSostitutivo()) veicoloSostitutivo.rimuoviFotoDiPuntiEliminati(context,status);
	}
	public Perizia getPeriziaVeicoloSostitutivo()
	{
		return periziaVeicoloSostitutivo;
	}
	public Perizia getPerizia()
	{
		return perizia;
	}
	/**
	 * Accepts null, which removes the non-null Perizia that parsing guarantees.
	 */
	public void setPerizia(Perizia perizia)
	{
		this.perizia=perizia;
	}
	public void setPeriziaVeicoloSostitutivo(Perizia periziaVeicoloSostitutivo) 
	{
		this.periziaVeicoloSostitutivo=periziaVeicoloSostitutivo;		
	}
	public Date getEndDate()
	{
		return endDate;
	}
	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}
	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}
	public void setSubject(String subject)
	{
		this.subject = subject;
	}
	public void setLocation(String location)
	{
		this.location = location;
	}
}
