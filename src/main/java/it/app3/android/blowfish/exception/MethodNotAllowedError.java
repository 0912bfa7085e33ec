/*
 * Error for a 405 answer: the constructor hands HttpURLConnection.HTTP_BAD_METHOD, 405, to
 * GenericStatusCodeError as its status.
 */
package it.app3.android.blowfish.exception;

import java.net.HttpURLConnection;

/**
 * The server answered 405 Method Not Allowed.
 */
public class MethodNotAllowedError extends GenericStatusCodeError
{
    private static final long serialVersionUID = -2200153894176235520L;

    public MethodNotAllowedError()
    {
        super(HttpURLConnection.HTTP_BAD_METHOD);
    }
}
