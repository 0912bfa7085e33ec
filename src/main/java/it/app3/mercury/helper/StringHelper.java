package it.app3.mercury.helper;

import android.text.TextUtils;

import java.util.List;

public class StringHelper {

	public static int countNumberOfCharacterInString(char character, String string) {
		int count = 0;
		for (int i = 0; i < string.length(); i++) {
			if (string.charAt(i) == character) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Joins the strings with separator between them, e.g. one message per line with "\n".
	 */
	public static String stringListToString(List<String> strings, String separator) {
		return TextUtils.join(separator, strings);
	}
}
