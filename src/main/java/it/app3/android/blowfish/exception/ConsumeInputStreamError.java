package it.app3.android.blowfish.exception;

/**
 * An exception which is thrown when the response stream cannot be read or stored.
 */
public class ConsumeInputStreamError extends BlowFishError
{
    private static final long serialVersionUID = 3015287401626437195L;
}
