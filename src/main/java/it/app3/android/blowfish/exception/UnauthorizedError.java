/*
 * Error for a 401 answer: the constructor hands HttpURLConnection.HTTP_UNAUTHORIZED, 401, to
 * GenericStatusCodeError as its status.
 */
package it.app3.android.blowfish.exception;

import java.net.HttpURLConnection;

/**
 * The server answered 401 Unauthorized.
 */
public class UnauthorizedError extends GenericStatusCodeError
{
    private static final long serialVersionUID = -5032619981044672390L;

    public UnauthorizedError()
    {
        super(HttpURLConnection.HTTP_UNAUTHORIZED);
    }
}
