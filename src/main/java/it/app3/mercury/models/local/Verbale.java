package it.app3.mercury.models.local;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.Domanda;

import java.util.Date;
import java.util.List;

/**
 * The Class Verbale.
 */
public class Verbale extends AbstractModel {

  /**
   * The Constant serialVersionUID.
   */
  private static final long serialVersionUID = 4689029174346017062L;

  /**
   * The appuntamento.
   */
  private Appuntamento appuntamento;

  /** The carburante veicolo sostitutivo. */
  private double carburanteVeicoloSostitutivo;

  /** The percorrenza veicolo sostitutivo */
  private int percorrenzaVeicoloSostitutivo;

  /** The id piazzale veicolo sostitutivo. */
  private String idPiazzaleVeicolosostitutivo;

  /** The luogo veicolo cliente. */
  private String luogoVeicoloCliente;

  /** The data perizia. */
  private Date dataPerizia;

  /** The persona diversa che ritira. */
  PersonaDiversaCheRitira personaDiversaCheRitira;
  
  private SpesaCarburante spesaCarburante;
  private SpesaCarburante spesaCarburanteRitiro;

  private List<Domanda> questionario;

  private Verbale() {

  }

  /**
   * appuntamento must not be null, because its questionnaire is read right here.
   */
  public Verbale(Appuntamento appuntamento) {
    this.appuntamento = appuntamento;
    // -1 marks fuel and mileage as not yet entered, until the setters replace it.
    carburanteVeicoloSostitutivo = -1;
    percorrenzaVeicoloSostitutivo = -1;
    idPiazzaleVeicolosostitutivo = null;
    luogoVeicoloCliente = null;
    personaDiversaCheRitira = null;
    // The survey date defaults to the moment the record is created.
    dataPerizia = new Date();
    this.spesaCarburante = null;
    this.spesaCarburanteRitiro = null;
    // Read once at construction. A later setAppuntamento does not update it.
    this.questionario = appuntamento.getQuestionario();
  }

  @Override
  public String toString() {
    // The fuel costs and the questionnaire are left out of this text.
    return "Verbale{" +
        "appuntamento=" + appuntamento +
        ", carburanteVeicoloSostitutivo=" + carburanteVeicoloSostitutivo +
        ", percorrenzaVeicoloSostitutivo=" + percorrenzaVeicoloSostitutivo +
        ", idPiazzaleVeicolosostitutivo='" + idPiazzaleVeicolosostitutivo + '\'' +
        ", luogoVeicoloCliente='" + luogoVeicoloCliente + '\'' +
        ", dataPerizia=" + dataPerizia +
        ", personaDiversaCheRitira=" + personaDiversaCheRitira +
        '}';
  }

  public Appuntamento getAppuntamento() {
    return appuntamento;
  }

  /**
   * Gets the carburante veicolo sostitutivo.
   *
   * @return the carburante veicolo sostitutivo
   */
  public double getCarburanteVeicoloSostitutivo() {
    return carburanteVeicoloSostitutivo;
  }

  /**
   * Gets the percorrenza veicolo sostitutivo.
   *
   * @return the percorrenza veicolo sostitutivo
   */
  public int getPercorrenzaVeicoloSostitutivo() {
    return percorrenzaVeicoloSostitutivo;
  }

  /**
   * Gets the id piazzale veicolo sostitutivo, null if not set.
   *
   * @return the id piazzale veicolosostitutivo
   */
  public String getIdPiazzaleVeicolosostitutivo() {
    return idPiazzaleVeicolosostitutivo;
  }

  /**
   * Gets the luogo veicolo cliente.
   *
   * @return the luogo veicolo cliente
   */
  public String getLuogoVeicoloCliente() {
    return luogoVeicoloCliente;
  }


  public PersonaDiversaCheRitira getPersonaDiversaCheRitira() {
    // Never returns null. An empty person is created on the first call and kept, so use
    // hasPersonaDiversaCheRitira to test presence.
    if (personaDiversaCheRitira == null) {
      personaDiversaCheRitira = new PersonaDiversaCheRitira();
    }
    return personaDiversaCheRitira;
  }

  public boolean hasPersonaDiversaCheRitira() {
    // True only when a non-blank name is set. An empty person created by the getter still gives
    // false.
    return personaDiversaCheRitira != null
        && personaDiversaCheRitira.getNomeECognome() != null
        && personaDiversaCheRitira.getNomeECognome().trim().length() != 0;
  }

  /**
   * Two records match when their appointments have the same id. The parameter type makes this an
   * overload of Object.equals, not an override. A null argument throws.
   */
  public boolean equals(Verbale verbale) {
    return appuntamento.getIdAppuntamento().equals(verbale.getAppuntamento().getIdAppuntamento());
  }

  public boolean hasIdPiazzale() {
    // Only null means unset; an empty string counts as set.
    return idPiazzaleVeicolosostitutivo != null;
  }

  public Date getDataPerizia() {
    return dataPerizia;
  }

  public boolean isAppuntamentoForContratto() {
    // Throws if the appointment has been set to null.
    return getAppuntamento().isForContratto();
  }

  public void setCarburanteVeicoloSostitutivo(double carburanteVeicoloSostitutivo) {
    this.carburanteVeicoloSostitutivo = carburanteVeicoloSostitutivo;
  }

  public void setPercorrenzaVeicoloSostitutivo(int percorrenzaVeicoloSostitutivo) {
    this.percorrenzaVeicoloSostitutivo = percorrenzaVeicoloSostitutivo;
  }

  public void setIdPiazzaleVeicolosostitutivo(String idPiazzaleVeicolosostitutivo) {
    this.idPiazzaleVeicolosostitutivo = idPiazzaleVeicolosostitutivo;
  }

  public void setLuogoVeicoloCliente(String luogoVeicoloCliente) {
    this.luogoVeicoloCliente = luogoVeicoloCliente;
  }

  public void setDataPerizia(Date dataPerizia) {
    this.dataPerizia = dataPerizia;
  }

  public void setPersonaDiversaCheRitira(PersonaDiversaCheRitira personaDiversaCheRitira) {
    this.personaDiversaCheRitira = personaDiversaCheRitira;
  }

  public void setAppuntamento(Appuntamento appuntamento) {
    this.appuntamento = appuntamento;
  }

  
	/**
	 * @return the spesaCarburante
	 */
	public SpesaCarburante getSpesaCarburante() {
		return spesaCarburante;
	}
	
	/**
	 * @return true if spesaCarburante is set
	 */
	public boolean hasSpesaCarburante() {
		// Fuel cost is optional. The constructor leaves it null, and null means none recorded.
		return spesaCarburante != null;
	}

	/**
	 * @param spesaCarburante the spesaCarburante to set
	 */
	public void setSpesaCarburante(SpesaCarburante spesaCarburante) {
		this.spesaCarburante = spesaCarburante;
	}

	/**
	 * @return the spesaCarburanteRitiro
	 */
	public SpesaCarburante getSpesaCarburanteRitiro() {
		return spesaCarburanteRitiro;
	}
	
	/**
	 * @return true if spesaCarburanteRitiro is set
	 */
	public boolean hasSpesaCarburanteRitiro() {
		// Same rule as hasSpesaCarburante, for the collection cost.
		return spesaCarburanteRitiro != null;
	}

	/**
	 * @param spesaCarburanteRitiro the spesaCarburanteRitiro to set
	 */
	public void setSpesaCarburanteRitiro(SpesaCarburante spesaCarburanteRitiro) {
		this.spesaCarburanteRitiro = spesaCarburanteRitiro;
	}

  public List<Domanda> getQuestionario() {
	  return questionario;
  }
}
