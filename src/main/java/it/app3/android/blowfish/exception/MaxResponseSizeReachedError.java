package it.app3.android.blowfish.exception;

/**
 * An exception which is thrown when the response is larger than the request allows.
 */
public class MaxResponseSizeReachedError extends BlowFishError
{
    private static final long serialVersionUID = -8831576015393401214L;
}
