package it.app3.android.blowfish;

import it.app3.android.blowfish.exception.ConsumeRawResponseError;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class JSONArrayRequest<T> extends Request<T> {

    @Override
    public T parseRawResponse(byte[] rawResponse, boolean validate) throws ConsumeRawResponseError {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(new String(rawResponse, "UTF-8"));
        } catch (Exception e) {
            throw new ConsumeRawResponseError();
        }
        try {
            return parseJSONArray(jsonArray, validate);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new ConsumeRawResponseError();
        }
    }

    /**
     * Transforms the {@link org.json.JSONArray} into an easier-to-handle object.
     *
     * @param jsonArray the raw response
     * @return the response of the desired type
     * @throws org.json.JSONException if the array cannot be parsed correctly.
     */
    public abstract T parseJSONArray(JSONArray jsonArray, boolean validate) throws JSONException;
}
