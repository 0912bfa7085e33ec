/*
 * Builds a form body as fields are added, then reports its size and writes it out as UTF-8 bytes.
 */
package it.app3.android.blowfish.mime;

import it.app3.android.blowfish.UrlUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * An application/x-www-form-urlencoded body: the fields in the order added, e.g. "km=12&id=a+b".
 */
public class FormUrlEncodedTypedOutput implements TypedOutput {

	public static final String MIME_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

	private final StringBuilder mContent = new StringBuilder();

	public void addField(String name, String value) {
		// appendParameter puts "&" only before fields after the first, so the body never starts
		// with a separator.
		UrlUtils.appendParameter(mContent, name, value);
	}

	@Override
	public String fileName() {
		return null;
	}

	@Override
	public String mimeType() {
		return MIME_TYPE;
	}

	@Override
	public long length() {
		// URLEncoder output is all ASCII, so the character count equals the number of UTF-8 bytes
		// that writeTo sends.
		return mContent.length();
	}

	@Override
	public void writeTo(OutputStream postStream) throws IOException {
		postStream.write(mContent.toString().getBytes(StandardCharsets.UTF_8));
	}
}
