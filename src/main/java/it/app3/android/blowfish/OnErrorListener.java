package it.app3.android.blowfish;

import it.app3.android.blowfish.exception.BlowFishError;

/**
 * Hears of a request's failure, on the request's response Handler; a StatusCodeError carries the
 * HTTP status.
 */
public interface OnErrorListener {

    void onError(BlowFishError error);
}
