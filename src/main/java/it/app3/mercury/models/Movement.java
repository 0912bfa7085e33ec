/*
 * Holds one vehicle movement record read from a JSON object whose keys are Italian field names,
 * mapped onto English-named fields. The constructor hands the object to fillFromJson, which
 * assigns every field and can be called again later to overwrite them all from a new object.
 * String fields go through JsonHelper.optNullString and the two flags through the org.json opt
 * accessors. The two appointment dates are parsed with the application-wide locale and date format
 * from MercuryApplication. Getters expose the values, and setters let callers change some of them
 * after parsing.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.application.MercuryApplication;
import it.app3.mercury.helper.ConverterHelper;
import it.app3.mercury.helper.JsonHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Movement extends AbstractModel {
    private String mTitle;
    private String mDescription;
    private String mMovementVehicleId;
    private String mPurchaseRequestId;
    private String mAppointmentId;
    private String mCompanionAppointmentId;
    private Date mAppointmentStartDate;
    private Date mAppointmentEndDate;
    private String mUserId;
    private String mCompanionUserId;
    /**
     * Has no m prefix, unlike its neighbours; exposed through hasFlgCliente and setFlgCliente.
     */
    private boolean FlgCliente;
    /**
     * Kept as a boolean but received as an integer; see fillFromJson.
     */
    private boolean EsisteVerbale;
    private String mAppointmentPlace;
    private String mVehicleMovementTypeId;
    private String mVehicleMovementType;
    private String mUser;
    private String mCompanionUser;
    private String mPlate;

    /**
     * Propagates whatever fillFromJson throws, so a malformed object aborts construction instead
     * of yielding a half-filled instance.
     */
    public Movement(JSONObject object) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException {
        fillFromJson(object);
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getMovementVehicleId() {
        return mMovementVehicleId;
    }

    public String getPurchaseRequestId() {
        return mPurchaseRequestId;
    }

    public String getAppointmentId() {
        return mAppointmentId;
    }

    public String getCompanionAppointmentId() {
        return mCompanionAppointmentId;
    }

    public Date getAppointmentStartDate() {
        return mAppointmentStartDate;
    }

    public Date getAppointmentEndDate() {
        return mAppointmentEndDate;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getCompanionUserId() {
        return mCompanionUserId;
    }

    public boolean hasFlgCliente() {
        return FlgCliente;
    }

    public String getAppointmentPlace() {
        return mAppointmentPlace;
    }

    public String getVehicleMovementTypeId() {
        return mVehicleMovementTypeId;
    }

    public String getVehicleMovementType() {
        return mVehicleMovementType;
    }

    public String getUser() {
        return mUser;
    }

    public String getCompanionUser() {
        return mCompanionUser;
    }

    /**
     * Reports the EsisteVerbale flag, which is true whenever the JSON carried a non-zero integer
     * for it.
     */
    public boolean hasVerbale() {
        return EsisteVerbale;
    }

    public void setVehicleMovementTypeId(String vehicleMovementTypeId) {
        mVehicleMovementTypeId = vehicleMovementTypeId;
    }

    public void setFlgCliente(boolean flgCliente) {
        FlgCliente = flgCliente;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setCompanionUserId(String companionUserId) {
        mCompanionUserId = companionUserId;
    }

    public void setAppointmentStartDate(Date appointmentStartDate) {
        mAppointmentStartDate = appointmentStartDate;
    }

    public void setAppointmentEndDate(Date appointmentEndDate) {
        mAppointmentEndDate = appointmentEndDate;
    }

    public void setAppointmentPlace(String appointmentPlace) {
        mAppointmentPlace = appointmentPlace;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    /**
     * Each call overwrites all fields from json, so it can also refresh an existing instance; keys
     * not read here are ignored.
     */
    public void fillFromJson(JSONObject json) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException {
        mTitle = JsonHelper.optNullString(json, "Titolo");
        mDescription = JsonHelper.optNullString(json, "Descrizione");
        mMovementVehicleId = JsonHelper.optNullString(json, "IdMovimentoVeicolo");
        mPurchaseRequestId = JsonHelper.optNullString(json, "IdRichiestaAcquisto");
        mAppointmentId = JsonHelper.optNullString(json, "IdAppuntamento");
        mCompanionAppointmentId = JsonHelper.optNullString(json, "IdAppuntamentoAccompagnatore");
        mUserId = JsonHelper.optNullString(json, "IdUtente");
        mCompanionUserId = JsonHelper.optNullString(json, "IdUtenteAccompagnatore");
        // org.json optBoolean yields false when the key is absent or its value cannot be read as a
        // boolean.
        FlgCliente = json.optBoolean("FlgCliente");
        // The flag arrives as a number, and optInt gives 0 when the key is absent. So 0 or a
        // missing key means false, and any other value, for example 1 or 2, means true.
        EsisteVerbale = json.optInt("EsisteVerbale") != 0;
        mAppointmentPlace = JsonHelper.optNullString(json, "LuogoAppuntamento");
        mVehicleMovementTypeId = JsonHelper.optNullString(json, "IdTipoMovimentoVeicolo");
        mVehicleMovementType = JsonHelper.optNullString(json, "TipoMovimentoVeicolo");
        mCompanionUser = JsonHelper.optNullString(json, "UtenteAccompagnatore");
        mPlate = JsonHelper.optNullString(json, "Targa");
        mUser = JsonHelper.optNullString(json, "Utente");

        // Both dates arrive as strings and are converted with the locale and pattern held by
        // MercuryApplication, so they must match that application-wide format. How an absent or
        // unparsable string is handled is left to ConverterHelper.stringToDate.
        mAppointmentStartDate = ConverterHelper.stringToDate(
                JsonHelper.optNullString(json, "DtAppuntamento"),
                MercuryApplication.getLocale(), MercuryApplication.getDateFormat());
        // Uses the same conversion as the start date, applied to the end-of-appointment key.
        mAppointmentEndDate = ConverterHelper.stringToDate(
                JsonHelper.optNullString(json, "DtFineAppuntamento"),
                MercuryApplication.getLocale(), MercuryApplication.getDateFormat());
    }

    @Override
    public String toString() {
        // Lists most fields for logging; dates appear through Date.toString, so in the device's
        // default time zone rather than the application's date format.
        return "Movement{" +
                "mTitle='" + mTitle + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mMovementVehicleId='" + mMovementVehicleId + '\'' +
                ", mPurchaseRequestId='" + mPurchaseRequestId + '\'' +
                ", mAppointmentId='" + mAppointmentId + '\'' +
                ", mCompanionAppointmentId='" + mCompanionAppointmentId + '\'' +
                ", mAppointmentStartDate=" + mAppointmentStartDate +
                ", mAppointmentEndDate=" + mAppointmentEndDate +
                ", mUserId='" + mUserId + '\'' +
                ", mCompanionUserId='" + mCompanionUserId + '\'' +
                ", FlgCliente=" + FlgCliente +
                ", mAppointmentPlace='" + mAppointmentPlace + '\'' +
                ", mVehicleMovementTypeId='" + mVehicleMovementTypeId + '\'' +
                ", mVehicleMovementType='" + mVehicleMovementType + '\'' +
                ", mUser=" + mUser +
                ", mCompanionUser='" + mCompanionUser + '\'' +
                '}';
    }
}
