package it.app3.mercury;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * The app's start with Robolectric as its host (not a test: surefire's default includes leave it out).
 * It does the host's part only: Robolectric creates the application, this creates the launcher activity
 * named in the manifest, grants the storage permission when the app asks for it (as a user answers the
 * request), creates each activity the app starts and runs the main looper and its clock. Run as the
 * README says (the server comes from -Dmercury.host/port/scheme, the time from -Dmercury.seconds,
 * default 15); at the end the screen reached is drawn into target/screen.png. The start tests use it too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    private static final long STEP_MILLIS = 20;

    /** The activity on screen; null once the app has closed. */
    private ActivityController<? extends Activity> screen;

    @Test
    public void launch() throws Exception {
        Activity reached = start().run(Long.getLong("mercury.seconds", 15) * 1000, activity -> false);
        if (reached == null)
            throw new IllegalStateException("the app closed");
        View decor = reached.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(picture));
        File file = new File("target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + reached.getClass().getSimpleName() + ", picture in " + file.getAbsolutePath());
    }

    /** Creates the activity the manifest names for the launcher, as a tap on the app's icon does. */
    public AppLauncher start() {
        Context application = RuntimeEnvironment.getApplication();
        open(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        return this;
    }

    private void open(Intent intent) {
        try {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the app for up to millis of real time, or until the activity on screen meets until, and
     * returns that activity (null once the app has closed). An activity that the app leaves without
     * finishing it is paused and stopped, and stays so.
     */
    public Activity run(long millis, Predicate<Activity> until) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (screen != null && !until.test(screen.get()) && System.currentTimeMillis() < end) {
            Thread.sleep(STEP_MILLIS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
            Intent started = shadowOf(screen.get()).getNextStartedActivity();
            if (started != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.getAction())) {
                grant(shadowOf(screen.get()).getLastRequestedPermission());
            } else if (started != null || screen.get().isFinishing()) {
                screen.pause().stop();
                if (screen.get().isFinishing())
                    screen.destroy();
                screen = null;
                if (started != null)
                    open(started);
            }
        }
        return screen == null ? null : screen.get();
    }

    /** The user allows what the app asks; the app is paused under the request and resumed after it. */
    private void grant(PermissionsRequest asked) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.pause();
        // PERMISSION_GRANTED is 0: one for each permission asked.
        screen.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        screen.resume();
    }
}
