package it.app3.android.blowfish.exception;

/**
 * An exception which is thrown when the request was stopped in any stage of the processing.
 */
public class RequestStoppedError extends BlowFishError
{
    /**
     * Fixed serial version keeps the serialized form stable when the class changes.
     */
    private static final long serialVersionUID = 8208194368992586450L;
}
