/*
 * STAND-IN for the analytics service's Tracker, which is not rebuilt here: it records the settings
 * and the hits it is given (events and screen views) in getHits(), and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final String trackingId;
	private final List<Map<String, String>> hits = new ArrayList<>();
	private boolean exceptionReporting, advertisingIdCollection, autoActivityTracking;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableExceptionReporting(boolean enable) {
		exceptionReporting = enable;
	}

	public void enableAdvertisingIdCollection(boolean enable) {
		advertisingIdCollection = enable;
	}

	public void enableAutoActivityTracking(boolean enable) {
		autoActivityTracking = enable;
	}

	/** Records an event hit with its category, action and label. */
	public void sendEvent(String category, String action, String label) {
		record("type", "event", "category", category, "action", action, "label", label);
	}

	/** Records a screen view hit with the screen's name. */
	public void sendScreenView(String screenName) {
		record("type", "screenview", "screen", screenName);
	}

	private synchronized void record(String... namesAndValues) {
		Map<String, String> hit = new LinkedHashMap<>();
		for (int i = 0; i < namesAndValues.length; i += 2)
			hit.put(namesAndValues[i], namesAndValues[i + 1]);
		hits.add(hit);
	}

	/** The hits recorded so far, oldest first. */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<>(hits);
	}
}
