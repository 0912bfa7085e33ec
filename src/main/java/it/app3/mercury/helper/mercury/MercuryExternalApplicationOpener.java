/*
 * Starts a direct phone call to the given Uri with ACTION_CALL. Any exception from startActivity,
 * such as having no handler or lacking the call permission, shows errorMessage in a dialog.
 */
package it.app3.mercury.helper.mercury;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import it.app3.android.ut.helper.DialogHelper;

public class MercuryExternalApplicationOpener {

	public static void openTelephoneApplication(Activity activity, Uri number, String errorMessage) {
		try {
			Intent intent = new Intent(Intent.ACTION_CALL, number);
	        activity.startActivity(intent);
		} catch (Exception e) {
			DialogHelper.showDialog(activity, errorMessage, null);
		}
    }
}
