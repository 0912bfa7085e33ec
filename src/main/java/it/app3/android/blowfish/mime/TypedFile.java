package it.app3.android.blowfish.mime;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * A file's content under the given mime type; its name is the part's file name.
 */
public class TypedFile implements TypedOutput {

	private final String mMimeType;
	private final File mFile;

	public TypedFile(String mimeType, File file) {
		mMimeType = mimeType;
		mFile = file;
	}

	@Override
	public String fileName() {
		return mFile.getName();
	}

	@Override
	public String mimeType() {
		return mMimeType;
	}

	@Override
	public long length() {
		return mFile.length();
	}

	@Override
	public void writeTo(OutputStream postStream) throws IOException {
		Files.copy(mFile.toPath(), postStream);
	}
}
