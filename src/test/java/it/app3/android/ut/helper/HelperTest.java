/*
 * Exercises the helper classes through Robolectric shadows. TypefaceHelper reads a font name from
 * an attribute set. BitmapHelper resizes, crops and fits both bitmaps and files. The
 * LocationHelper singleton listens to the shadow LocationManager across a stop and a restart.
 * OSVersionHelper sets a view's alpha. Location updates reach the helper only once the main looper
 * is idled.
 */
package it.app3.android.ut.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import it.app3.android.ut.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLegacyTypeface;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperTest {
    /**
     * Each test gets a fresh temporary directory, deleted afterwards; the bitmap test writes its
     * PNG there.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void typefaceHelperSetsTheFontNamedByTheAttribute() {
        TypefaceHelper helper = new TypefaceHelper(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.typefaceName, "DejaVuSansMono.ttf").build());
        TextView textView = new TextView(context);
        helper.setTypeface(textView);
        ShadowLegacyTypeface typeface = (ShadowLegacyTypeface) shadowOf(textView.getTypeface());
        // The helper is expected to resolve the attribute's name under the fonts folder, which the
        // shadow typeface records as the family name.
        assertEquals("fonts/DejaVuSansMono.ttf", typeface.getFontDescription().getFamilyName());
    }

    @Test
    public void bitmapHelperResizesAndCropsAroundTheCentre() throws Exception {
        Bitmap wide = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        // A 400x100 source cut to 50x50; only the resulting size is checked, not which part is
        // kept.
        Bitmap square = BitmapHelper.resizeAndCropImage(wide, 50, 50);
        assertEquals(50, square.getWidth());
        assertEquals(50, square.getHeight());
        // A bitmap already at the target size comes back as the same instance.
        assertSame(square, BitmapHelper.resizeAndCropImage(square, 50, 50));
        // With 8 as a fourth argument the requested 40x30 size must still hold exactly.
        Bitmap rounded = BitmapHelper.resizeAndCropImage(wide, 40, 30, 8);
        assertEquals(40, rounded.getWidth());
        assertEquals(30, rounded.getHeight());

        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Loaded from a path, an 800x600 PNG still ends at exactly the requested 100x100.
        Bitmap fromFile = BitmapHelper.resizeAndCropImage(file.getPath(), 100, 100);
        assertEquals(100, fromFile.getWidth());
        assertEquals(100, fromFile.getHeight());
        // Fitting 400x100 into 240 scales by 240 / 400 = 0.6, so the height becomes 100 x 0.6 =
        // 60.
        assertEquals(60, BitmapHelper.resizeAndFitImage(wide, 240).getHeight());
    }

    @Test
    public void locationHelperReportsTheManagersLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is enabled, so start has just that provider to use and is still expected to
        // return true.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        List<Location> reported = new ArrayList<>();
        LocationHelper helper = LocationHelper.get();
        // The listener is set once; the second start below sets none, yet reported grows to two,
        // so the listener outlives stop().
        helper.setListener(reported::add);
        assertTrue(helper.start(context));

        Location rome = new Location(LocationManager.GPS_PROVIDER);
        rome.setLatitude(41.9028);
        rome.setLongitude(12.4964);
        shadowOf(manager).simulateLocation(rome);
        // The simulated fix reaches the listener through the main looper, which must run before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reported.size());
        assertEquals(41.9028, helper.getLastLocation().getLatitude(), 1e-9);
        // Milan is some 480 km away.
        assertEquals(477, helper.getDistanceFrom(45.4642, 9.19) / 1000, 5);
        helper.stop();

        // Started again after a stop, it listens again.
        assertTrue(helper.start(context));
        shadowOf(manager).simulateLocation(rome);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, reported.size());
        helper.stop();
    }

    @Test
    public void osVersionHelperSetsTheAlpha() {
        ImageView imageView = new ImageView(context);
        OSVersionHelper.setAlpha(imageView, 0.25f);
        assertEquals(0.25f, imageView.getAlpha(), 0);
    }
}
