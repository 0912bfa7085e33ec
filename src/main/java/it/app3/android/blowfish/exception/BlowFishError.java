package it.app3.android.blowfish.exception;

/**
 * Base of every error a request can end with; it reaches the request's OnErrorListener.
 */
public class BlowFishError extends Exception
{
    private static final long serialVersionUID = -2563010394120865317L;
}
