package it.app3.android.blowfish.mime;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Binary data with an associated mime type.
 */
public interface TypedOutput {
	/** Original filename. */
	public String fileName();

	/** Returns the mime type. */
	public String mimeType();

	/** Length in bytes. */
	public long length();

	/**
	 * Writes the data described by mimeType and length to the given stream.
	 */
	public void writeTo(OutputStream postStream) throws IOException;
}
