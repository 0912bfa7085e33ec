/*
 * Robolectric tests of vehicle management as the user drives it, against a StubServer and the
 * app's own storage. Each test stores credentials and a user id, opens the main menu, and launches
 * VehicleMenuActivity from it, then searches a plate. open() clicks a section row, passes the
 * started-for-result intent through a Parcel, and builds that screen; close() returns the finished
 * screen's result to its caller. Edits collect in the menu until save_button sends the pending
 * sections, after which the server state is read under its lock.
 */
package it.app3.mercury.ui.activity;

import static it.app3.mercury.ScreenTestSupport.answer;
import static it.app3.mercury.ScreenTestSupport.cameraStorage;
import static it.app3.mercury.ScreenTestSupport.closed;
import static it.app3.mercury.ScreenTestSupport.controller;
import static it.app3.mercury.ScreenTestSupport.entry;
import static it.app3.mercury.ScreenTestSupport.idle;
import static it.app3.mercury.ScreenTestSupport.mainMenu;
import static it.app3.mercury.ScreenTestSupport.playCamera;
import static it.app3.mercury.ScreenTestSupport.startServer;
import static it.app3.mercury.ScreenTestSupport.string;
import static it.app3.mercury.ScreenTestSupport.toolbarButton;
import static it.app3.mercury.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import it.app3.mercury.R;
import it.app3.mercury.dto.PiazzaleDto;
import it.app3.mercury.storage.MercuryStorageManager;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

import mercury.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Vehicle management as the user drives it: plate search, each section's screen, one save of the pending sections. */
@RunWith(RobolectricTestRunner.class)
public class VehicleMenuActivityTest {
    /**
     * A fresh server is started for each test and stopped in tearDown(); the tests also change its
     * state to force refusals.
     */
    private StubServer server;
    private MercuryStorageManager storage;

