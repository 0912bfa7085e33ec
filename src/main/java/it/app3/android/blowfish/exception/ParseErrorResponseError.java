package it.app3.android.blowfish.exception;

/**
 * An exception which is thrown when the body of an error response cannot be read.
 */
public class ParseErrorResponseError extends BlowFishError
{
    private static final long serialVersionUID = 6621098517428004361L;
}
