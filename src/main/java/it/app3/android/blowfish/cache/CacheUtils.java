/*
 * Turns a URL into a cache file name by MD5-hashing its bytes and Base64-encoding the digest with
 * the URL-safe alphabet.
 */
package it.app3.android.blowfish.cache;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheUtils {

	public static String getKey(String url) {
		String filename;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Without NO_WRAP the encoder adds line breaks, so each one becomes '-'.
			filename = Base64
					.encodeToString(md.digest(url.getBytes()), Base64.URL_SAFE)
					.replace("\n", "-").replace("\r", "-");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			filename = Base64.encodeToString(url.getBytes(), Base64.URL_SAFE)
					.replace("\n", "-").replace("\r", "-");
		}
		return filename;
	}

}
