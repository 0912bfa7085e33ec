/*
 * Date and number formatters shared as statics; the row classes format appointment times with
 * TIME_ONLY_FORMAT and days with DATE_ONLY_ITALIAN_FORMATTER.
 */
package it.app3.mercury.application;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SystemConstant {
	/**
	 * No locale is given, so day and month names follow the device default locale.
	 */
	public static final SimpleDateFormat HEADER_FORMATTER = new SimpleDateFormat("'Ore ' HH:mm EEEE d MMMM");
	
	public final static SimpleDateFormat DATE_ONLY_ITALIAN_FORMATTER = new SimpleDateFormat("dd/MM/yyyy");
	public final static SimpleDateFormat DATE_TIME_NO_SEC_ITALIAN_FORMATTER = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	public final static SimpleDateFormat DATE_TIME_ITALIAN_FORMATTER = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	public final static SimpleDateFormat DATE_TIME_USA_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public final static SimpleDateFormat DATE_ONLY_USA_FORMATTER = new SimpleDateFormat("yyyy-MM-dd");
	public final static SimpleDateFormat TIME_ONLY_FORMAT = new SimpleDateFormat("HH:mm");

	public final static DecimalFormat INTEGER_DECIMAL_FORMAT = new DecimalFormat("#,###");
	/**
	 * Always two decimals but optional integer digits: 0.5 becomes ".50" and 3 becomes "3.00"; the
	 * separator follows the default locale.
	 */
	public final static DecimalFormat TWO_DECIMAL_DOUBLE_FORMATTER = new DecimalFormat("#.00");
	/**
	 * Returns a new instance on each call; US symbols force a point as the decimal separator, so
	 * 3.5 gives "3.50" on any device.
	 */
	public final static DecimalFormat getDecimalFormatWithPointSeparator(){
			
				DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance(Locale.US);
				df.applyPattern("#.00");
			return df;
	}
}
