package it.app3.android.blowfish.exception;

/**
 * An exception which is thrown when the raw response cannot be parsed.
 */
public class ConsumeRawResponseError extends BlowFishError
{
    private static final long serialVersionUID = -6184935511520374098L;
}
