package it.app3.mercury.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class Connectivity {

	/**
	 * True when connected through wifi, ethernet or a mobile network of 3G speed or better; a
	 * 2G link (GPRS, EDGE, CDMA, 1xRTT, iDEN) counts as too slow to send a report with its
	 * photos and PDF.
	 */
	public static boolean isConnectedFast(Context context) {
		NetworkInfo info = NetworkHelper.getActiveNetworkInfo(context);
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return false;
			default:
				return true;
		}
	}
}
