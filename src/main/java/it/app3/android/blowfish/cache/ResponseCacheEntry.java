package it.app3.android.blowfish.cache;

/**
 * Raw response bytes and the time, in milliseconds, they were stored.
 */
public class ResponseCacheEntry {

	public final byte[] mData;
	public final long mDate;

	public ResponseCacheEntry(byte[] data, long date) {
		mData = data;
		mDate = date;
	}

}
