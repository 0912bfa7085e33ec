package it.app3.android.blowfish.exception;

/**
 * An exception which is thrown when the server returned an error code.
 * If you receive one of this exception you can call {@link #getErrorCode} which returns a error code that you handle.
 */

public class GenericStatusCodeError extends StatusCodeError
{
    private static final long serialVersionUID = -4280196459905803087L;

    protected final int mCode;

    /**
     * Create new HTTP error.
     * @param statusCode Status code.
     */
    public GenericStatusCodeError(int statusCode)
    {
        // The code is stored unchecked, so any int, including zero or negative, comes back
        // unchanged from getErrorCode.
        mCode = statusCode;
    }

    /**
     * Return an error code given by server.
     * @return Error code.
     */
    @Override
    public int getErrorCode()
    {
        return mCode;
    }
}
