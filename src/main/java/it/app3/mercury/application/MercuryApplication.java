package it.app3.mercury.application;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import it.app3.android.blowfish.NetworkConfig;
import it.app3.android.blowfish.auth.BasicAuthenticator;
import it.app3.android.blowfish.auth.Credentials;
import it.app3.android.blowfish.cache.NoCache;
import it.app3.android.log.AndroidConsoleLogAppender;
import it.app3.android.log.Log;
import it.app3.mercury.storage.MercuryStorageManager;

import java.util.Locale;

/**
 * Extends MultiDexApplication so the secondary dex files are loaded before any application code
 * runs.
 */
public class MercuryApplication extends MultiDexApplication {
	private static final String PROPERTY_ID = "YOUR_GA_PROPERTY_ID";
	private static final String dateFormat = "yyyy-MM-dd HH:mm:ss";
	private final static String TAG = MercuryApplication.class.getSimpleName();
	public static GoogleAnalytics analytics;
	public static Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();

		Log.setLevel(Log.WARNING);

			// Application.onCreate runs once per process, so the console appender is registered
			// only once.
			Log.getAppenders().add(new AndroidConsoleLogAppender());
			Log.i(TAG, "PRODUCTION - Splunk Mint enabled");

		//Inizializza la dispatch google
		 analytics = GoogleAnalytics.getInstance(this);
		//La dispatch google ogni 30 minuti (1800 secondi) effettua il dispatch (invio) dei dati acquisiti verso il server di google
		analytics.setLocalDispatchPeriod(1800);

		// The tracker is stored in a static field, so getTracker returns null until onCreate has
		// run.
		tracker = analytics.newTracker(PROPERTY_ID);
		tracker.enableExceptionReporting(true);
		// Enable Advertising Features.
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);


	}

	public static Locale getLocale() {
		return Locale.getDefault();
	}

	/**
	 * Builds a new config on every call and reloads the stored credentials each time; with none
	 * stored, requests go out without an authenticator.
	 */
	public static NetworkConfig getAuthenticatedRequestConfig(Context context) {
		MercuryStorageManager msm = new MercuryStorageManager(context);
		NetworkConfig config = getServerConfig();
			Credentials credentials = msm.loadUserCredentials();
			if (credentials != null) {
				config.setAuthenticator(new BasicAuthenticator(credentials));
			}
		// Responses are never cached.
		config.setCache(new NoCache());
		config.setUseAndroidAuthenticator(false);

		return config;
	}

	/**
	 * The server the app calls (scheme, host, port, "/app/api"), for requests and for the photo
	 * addresses of ImageHelper. The system properties mercury.host, mercury.port and mercury.scheme
	 * (http/https) point the app at another server, such as the stand-in in stubs/; without them
	 * these values stay.
	 */
	public static NetworkConfig getServerConfig() {
		NetworkConfig config = NetworkConfig.getHttp(System.getProperty("mercury.host", "service.example"), "/app/api", Integer.getInteger("mercury.port", 443));
		config.setScheme("http".equals(System.getProperty("mercury.scheme")) ? NetworkConfig.Scheme.http : NetworkConfig.Scheme.https);
		return config;
	}

	public static synchronized Tracker getTracker() {
		return tracker;
	}

	public static String getDateFormat() {
		return dateFormat;
	}
}
