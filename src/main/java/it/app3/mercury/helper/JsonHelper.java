package it.app3.mercury.helper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's JSON into the models: every model is built by its constructor taking a
 * JSONObject.
 */
public class JsonHelper {

	/**
	 * Thrown when a model class cannot be built from a JSONObject: it has no public constructor
	 * taking one, or it is abstract.
	 */
	public static class AbstractMethodTypeUnknownException extends Exception {
		private static final long serialVersionUID = 1L;

		public AbstractMethodTypeUnknownException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * Like optString, but a missing key or a JSON null gives null instead of "" or "null".
	 */
	public static String optNullString(JSONObject json, String key) {
		if (json == null || !json.has(key) || json.isNull(key)) {
			return null;
		}
		return json.optString(key);
	}

	/**
	 * Adds to list one model of the given class for each object of the array under key. A missing
	 * key or a JSON null adds nothing.
	 */
	public static <T> void fillArray(JSONObject json, String key, List<T> list, Class<? extends T> modelClass) throws JSONException, AbstractMethodTypeUnknownException {
		if (!json.has(key) || json.isNull(key)) {
			return;
		}
		JSONArray array = json.getJSONArray(key);
		for (int i = 0; i < array.length(); i++) {
			list.add(newModel(array.getJSONObject(i), modelClass));
		}
	}

	/**
	 * Builds a model of the given class from the object under key; null when the key is missing
	 * or holds a JSON null.
	 */
	public static Object fillObject(JSONObject json, String key, Class<?> modelClass) throws JSONException, AbstractMethodTypeUnknownException {
		if (!json.has(key) || json.isNull(key)) {
			return null;
		}
		return newModel(json.getJSONObject(key), modelClass);
	}

	private static <T> T newModel(JSONObject json, Class<T> modelClass) throws JSONException, AbstractMethodTypeUnknownException {
		try {
			Constructor<T> constructor = modelClass.getConstructor(JSONObject.class);
			return constructor.newInstance(json);
		} catch (InvocationTargetException e) {
			// The model's own errors, nested models' included, reach the caller unchanged.
			Throwable cause = e.getCause();
			if (cause instanceof JSONException) {
				throw (JSONException) cause;
			}
			if (cause instanceof AbstractMethodTypeUnknownException) {
				throw (AbstractMethodTypeUnknownException) cause;
			}
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new AbstractMethodTypeUnknownException(modelClass.getName(), cause);
		} catch (NoSuchMethodException | InstantiationException | IllegalAccessException e) {
			throw new AbstractMethodTypeUnknownException(modelClass.getName(), e);
		}
	}
}
