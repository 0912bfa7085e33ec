/*
 * Static entry point that forwards each start and stop call to one shared BlowFishClient, created
 * on first use; the queue factories go straight to Queue.
 */
package it.app3.android.blowfish;

import android.os.Handler;

public class Blowfish {

    protected static BlowFishClient mClient;

    /**
     * Synchronized so that concurrent first calls get a single client; every later call, stopAll
     * included, acts on that instance.
     */
    protected static synchronized BlowFishClient getClient() {
        if (mClient == null) {
            mClient = BlowFishClient.newInstance();
        }
        return mClient;
    }


    public static Queue createSyncQueue() {
        return Queue.createSyncQueue();
    }

    public static Queue createSyncQueue(Handler responseHandler) {
        return Queue.createSyncQueue(responseHandler);
    }

    public static void start(Request<?> request) {
        getClient().start(request);
    }

    public static void start(Request<?> request, Handler responseHandler) {
        getClient().start(request, responseHandler);
    }

    public static void start(Queue queue) {
        getClient().start(queue);
    }

    public static void stop(Queue queue) {
        getClient().stop(queue);
    }

    public static void stopAll() {
        getClient().stopAll();
    }


}
