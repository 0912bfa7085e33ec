/*
 * Error for a 500 answer: the constructor hands HttpURLConnection.HTTP_INTERNAL_ERROR, 500, to
 * GenericStatusCodeError as its status.
 */
package it.app3.android.blowfish.exception;

import java.net.HttpURLConnection;

/**
 * The server answered 500 Internal Server Error.
 */
public class InternalServerError extends GenericStatusCodeError
{
    private static final long serialVersionUID = 8493310572230965147L;

    public InternalServerError()
    {
        super(HttpURLConnection.HTTP_INTERNAL_ERROR);
    }
}