    @Before
    public void setUp() throws Exception {
        // Camera storage is prepared before anything else, so the gallery's camera capture has
        // somewhere to write.
        cameraStorage();
        server = startServer();
        // This storage is built on the Robolectric application, which is the same context the
        // screens use, so values stored here are what they read.
        storage = new MercuryStorageManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Signs in, lets the main menu store the reference lists and opens vehicle management from its menu. */
    private VehicleMenuActivity openMenu(String user, String password, String idUtente) throws Exception {
        storage.storeUserCredentials(user, password);
        // The stored user id decides what the screens allow; U2 in aUserWithoutTheFlagsOnlyLooks
        // only gets read-only views.
        storage.storeLoggedUserId(idUtente);
        MainMenuActivity main = mainMenu();
        shadowOf(main).clickMenuItem(R.id.gestione_veicolo_item);
        return Robolectric.buildActivity(VehicleMenuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static void search(VehicleMenuActivity menu, String plate) {
        ((TextView) menu.findViewById(R.id.targa_da_cercare_autocompletetextview)).setText(plate);
        // No wait here; callers use found() or answer a dialog, because the search completes
        // asynchronously.
        menu.findViewById(R.id.cerca_veicolo_button).performClick();
    }

    private static void found(VehicleMenuActivity menu, String plate) throws Exception {
        // Both the layout and the plate are checked, so a layout still visible from the previous
        // vehicle does not end the wait early; a plate typed in lower case is shown in upper case.
        waitFor(() -> menu.findViewById(R.id.vehicle_layout).getVisibility() == View.VISIBLE
                && plate.equals(((TextView) menu.findViewById(R.id.targa_textview)).getText().toString()));
    }

    /** The intent as the system hands it over, through a Parcel: the receiver gets copies of its extras. */
    private static Intent delivered(Intent intent) {
        // A screen that set no result data has a null result intent, which passes through
        // unchanged.
        if (intent == null)
            return null;
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Reading starts from the parcel's current position, which is at its end after writing, so
        // it must be rewound first.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Clicks the row (or button) and starts the screen it asked for, with the app's own intent. */
    private static <T extends Activity> T open(Activity from, int clicked, Class<T> screen) {
        from.findViewById(clicked).performClick();
        // If the click started nothing for a result, the shadow returns null, and reading .intent
        // throws.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from the parcelled copy means the screen never shares extras objects with the
        // launcher, as on a device.
        return Robolectric.buildActivity(screen, delivered(intent)).setup().get();
    }

    /** Hands the finished screen's result back to the screen that started it, and takes the finished screen down. */
    private static void close(Activity from, Activity screen) {
        // Finishing happens in posted work, so the looper must run before isFinishing() can be
        // true.
        idle();
        assertTrue(screen.isFinishing());
        // The screen's own launch intent is passed as the request, and its result data goes
        // through the same parcel copy as a launch.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), delivered(shadowOf(screen).getResultIntent()));
        idle();
        closed(screen);
    }

    private static DialogFragment noteDialog(Activity survey) {
        survey.findViewById(R.id.modify_note).performClick();
        idle();
        // The note dialog is found by its "note-dialog" tag, which is also how the recreated
        // screen's dialog is found in everySectionIsSavedInOneGo.
        return (DialogFragment) ((FragmentActivity) survey).getSupportFragmentManager().findFragmentByTag("note-dialog");
    }

    private static void enterMileage(VehicleMenuActivity menu, String km) {
        InserisciChilometraggioActivity mileage = open(menu, R.id.insert_mileage_linearlayout, InserisciChilometraggioActivity.class);
        ((TextView) mileage.findViewById(R.id.chilometraggio_iniziale_edittext)).setText(km);
        mileage.findViewById(R.id.salva_button).performClick();
        close(menu, mileage);
    }

    /** Picks the yard in the spinner ("-" is the placeholder row) and saves; returns the screen, closed or not. */
    private static SelezionaPiazzaleActivity chooseYard(VehicleMenuActivity menu, String idPiazzale) {
        SelezionaPiazzaleActivity yard = open(menu, R.id.piazzale_linearlayout, SelezionaPiazzaleActivity.class);
        Spinner spinner = yard.findViewById(R.id.piazzali_spinner);
        // Every row is compared, so the last matching row wins; "-" matches the placeholder row,
        // and with no match the selection is left unchanged.
        for (int i = 0; i < spinner.getCount(); i++)
            if (((PiazzaleDto) spinner.getItemAtPosition(i)).getItem().getIdPiazzale().equals(idPiazzale))
                spinner.setSelection(i);
        idle();
        yard.findViewById(R.id.salva_button).performClick();
        // A save refused by validation leaves the screen open with its dialog, which the caller
        // then answers.
        if (yard.isFinishing())
            close(menu, yard);
        return yard;
    }

    /** Opens the tyres screen, waits for the values GetTiresInfoRequest loads, sets the front radius and saves. */
    private static TiresActivity saveTyres(VehicleMenuActivity menu, String loadedRadius, String radius) throws Exception {
        TiresActivity tires = open(menu, R.id.tires_linearlayout, TiresActivity.class);
        TextView field = tires.findViewById(R.id.original_tire_front_radius);
        // Waiting for the loaded radius first keeps the load from overwriting the value typed
        // next.
        waitFor(() -> field.getText().toString().equals(loadedRadius));
        field.setText(radius);
        tires.findViewById(R.id.salva_button).performClick();
        close(menu, tires);
        return tires;
    }

    private JSONObject vehicle(String id) {
        return entry(server, "veicoli", "IdVeicolo", id);
    }

    /** Every section edited on V1 and saved: one queue, the success message, the stand-in's state as edited. */
    @Test
    public void everySectionIsSavedInOneGo() throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 64x48 bitmap compressed to JPEG provides real image bytes for photo slot 1 of V1.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        synchronized (server.state()) {
            server.state().photos.computeIfAbsent("V1", k -> new HashMap<>()).put(1, new StubServer.Upload("posteriore_1.jpg", "image/jpg", jpeg.toByteArray()));
        }
        VehicleMenuActivity menu = openMenu("mrossi", "mercury1", "U1");
        // The lower-case plate is found and shown as AB123CD.
        search(menu, "ab123cd");
        found(menu, "AB123CD");

        enterMileage(menu, "46000");
        chooseYard(menu, "P2");
        saveTyres(menu, "185", "195");

        VehicleSurveyActivity survey = open(menu, R.id.insert_survey_linearlayout, VehicleSurveyActivity.class);
        // a note taken back to the stored one is no edit
        for (String text : new String[] {"Da lavare", "vettura aziendale del cliente"}) {
            DialogFragment edit = noteDialog(survey);
            ((TextView) edit.getView().findViewById(R.id.note)).setText(text);
            edit.getView().findViewById(R.id.confirm).performClick();
        }
        assertEquals("Vettura aziendale del cliente", ((TextView) survey.findViewById(R.id.vehicle_note)).getText().toString());
        // the dialog open while the device turns hands its note to the recreated screen
        noteDialog(survey);
        // The dialog is still open when the screen is recreated; the new screen's fragment manager
        // holds it again under the same tag.
        survey = (VehicleSurveyActivity) controller(survey).recreate().get();
        DialogFragment note = (DialogFragment) survey.getSupportFragmentManager().findFragmentByTag("note-dialog");
        ((TextView) note.getView().findViewById(R.id.note)).setText(" Auto sostitutiva ");
        note.getView().findViewById(R.id.confirm).performClick();
        // turned again, recreated as the system does it: from its own copy of the launch intent
        Bundle state = new Bundle();
        // Saving state and then destroying the screen matches a system teardown; the bundle is
        // given to setup() below.
        controller(survey).saveInstanceState(state).pause().stop().destroy();
        menu.findViewById(R.id.insert_survey_linearlayout).performClick();
        // The menu is clicked again only to obtain a fresh launch intent, which is copied through
        // a Parcel as the system would deliver it.
        survey = Robolectric.buildActivity(VehicleSurveyActivity.class, delivered(shadowOf(menu).getNextStartedActivityForResult().intent)).setup(state).get();
        assertEquals("Auto sostitutiva", ((TextView) survey.findViewById(R.id.vehicle_note)).getText().toString());
        PeriziaActivity perizia = open(survey, R.id.open_survey, PeriziaActivity.class);
        deleteFirstPointAndConfirm(perizia, "Graffi e ammaccatura");
        close(survey, perizia);
        close(menu, survey);

        VehiclePhotoGalleryActivity gallery = open(menu, R.id.picture_linearlayout, VehiclePhotoGalleryActivity.class);
        // Child 1 of the photo container is slot 1, which holds the JPEG placed on the server
        // above.
        View slot1 = ((LinearLayout) gallery.findViewById(R.id.photo_container)).getChildAt(1);
        Drawable.ConstantState placeholder = gallery.getDrawable(R.drawable.ic_placeholder).getConstantState();
        // Slot 1 shows the stand-in's photo, loaded from the server's address with the user's credentials.
        waitFor(() -> { Drawable shown = ((ImageView) slot1.findViewById(R.id.image)).getDrawable(); return shown != null && shown.getConstantState() != placeholder; });
        gallery.findViewById(R.id.add_picture).performClick();
        // The camera capture fills slot 0, which the server later holds as "anteriore_0.jpg".
        playCamera(gallery);
        slot1.performClick();
        gallery.findViewById(R.id.delete_picture).performClick();
        // Confirming the delete empties slot 1, and the server's slot 1 ends up null.
        assertEquals(string(R.string.confirm_delete_picture_action), answer(true));
        // The pending photo edits must survive the recreation before the toolbar button closes the
        // gallery.
        gallery = (VehiclePhotoGalleryActivity) controller(gallery).recreate().get(); // the device turned
        toolbarButton(gallery).performClick();
        idle();
        close(menu, gallery);

        VehicleDetailsActivity details = open(menu, R.id.details_linearlayout, VehicleDetailsActivity.class);
        // Ticking the document-copy box sets FlgDocUnicoCopiaConformeABordo, which the final
        // assert checks.
        details.findViewById(R.id.unique_certified_document_copy).performClick();
        details.findViewById(R.id.salva_button).performClick();
        close(menu, details);

        menu.findViewById(R.id.save_button).performClick();
        // One confirmation is followed by one success message for all sections together, after
        // which the menu finishes.
        assertEquals(string(R.string.confirm_save_data), answer(true));
        assertEquals(string(R.string.data_saved_successfully), answer(true));
        assertTrue(menu.isFinishing());

        synchronized (server.state()) {
            JSONObject v1 = vehicle("V1");
            assertEquals("46000", v1.getString("UltimoKm"));
            assertEquals("P2", v1.getString("IdPiazzale"));
            assertEquals("195", v1.getJSONObject("Pneumatici").getString("RaggioAcquistoAnt"));
            // The homologation speed index was not edited, and the loaded "T" is sent back
            // unchanged.
            assertEquals("T", v1.getJSONObject("Pneumatici").getString("IndVelocitaOmologazioneAnt"));
            assertTrue(v1.getBoolean("FlgLibrettoOriginaleABordo"));
            assertTrue(v1.getBoolean("FlgDocUnicoCopiaConformeABordo"));
            assertEquals("Auto sostitutiva", v1.getString("NotePeriziaAziendali"));
            assertEquals("Graffi e ammaccatura", v1.getString("NotePeriziaVeicolo"));
            JSONArray points = v1.getJSONObject("Perizia").getJSONArray("Danni");
            // Deleting the first point leaves one damage record, numbered 1.
            assertEquals(1, points.length());
            assertEquals("Ammaccatura da grandine", points.getJSONObject(0).getString("DescrizioneDanno"));
            assertEquals(1, points.getJSONObject(0).getInt("Nr"));
            assertEquals("anteriore_0.jpg", server.state().photos.get("V1").get(0).filename);
            assertNull(server.state().photos.get("V1").get(1));
        }
    }

    /**
     * The stand-in refuses the mileage (a higher one recorded meanwhile) and the yard (closed meanwhile):
     * both are named in the message and stay pending, the tyres (V2 has no homologation values) are
     * saved and not sent again; back with pending edits warns.
     */
    @Test
    public void failedSectionsAreNamedAndStayPending() throws Exception {
        VehicleMenuActivity menu = openMenu("mrossi", "mercury1", "U1");
        search(menu, "EF456GH");
        found(menu, "EF456GH");
        enterMileage(menu, "13000");
        chooseYard(menu, "P3");
        // The radius is left at its loaded 205, yet saving the screen still makes the tyres a
        // pending section.
        TiresActivity tires = saveTyres(menu, "205", "205");
        assertEquals("", ((TextView) tires.findViewById(R.id.approval_tire_front_speed)).getText().toString());
        JSONObject closedYard;
        synchronized (server.state()) {
            // Raising the server's last km to 20000 makes the menu's 13000 too low, and removing
            // index 2 takes the chosen yard out of the list.
            vehicle("V2").put("UltimoKm", "20000");
            closedYard = (JSONObject) server.state().data.getJSONArray("piazzali").remove(2);
        }

        menu.findViewById(R.id.save_button).performClick();
        answer(true);
        // The error message lists each failed section after the general line, each ending with a
        // newline; the tyres are missing from it because they were saved.
        assertEquals(string(R.string.error_while_saving_vehicle_data) + "\n" + string(R.string.error_while_saving_mileage) + "\n"
                + string(R.string.error_while_saving_square) + "\n", answer(true));
        assertFalse(menu.isFinishing());
        synchronized (server.state()) {
            // The saved tyres are removed here, so if they were sent again the assert at the end
            // of the second save would catch it.
            JSONObject tyres = (JSONObject) vehicle("V2").remove("Pneumatici");
            assertEquals("205", tyres.getString("RaggioAcquistoAnt"));
            assertEquals("0", tyres.getString("RaggioOmologazioneAnt"));
            assertEquals("", tyres.getString("IndVelocitaOmologazioneAnt"));
            assertEquals("20000", vehicle("V2").getString("UltimoKm"));
            // Putting the yard back lets only the yard succeed on the next save, while the mileage
            // still fails.
            server.state().data.getJSONArray("piazzali").put(closedYard);
        }

        // Saving again sends only the sections still pending: the yard now goes, the tyres are not sent again.
        menu.findViewById(R.id.save_button).performClick();
        answer(true);
        assertEquals(string(R.string.error_while_saving_vehicle_data) + "\n" + string(R.string.error_while_saving_mileage) + "\n",
                answer(true));
        synchronized (server.state()) {
            assertEquals("P3", vehicle("V2").getString("IdPiazzale"));
            assertFalse(vehicle("V2").has("Pneumatici"));
        }
        // With pending edits, back asks first; cancelling keeps the menu open and confirming
        // closes it.
        menu.onBackPressed();
        assertEquals(string(R.string.warn_delete_selected_vehicle_and_data), answer(false));
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        answer(true);
        assertTrue(menu.isFinishing());
    }

    /** The search: an empty plate, an unknown plate (404), a found one; a new search with a vehicle selected asks first. */
    @Test
    public void searchChecksThePlate() throws Exception {
        VehicleMenuActivity menu = openMenu("mrossi", "mercury1", "U1");
        // The plate field's suggestion adapter already holds six entries before any search.
        assertEquals(6, ((AutoCompleteTextView) menu.findViewById(R.id.targa_da_cercare_autocompletetextview)).getAdapter().getCount());
        search(menu, "");
        assertEquals(string(R.string.errore_cerca_veicolo_no_targa), answer(true));
        search(menu, "ZZ000ZZ");
        assertEquals(string(R.string.errore_cerca_veicolo_non_trovato), answer(true));
        assertEquals(View.GONE, menu.findViewById(R.id.vehicle_layout).getVisibility());
        search(menu, "AB123CD");
        found(menu, "AB123CD");
        assertEquals("Fiat Panda 1.2 Easy", ((TextView) menu.findViewById(R.id.modello_textview)).getText().toString());
        search(menu, "EF456GH");
        // A vehicle is already selected, so a new search asks before discarding it.
        assertEquals(string(R.string.warn_delete_selected_vehicle_and_data), answer(true));
        found(menu, "EF456GH");
        // With no pending edits, back finishes the menu without a dialog.
        menu.onBackPressed();
        assertTrue(menu.isFinishing());
    }

    /** The mileage screen: missing, lower than the last, equal accepted and shown again; the yard screen: no yard chosen. */
    @Test
    public void mileageAndYardScreensCheckTheirInput() throws Exception {
        VehicleMenuActivity menu = openMenu("mrossi", "mercury1", "U1");
        search(menu, "AB123CD");
        found(menu, "AB123CD");
        InserisciChilometraggioActivity mileage = open(menu, R.id.insert_mileage_linearlayout, InserisciChilometraggioActivity.class);
        TextView km = mileage.findViewById(R.id.chilometraggio_iniziale_edittext);
        mileage.findViewById(R.id.salva_button).performClick();
        assertEquals(string(R.string.chilometraggio_iniziale_non_presente), answer(true));
        // 45209 is refused as lower than the last km and 45210 is accepted, so equal values pass;
        // on reopening, the field shows it grouped as "45.210".
        km.setText("45209");
        mileage.findViewById(R.id.salva_button).performClick();
        assertEquals(string(R.string.chilometraggio_inserito_minore_del_precedente), answer(true));
        assertFalse(mileage.isFinishing());
        km.setText("45210");
        mileage.findViewById(R.id.salva_button).performClick();
        close(menu, mileage);
        mileage = open(menu, R.id.insert_mileage_linearlayout, InserisciChilometraggioActivity.class);
        assertEquals("45.210", ((TextView) mileage.findViewById(R.id.chilometraggio_iniziale_edittext)).getText().toString());

        // Saving on the placeholder row is refused, and the yard screen stays open.
        SelezionaPiazzaleActivity yard = chooseYard(menu, "-");
        assertEquals(string(R.string.selezionare_piazzale), answer(true));
        assertFalse(yard.isFinishing());
    }

    /** A user without the modify flags: the note can only be closed, the survey opens read-only, the photos can't be changed. */
    @Test
    public void aUserWithoutTheFlagsOnlyLooks() throws Exception {
        VehicleMenuActivity menu = openMenu("lbianchi", "mercury2", "U2");
        search(menu, "AB123CD");
        found(menu, "AB123CD");
        VehicleSurveyActivity survey = open(menu, R.id.insert_survey_linearlayout, VehicleSurveyActivity.class);
        DialogFragment note = noteDialog(survey);
        // Without the flags, the note dialog has no confirm button and its cancel button reads
        // chiudi.
        assertEquals(View.GONE, note.getView().findViewById(R.id.confirm).getVisibility());
        assertEquals(string(R.string.chiudi), ((TextView) note.getView().findViewById(R.id.cancel)).getText().toString());
        survey.findViewById(R.id.open_survey).performClick();
        // The survey is launched with EXTRA_READ_ONLY set, which is checked on the intent without
        // building the screen.
        assertTrue(shadowOf(survey).getNextStartedActivityForResult().intent.getBooleanExtra(PeriziaActivity.EXTRA_READ_ONLY, false));
        VehiclePhotoGalleryActivity gallery = open(menu, R.id.picture_linearlayout, VehiclePhotoGalleryActivity.class);
        // The gallery hides its buttons, so photos cannot be added or deleted.
        assertEquals(View.GONE, gallery.findViewById(R.id.buttons_layout).getVisibility());
    }

    /** On the first survey page: the first point deleted; on the checklist: the survey note typed and the survey confirmed. */
    private static void deleteFirstPointAndConfirm(PeriziaActivity perizia, String surveyNote) throws Exception {
        // The survey's points load asynchronously, so the wait ends only when the first point's
        // view exists.
        waitFor(() -> perizia.findViewById(R.id.numero_punto_textview) != null);
        perizia.findViewById(R.id.numero_punto_textview).performClick();
        perizia.findViewById(R.id.elimina_textview).performClick();
        assertEquals(string(R.string.conferma_elimina_punto), answer(true));
        // Four forward steps move from the first page to the checklist that holds the note field.
        for (int page = 0; page < 4; page++)
            shadowOf(perizia).clickMenuItem(R.id.avanti_item);
        idle();
        ((TextView) perizia.findViewById(R.id.note_edittext)).setText(surveyNote);
        // The toolbar button confirms the survey, and the confirmation dialog follows.
        toolbarButton(perizia).performClick();
        idle();
        assertEquals(string(R.string.perizia_veicolo_salvata_correttamente), answer(true));
    }
}
