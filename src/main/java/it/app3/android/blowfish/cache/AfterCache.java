/*
 * Disk response cache that never answers before a network request but always offers its stored
 * copy afterwards, whatever its age. Entries live in the root of the app's internal or external
 * cache directory under a hashed key built from the URL, and the DiskCacheStore does all file
 * work.
 */
package it.app3.android.blowfish.cache;

import android.content.Context;

public class AfterCache implements ResponseCache {

	protected DiskCacheStore mDiskCacheStore;

	/**
	 * Private so that instances come only from the factories, which set mDiskCacheStore before any
	 * other method can use it.
	 */
	private AfterCache() {

	}

	protected void initInternal(Context context) {
		mDiskCacheStore = DiskCacheStore.newInternal(context, null);
	}

	protected void initExternal(Context context) {
		mDiskCacheStore = DiskCacheStore.newExternal(context, null);
	}

	public static AfterCache newInternal(Context context) {
		AfterCache cache = new AfterCache();
		cache.initInternal(context);
		return cache;
	}

	public static AfterCache newExternal(Context context) {
		AfterCache cache = new AfterCache();
		cache.initExternal(context);
		return cache;
	}

	@Override
	public ResponseCacheEntry getBeforeNetwork(String url) {
		return null;
	}

	@Override
	public ResponseCacheEntry getAfterNetwork(String url) {
		// No age check here, unlike ImageCache, so even a very old copy is returned.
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
