package it.app3.mercury.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates written into file names: digits, '-' and '_' only, so they are valid on any file system.
 */
public class DateHelper {

	/**
	 * For the reports copied to Downloads, e.g. "2024-03-10_14-05-09".
	 */
	public static String formatDateWithTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(date);
	}

	/**
	 * For photo files, e.g. "20240310_140509".
	 */
	public static String formatDateForImageName(Date date) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(date);
	}
}
