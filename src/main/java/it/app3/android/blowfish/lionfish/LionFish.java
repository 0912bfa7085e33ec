package it.app3.android.blowfish.lionfish;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.collection.LruCache;

import it.app3.android.blowfish.BitmapRequest;
import it.app3.android.blowfish.BlowFishClient;
import it.app3.android.blowfish.NetworkConfig;
import it.app3.android.blowfish.Queue;
import it.app3.android.blowfish.cache.CacheUtils;
import it.app3.android.blowfish.cache.ImageCache;
import it.app3.android.blowfish.exception.ConsumeResponseError;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A utility class for asynchronously downloading bitmaps from the internet and caching them in memory/disk.
 */
public class LionFish {
    /**
     * A single shared instance; the client and queue are static, so every load goes through the
     * same queue.
     */
    protected static LionFish mInstance;
    protected static BlowFishClient mClient;
    protected static Queue mQueue;
    protected LruCache<String, Bitmap> mBitmapCache;
    /**
     * Zero means no placeholder: the view is cleared to a null bitmap while loading.
     */
    protected int mPlaceholderId = 0;
    /**
     * Zero means no fallback: on error the view keeps whatever it showed.
     */
    protected int mFallbackId = 0;
    protected int mScale = 1;
    /**
     * Default response limit is 3 * 1024 * 1024 = 3,145,728 bytes, passed to each request.
     */
    protected int mMaxSizeBytes = 3 * 1024 * 1024;
    protected LionFish.ImageListener mListener;
    protected Animation mAnimation;

    /**
     * Callback for image requests
     */
    public interface ImageListener {
        public void onImageLoaded();

        public void onImageLoadError();

    }

    /**
     * Create and return the only instance of the LionFish before, use LionFish#get to get this instance
     *
     * @return LionFish instance
     */
    public static LionFish get() {
        return get(6);
    }

    /**
     * Create and return the only instance of the LionFish before, use LionFish#get to get this instance
     *
     * @param maxHeapMemSize holds the integer for set max heap memory
     * @return LionFish instance
     */
    public static LionFish get(int maxHeapMemSize) {
        // Only the first call builds the instance, so the size given to any later call is ignored.
        if (null == mInstance) {
            mInstance = new LionFish(maxHeapMemSize);
        }

        return mInstance;
    }

    /**
     * Initialize and set the instance of LionFish
     */
    protected LionFish(int maxHeapMemSize) {
        init(maxHeapMemSize);
    }

