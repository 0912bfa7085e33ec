/*
 * Checks the response caches, the in-memory bitmap cache, scaled bitmap decoding and LionFish
 * image loading against a loopback server. Each JSON answer carries a running count n, so a result
 * shows which network response it came from and whether a cache stood in. Image tests serve PNGs
 * built in memory, and their width reveals which answer was decoded.
 */
package it.app3.android.blowfish;

import static it.app3.android.blowfish.LoopbackServer.await;
import static it.app3.android.blowfish.LoopbackServer.run;
import static it.app3.android.blowfish.LoopbackServer.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;


import it.app3.android.blowfish.LoopbackServer.JsonRequest;
import it.app3.android.blowfish.LoopbackServer.Outcome;
import it.app3.android.blowfish.cache.AfterCache;
import it.app3.android.blowfish.cache.ImageCache;
import it.app3.android.blowfish.cache.ImageMemoryCache;
import it.app3.android.blowfish.cache.NoCache;
import it.app3.android.blowfish.cache.ResponseCache;
import it.app3.android.blowfish.cache.TimeCache;
import it.app3.android.blowfish.exception.NetworkError;
import it.app3.android.blowfish.lionfish.LionFish;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageAndCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts the answers the JSON server has sent; JUnit builds a new test instance per test, so
     * each test starts at zero.
     */
    private final AtomicInteger served = new AtomicInteger();
    private LoopbackServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void startJsonServer() throws Exception {
        server = new LoopbackServer(exchange -> send(exchange, 200, "{\"n\":" + served.incrementAndGet() + "}"));
    }

    /**
     * The given cache is set on the config before the request runs, so each call chooses which
     * cache that request consults.
     */
    private Outcome<JSONObject> get(String path, ResponseCache cache) throws Exception {
        NetworkConfig config = server.config();
        config.setCache(cache);
        return run(new JsonRequest(config, path));
    }

    @Test
    public void noCacheAsksTheNetworkEveryTime() throws Exception {
        startJsonServer();
        get("/a", new NoCache());

        Outcome<JSONObject> second = get("/a", new NoCache());

        // n is 2, so the second call went to the network again.
        assertEquals(2, second.result.getInt("n"));
        assertEquals(false, second.fromCache);
    }

    @Test
    public void timeCacheServesAFreshEntryBeforeTheNetworkUntilCleared() throws Exception {
        startJsonServer();
        TimeCache cache = TimeCache.newOnInternalMemory(context, TimeCache.TTL_ONE_MONTH, "responses");
        get("/a", cache);

        Outcome<JSONObject> cached = get("/a", cache);
        cache.clear();
        Outcome<JSONObject> afterClear = get("/a", cache);

        // The second call got the first answer, 1, from the cache; after clear the network is
        // asked again and answers 2.
        assertEquals(1, cached.result.getInt("n"));
        assertEquals(true, cached.fromCache);
        assertEquals(2, afterClear.result.getInt("n"));
    }

    @Test
    public void afterCacheStandsInWhenTheServerIsGone() throws Exception {
        startJsonServer();
        AfterCache cache = AfterCache.newInternal(context);
        get("/a", cache);
        // While the server is up, the network still answers (2) rather than the stored 1.
        assertEquals(2, get("/a", cache).result.getInt("n"));
        server.stop();

        // Once the server is gone, the last stored answer, 2, comes back, while the same call with
        // no cache fails with NetworkError.
        assertEquals(2, get("/a", cache).result.getInt("n"));
        assertTrue(get("/a", new NoCache()).error instanceof NetworkError);
    }

    @Test
    public void imageCacheServesFreshEntriesBeforeAndExpiredOnesAfterTheNetwork() throws Exception {
        startJsonServer();
        ImageCache fresh = ImageCache.newInternal(context, ImageCache.TTL_ONE_MONTH);
        // With a lifetime of zero, the stored "/old" entry is not served ahead of the network on
        // the next call.
        ImageCache expired = ImageCache.newInternal(context, 0);
        get("/fresh", fresh);
        get("/old", expired);

        assertEquals(1, get("/fresh", fresh).result.getInt("n"));
        // So far the answers were 1 for "/fresh" and 2 for "/old". The fresh entry returns 1 with
        // no request, and the expired one goes to the network and gets 3.
        assertEquals(3, get("/old", expired).result.getInt("n"));
        server.stop();
        // With the server gone, the expired entry, now holding 3, still comes back.
        assertEquals(3, get("/old", expired).result.getInt("n"));
    }

    @Test
    public void imageMemoryCacheKeepsAtMostItsLimit() {
        ImageMemoryCache cache = new ImageMemoryCache(2);
        for (String url : new String[] {"a", "b", "c"}) {
            // Three bitmaps go into a cache limited to two.
            cache.put(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), url);
        }
        int kept = 0;
        for (String url : new String[] {"a", "b", "c"}) {
            kept += cache.get(url) != null ? 1 : 0;
        }

        // The test counts the survivors without fixing which entry was dropped.
        assertEquals(2, kept);
    }

    /** An 8x6 image, 16x6 when asked with a query string. */
    private void startImageServer() throws Exception {
        byte[] small = png(8);
        byte[] wide = png(16);
        server = new LoopbackServer(exchange -> {
            // Only the presence of a query string matters; the path is not looked at.
            byte[] png = exchange.getRequestURI().getQuery() == null ? small : wide;
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
        });
    }

    private static byte[] png(int width) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The height is fixed at 6, so the two images differ only in width.
        ImageIO.write(new BufferedImage(width, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    @Test
    public void bitmapRequestDecodesTheImageAtItsScale() throws Exception {
        startImageServer();
        BitmapRequest request = new BitmapRequest("/car.png", 2) {
            @Override
            public void onResponse(Bitmap response, boolean fromCache) {
            }
        };
        request.setConfiguration(server.config());

        Bitmap bitmap = run(request).result;

        // Scale 2 halves both sides, so 8x6 decodes to 4x3.
        assertEquals(4, bitmap.getWidth());
        assertEquals(3, bitmap.getHeight());
    }

    @Test
    public void lionFishLoadsAnImageIntoItsViewThenFromMemory() throws Exception {
        startImageServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        AtomicInteger loaded = new AtomicInteger();
        LionFish lionFish = LionFish.get();
        lionFish.setListener(new LionFish.ImageListener() {
            @Override
            public void onImageLoaded() {
                loaded.incrementAndGet();
            }

            @Override
            public void onImageLoadError() {
            }
        });
        // There is no query string here, so the server answers with the 8-pixel-wide image.
        String url = "http://127.0.0.1:" + server.port() + "/img/car.png";

        lionFish.loadImage(view, url);
        await(() -> loaded.get() == 1);
        // Clearing the view means the second load must set a bitmap again for the width check to
        // mean anything.
        view.setImageBitmap(null);
        lionFish.loadImage(view, url);
        await(() -> loaded.get() == 2);

        assertEquals(8, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        // Both loads finished but only one request reached the server, so the second one came from
        // memory.
        assertEquals(1, server.received.size());

        // The same path with a query string is another image.
        lionFish.loadImage(view, url + "?Index=2");
        await(() -> loaded.get() == 3);
        // The 16-pixel width and the recorded query show that the second request carried the query
        // string.
        assertEquals(16, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertEquals("Index=2", server.received.get(1).getRequestURI().getQuery());
    }
}
