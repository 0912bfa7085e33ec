/*
 * Error for a 404 answer: the constructor hands HttpURLConnection.HTTP_NOT_FOUND, 404, to
 * GenericStatusCodeError as its status.
 */
package it.app3.android.blowfish.exception;

import java.net.HttpURLConnection;

/**
 * The server answered 404 Not Found.
 */
public class NotFoundError extends GenericStatusCodeError
{
    private static final long serialVersionUID = 1887322043919563421L;

    public NotFoundError()
    {
        super(HttpURLConnection.HTTP_NOT_FOUND);
    }
}