    /**
     * Init the LruCache with maxHeapMemSize max size for images
     */
    protected void init(int maxHeapMemSize) {
        // The budget is in bytes because sizeOf returns bytes: the default of 6 gives 6 * 2 MiB =
        // 12,582,912 bytes.
        mBitmapCache = new LruCache<String, Bitmap>(maxHeapMemSize * 2 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counted as row bytes times height, e.g. a 100x100 ARGB_8888 bitmap is 400 * 100
                // = 40,000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };

        mAnimation = new AlphaAnimation(0.f, 1.f);
        mAnimation.setDuration(400);

        mClient = BlowFishClient.newInstance();
    }

    /**
     * Set the placeholder res id
     */
    public void setPlaceholder(int placeholderId) {
        mPlaceholderId = placeholderId;
    }

    /**
     * Set the fallback res id
     */
    public void setfallback(int fallbackId) {
        mFallbackId = fallbackId;
    }

    /**
     * Set the listener for image request
     */
    public void setListener(LionFish.ImageListener listener) {
        mListener = listener;
    }

    /**
     * Set the scale (downscale the bitmap)
     */
    public void setScale(int scale) {
        mScale = scale;
    }

    /**
     * Set the max size for bitmap in Bytes
     */
    public void setMaxSize(int maxSizeBytes) {
        mMaxSizeBytes = maxSizeBytes;
    }

    /**
     * Set the animation on the ImageView while the image is setting
     */
    public void setAnimation(Animation animation) {
        mAnimation = animation;
    }

    /**
     * Load image from a url, default path is the url path
     * @param view  the ImageView where load the image
     * @param url   the url to the image
     */
    public void loadImage(ImageView view, String url) throws MalformedURLException {
        NetworkConfig config = NetworkConfig.fromUrl(url);
        config.setHandleRedirects(true);
        // Follows at most two redirects before giving up.
        config.setMaxRedirects(2);

        // The path goes on with its query string; the config holds scheme, host and port.
        loadImage(view, config, new URL(url).getFile());
    }

    /**
     * Load image from a url using a disk cache, default path is the url path
     * @param view  the ImageView where load the image
     * @param url   the url to the image
     */
    public void loadImageWithDiskCache(ImageView view, String url, Context context) throws MalformedURLException {
        NetworkConfig config = NetworkConfig.fromUrl(url);
        config.setCache(ImageCache.newInternal(context));
        config.setHandleRedirects(true);
        config.setMaxRedirects(2);

        loadImage(view, config, new URL(url).getFile());
    }

    /**
     * Load image from a network config
     * @param view  the ImageView where load the image
     * @param config       the configuration for the network request
     * @param path          the path of where the image is loading
     */
    public void loadImage(ImageView view, NetworkConfig config, String path) {
        // A weak reference lets a pending request hold the view without keeping it from being
        // collected.
        WeakReference<ImageView> weakImageView = new WeakReference<ImageView>(view);
        loadImage(weakImageView, config, path);
    }

    /**
     * Load image from a network config
     * @param weakImageView a WeakReference to the ImageView where load the image
     * @param config       the configuration for the network request
     * @param path          the path of where the image is loading
     */
    protected void loadImage(final WeakReference<ImageView> weakImageView, NetworkConfig config, String path) {
        // A memory-cache hit sets the bitmap without queuing any network request. The key is the
        // whole address, so images of other hosts or queries on the same path stay apart.
        final String key = CacheUtils.getKey(config.getScheme() + "://" + config.getHost() + ":" + config.getPort() + path);
        Bitmap b = mBitmapCache.get(key);
        if (null != b) {
            // Clearing the tag means an older request still in flight for this view no longer
            // matches in onResponse, so it can't overwrite this bitmap.
            weakImageView.get().setTag(null);
            setBitmap(weakImageView.get(), b, false);

            return;
        }

        weakImageView.get().post(new Runnable() {
            @Override
            public void run() {
                // The view may have been collected by the time the runnable runs, so it is checked
                // again here.
                if (null != weakImageView.get()) {
                    if (mPlaceholderId != 0) {
                        weakImageView.get().setImageResource(mPlaceholderId);
                        if (null != mAnimation)
                            weakImageView.get().startAnimation(mAnimation);
                    } else {
                        weakImageView.get().setImageBitmap(null);
                    }
                }
            }
        });

        Log.d("LionFish", "creating request " + path);
        BitmapRequest request = new BitmapRequest(path, mScale) {
            @Override
            public void onResponse(Bitmap bitmap, boolean fromDiskCache) throws ConsumeResponseError {
                Log.d("LionFish", "on response " + mPath);
                // The bitmap is applied only if the view's tag is still this request; a view
                // reused for another image keeps only its newest load.
                if (null != weakImageView.get() && null != weakImageView.get().getTag() && weakImageView.get().getTag().equals(this)) {
                    setBitmap(weakImageView.get(), bitmap, false);
                }

                // Cached even when the view is gone or reassigned, so a later load of the same
                // address hits memory.
                mBitmapCache.put(key, bitmap);
            }

            @Override
            public void onErrorResponse(final String message, final int statusCode) throws ConsumeResponseError {
                if (mFallbackId != 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != weakImageView.get()) {
                                weakImageView.get().setImageResource(mFallbackId);
                                if (null != mAnimation)
                                    weakImageView.get().startAnimation(mAnimation);
                            }
                        }
                    });
                }

                // The listener hears every error, whether or not a fallback image is set.
                if (null != mListener)
                    mListener.onImageLoadError();
            }
        };

        request.setConfiguration(config);
        request.setResponseMaxBytesSize(mMaxSizeBytes);

        // The tag must be set before the request is queued, so the tag check in onResponse can
        // match it.
        weakImageView.get().setTag(request);
        // The queue is created once and reused by all later loads.
        if (mQueue == null)
            mQueue = Queue.createSyncQueue();
        mQueue.addRequest(request);
        mClient.start(mQueue);
    }

    /**
     * Set the bitmap on the ImageView from its UI thread
     */
    protected void setBitmap( final ImageView imageView, final Bitmap bitmap, final boolean useAnimation) {
        // Posting runs the update on the view's thread, so callers on other threads can use this.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);

                if (useAnimation && null != mAnimation)
                    imageView.startAnimation(mAnimation);

                // The listener is read when the runnable runs, so it is the one set at that
                // moment, not at load time.
                if (null != mListener)
                    mListener.onImageLoaded();
            }
        });
    }
}
