package it.app3.android.blowfish.exception;

/**
 * The server answered with a status other than 200; {@link #getErrorCode} gives that status.
 */
public abstract class StatusCodeError extends BlowFishError
{
    private static final long serialVersionUID = 4318552407391706212L;

    public abstract int getErrorCode();
}
