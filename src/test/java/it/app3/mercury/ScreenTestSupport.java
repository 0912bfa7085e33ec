package it.app3.mercury;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.ui.activity.MainMenuActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import mercury.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the tests through the screens share: the stand-in, the main looper, the app's dialogs, the main menu, the camera. */
public final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    /** Starts the stand-in server on a free port, points the app at it and stores mrossi's credentials. */
    public static StubServer startServer() throws IOException {
        StubServer server = StubServer.start(0).pointApp();
        new MercuryStorageManager(RuntimeEnvironment.getApplication()).storeUserCredentials("mrossi", "mercury1");
        return server;
    }

    /** The object of the stand-in's list whose key holds value (the stand-in's own, not a copy), or null. */
    public static JSONObject entry(StubServer server, String list, String key, String value) {
        synchronized (server.state()) {
            JSONArray objects = server.state().data.optJSONArray(list);
            int i = indexOf(objects, key, value);
            return i < 0 ? null : objects.optJSONObject(i);
        }
    }

    /** The position of the object whose key holds value, or -1. */
    public static int indexOf(JSONArray list, String key, String value) {
        for (int i = 0; list != null && i < list.length(); i++)
            if (value.equals(list.optJSONObject(i).optString(key)))
                return i;
        return -1;
    }

    /** Runs what the main looper holds now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (30 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            idle();
            if (System.currentTimeMillis() > deadline)
                fail("timed out");
            Thread.sleep(5);
        }
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A Wi-Fi network, or none. */
    public static void network(boolean on) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(manager).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The message of the app's dialog on screen (alert_layout), or null. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message_textview);
        return message == null ? null : message.getText().toString();
    }

    /** Waits for the app's dialog, answers it with its positive or negative button and returns its message. */
    public static String answer(boolean positive) throws InterruptedException {
        waitFor(() -> dialogMessage() != null);
        String message = dialogMessage();
        ShadowDialog.getLatestDialog().findViewById(positive ? R.id.positive_button : R.id.negative_button).performClick();
        idle();
        return message;
    }

    /** Taps the view and answers the date dialog, then the time dialog, it opens. */
    public static void pickDateTime(View view, Calendar when) {
        view.performClick();
        idle();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The toolbar's right button (confirm, save, close). */
    public static Button toolbarButton(Activity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof Button)
                return (Button) toolbar.getChildAt(i);
        return null;
    }

    /** The main menu once today's agenda (A1..A7), the reference lists and the movement types are stored. */
    public static MainMenuActivity mainMenu() throws InterruptedException {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        MercuryStorageManager storage = new MercuryStorageManager(menu);
        ListView agenda = menu.findViewById(R.id.appuntamenti_listview);
        waitFor(() -> agenda.getCount() == 7 && storage.loadDataUltimoAggiornamento() != null && storage.loadListaTipologieMovimenti() != null);
        return menu;
    }

    /** Long-presses an agenda row and picks the item with that id from its menu; false when the menu has none. */
    public static boolean rowMenu(MainMenuActivity menu, int position, int itemId) {
        ListView agenda = menu.findViewById(R.id.appuntamenti_listview);
        agenda.setSelection(position);
        idle();
        agenda.getChildAt(position - agenda.getFirstVisiblePosition()).performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId)
                return shadowOf(items).performItemClick(i);
        ShadowDialog.getLatestDialog().dismiss();
        return false;
    }

    /**
     * As on a device, the public Pictures folder lies in the external storage that the app's FileProvider
     * serves; this test's folders, not those of an earlier test that FileProvider keeps in a static cache.
     */
    public static void cameraStorage() throws Exception {
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The controller that Robolectric built the activity with (its shadow keeps it), to take it through the system's steps. */
    public static ActivityController<?> controller(Activity activity) {
        try {
            Field controller = ShadowActivity.class.getDeclaredField("controller");
            controller.setAccessible(true);
            return (ActivityController<?>) controller.get(shadowOf(activity));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The finished activity is taken down as the system does when it closes: paused, stopped, destroyed. */
    public static void closed(Activity activity) {
        assertTrue(activity.isFinishing());
        controller(activity).pause().stop().destroy();
        idle();
    }

    /**
     * Plays the camera app the activity started: the activity stops under it, the camera writes a small JPEG
     * where the intent's output Uri points, and the activity comes back to RESULT_OK.
     */
    public static File playCamera(Activity activity) throws Exception {
        ActivityController<?> screen = controller(activity).pause().stop();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.codermine.mercury.fileprovider", output.getAuthority());
        // the provider's root "external" (res/xml/file_paths.xml) is the external storage
        assertEquals("external", output.getPathSegments().get(0));
        File photo = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external".length()));
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        screen.restart();
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        screen.resume();
        idle();
        return photo;
    }
}
