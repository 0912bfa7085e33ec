package it.app3.android.blowfish.exception;

/**
 * An exception which is thrown when the parsed response cannot be consumed.
 */
public class ConsumeResponseError extends BlowFishError
{
    private static final long serialVersionUID = 7410936226140985231L;
}
