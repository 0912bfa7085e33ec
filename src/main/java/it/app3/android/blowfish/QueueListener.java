package it.app3.android.blowfish;

/**
 * Hears of a queue's events, after the callbacks of the requests that led to them.
 */
public interface QueueListener {

    /**
     * Every request has been run; a stopped queue does not finish.
     */
    void onFinish();

    /**
     * A request failed.
     */
    void onError();

    /**
     * A mandatory request failed and the queue stopped.
     */
    void onStop();
}
