package it.app3.mercury.helper;

import com.google.android.gms.analytics.Tracker;

import it.app3.mercury.application.MercuryApplication;

public class AnalyticsHelper {

	/**
	 * Sends an event through the application's tracker; nothing is sent before
	 * MercuryApplication.onCreate has made the tracker.
	 */
	public static void sendEvent(String category, String action, String label) {
		Tracker tracker = MercuryApplication.getTracker();
		if (tracker != null) {
			tracker.sendEvent(category, action, label);
		}
	}
}
