package it.app3.mercury.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.helper.mercury.MercuryExternalApplicationOpener;

/**
 * Opens other applications: the phone (inherited) and the map.
 */
public class ExternalApplicationsOpener extends MercuryExternalApplicationOpener {

    /**
     * Shows the address in the map application, marked with label when there is one. Without a
     * map application errorMessage is shown instead.
     */
    public static void openMap(Activity activity, String label, String address, String errorMessage) {
        String query = (label == null || label.isEmpty()) ? address : address + " (" + label + ")";
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(query))));
        } catch (Exception e) {
            DialogHelper.showDialog(activity, errorMessage, null);
        }
    }
}
