/*
 * Disk response cache with a time to live: getBeforeNetwork returns an entry only while its stored
 * date plus the TTL is still ahead of the current time. getAfterNetwork always returns null. Files
 * go to the internal or external cache directory, or to a named subdirectory within it, through a
 * DiskCacheStore.
 */
package it.app3.android.blowfish.cache;

import android.content.Context;

public class TimeCache implements ResponseCache {

	public static final int TTL_15_MIN = 1000 * 60 * 15;
	public static final int TTL_30_MIN = 1000 * 60 * 30;
	public static final int TTL_ONE_HOUR = 1000 * 60 * 60;
	public static final int TTL_ONE_DAY = 1000 * 60 * 60 * 24;
	public static final long TTL_ONE_MONTH = 1000L * 60 * 60 * 24 * 30;
	/**
	 * This is 360 days, or 31,104,000,000 ms, so it needs a long.
	 */
	public static final long TTL_ONE_YEAR = 1000L * 60 * 60 * 24 * 360;

	protected DiskCacheStore mDiskCacheStore;
	/**
	 * In milliseconds, compared against the entry date written by the caller of put.
	 */
	protected long mTimeToLiveMs;
	protected String mBaseDirName;

	private TimeCache() {

	}

	protected void initInternal(Context context, long timeToLiveMillis,
			String documentCacheSubDirName) {
		mDiskCacheStore = DiskCacheStore
				.newInternal(context, documentCacheSubDirName);
		mTimeToLiveMs = timeToLiveMillis;
	}

	protected void initExternal(Context context, long timeToLiveMillis,
			String documentCacheSubDirName) {
		mDiskCacheStore = DiskCacheStore
				.newExternal(context, documentCacheSubDirName);
		mTimeToLiveMs = timeToLiveMillis;
	}

	/**
	 * A null subdirectory name stores files straight in the cache directory root.
	 */
	public static TimeCache newOnInternalMemory(Context context,
			long timeToLiveMillis) {
		return TimeCache.newOnInternalMemory(context, timeToLiveMillis, null);
	}

	public static TimeCache newOnExternalMemory(Context context,
			long timeToLiveMillis) {
		return TimeCache.newOnExternalMemory(context, timeToLiveMillis, null);
	}

	public static TimeCache newOnInternalMemory(Context context,
			long timeToLiveMillis, String documentCacheSubDirName) {
		TimeCache cache = new TimeCache();
		// Only records the name. The directory actually used comes from the DiskCacheStore built
		// by init.
		cache.setBaseDir(documentCacheSubDirName);
		cache.initInternal(context, timeToLiveMillis, documentCacheSubDirName);
		return cache;
	}

	public static TimeCache newOnExternalMemory(Context context,
			long timeToLiveMillis, String documentCacheSubDirName) {
		TimeCache cache = new TimeCache();
		cache.setBaseDir(documentCacheSubDirName);
		cache.initExternal(context, timeToLiveMillis, documentCacheSubDirName);
		return cache;
	}

	@Override
	public ResponseCacheEntry getBeforeNetwork(String url) {
		ResponseCacheEntry r = mDiskCacheStore.read(CacheUtils.getKey(url));
		// The comparison is strict: at exactly date plus TTL the entry counts as expired. With a
		// 15-minute TTL of 900,000 ms, an entry dated 0 is served until the clock reaches 900,000.
		if (r != null
				&& r.mDate + mTimeToLiveMs > System.currentTimeMillis()) {
			return r;
		}
		return null;
	}

	@Override
	public ResponseCacheEntry getAfterNetwork(String url) {
		// Returns null, so an expired entry is never given back after the network.
		return null;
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
		// The whole cache directory is deleted. write recreates it on the next put.
		mDiskCacheStore.clear();
	}

	@Override
	public void setBaseDir(String path) {
		mBaseDirName = path;
	}

}
