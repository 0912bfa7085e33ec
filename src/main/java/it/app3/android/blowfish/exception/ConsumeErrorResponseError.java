package it.app3.android.blowfish.exception;

/**
 * An exception which is thrown when consuming an error response of a request fails.
 */

public class ConsumeErrorResponseError extends BlowFishError
{
    /**
     * Fixed serial version keeps the serialized form stable when the class changes.
     */
    private static final long serialVersionUID = 8208194368992586450L;
}
