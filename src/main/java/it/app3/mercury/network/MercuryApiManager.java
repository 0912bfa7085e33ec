/*
 * Starts a request only when a network connection is present. Otherwise it dismisses the caller's
 * progress dialog if it is showing, which may be null, and shows the no-network message instead,
 * so no request is ever started while offline.
 */
package it.app3.mercury.network;

import android.app.Activity;
import android.app.ProgressDialog;

import it.app3.android.blowfish.Blowfish;
import it.app3.android.blowfish.JSONObjectRequest;
import it.app3.mercury.R;
import it.app3.mercury.helper.NetworkHelper;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;

public class MercuryApiManager{

	private Activity activity;
	private JSONObjectRequest request;
	private ProgressDialog dialog;
	
	public MercuryApiManager(Activity activity, JSONObjectRequest request, ProgressDialog dialog){
		this.activity = activity;
		this.request = request;
		this.dialog = dialog;
	}
	
	public void executeRequest(){
		if (NetworkHelper.networkConnected(activity)){
			Blowfish.start(this.request);
		}
		else{
			if (this.dialog != null && this.dialog.isShowing()){
				this.dialog.dismiss();
			}
			MercuryDialogHelper.showDialog(this.activity, activity.getString(R.string.no_network_error), null);
		}
	}
	
}
