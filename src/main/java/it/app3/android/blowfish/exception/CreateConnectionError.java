package it.app3.android.blowfish.exception;

/**
 * An exception which is thrown when the connection cannot be created or its request sent.
 */
public class CreateConnectionError extends BlowFishError
{
    private static final long serialVersionUID = -1458620951730493347L;
}
