package it.app3.android.blowfish.exception;

/**
 * An exception which is thrown when a value cannot be encoded.
 */
public class EncodingError extends BlowFishError
{
    private static final long serialVersionUID = 5519104683271958002L;
}
