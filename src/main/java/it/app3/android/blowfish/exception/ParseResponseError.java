package it.app3.android.blowfish.exception;

/**
 * An exception which is thrown when the response cannot be parsed.
 */
public class ParseResponseError extends BlowFishError
{
    private static final long serialVersionUID = -7236901143458771930L;
}
