package it.app3.android.blowfish;

import it.app3.android.blowfish.exception.ConsumeRawResponseError;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONObjectRequest<T> extends Request<T> {

    @Override
    public T parseRawResponse(byte[] rawResponse, boolean validate) throws ConsumeRawResponseError {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(new String(rawResponse, "UTF-8"));
        } catch (Exception e) {
            throw new ConsumeRawResponseError();
        }
        try {
            return parseJSONObject(jsonObject, validate);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ConsumeRawResponseError();
        }
    }

    /**
     * Transforms the {@link JSONObject} into an easier-to-handle object.
     *
     * @param jsonObject the raw response
     * @return the response of the desired type
     * @throws JSONException if the object cannot be parsed correctly.
     */
    public abstract T parseJSONObject(JSONObject jsonObject, boolean validate) throws JSONException;
}
