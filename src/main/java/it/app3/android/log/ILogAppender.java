package it.app3.android.log;

/**
 * A destination for the messages that Log passes on.
 */
public interface ILogAppender {
    void log(int level, String key, String message);
}
