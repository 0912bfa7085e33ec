/*
 * Stores cache entries as files in one directory, one file per key, named with the key plus
 * ".cache". Each file holds the entry date as an 8-byte big-endian long, followed by the raw
 * response bytes. write and read share that layout and turn any exception into false or null.
 * remove deletes one file, and clear deletes the whole directory tree.
 */
package it.app3.android.blowfish.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class DiskCacheStore {

	public static final String CACHE_EXTENSION = ".cache";
	protected File mDirectory;

	private DiskCacheStore() {

	}

	/**
	 * A null subdirectory name puts files straight into the context's cache directory, which clear
	 * then deletes as a whole.
	 */
	public static DiskCacheStore newExternal(Context ctx,
			String documentCacheSubDirName) {
		DiskCacheStore store = new DiskCacheStore();
		if (documentCacheSubDirName != null) {
			store.mDirectory = new File(ctx.getExternalCacheDir(),
					documentCacheSubDirName);
		} else {
			store.mDirectory = ctx.getExternalCacheDir();
		}
		return store;
	}

	public static DiskCacheStore newInternal(Context ctx,
			String documentCacheSubDirName) {
		DiskCacheStore store = new DiskCacheStore();
		if (documentCacheSubDirName != null) {
			store.mDirectory = new File(ctx.getCacheDir(),
					documentCacheSubDirName);
		} else {
			store.mDirectory = ctx.getCacheDir();
		}
		return store;
	}

	protected boolean write(ResponseCacheEntry entry, String fileName) {
		try {

			// The old file is deleted first, and mkdirs rebuilds the directory in case clear
			// removed it.
			File f = new File(mDirectory, fileName + CACHE_EXTENSION);
			if (f.exists()) {
				f.delete();
			}
			f.getParentFile().mkdirs();
			Log.d("DISK", "file: " + f.getAbsolutePath());

			// Layout example: date 1000 and 3 data bytes make an 11-byte file, with 8 bytes of
			// date first.
			FileOutputStream fos = new FileOutputStream(f);
			try {
				/* first write the date */
				fos.write(longToBytes(entry.mDate));
				/* then write the data */
				fos.write(entry.mData);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	protected ResponseCacheEntry read(String fileName) {
		try {
			File f = new File(mDirectory, fileName + CACHE_EXTENSION);
			if (!f.exists()) {
				return null;
			}

			FileInputStream fis = new FileInputStream(f);
			try {
				byte[] date = new byte[Long.SIZE / Byte.SIZE];
				// available() is the number of bytes left before any read, so this is the file
				// length minus the 8 date bytes. A file shorter than 8 bytes gives a negative
				// size, throws, and ends as null.
				byte[] data = new byte[fis.available() - Long.SIZE / Byte.SIZE];

				fis.read(date, 0, Long.SIZE / Byte.SIZE);
				fis.read(data, 0, fis.available());

				return new ResponseCacheEntry(data, bytesToLong(date));
			} finally {
				fis.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean remove(String fileName) {
		return new File(mDirectory, fileName + CACHE_EXTENSION).delete();
	}

	public boolean clear() {
		return deleteDir(mDirectory);
	}

	/**
	 * Deletes children before their parent, because a directory must be empty to delete, and stops
	 * at the first failure.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	protected byte[] longToBytes(long x) {
		ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
		buffer.putLong(x);
		return buffer.array();
	}

	/**
	 * flip moves the position back to 0 so getLong reads the 8 bytes just put, in the same
	 * big-endian order longToBytes wrote them.
	 */
	protected long bytesToLong(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
		buffer.put(bytes);
		buffer.flip();
		return buffer.getLong();
	}

}
