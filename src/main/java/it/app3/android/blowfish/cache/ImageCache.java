/*
 * Disk cache for downloaded images that answers before the network only while an entry is younger
 * than its time to live. After the network it returns whatever copy is stored. Keys come from
 * CacheUtils and files from a DiskCacheStore in the root of the internal or external cache
 * directory. Factories without a TTL argument keep the one-hour default.
 */
package it.app3.android.blowfish.cache;

import android.content.Context;

public class ImageCache implements ResponseCache {

	public static final int TTL_ONE_HOUR = 1000 * 60 * 60;
	public static final int TTL_ONE_DAY = 1000 * 60 * 60 * 24;
	/**
	 * A long literal is needed here: 30 days is 2,592,000,000 ms, past the int maximum of
	 * 2,147,483,647.
	 */
	public static final long TTL_ONE_MONTH = 1000L * 60 * 60 * 24 * 30;

	protected DiskCacheStore mDiskCacheStore;
	protected long mTimeToLiveMs = TTL_ONE_HOUR;

	private ImageCache() {

	}

	protected void initInternal(Context context) {
		mDiskCacheStore = DiskCacheStore.newInternal(context, null);
	}

	protected void initExternal(Context context) {
		mDiskCacheStore = DiskCacheStore.newExternal(context, null);
	}

	/**
	 * The TTL is set after init and overwrites the one-hour default.
	 */
	public static ImageCache newInternal(Context context, long timeToLiveMillis) {
		ImageCache cache = new ImageCache();
		cache.initInternal(context);
		cache.mTimeToLiveMs = timeToLiveMillis;
		return cache;
	}

	public static ImageCache newExternal(Context context, long timeToLiveMillis) {
		ImageCache cache = new ImageCache();
		cache.initExternal(context);
		cache.mTimeToLiveMs = timeToLiveMillis;
		return cache;
	}

	public static ImageCache newInternal(Context context) {
		ImageCache cache = new ImageCache();
		cache.initInternal(context);
		return cache;
	}

	public static ImageCache newExternal(Context context) {
		ImageCache cache = new ImageCache();
		cache.initExternal(context);
		return cache;
	}

	@Override
	public ResponseCacheEntry getBeforeNetwork(String url) {
		ResponseCacheEntry r = mDiskCacheStore.read(CacheUtils.getKey(url));
		// The age is measured from the stored date. With date 1,000,000 and the one-hour TTL of
		// 3,600,000, the entry is served until the clock reaches 4,600,000 ms.
		if (r != null
				&& r.mDate + mTimeToLiveMs > System.currentTimeMillis()) {
			return r;
		}
		return null;
	}

	@Override
	public ResponseCacheEntry getAfterNetwork(String url) {
		// Ignores the TTL, so an expired image can still be returned here.
		return mDiskCacheStore.read(CacheUtils.getKey(url));
	}

	@Override
	public boolean put(String url, ResponseCacheEntry data) {
		return mDiskCacheStore.write(data, CacheUtils.getKey(url));
	}

	@Override
	public boolean remove(String url) {
		return mDiskCacheStore.remove(CacheUtils.getKey(url));
	}

	@Override
	public void clear() {
		mDiskCacheStore.clear();
	}

	@Override
	public void setBaseDir(String path) {
		throw new RuntimeException("not implemented yet");
	}

}
