package it.app3.android.blowfish.exception;

/**
 * An exception which is thrown when the server cannot be reached and no cached response stands in.
 */
public class NetworkError extends BlowFishError
{
    private static final long serialVersionUID = 2976624184029410736L;
}
