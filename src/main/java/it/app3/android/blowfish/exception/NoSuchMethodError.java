package it.app3.android.blowfish.exception;

/**
 * An exception which is thrown when the request's method is unknown.
 */
public class NoSuchMethodError extends BlowFishError
{
    private static final long serialVersionUID = -3904311175606244859L;
}
