package it.app3.mercury.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the strings the server sends into numbers, flags and dates, and signatures into bytes and
 * back. A missing or unreadable value gives the type's default (null, 0 or false).
 */
public class ConverterHelper {

	/**
	 * Parses s with the given pattern and locale; null when s is null or does not match.
	 */
	public static Date stringToDate(String s, Locale locale, String format) {
		if (s == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(format, locale).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static int stringToInt(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double stringToDouble(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Parses the whole of s with format (so a locale's decimal separator is honoured); defaultValue
	 * when s is null or holds anything the format cannot read.
	 */
	public static double stringToDouble(String s, NumberFormat format, double defaultValue) {
		if (s == null) {
			return defaultValue;
		}
		String trimmed = s.trim();
		ParsePosition position = new ParsePosition(0);
		Number number = format.parse(trimmed, position);
		if (number == null || position.getIndex() != trimmed.length()) {
			return defaultValue;
		}
		return number.doubleValue();
	}

	/**
	 * True only for "true", in any case.
	 */
	public static boolean stringToBoolean(String s) {
		return Boolean.parseBoolean(s == null ? null : s.trim());
	}

	public static byte[] bitmapToByteArray(Bitmap bitmap) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	/**
	 * Decodes an encoded image; null when the bytes are not one. Throws on null bytes.
	 */
	public static Bitmap getBitmap(byte[] bytes) {
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
