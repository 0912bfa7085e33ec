package it.app3.android.blowfish;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests that BlowFishClient runs one at a time, in the order they were added. A queue made
 * with a response Handler delivers its requests' callbacks and its own events there; otherwise
 * both go to the main looper. Once stopped, a queue runs no further request.
 */
public class Queue {

    protected final List<Request<?>> mRequests = new ArrayList<Request<?>>();
    protected final Handler mResponseHandler;
    protected NetworkConfig mConfiguration;
    protected QueueListener mListener;
    protected volatile boolean mRunning;
    protected volatile boolean mStopped;

    protected Queue(Handler responseHandler) {
        mResponseHandler = responseHandler;
    }

    public static Queue createSyncQueue() {
        return new Queue(null);
    }

    public static Queue createSyncQueue(Handler responseHandler) {
        return new Queue(responseHandler);
    }

    public synchronized void addRequest(Request<?> request) {
        if (mResponseHandler != null) {
            request.mHandler = mResponseHandler;
        }
        mRequests.add(request);
    }

    public synchronized Request<?> getFirst() {
        return mRequests.get(0);
    }

    public synchronized void remove(Request<?> request) {
        mRequests.remove(request);
    }

    public synchronized int size() {
        return mRequests.size();
    }

    public synchronized boolean isEmpty() {
        return mRequests.isEmpty();
    }

    /**
     * Configuration for requests that have none of their own.
     */
    public NetworkConfig getConfiguration() {
        return mConfiguration;
    }

    public void setListener(QueueListener listener) {
        mListener = listener;
    }

    public boolean isRunning() {
        return mRunning;
    }

    public void setRunning(boolean running) {
        mRunning = running;
    }

    public boolean isStopped() {
        return mStopped;
    }

    /**
     * Stops the queue and asks its requests to stop; none of them reports anything afterwards.
     */
    public synchronized void stop() {
        mStopped = true;
        for (Request<?> request : mRequests) {
            request.stop();
        }
    }

    public void onFinish() {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onFinish();
            }
        });
    }

    public void onError() {
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onError();
            }
        });
    }

    /**
     * A mandatory request failed: the queue stops and its listener is told.
     */
    public void onStop() {
        stop();
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onStop();
            }
        });
    }

    protected void post(Runnable event) {
        if (mListener != null) {
            (mResponseHandler != null ? mResponseHandler : new Handler(Looper.getMainLooper())).post(event);
        }
    }
}
