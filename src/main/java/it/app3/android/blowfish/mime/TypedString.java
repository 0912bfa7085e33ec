/*
 * Wraps a string as a text body part, with no file name, whose size and output are the same UTF-8
 * bytes.
 */
package it.app3.android.blowfish.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A text value, sent as UTF-8 plain text.
 */
public class TypedString implements TypedOutput {

	private final byte[] mBytes;

	public TypedString(String string) {
		// Encoding once keeps length and writeTo in step: "é" is one char but two bytes, and
		// length returns 2.
		mBytes = string.getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public String fileName() {
		return null;
	}

	@Override
	public String mimeType() {
		return "text/plain; charset=UTF-8";
	}

	@Override
	public long length() {
		return mBytes.length;
	}

	@Override
	public void writeTo(OutputStream postStream) throws IOException {
		postStream.write(mBytes);
	}
}
