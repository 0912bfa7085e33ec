/*
 * Pairs a vehicle movement type identifier with its display name, both read from JSON when the
 * object is built.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.helper.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MovementType extends AbstractModel {

    private String mVehicleMovementTypeId;
    private String mName;

    public MovementType(JSONObject object) throws JSONException, JsonHelper.AbstractMethodTypeUnknownException {
        fillFromJson(object);
    }

    /**
     * Uses getString, so a missing IdTipoMovimentoVeicolo or Nome key throws JSONException and the
     * constructor fails, unlike the lenient reads in the other models.
     */
    public void fillFromJson(JSONObject json) throws JSONException {
        mVehicleMovementTypeId = json.getString("IdTipoMovimentoVeicolo");
        mName = json.getString("Nome");
    }

    public String getVehicleMovementTypeId() {
        return mVehicleMovementTypeId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String toString() {
        return "MovementType{" +
                "mVehicleMovementTypeId='" + mVehicleMovementTypeId + '\'' +
                ", mName='" + mName + '\'' +
                '}';
    }
}
