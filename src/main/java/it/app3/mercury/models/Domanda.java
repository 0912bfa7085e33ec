/*
 * Models one questionnaire question parsed from JSON, together with its current answer.
 * fillFromJson reads the text, maximum level, position, movement code and mandatory flag. It then
 * derives the RequestType from the maximum level and seeds an Answer, whose id callers later
 * replace through setResponseId.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Domanda extends AbstractModel {

    private static final long serialVersionUID = -6432375742226088493L;

    public enum RequestType{
        YES_NO,
        THREE_FACES,
        FOUR_FACES,
        STARS
    }

    /**
     * Whatever value this field holds when a question is parsed becomes that optional question's
     * starting answer id.
     */
    public static int DEFAULT_OPTIONAL_RESPONSE = 0;

    private String id;
    private String requestText;
    private int requestMaxLevel;
    private int requestOrder;
    private int movementType;
    private boolean mandatory;

    private Answer answer;

    private RequestType type;

    private Domanda() {

    }

    public Domanda(JSONObject jsonObject) throws JSONException {
        fillFromJson(jsonObject);
    }

    private void fillFromJson(JSONObject jsonObject) throws JSONException {

        id = jsonObject.getString("IdLogisticaDomandaQuestionario");

        requestText = jsonObject.getString("Domanda");
        requestMaxLevel = jsonObject.getInt("LivelloMax");
        // Posizione is optional and falls back to -1. The id, Domanda, LivelloMax and
        // CodTipoMovimento use throwing getters, so a missing key aborts the parse.
        requestOrder = jsonObject.optInt("Posizione", -1);
        movementType = jsonObject.getInt("CodTipoMovimento");
        mandatory = jsonObject.optBoolean("RispostaObbligatoria");

        // Example: LivelloMax 3 gives THREE_FACES, while any value other than 2, 3 or 4, such as 0
        // or 5, gives STARS.
        switch (requestMaxLevel){
            case 2:
                type = RequestType.YES_NO;
                break;
            case 3:
                type = RequestType.THREE_FACES;
                break;
            case 4:
                type = RequestType.FOUR_FACES;
                break;
            default:
                type = RequestType.STARS;
        }

        // An optional question starts with DEFAULT_OPTIONAL_RESPONSE boxed to an Integer, which is
        // 0 by default. A mandatory one starts with a null id until setResponseId is called.
        Integer defaultAnswerId = mandatory ? null : DEFAULT_OPTIONAL_RESPONSE;
        answer = new Answer(defaultAnswerId);

    }

    public String getId() {
        return id;
    }

    public String getRequestText() {
        return requestText;
    }

    public int getRequestMaxLevel() {
        return requestMaxLevel;
    }

    public int getRequestOrder() {
        return requestOrder;
    }

    public int getMovementType() {
        return movementType;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public Answer getAnswer() {
        return answer;
    }

    public RequestType getType() {
        return type;
    }

    /**
     * Mutable holder, so the chosen response is recorded on the question itself. Only Domanda can
     * create one, through the private constructor.
     */
    public static class Answer extends AbstractModel {

        private static final long serialVersionUID = -8769383905622089960L;

        private Integer responseId;

        private Answer(Integer responseId) {
            this.responseId = responseId;
        }

        public Integer getResponseId() {
            return responseId;
        }

        public void setResponseId(Integer responseId) {
            this.responseId = responseId;
        }
    }

}
