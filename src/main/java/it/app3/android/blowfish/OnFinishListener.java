package it.app3.android.blowfish;

/**
 * Hears of a request's parsed response, on the request's response Handler.
 */
public interface OnFinishListener<T> {

    void onFinish(T result, boolean fromCache);
}
