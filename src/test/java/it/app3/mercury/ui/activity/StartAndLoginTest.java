/*
 * Runs the app's start from the launcher under Robolectric against a StubServer that is started in
 * setUp and stopped in tearDown. Each test seeds or clears credentials and reports through
 * MercuryStorageManager, starts an AppLauncher, and lets run advance the app until its predicate
 * holds, receiving the activity it stopped on. The tests check which screen the splash leads to,
 * what happens to the stored credentials, and which dialog message the login or the splash shows.
 */
package it.app3.mercury.ui.activity;

import static it.app3.mercury.ScreenTestSupport.answer;
import static it.app3.mercury.ScreenTestSupport.dialogMessage;
import static it.app3.mercury.ScreenTestSupport.network;
import static it.app3.mercury.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import it.app3.mercury.AppLauncher;
import it.app3.mercury.Fixtures;
import it.app3.mercury.R;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.storage.MercuryStorageManager;

import java.time.Duration;

import mercury.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The app's start through the launcher (splash, login, main menu) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartAndLoginTest {

    private StubServer server;
    private MercuryStorageManager storage;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port; pointApp directs the app at it.
        server = StubServer.start(0).pointApp();
        storage = new MercuryStorageManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Advances the app until an activity of the given class is current, for up to 10 seconds.
     */
    private static Activity runUntil(AppLauncher app, Class<? extends Activity> screen) throws InterruptedException {
        return app.run(10000, screen::isInstance);
    }

    /** Without credentials the splash opens the login; with them it signs in and opens the main menu; rejected ones are dropped. */
    @Test
    public void theSplashOpensTheLoginOrTheMainMenu() throws Exception {
        assertTrue(runUntil(new AppLauncher().start(), LoginActivity.class) instanceof LoginActivity);

        storage.storeUserCredentials("mrossi", "mercury1");
        // Waiting for a logged user rather than for a class means the sign-in has finished before
        // the user id is checked.
        assertTrue(new AppLauncher().start().run(10000, activity -> storage.getLoggedUser() != null) instanceof MainMenuActivity);
        assertEquals("U1", storage.getLoggedUser().getIdUtente());

        storage.storeUserCredentials("mrossi", "sbagliata");
        // A rejected password sends the app to the login and removes the stored credentials.
        assertTrue(runUntil(new AppLauncher().start(), LoginActivity.class) instanceof LoginActivity);
        assertFalse(storage.hasUserCredential());
    }

    /** Leaving and coming back while the stored credentials are being checked signs in once. */
    @Test
    public void aReturnDuringTheSignInSignsInOnce() throws Exception {
        storage.storeUserCredentials("mrossi", "mercury1");
        // The storage permission is granted up front, so the splash goes straight to the sign-in.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        // Pausing and resuming while the stored credentials are being checked must not start a
        // second sign-in.
        splash.pause().resume();
        waitFor(() -> splash.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
        // One dialog in all, and exactly one start of the main menu.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(MainMenuActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    /** Offline the splash opens the login, unless reports wait to be sent: then it says so and the app closes. */
    @Test
    public void offlineWithUnsentReportsTheSplashWarnsAndCloses() throws Exception {
        network(false);
        storage.storeUserCredentials("mrossi", "mercury1");
        // Offline, with no reports waiting, the splash still opens the login.
        assertTrue(runUntil(new AppLauncher().start(), LoginActivity.class) instanceof LoginActivity);

        // A report that is closed but not yet sent makes the splash warn instead of opening the
        // login.
        storage.storeVerbale(Fixtures.verbale("A3", 3, "2024-05-02 10:00:00", Appuntamento.STATUS.CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO));
        AppLauncher app = new AppLauncher().start();
        app.run(10000, activity -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_error_with_verbali_da_sincronizzare), dialogMessage());
        answer(true);
        // After the warning is acknowledged the app closes and run returns null, while the
        // credentials stay stored.
        assertNull(app.run(10000, activity -> false));
        assertTrue(storage.hasUserCredential());
    }

    /** Empty fields are refused, a wrong password (401) and a server out of reach are told apart, the right password is stored and opens the main menu. */
    @Test
    public void theLoginChecksTheFieldsAndTheCredentials() throws Exception {
        AppLauncher app = new AppLauncher().start();
        Activity login = runUntil(app, LoginActivity.class);
        EditText username = login.findViewById(R.id.username_edittext), password = login.findViewById(R.id.password_edittext);
        username.setText("mrossi");
        // A password of only spaces is refused as an empty field.
        password.setText("  ");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.errore_login_campi_vuoti), dialogMessage());
        answer(true);

        password.setText("mercury2");
        login.findViewById(R.id.login_button).performClick();
        // A wrong password is rejected by the server and is not stored.
        app.run(10000, activity -> login.getString(R.string.errore_login_unauthorized).equals(dialogMessage()));
        assertEquals(login.getString(R.string.errore_login_unauthorized), dialogMessage());
        assertFalse(storage.hasUserCredential());
        answer(true);

        password.setText("mercury1");
        // The app is pointed at port 1, so the request fails and the network error is shown
        // instead of the unauthorized message.
        System.setProperty("mercury.port", "1"); // nothing answers there
        login.findViewById(R.id.login_button).performClick();
        app.run(10000, activity -> login.getString(R.string.network_error).equals(dialogMessage()));
        assertEquals(login.getString(R.string.network_error), dialogMessage());
        answer(true);

        // pointApp directs the app back at the running server.
        server.pointApp();
        login.findViewById(R.id.login_button).performClick();
        assertTrue(app.run(10000, activity -> storage.getLoggedUser() != null) instanceof MainMenuActivity);
        // The password is stored only after the server accepts it.
        assertEquals("mercury1", storage.loadUserCredentials().getPassword());
        assertEquals("U1", storage.getLoggedUser().getIdUtente());
    }
}
