/*
 * Collects parts as encoded headers plus bodies, then writes them between boundary lines and
 * closes with a footer. length adds the same pieces that writeTo writes, so the two must change
 * together or the announced size no longer matches the bytes sent.
 */
package it.app3.android.blowfish.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart/form-data body: one part for each addPart, in order; a name may repeat. Parts with a
 * file name carry it, so the server takes them as files.
 */
public class MultipartTypedOutput implements TypedOutput {

	private static final byte[] CRLF = "\r\n".getBytes(StandardCharsets.US_ASCII);

	/**
	 * A random UUID per instance gives each body its own boundary, so one body's boundary never
	 * matches another's.
	 */
	private final String mBoundary = UUID.randomUUID().toString();
	private final List<byte[]> mPartHeaders = new ArrayList<byte[]>();
	private final List<TypedOutput> mPartBodies = new ArrayList<TypedOutput>();

	public void addPart(String name, TypedOutput body) {
		String header = "--" + mBoundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"";
		if (body.fileName() != null) {
			header += "; filename=\"" + body.fileName() + "\"";
		}
		header += "\r\nContent-Type: " + body.mimeType() + "\r\n\r\n";
		// The header is stored as UTF-8 bytes, so a non-ASCII name or file name is counted in
		// bytes by length.
		mPartHeaders.add(header.getBytes(StandardCharsets.UTF_8));
		mPartBodies.add(body);
	}

	private byte[] footer() {
		return ("--" + mBoundary + "--\r\n").getBytes(StandardCharsets.US_ASCII);
	}

	@Override
	public String fileName() {
		return null;
	}

	@Override
	public String mimeType() {
		return "multipart/form-data; boundary=" + mBoundary;
	}

	@Override
	public long length() {
		long length = footer().length;
		for (int i = 0; i < mPartBodies.size(); i++) {
			// For one part "hi" in a TypedString this adds its header bytes, 2 body bytes and 2
			// for CRLF, then the footer.
			length += mPartHeaders.get(i).length + mPartBodies.get(i).length() + CRLF.length;
		}
		return length;
	}

	@Override
	public void writeTo(OutputStream postStream) throws IOException {
		for (int i = 0; i < mPartBodies.size(); i++) {
			postStream.write(mPartHeaders.get(i));
			mPartBodies.get(i).writeTo(postStream);
			// CRLF ends each body so that the next boundary line, or the footer, starts on a line
			// of its own.
			postStream.write(CRLF);
		}
		postStream.write(footer());
	}
}
