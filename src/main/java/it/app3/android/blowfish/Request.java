package it.app3.android.blowfish;

import android.os.Handler;
import android.os.Looper;

import it.app3.android.blowfish.exception.BlowFishError;
import it.app3.android.blowfish.exception.ConsumeInputStreamError;
import it.app3.android.blowfish.exception.ConsumeRawResponseError;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.exception.MaxResponseSizeReachedError;
import it.app3.android.blowfish.exception.RequestStoppedError;
import it.app3.android.blowfish.mime.FormUrlEncodedTypedOutput;
import it.app3.android.blowfish.mime.TypedOutput;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One HTTP call: path, method, query parameters (sent with GET only), MIME body parts and the
 * configuration that overrides the queue's. BlowFishClient runs it on a worker thread; the
 * listeners hear of the outcome on mHandler, the main looper's unless a queue with its own
 * response Handler takes the request.
 */
public abstract class Request<T> {

    public enum Method {
        Get, Post, Put, Delete
    }

    protected final String TAG = getClass().getSimpleName();

    protected String mPath;
    protected Method mMethod = Method.Get;
    protected NetworkConfig mConfiguration;
    protected final Map<String, String> mUrlParameters = new LinkedHashMap<String, String>();
    protected final List<TypedOutput> mMimeParameters = new ArrayList<TypedOutput>();
    /**
     * Form requests set no content type of their own, so the form one is the default.
     */
    protected String mContentType = FormUrlEncodedTypedOutput.MIME_TYPE;
    /**
     * A raw body, sent in place of the MIME parameters when not null.
     */
    protected String mRequestBody;
    protected boolean mParseBodyOnError;
    /**
     * A mandatory request that fails stops its queue.
     */
    protected boolean mMandatory;
    protected int mResponseMaxBytesSize = Integer.MAX_VALUE;
    protected final AtomicBoolean mStop = new AtomicBoolean(false);
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected OnFinishListener<T> mOnFinishListener;
    protected OnErrorListener mOnErrorListener;

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public Method getMethod() {
        return mMethod;
    }

    public void setMethod(Method method) {
        mMethod = method;
    }

    public NetworkConfig getConfiguration() {
        return mConfiguration;
    }

    public void setConfiguration(NetworkConfig configuration) {
        mConfiguration = configuration;
    }

    public void addUrlParameter(String name, String value) {
        mUrlParameters.put(name, value);
    }

    public Map<String, String> getUrlParameters() {
        return mUrlParameters;
    }

    public void addMimeParameters(TypedOutput parameters) {
        mMimeParameters.add(parameters);
    }

    public List<TypedOutput> getMimeParameters() {
        return mMimeParameters;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    public String getRequestBody() {
        return mRequestBody;
    }

    /**
     * When true, the body of a status error is read and handed to onErrorResponse before the
     * error reaches the OnErrorListener.
     */
    public void setParseBodyOnError(boolean parseBodyOnError) {
        mParseBodyOnError = parseBodyOnError;
    }

    public boolean mustParseBodyOnError() {
        return mParseBodyOnError;
    }

    public boolean isMandatory() {
        return mMandatory;
    }

    public void setResponseMaxBytesSize(int responseMaxBytesSize) {
        mResponseMaxBytesSize = responseMaxBytesSize;
    }

    public void setOnFinishListener(OnFinishListener<T> listener) {
        mOnFinishListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Asks a running request to stop: the response is dropped at the next chunk read.
     */
    public void stop() {
        mStop.set(true);
    }

    /**
     * Reads the whole response body. Past mResponseMaxBytesSize bytes, or once stopped, reading
     * ends with an error.
     */
    protected byte[] consumeInputStream(InputStream inputStream, HttpURLConnection connection) throws MaxResponseSizeReachedError, ConsumeInputStreamError, RequestStoppedError {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int bytesRead = inputStream.read(buffer, 0, buffer.length);
            while (bytesRead != -1) {
                baos.write(buffer, 0, bytesRead);
                if (baos.size() > mResponseMaxBytesSize) {
                    throw new MaxResponseSizeReachedError();
                }
                onProgress(baos.size());
                if (mStop.get()) {
                    throw new RequestStoppedError();
                }
                bytesRead = inputStream.read(buffer, 0, buffer.length);
            }
        } catch (IOException e) {
            throw new ConsumeInputStreamError();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return baos.toByteArray();
    }

    /**
     * Called on the worker thread with the bytes read so far.
     */
    protected void onProgress(int currentSize) {
    }

    public abstract T parseRawResponse(byte[] rawResponse, boolean validate) throws ConsumeRawResponseError;

    /**
     * Called on the worker thread with the parsed response, before the OnFinishListener.
     */
    public abstract void onResponse(T response, boolean fromCache) throws ConsumeResponseError;

    /**
     * Called on the worker thread with the error body, only when setParseBodyOnError(true).
     */
    public void onErrorResponse(String errorResponseBody, int errorStatusCode) throws ConsumeResponseError {
    }

    protected void onFinish(final T result, final boolean fromCache) {
        if (mOnFinishListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOnFinishListener.onFinish(result, fromCache);
                }
            });
        }
    }

    protected void onError(final BlowFishError error) {
        if (mOnErrorListener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOnErrorListener.onError(error);
                }
            });
        }
    }

    @Override
    public String toString() {
        return TAG + " [" + mMethod + " " + mPath + "]";
    }
}
