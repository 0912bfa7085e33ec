package it.app3.android.blowfish.cache;

/**
 * Response store consulted by BlowFishClient: before the network (a hit skips it) and after a
 * network failure (a hit stands in for the response).
 */
public interface ResponseCache {

	public ResponseCacheEntry getBeforeNetwork(String url);

	public ResponseCacheEntry getAfterNetwork(String url);

	public boolean put(String url, ResponseCacheEntry data);

	public boolean remove(String url);

	public void clear();

	public void setBaseDir(String path);

}
