package it.app3.android.blowfish.cache;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class ImageMemoryCache {

	public static final int DEFAULT_MAX_IMAGES = 30;
	/**
	 * Static, so every instance shares one map while each keeps its own mMaxImages limit. It keeps
	 * the order of the puts, so the limit removes the oldest image.
	 */
	protected static Map<String, Bitmap> data = new LinkedHashMap<String, Bitmap>();
	protected int mMaxImages = DEFAULT_MAX_IMAGES;
	
	public ImageMemoryCache(){
	}
	
	public ImageMemoryCache(int maxImageCount){
		mMaxImages = maxImageCount;
	}
	
	public void setMaxImages(int maxImageCount){
		mMaxImages = maxImageCount;
	}

	public boolean put(Bitmap bitmap, String url) {
		try {
			if (data.containsKey(url)) {
				data.remove(url);
			}
			data.put(url, bitmap);
			// At most one entry is removed per put, so lowering the limit does not shrink the map
			// at once.
			if(data.size() > mMaxImages){
				Log.d("IMAGE", "max images reached");
				data.remove(data.keySet().toArray()[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public Bitmap get(String url){
		try {
			if (data.containsKey(url)) {
				return data.get(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean remove(String url){
		if (data.containsKey(url)) {
			data.remove(url);
			return true;
		} else {
			return false;
		}
	}

}
