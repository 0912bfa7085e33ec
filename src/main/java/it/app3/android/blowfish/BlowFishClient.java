/*
 * Runs HTTP requests held in queues. Each request runs on its own worker thread, and one driver
 * thread per queue waits for that worker before taking the next request, so requests in a queue go
 * strictly one after another. executeRequest builds the URL from the request or queue
 * NetworkConfig, then opens and prepares the connection and writes the body. It then serves a
 * cached response, the network reply or, when the network fails, a cached fallback, and hands the
 * bytes to the request to parse. All queue bookkeeping and callback checks lock mQueues, and
 * executeRequest is synchronized on the client, so one request executes at a time across every
 * queue.
 */
package it.app3.android.blowfish;

import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import it.app3.android.blowfish.auth.Credentials;
import it.app3.android.blowfish.cache.CacheUtils;
import it.app3.android.blowfish.cache.ResponseCacheEntry;
import it.app3.android.blowfish.exception.BlowFishError;
import it.app3.android.blowfish.exception.ConsumeRawResponseError;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.exception.CreateConnectionError;
import it.app3.android.blowfish.exception.EncodingError;
import it.app3.android.blowfish.exception.GenericStatusCodeError;
import it.app3.android.blowfish.exception.InternalServerError;
import it.app3.android.blowfish.exception.MethodNotAllowedError;
import it.app3.android.blowfish.exception.NetworkError;
import it.app3.android.blowfish.exception.NotFoundError;
import it.app3.android.blowfish.exception.ParseErrorResponseError;
import it.app3.android.blowfish.exception.ParseResponseError;
import it.app3.android.blowfish.exception.RequestStoppedError;
import it.app3.android.blowfish.exception.StatusCodeError;
import it.app3.android.blowfish.exception.UnauthorizedError;
import it.app3.android.blowfish.mime.TypedOutput;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class BlowFishClient {

    protected static final String TAG = "BlowFishClient";

    /**
     * Holds each queue created by start(Request, Handler) until its driver finishes. The list is
     * also the lock for mMainQueue and for every stop and callback check, so a stop can't slip
     * between an isStopped test and its callback.
     */
    protected final List<Queue> mQueues = Collections.synchronizedList(new ArrayList<Queue>());
    /**
     * Shared by every start(Request) call; it has no response Handler. stopAll stops it and puts
     * a new one in its place.
     */
    protected Queue mMainQueue;

    /**
     * Protected; callers get instances through newInstance, and Blowfish keeps one shared
     * instance.
     */
    protected BlowFishClient() {
        mMainQueue = Queue.createSyncQueue();
    }

    /**
     * Create a new BlowFishClient instance
     *
     * @return the just created instance
     */
    public static BlowFishClient newInstance() {
        return new BlowFishClient();
    }

    /**
     * Stops every registered queue, then the shared main queue, which is never added to mQueues
     * and so needs its own call. The fresh main queue lets a later start(Request) run instead of
     * joining a stopped queue.
     */
    public void stopAll() {
        synchronized (mQueues) {
            for (Queue q : mQueues) {
                if (q != null) {
                    q.stop();
                }
            }
            mMainQueue.stop();
            mMainQueue = Queue.createSyncQueue();
        }
    }

    /**
     * Takes the same lock as notifyFinish and notifyError, so once stop returns, no onFinish or
     * onError callback for this queue can begin.
     */
    public void stop(Queue queue) {
        synchronized (mQueues) {
            queue.stop();
        }
    }

    /**
     * Reached from consumeRawResponse after onResponse; only onFinish is suppressed for a stopped
     * queue, while the earlier onResponse call has no such check.
     */
    protected <T> void notifyFinish(Queue queue, Request<T> request, T result, boolean fromCache) {
        synchronized (mQueues) {
            if (!queue.isStopped()) {
                request.onFinish(result, fromCache);
            }
        }
    }

    protected void notifyError(Queue queue, Request<?> request, BlowFishError e) {
        synchronized (mQueues) {
            if (!queue.isStopped()) {
                request.onError(e);
            }
        }
    }

    /**
     * Adds the request to the shared main queue; if that queue's driver is already running, the
     * request waits its turn, otherwise start(Queue) launches a driver.
     */
    public void start(Request<?> request) {
        synchronized (mQueues) {
            mMainQueue.addRequest(request);
            start(mMainQueue);
        }
    }

    /**
     * Each call gets its own queue tied to the Handler and registered in mQueues so stopAll
     * reaches it; the driver removes it when the queue empties or stops.
     */
    public void start(Request<?> request, Handler responseHandler) {
        synchronized (mQueues) {
            Queue queue = Queue.createSyncQueue(responseHandler);
            queue.addRequest(request);
            mQueues.add(queue);
            start(queue);
        }
    }

    /**
     * Runs the queue on a driver thread: each pass starts a worker thread for the head request and
     * blocks on a one-count latch until that worker is done, so requests never overlap within a
     * queue.
     */
    public void start(final Queue queue) {
        if (queue.isRunning()) {
            Log.d(TAG, "queue already running");
            return;
        }
        // Set before the driver thread starts, so a start(queue) right after this one finds the
        // queue running instead of spawning a second driver that would run the same requests.
        queue.setRunning(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // canRun also clears the running flag when it returns false, under the lock, so a
                // later start(queue) can launch a new driver.
                while (canRun(queue)) {
                    final CountDownLatch queueLatch = new CountDownLatch(1);
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Reads the head without removing it; the request stays queued until
                            // the finally block, so canRun keeps seeing a non-empty queue while it
                            // runs.
                            Request<?> request = queue.getFirst();
                            try {
                                executeRequest(queue, request);
                            } catch (BlowFishError e) {
                                notifyError(queue, request, e);
                                queue.onError();
                                if (request.isMandatory()) {
                                    queue.onStop();
                                }
                            } finally {
                                // Removed after success and failure alike, an unchecked exception
                                // included, so the driver goes on. On RequestStoppedError,
                                // executeRequest returns normally, so the request is removed
                                // without any callback.
                                synchronized (mQueues) {
                                    queue.remove(request);
                                }
                                queueLatch.countDown();
                            }
                        }
                    }).start();
                    Log.d(TAG, "waiting for previous request to finish");
                    try {
                        // If the wait is interrupted, the trace is printed and the loop re-checks
                        // canRun without waiting any longer for the worker.
                        queueLatch.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The queue is deregistered whether it emptied or was stopped; onFinish fires only
                // in the first case.
                synchronized (mQueues) {
                    mQueues.remove(queue);
                }
                if (!queue.isStopped()) {
                    queue.onFinish();
                }
                Log.d(TAG, "queue finished");
            }
        }).start();
    }

    /**
     * True only for a non-empty queue that isn't stopped. On false the running flag is reset here,
     * inside the lock, so a concurrent start(queue) sees either a running queue or a finished one.
     */
    protected boolean canRun(Queue queue) {
        synchronized (mQueues) {
            boolean canRun = (!queue.isEmpty() && !queue.isStopped());
            if (!canRun) {
                queue.setRunning(false);
            }
            return canRun;
        }
    }


    /**
     * Synchronized on the client, so requests from different queues also run one at a time. Any
     * exception while preparing the connection or writing the body becomes CreateConnectionError.
     * The body is sent before the cache lookup.
     */
    protected synchronized <T> void executeRequest(Queue queue, Request<T> request) throws it.app3.android.blowfish.exception.NoSuchMethodError, NetworkError, ParseErrorResponseError, ConsumeRawResponseError, StatusCodeError, ConsumeResponseError, ParseResponseError, EncodingError, CreateConnectionError {
        Log.d(TAG, "executing request: " + request.toString());
        HttpURLConnection connection = createConnection(queue, request);
        try {
            prepareConnection(queue, request, connection);
            prepareHeaders(queue, request, connection);
            sendRequestBody(request, connection);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CreateConnectionError();
        }
        Log.d(TAG, "url: " + connection.getURL().toString());
        // check if the data is present in the cache
        String cacheKey = CacheUtils.getKey(connection.getURL().toString());
        byte[] cachedData = getCachedDataBeforeNetwork(request, cacheKey);
        if (cachedData != null) {
            Log.d(TAG, "found in cache before network with key: " + cacheKey);
            // A hit before the network is passed on with fromCache true, and nothing is read from
            // the connection.
            consumeRawResponse(queue, cachedData, request, true);
            return;
        }
        byte[] rawResponse;
        boolean cacheUsed = false;
        try {
            // Only 200, 206 (the rest of a ranged download) and 301/302/303 pass checkHttpStatus;
            // every other code ends up in the StatusCodeError branch below.
            int status = connection.getResponseCode();
            checkHttpStatus(status);

            if (isRedirect(status)) {
                // redirects are not enabled for this connection
                if (!connection.getInstanceFollowRedirects()) {
                    throw new GenericStatusCodeError(status);
                }
                // handle the redirect
                String location = connection.getHeaderField("Location");
                // The redirect reply's Set-Cookie value is read here, before the connection
                // variable is replaced.
                String cookie = connection.getHeaderField("Set-Cookie");
                URL previousUrl = connection.getURL();
                // Location is resolved against the old URL, so a relative value such as /next
                // keeps the old scheme, host and port.
                URL url = new URL(previousUrl, location);
                // never move from an encrypted connection to a plain one
                if ("https".equalsIgnoreCase(previousUrl.getProtocol())
                        && !"https".equalsIgnoreCase(url.getProtocol())) {
                    throw new GenericStatusCodeError(status);
                }
                // Only the Cookie header below is set on the new connection before its body is
                // read.
                connection = (HttpURLConnection) url.openConnection();
                // the cookie is only sent back to the host that set it
                if (previousUrl.getHost() != null
                        && previousUrl.getHost().equalsIgnoreCase(url.getHost())) {
                    connection.setRequestProperty("Cookie", cookie);
                }
            }
            // The request reads the body itself, and whatever bytes it returns are what gets
            // cached and parsed.
            rawResponse = request.consumeInputStream(connection.getInputStream(), connection);
        } catch (StatusCodeError e) {
            // When mustParseBodyOnError is set, the error body is read as a string and passed with
            // the code to onErrorResponse before the rethrow; if that read fails,
            // ParseErrorResponseError propagates instead of the status error.
            if (request.mustParseBodyOnError()) {
                request.onErrorResponse(getErrorResponse(connection.getErrorStream()), e.getErrorCode());
            }
            throw e;
        } catch (RequestStoppedError e) {
            return;
        } catch (Exception e) {
            e.printStackTrace();
            rawResponse = getCachedDataAfterNetwork(request, cacheKey);
            if (rawResponse == null) {
                throw new NetworkError();
            } else {
                Log.d(TAG, "found in cache after network with key: " + cacheKey);
                cacheUsed = true;
            }
        }
        // Data taken from the fallback cache is not written back. A null from consumeInputStream
        // skips the cache and makes consumeRawResponse throw ConsumeRawResponseError.
        if (rawResponse != null && !cacheUsed) {
            // the response must be cached, since we downloaded it...
            putResponseInCache(request, rawResponse, cacheKey);
        }
        consumeRawResponse(queue, rawResponse, request, false);
    }

    /**
     * Looks only at the request's own configuration; a cache set on the queue configuration is not
     * consulted.
     */
    protected boolean hasCache(Request<?> request) {
        return (request.getConfiguration() != null
                && request.getConfiguration().getCache() != null);
    }

    /**
     * Returns null when there is no cache or no entry; whether a stored entry qualifies is decided
     * by the cache's getBeforeNetwork.
     */
    protected byte[] getCachedDataBeforeNetwork(Request<?> request, String cacheKey) {
        if (hasCache(request)) {
            ResponseCacheEntry cacheEntry = request.getConfiguration()
                    .getCache()
                    .getBeforeNetwork(cacheKey);
            if (cacheEntry != null) {
                return cacheEntry.mData;
            }
        }
        return null;
    }

    /**
     * Same lookup through getAfterNetwork, reached only after the network attempt has failed.
     */
    protected byte[] getCachedDataAfterNetwork(Request<?> request, String cacheKey) {
        if (hasCache(request)) {
            ResponseCacheEntry cacheEntry = request.getConfiguration()
                    .getCache()
                    .getAfterNetwork(cacheKey);
            if (cacheEntry != null) {
                return cacheEntry.mData;
            }
        }
        return null;
    }

    /**
     * Stores the bytes together with the current time in milliseconds.
     */
    protected void putResponseInCache(Request<?> request, byte[] rawResponse, String key) {
        if (hasCache(request) && rawResponse != null) {
            ResponseCacheEntry cacheEntry = new ResponseCacheEntry(rawResponse, System.currentTimeMillis());
            request.getConfiguration().getCache().put(key, cacheEntry);
        }
    }

    /**
     * Reads the error stream into a string
     *
     * @param inputStream the errorStream to be read
     * @return the content of the error stream
     * @throws ParseErrorResponseError if the parsing fails.
     */
    protected String getErrorResponse(InputStream inputStream) throws ParseErrorResponseError {
        // A null stream makes parseString throw, which is reported as ParseErrorResponseError like
        // any other read failure; a non-null stream is closed in every case.
        try {
            return parseString(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            throw new ParseErrorResponseError();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the data parser and notifies the request of the parsed data.
     *
     * @param rawResponse parse the raw bytes into data of type T.
     * @throws ConsumeRawResponseError if the parsing fails.
     */
    protected <T> void consumeRawResponse(Queue queue, byte[] rawResponse, Request<T> request, boolean fromCache) throws ConsumeRawResponseError, ConsumeResponseError {
        if (rawResponse == null) {
            throw new ConsumeRawResponseError();
        }
        // the ConsumeResponseError is already an exception
        // but you may want to treat it in a different way if you have to
        T response = request.parseRawResponse(rawResponse, fromCache);
        request.onResponse(response, fromCache);
        notifyFinish(queue, request, response, fromCache);
    }

    /**
     * Prepares the {@link HttpURLConnection} object, setting the timeouts and the integrated
     * authentication
     *
     * @param connection the object to be prepared
     * @throws IOException if something gets wrong.
     */
    @SuppressWarnings("PMD.AccessorMethodGeneration")
    protected void prepareConnection(Queue queue, Request<?> request, HttpURLConnection connection) throws IOException {
        // Uses the request configuration if it has one, else the queue's; the two are not merged,
        // so a request config replaces every queue setting applied in this method.
        NetworkConfig config;
        if (request.getConfiguration() != null) {
            config = request.getConfiguration();
        } else {
            config = queue.getConfiguration();
        }
        // set timeouts
        connection.setReadTimeout(config.getReadTimeout());
        connection.setConnectTimeout(config.getConnectionTimeout());
        // ensure the connection is authenticated
        if (config.getAuthenticator() != null) {
            // With the Android authenticator flag, the process-wide default Authenticator is
            // replaced instead of a header being added.
            if (config.isUseAndroidAuthenticator()) {
                Authenticator.setDefault(config.getAuthenticator().getAuthenticator());
            } else {
                Credentials credentials = config.getAuthenticator().getCredentials();
                if (credentials != null
                        && credentials.getUsername() != null
                        && credentials.getPassword() != null) {
                    // Example: username u and password p give "u:p", Base64 "dTpw", so the header
                    // is "Basic dTpw"; trim drops the line end that Base64.DEFAULT appends. No
                    // header is sent if either part is null.
                    connection.addRequestProperty("Authorization", "Basic " +
                            Base64.encodeToString(
                                    (credentials.getUsername() + ":" + credentials.getPassword())
                                            .getBytes("US-ASCII"), Base64.DEFAULT).trim()
                    );
                }
            }
        }
        // apply the redirect policy globally and to this connection
        HttpURLConnection.setFollowRedirects(config.isHandleRedirects());
        connection.setInstanceFollowRedirects(config.isHandleRedirects());
    }

    /**
     * Returns "" when there are no URL parameters, else "?" plus the encoded query;
     * createConnection appends it only for GET.
     */
    protected String prepareUrl(Request<?> request) {
        String url = "";
        // prepare the query parameter portion of the url
        if (!request.getUrlParameters().isEmpty()) {
            url += "?" + UrlUtils.createQuery(request.getUrlParameters());
        }
        return url;
    }

    protected void sendRequestBody(Request<?> request, URLConnection connection) throws IOException {
        // A raw string body takes precedence over MIME parameters and is written as UTF-8 for any
        // method, GET and DELETE included, without setting Content-Type.
        if (request.getRequestBody() != null) {
            // we are using a raw string body
            connection.setDoOutput(true);
            DataOutputStream dos = new DataOutputStream(
                    connection.getOutputStream()
            );
            try {
                dos.write(request.getRequestBody().getBytes("UTF-8"));
                dos.flush();
            } finally {
                dos.close();
            }
        } else if (!(request.getMethod() == Request.Method.Get)
                && !(request.getMethod() == Request.Method.Delete)) {
            // create post body content
            connection.setDoOutput(true);
            // Reached for POST and PUT without a raw body: the parts are written in order under
            // the request's content type, and the output stream is opened even when there are no
            // parts.
            connection.setRequestProperty("Content-Type", request.getContentType());
            DataOutputStream dos = new DataOutputStream(
                    connection.getOutputStream()
            );
            try {
                for (TypedOutput o : request.getMimeParameters()) {
                    o.writeTo(dos);
                }
                dos.flush();
            } finally {
                dos.close();
            }
        }
    }

    protected String prepareRequestUri(Queue queue, Request<?> request) {
        StringBuilder finalPath = new StringBuilder();
        NetworkConfig config;
        if (request.getConfiguration() != null) {
            config = request.getConfiguration();
            NetworkConfig queueConfig = queue.getConfiguration();
            finalPath.append((config.getScheme() != null) ? config.getScheme().toString() : queueConfig.getScheme().toString());
            finalPath.append("://");
            finalPath.append((config.getHost() != null) ? config.getHost() : queueConfig.getHost());
            if (config.getPort() != 0 || (queueConfig != null && queueConfig.getPort() != 0)) {
                finalPath.append(":");
                finalPath.append((config.getPort() != 0) ? config.getPort() : queueConfig.getPort());

            }
            if (config.getBaseUrl() != null || (queueConfig != null && queueConfig.getBaseUrl() != null)) {
                String baseUrl = (config.getBaseUrl() != null) ? config.getBaseUrl() : queueConfig.getBaseUrl();
                // check that the baseUrl starts with "/", otherwise add it
                if (!baseUrl.startsWith("/")) {
                    finalPath.append("/");
                }
                finalPath.append(baseUrl);
            }
            finalPath.append(request.getPath());
        } else {
            config = queue.getConfiguration();
            finalPath.append(config.getScheme().toString());
            finalPath.append("://");
            finalPath.append(config.getHost());
            if (config.getPort() != 0) {
                finalPath.append(":");
                finalPath.append(config.getPort());
            }
            if (config.getBaseUrl() != null) {
                if (!config.getBaseUrl().startsWith("/")) {
                    finalPath.append("/");
                }
                finalPath.append(config.getBaseUrl());
            }
            finalPath.append(request.getPath());
        }
        return finalPath.toString();
    }

    /**
     * Only GET gets the query string from prepareUrl; for the other methods, URL parameters are
     * not added to the URL. Any failure here, such as a malformed URL, is reported as
     * CreateConnectionError.
     */
    protected final HttpURLConnection createConnection(Queue queue, Request<?> request) throws it.app3.android.blowfish.exception.NoSuchMethodError, CreateConnectionError {
        // create the appropriate connection
        HttpURLConnection connection = null;
        try {

            String finalPath = prepareRequestUri(queue, request);
            Log.d(TAG, "request uri: " + finalPath);
            if (Request.Method.Get.equals(request.getMethod())) {

                finalPath += prepareUrl(request);

                connection = (HttpURLConnection) new URL(finalPath).openConnection();
                connection.setRequestMethod("GET");
            } else if (Request.Method.Post.equals(request.getMethod())) {

                connection = (HttpURLConnection) new URL(finalPath).openConnection();
                connection.setRequestMethod("POST");
            } else if (Request.Method.Put.equals(request.getMethod())) {

                connection = (HttpURLConnection) new URL(finalPath).openConnection();
                connection.setRequestMethod("PUT");
            } else if (Request.Method.Delete.equals(request.getMethod())) {

                connection = (HttpURLConnection) new URL(finalPath).openConnection();
                connection.setRequestMethod("DELETE");
            } else {
                // Unknown method
                throw new it.app3.android.blowfish.exception.NoSuchMethodError();
            }
            connection.setDoInput(true);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CreateConnectionError();
        }
        return connection;
    }

    /**
     * Request headers are set first and queue headers after, and setRequestProperty replaces a
     * value, so a queue header with the same key wins. Gzip is turned off only through the request
     * configuration; the queue's setting is not read here.
     */
    protected void prepareHeaders(Queue queue, Request<?> request, HttpURLConnection connection) {
        // disable gzip if not enabled, then set headers
        if (request.getConfiguration() != null) {
            if (!request.getConfiguration().isEnableGzipCompression()) {
                connection.setRequestProperty("Accept-Encoding", "identity");
            }
            for (Header header : request.getConfiguration().getHeaders()) {
                Log.d(TAG, "header " + header.getKey());
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (queue.getConfiguration() != null) {
            for (Header header : queue.getConfiguration().getHeaders()) {
                Log.d(TAG, "header " + header.getKey());
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
    }

    /**
     * Checks if the http status code is 200, 206 or a redirect, otherwise throws a {@link StatusCodeError}
     *
     * @param status the status code of the response
     * @throws StatusCodeError if the status is neither 200, 206 nor a redirect.
     */
    protected void checkHttpStatus(int status) throws StatusCodeError {
        Log.d(TAG, "status code: " + status);
        switch (status) {
            // 401, 500, 404 and 405 map to their own error types; any other code outside the
            // passing ones, for example 403, falls to the default branch as
            // GenericStatusCodeError(403).
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                throw new UnauthorizedError();
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                throw new InternalServerError();
            case HttpURLConnection.HTTP_NOT_FOUND:
                throw new NotFoundError();
            case HttpURLConnection.HTTP_BAD_METHOD:
                throw new MethodNotAllowedError();
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_PARTIAL:
                break;
            // Redirects pass here so that executeRequest can handle them; 307 and 308 are not
            // listed and fail as generic status errors.
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
                break;
            default:
                throw new GenericStatusCodeError(status);
        }
    }

    /**
     * Read the input stream and return the content in form of String.
     * The caller has to ensure that the content is text-based.
     *
     * @param inputStream the stream to be read
     * @return the contents of the stream
     * @throws IOException                  if an I/O error occurs
     * @throws UnsupportedEncodingException if the content cannot be decoded
     */
    protected String parseString(InputStream inputStream) throws IOException, UnsupportedEncodingException {
        // Reads in 4096-byte chunks until end of stream, and toString decodes with the platform
        // default charset. The stream is not closed here; getErrorResponse closes it.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {

            byte[] buffer = new byte[4096];
            int bytesRead = inputStream.read(buffer, 0, buffer.length);
            while (bytesRead != -1) {
                baos.write(buffer, 0, bytesRead);
                bytesRead = inputStream.read(buffer, 0, buffer.length);
            }
            return baos.toString();
        } finally {
            baos.flush();
        }
    }

    /**
     * Checks the given response code for an HTTP redirect
     *
     * @param status HTTP status code
     * @return True if status is an HTTP redirect
     */
    protected boolean isRedirect(int status) {
        // Must list the same redirect codes that checkHttpStatus lets through; otherwise a
        // redirect that passed the check would be read as a normal body.
        switch (status) {
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
                return true;
        }
        return false;
    }
}
