/*
 * Holds the settings used to reach a server: getHttp and fromUrl build a config with the http
 * scheme by default, and setters then add authenticator, cache, redirect handling and headers.
 * Nothing is checked when a value is set, so a null host or base path stays null.
 */
package it.app3.android.blowfish;

import it.app3.android.blowfish.auth.BlowfishAuthenticator;
import it.app3.android.blowfish.cache.ResponseCache;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Where and how requests go: scheme, host, port (0 leaves it out of the URL), base path before
 * each request path, timeouts, authentication, redirects, cache and extra headers.
 */
public class NetworkConfig {

    public enum Scheme {
        http, https
    }

    protected Scheme mScheme = Scheme.http;
    protected String mHost;
    protected int mPort;
    protected String mBaseUrl;
    protected int mReadTimeout = 30000;
    protected int mConnectionTimeout = 30000;
    protected BlowfishAuthenticator mAuthenticator;
    /**
     * True hands the authenticator to java.net.Authenticator, which answers challenges; false
     * sends Basic credentials up front.
     */
    protected boolean mUseAndroidAuthenticator = true;
    protected boolean mHandleRedirects;
    protected int mMaxRedirects;
    protected boolean mEnableGzipCompression = true;
    protected ResponseCache mCache;
    protected final List<Header> mHeaders = new ArrayList<Header>();

    /**
     * Scheme stays http, and authenticator and cache stay null until set; baseUrl may be null, as
     * fromUrl passes it.
     */
    public static NetworkConfig getHttp(String host, String baseUrl, int port) {
        NetworkConfig config = new NetworkConfig();
        config.mHost = host;
        config.mBaseUrl = baseUrl;
        config.mPort = port;
        return config;
    }

    /**
     * Scheme, host and port of the url; its path and query are left to the request.
     */
    public static NetworkConfig fromUrl(String url) throws MalformedURLException {
        URL u = new URL(url);
        // URL.getPort gives -1 when the url names no port, and Math.max turns that into 0, which
        // keeps the port out of the URL; a url written with :8080 keeps 8080.
        NetworkConfig config = getHttp(u.getHost(), null, Math.max(u.getPort(), 0));
        // Lowercasing lets "HTTPS" match the enum; a protocol outside http and https makes valueOf
        // throw IllegalArgumentException, not MalformedURLException.
        config.setScheme(Scheme.valueOf(u.getProtocol().toLowerCase()));
        return config;
    }

    public Scheme getScheme() {
        return mScheme;
    }

    public void setScheme(Scheme scheme) {
        mScheme = scheme;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public int getConnectionTimeout() {
        return mConnectionTimeout;
    }

    public BlowfishAuthenticator getAuthenticator() {
        return mAuthenticator;
    }

    public void setAuthenticator(BlowfishAuthenticator authenticator) {
        mAuthenticator = authenticator;
    }

    public boolean isUseAndroidAuthenticator() {
        return mUseAndroidAuthenticator;
    }

    public void setUseAndroidAuthenticator(boolean useAndroidAuthenticator) {
        mUseAndroidAuthenticator = useAndroidAuthenticator;
    }

    public boolean isHandleRedirects() {
        return mHandleRedirects;
    }

    public void setHandleRedirects(boolean handleRedirects) {
        mHandleRedirects = handleRedirects;
    }

    public void setMaxRedirects(int maxRedirects) {
        mMaxRedirects = maxRedirects;
    }

    public boolean isEnableGzipCompression() {
        return mEnableGzipCompression;
    }

    public ResponseCache getCache() {
        return mCache;
    }

    public void setCache(ResponseCache cache) {
        mCache = cache;
    }

    /**
     * The live list is returned, so headers added through it also change this config.
     */
    public List<Header> getHeaders() {
        return mHeaders;
    }

    public void addHeader(Header header) {
        mHeaders.add(header);
    }
}
