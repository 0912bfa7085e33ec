/*
 * Drives PeriziaActivity under Robolectric as a user would: each test stores a survey, opens the
 * activity with a vehicle and flags in the intent, then taps the car picture, fills the spinners,
 * takes photos, moves through the pager with the forward menu item, and saves or leaves from the
 * toolbar. Before every test the StubServer is started and the main menu is run, so appointment
 * "A3" and the damage lists can be loaded from storage. The helpers idle the main looper after
 * each action, so dialogs, page changes and started activities are in place for the next
 * assertion. Results are read from the views, from dialog answers, from the result intent and from
 * the survey reloaded through the same storage manager.
 */
package it.app3.mercury.ui.activity;

import static it.app3.mercury.ScreenTestSupport.answer;
import static it.app3.mercury.ScreenTestSupport.cameraStorage;
import static it.app3.mercury.ScreenTestSupport.closed;
import static it.app3.mercury.ScreenTestSupport.idle;
import static it.app3.mercury.ScreenTestSupport.mainMenu;
import static it.app3.mercury.ScreenTestSupport.playCamera;
import static it.app3.mercury.ScreenTestSupport.startServer;
import static it.app3.mercury.ScreenTestSupport.string;
import static it.app3.mercury.ScreenTestSupport.toolbarButton;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import it.app3.android.ut.adapter.AbstractDto;
import it.app3.mercury.R;
import it.app3.mercury.adapter.PeriziaAdapter;
import it.app3.mercury.models.Perizia;
import it.app3.mercury.models.PosizioneDanno;
import it.app3.mercury.models.Punto;
import it.app3.mercury.models.TipoDanno;
import it.app3.mercury.models.Veicolo;
import it.app3.mercury.models.local.Verbale;
import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.widget.MercuryViewPager;

import java.io.File;
import java.time.Duration;
import java.util.List;

import mercury.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The damage survey as a user drives it: opened as a report opens it (VerbaleActivity) and as the
 * vehicle menu does (VehicleSurveyActivity), with the reference lists and appointments the main menu
 * downloads from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PeriziaActivityTest {
    /**
     * Started fresh for each test and stopped in tearDown.
     */
    private StubServer server;
    /**
     * Built on the same application as the activity, so the tests can seed what the activity reads
     * and then load back what it saved.
     */
    private MercuryStorageManager storage;

    @Before
    public void setUp() throws Exception {
        cameraStorage();
        server = startServer();
        storage = new MercuryStorageManager(RuntimeEnvironment.getApplication());
        // Runs after startServer because the main menu fetches its data from that server; without
        // it loadVerbale("A3") and the spinners would have nothing to work with.
        mainMenu();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        server.stop();
    }

    /** Opens the survey of a report's vehicle as VerbaleActivity does (inserisciPerizia, visualizzaPerizia). */
    private PeriziaActivity openFromReport(String idAppuntamento, boolean sostitutivo, boolean readOnly) {
        // The survey is stored before the activity is built because the activity works on the
        // stored survey; the flag picks both the replacement vehicle and that vehicle's survey
        // from the same appointment.
        Verbale verbale = storage.loadVerbale(idAppuntamento);
        storage.storePerizia(sostitutivo ? verbale.getAppuntamento().getPeriziaVeicoloSostitutivo() : verbale.getAppuntamento().getPerizia());
        return open(sostitutivo ? verbale.getAppuntamento().getVeicoloSostitutivo() : verbale.getAppuntamento().getVeicolo(),
                readOnly, sostitutivo, idAppuntamento);
    }

    /**
     * setup() takes the activity through create, start and resume, so the pager and its pages
     * exist when this returns.
     */
    private static PeriziaActivity open(Veicolo veicolo, boolean readOnly, boolean sostitutivo, String idAppuntamento) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PeriziaActivity.class);
        intent.putExtra("extra_veicolo", veicolo);
        intent.putExtra("extra_read_only", readOnly);
        intent.putExtra("extra_is_sostitutivo", sostitutivo);
        intent.putExtra("extra_appuntamento_id", idAppuntamento);
        return Robolectric.buildActivity(PeriziaActivity.class, intent).setup().get();
    }

    /**
     * Index 0 is the page with the car picture, 1 the list of damages and 4 the checklist or notes
     * page, as the tests use them.
     */
    private static View page(PeriziaActivity activity, int index) {
        return ((PeriziaAdapter) ((MercuryViewPager) activity.findViewById(R.id.pager)).getAdapter()).getItem(index).getView();
    }

    /**
     * Idles after the click so that any dialog or page change it posts has run before the caller
     * asserts.
     */
    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** A finger's gesture through the window: down at the first point, moves, up at the last one. */
    private static void gesture(View view, float[]... percents) {
        // layout and scrolling settle, and the user brings the view on screen, as before a real touch
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The view is brought on screen first because the touch events below go through the root
        // view in window coordinates and would otherwise miss it.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // All events share one down time and are spaced 20 ms apart: 0, 20, 40 and so on.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < percents.length; i++) {
            // The first point is DOWN, the last is UP, and any in between are MOVE; with exactly
            // two points this gives DOWN then UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == percents.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Percentages are turned into window pixels: for a view 400 wide at window x 10, a 25%
            // point lands at 10 + 400 * 25 / 100 = 110.
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action,
                    at[0] + view.getWidth() * percents[i][0] / 100, at[1] + view.getHeight() * percents[i][1] / 100, 0));
        }
        idle();
    }

    /** Taps the car picture at the given percentages of its width and height. */
    private static void tap(View page, float xPerc, float yPerc) {
        // The same point passed twice gives a DOWN and an UP in place, which is a tap.
        gesture(page.findViewById(R.id.perizia_imageview), new float[] {xPerc, yPerc}, new float[] {xPerc, yPerc});
    }

    /** Selects the spinner entry whose stored item has the given id. */
    private static void choose(View page, int spinnerId, String id) {
        // Each spinner entry wraps its model in an AbstractDto; entries on the position spinner
        // are read as PosizioneDanno, and entries on any other spinner as TipoDanno.
        Spinner spinner = page.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            Object item = ((AbstractDto<?>) spinner.getItemAtPosition(i)).getItem();
            if (id.equals(item instanceof PosizioneDanno ? ((PosizioneDanno) item).getIdPosizioneDanno() : ((TipoDanno) item).getIdTipoDanno())) {
                spinner.setSelection(i);
                return;
            }
        }
        // The test fails with the id as its message when no entry matches.
        fail(id);
    }

    /** Chooses position and type from the stored lists, and a severity. */
    private static void fill(View page, String posizione, String tipo, int gravita) {
        // Position first, then type, then the severity image picked by its view id.
        choose(page, R.id.posizione_danno_spinner, posizione);
        choose(page, R.id.tipologia_danno_spinner, tipo);
        click(page, gravita);
    }

    /** Taps the page's camera button and plays the camera. */
    private static File takePhoto(PeriziaActivity activity, View page) throws Exception {
        // playCamera answers the camera the button started and returns the file the photo was
        // written to.
        click(page, R.id.scatta_foto_button);
        return playCamera(activity);
    }

    /**
     * Each menu click is idled on its own, so repeated forward or home presses act one page or one
     * step at a time.
     */
    private static void menu(PeriziaActivity activity, int item, int times) {
        for (int i = 0; i < times; i++) {
            shadowOf(activity).clickMenuItem(item);
            idle();
        }
    }

    /**
     * A radio of 0 leaves the seven yes/no rows as they are, and a null counter leaves the four
     * count fields untouched, so the two parts can be filled in separate calls.
     */
    private static void answerChecklist(View checklist, int radio, String counter) {
        for (int item : new int[] {R.id.documenti_veicolo_item, R.id.vehicle_dirty_item, R.id.navigator_item, R.id.doc_complaint_item,
                R.id.tendalino_bagagliaio_item, R.id.dotazioni_item, R.id.libretto_originale_item})
            if (radio != 0)
                click(checklist.findViewById(item), radio);
        for (int item : new int[] {R.id.chiavi_a_distanza_item, R.id.chiavi_non_a_distanza_item, R.id.carte_ricarica_item, R.id.cavi_ricarica_item})
            if (counter != null)
                ((EditText) checklist.findViewById(item).findViewById(R.id.contenuto_edittext)).setText(counter);
    }

    /**
     * Reads the description shown in the given row of the damage list.
     */
    private static String listed(View page, int row) {
        return ((TextView) ((ViewGroup) page.findViewById(R.id.danni_linearlayout)).getChildAt(row).findViewById(R.id.descrizione_textview)).getText().toString();
    }

    @Test
    public void aPointWithAPhotoIsPlacedSavedAndEditedAnotherDeletedAndTheSurveyIsKept() throws Exception {
        // The replacement vehicle of appointment A3, editable.
        PeriziaActivity activity = openFromReport("A3", true, false);
        MercuryViewPager pager = activity.findViewById(R.id.pager);
        View left = page(activity, 0);
        tap(left, 25, 50);
        // While a new point is being edited, the pager refuses swipes.
        assertFalse(pager.isSwipeEnabled());
        ((EditText) left.findViewById(R.id.descrizione_edittext)).setText("Bozzo");
        fill(left, "DP1", "TD2", R.id.gravita_media_imageview);
        File photo = takePhoto(activity, left);
        click(left, R.id.visualizza_fotografie_textview);
        // The photo viewer gets the photo's path; canonical paths are compared because the same
        // file can be written in more than one form.
        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(photo.getCanonicalPath(), new File(photos.getStringExtra(VisualizzaFotografieActivity.EXTRA_IMMAGINE_1)).getCanonicalPath());
        VisualizzaFotografieActivity viewer = Robolectric.buildActivity(VisualizzaFotografieActivity.class, photos).setup().get();
        assertNotNull(((ImageView) viewer.findViewById(R.id.foto_1_imageview)).getDrawable());
        // Saving the point lets the pager swipe again.
        click(left, R.id.salva_punto_button);
        assertTrue(pager.isSwipeEnabled());

        // the saved point shows read-only; "Modifica" makes it editable again
        assertEquals(string(R.string.modifica), ((Button) left.findViewById(R.id.salva_punto_button)).getText().toString());
        click(left, R.id.salva_punto_button);
        assertFalse(pager.isSwipeEnabled());
        // The severity is raised from medium to high, which is stored below as IG3.
        click(left, R.id.gravita_alta_imageview);
        ((EditText) left.findViewById(R.id.descrizione_edittext)).setText("Bozzo profondo");
        click(left, R.id.salva_punto_button);
        assertTrue(pager.isSwipeEnabled());

        // another point, saved, then deleted on the second confirmation
        tap(left, 60, 50);
        // The survey starts with one stored point and one has just been saved, so the next point
        // is reference 3.
        assertEquals(string(R.string.rif) + " 3", ((TextView) left.findViewById(R.id.rif_textview)).getText().toString());
        fill(left, "DP2", "TD1", R.id.gravita_bassa_imageview);
        click(left, R.id.salva_punto_button);
        click(left, R.id.elimina_textview);
        // Answering no keeps all three markers (the stored point, the saved one and this one);
        // answering yes removes one.
        assertEquals(string(R.string.conferma_elimina_punto), answer(false));
        assertEquals(3, ((ViewGroup) left.findViewById(R.id.perizia_image_framelayout)).getChildCount());
        click(left, R.id.elimina_textview);
        answer(true);
        assertEquals(2, ((ViewGroup) left.findViewById(R.id.perizia_image_framelayout)).getChildCount());

        menu(activity, R.id.avanti_item, 1);
        View centre = page(activity, 1);
        // The deleted point is not in the list, so the list shows two rows, with the edited
        // description inside the parentheses.
        assertEquals(2, ((ViewGroup) centre.findViewById(R.id.danni_linearlayout)).getChildCount());
        assertEquals("Portiera anteriore sinistra - Ammaccatura (Bozzo profondo)", listed(centre, 1));
        // Three more forward presses move from page 1 to page 4, the checklist.
        menu(activity, R.id.avanti_item, 3);
        View checklist = page(activity, 4);
        answerChecklist(checklist, R.id.si_radiobutton, "1");
        ((EditText) checklist.findViewById(R.id.note_edittext)).setText("Consegnata pulita");
        // On the last page, for a report's vehicle, the toolbar button reads "salva".
        assertEquals(string(R.string.salva), toolbarButton(activity).getText().toString());
        toolbarButton(activity).performClick();
        idle();
        assertEquals(string(R.string.perizia_veicolo_salvata_correttamente), answer(true));
        closed(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the vehicle back with the note from the checklist.
        Veicolo veicolo = (Veicolo) shadowOf(activity).getResultIntent().getSerializableExtra("extra_veicolo");
        assertEquals("Consegnata pulita", veicolo.getNotePeriziaVeicolo());

        Perizia perizia = storage.loadPerizia();
        // The survey is kept with three points: the stored one unchanged, the new one and the
        // deleted one, which is marked DELETED rather than dropped.
        assertTrue(perizia.isUpdatedLocally());
        // A yes answer is stored as SELECTED, and the count "1" as the number 1.
        assertEquals(Perizia.Status.SELECTED, perizia.getHasNavigator());
        assertEquals(1, perizia.getNumeroCaviRicarica());
        List<Punto> punti = perizia.getPunti();
        assertEquals(3, punti.size());
        assertEquals(Punto.SYNC_STATUS.IMMUTED, punti.get(0).getSyncStatus());
        Punto punto = punti.get(1);
        assertEquals(Punto.SYNC_STATUS.NEW, punto.getSyncStatus());
        // The tap positions are kept as percentages of the picture, 25 and 50.
        assertEquals("DP1 TD2 IG3 Bozzo profondo 25.0 50.0", punto.getIdPosizioneDanno() + " " + punto.getIdTipologiaDanno() + " "
                + punto.getIdImportanzaDanno() + " " + punto.getDescrizione() + " " + punto.getPercX() + " " + punto.getPercY());
        assertEquals(photo.getCanonicalPath(), new File(punto.getCodiceFotografia_1()).getCanonicalPath());
        assertTrue(photo.length() > 0);
        assertEquals(Punto.SYNC_STATUS.DELETED, punti.get(2).getSyncStatus());
    }

    @Test
    public void aPointNeedsPositionTypeAndSeverityHoldsThreePhotosAndUnsavedWorkWarns() throws Exception {
        // The vehicle of A3 itself, not the replacement.
        PeriziaActivity activity = openFromReport("A3", false, false);
        MercuryViewPager pager = activity.findViewById(R.id.pager);
        View left = page(activity, 0);
        tap(left, 40, 50);
        // the placeholder and this side's positions only
        assertEquals(3, ((Spinner) left.findViewById(R.id.posizione_danno_spinner)).getCount());
        // The save checks position, then type, then severity, one dialog each, and does not save
        // until all three are set.
        click(left, R.id.salva_punto_button);
        assertEquals(string(R.string.posizione_danno_non_presente), answer(true));
        choose(left, R.id.posizione_danno_spinner, "DP2");
        click(left, R.id.salva_punto_button);
        assertEquals(string(R.string.tipo_danno_non_presente), answer(true));
        choose(left, R.id.tipologia_danno_spinner, "TD3");
        click(left, R.id.salva_punto_button);
        assertEquals(string(R.string.gravità_danno_non_presente), answer(true));
        // The unsaved point is the one marker on the temporary layer.
        assertEquals(1, ((ViewGroup) left.findViewById(R.id.immagini_temporanee_framelayout)).getChildCount());

        File[] taken = {takePhoto(activity, left), takePhoto(activity, left), takePhoto(activity, left)};
        click(left, R.id.scatta_foto_button);
        // A fourth photo is refused with a dialog, and no camera is started.
        assertEquals(string(R.string.punto_con_tre_foto_gia_presenti), answer(true));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // neither a swipe nor the forward button leaves the page while the point is unsaved
        gesture(left.findViewById(R.id.rif_textview), new float[] {90, 50}, new float[] {50, 50}, new float[] {10, 50}, new float[] {10, 50});
        assertEquals(string(R.string.warn_save_changes_before_swipe_page), answer(true));
        menu(activity, R.id.avanti_item, 1);
        assertEquals(string(R.string.warn_save_changes_before_swipe_page), answer(true));
        assertEquals(0, pager.getCurrentItem());

        // a tap elsewhere asks before the unsaved point and its photos are dropped
        tap(left, 70, 30);
        // Answering no keeps the unsaved point and its photos.
        assertEquals(string(R.string.warn_save_working_point), answer(false));
        assertTrue(taken[2].exists());
        tap(left, 70, 30);
        // Answering yes deletes all three photos and leaves only the marker of the new tap.
        answer(true);
        for (File photo : taken)
            assertFalse(photo.exists());
        assertEquals(1, ((ViewGroup) left.findViewById(R.id.immagini_temporanee_framelayout)).getChildCount());

        // leaving from the first page asks, and drops the photos of the points just added
        fill(left, "DP1", "TD1", R.id.gravita_bassa_imageview);
        File photo = takePhoto(activity, left);
        click(left, R.id.salva_punto_button);
        menu(activity, R.id.avanti_item, 1);
        // The first home press goes back from page 1 to page 0 and the second asks before leaving,
        // which is why the current item is 0 when the dialog shows.
        menu(activity, android.R.id.home, 2);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(string(R.string.conferma_uscita_perizia), answer(false));
        assertFalse(activity.isFinishing());
        menu(activity, android.R.id.home, 1);
        answer(true);
        closed(activity);
        // Leaving deletes the photo of the point saved in this session, and the result is
        // canceled.
        assertFalse(photo.exists());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void theReplacementChecklistWantsEveryAnswerThenEveryCount() throws Exception {
        PeriziaActivity activity = openFromReport("A3", true, false);
        // Four forward presses reach the checklist page.
        menu(activity, R.id.avanti_item, 4);
        View checklist = page(activity, 4);
        toolbarButton(activity).performClick();
        // With no answer given, saving is refused with the "all fields" message.
        assertEquals(string(R.string.checklist_tutti_campi_devono_essere_compilati), answer(true));
        answerChecklist(checklist, R.id.no_radiobutton, null);
        toolbarButton(activity).performClick();
        // With every answer given but the counts empty, the message changes to "fields not
        // filled".
        assertEquals(string(R.string.checklist_presenza_campi_non_compilati), answer(true));
        answerChecklist(checklist, 0, "0");
        ((EditText) checklist.findViewById(R.id.carte_ricarica_item).findViewById(R.id.contenuto_edittext)).setText(" ");
        toolbarButton(activity).performClick();
        assertEquals(string(R.string.checklist_presenza_campi_non_compilati), answer(true));
        assertFalse(activity.isFinishing());
        // no count is a count
        ((EditText) checklist.findViewById(R.id.carte_ricarica_item).findViewById(R.id.contenuto_edittext)).setText("0");
        toolbarButton(activity).performClick();
        assertEquals(string(R.string.perizia_veicolo_salvata_correttamente), answer(true));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Perizia perizia = storage.loadPerizia();
        // A no answer is stored as UNSELECTED.
        assertEquals(Perizia.Status.UNSELECTED, perizia.getPresenzaLibrettoOriginale());
        assertEquals(0, perizia.getNumeroCarteRicaricaElettrica());
    }

    @Test
    public void fromTheVehicleMenuTheSurveyHasNoPhotosAndOnlyTheNoteBeforeConfirming() throws Exception {
        // as VehicleSurveyActivity.showSurvey opens it
        Veicolo veicolo = storage.loadVerbale("A3").getAppuntamento().getVeicolo();
        storage.storePerizia(veicolo.getPerizia());
        // EMPTY_APPOINTMENT_ID in place of an appointment hides the photo controls on the point.
        PeriziaActivity activity = open(veicolo, false, false, PeriziaActivity.EMPTY_APPOINTMENT_ID);
        View left = page(activity, 0);
        tap(left, 40, 50);
        assertEquals(View.GONE, left.findViewById(R.id.scatta_foto_button).getVisibility());
        assertEquals(View.GONE, left.findViewById(R.id.visualizza_fotografie_textview).getVisibility());
        fill(left, "DP2", "TD4", R.id.gravita_alta_imageview);
        click(left, R.id.salva_punto_button);

        menu(activity, R.id.avanti_item, 4);
        View notes = page(activity, 4);
        // The checklist is hidden here and only the note is shown, filled from the vehicle.
        assertEquals(View.GONE, notes.findViewById(R.id.checklist_scrollview).getVisibility());
        EditText note = notes.findViewById(R.id.note_edittext);
        assertEquals(veicolo.getNotePeriziaVeicolo(), note.getText().toString());
        note.setText("Nuovo graffio");
        // For this entry the toolbar reads "confirm" rather than "salva".
        assertEquals(string(R.string.confirm), toolbarButton(activity).getText().toString());
        toolbarButton(activity).performClick();
        assertEquals(string(R.string.perizia_veicolo_salvata_correttamente), answer(true));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Nuovo graffio", ((Veicolo) shadowOf(activity).getResultIntent().getSerializableExtra("extra_veicolo")).getNotePeriziaVeicolo());
        // The stored survey already holds two points, so the new point is the third, with
        // reference 3, and the high severity is stored with the code Rosso.
        Punto punto = storage.loadPerizia().getPunti().get(2);
        assertEquals("3 DP2 TD4 Rosso NEW", punto.getNumeroRiferimento() + " " + punto.getIdPosizioneDanno() + " " + punto.getIdTipologiaDanno()
                + " " + punto.getCodiceImportanzaDanno() + " " + punto.getSyncStatus());
    }

    /** A replacement vehicle without a stored survey: the checklist page says so, and saving or leaving it stores nothing. */
    @Test
    public void withNoSurveyStoredTheChecklistSaysSo() throws Exception {
        // Nothing is stored, so the activity finds no survey for the replacement vehicle.
        storage.storePerizia(null);
        PeriziaActivity activity = open(storage.loadVerbale("A3").getAppuntamento().getVeicoloSostitutivo(), false, true, "A3");
        menu(activity, R.id.avanti_item, 4);
        // Reaching the checklist page shows the missing-vehicle error.
        assertEquals(string(R.string.errore_veicolo_non_presente), answer(true));
        toolbarButton(activity).performClick();
        ((MercuryViewPager) activity.findViewById(R.id.pager)).setCurrentItem(3);
        idle();
        // Neither the toolbar button nor a move back to page 3 writes a survey.
        assertNull(storage.loadPerizia());
    }

    @Test
    public void readOnlyShowsThePointsAndTheChecklistWithoutEditing() throws Exception {
        PeriziaActivity activity = openFromReport("A3", true, true);
        View left = page(activity, 0);
        // In read-only mode the subtitle reads as a detail view.
        assertEquals(string(R.string.visualizza_dettaglio_danno), ((TextView) left.findViewById(R.id.sottotitolo_textview)).getText().toString());
        tap(left, 40, 50);
        // A tap on the picture adds no temporary point and does not open the edit panel.
        assertEquals(0, ((ViewGroup) left.findViewById(R.id.immagini_temporanee_framelayout)).getChildCount());
        assertEquals(View.GONE, left.findViewById(R.id.modifica_punto_linearlayout).getVisibility());

        ViewGroup points = left.findViewById(R.id.perizia_image_framelayout);
        assertEquals(1, points.getChildCount());
        // Tapping the stored point's number opens its details, with the position shown as text in
        // place of the spinner.
        click(points.getChildAt(0), R.id.numero_punto_textview);
        assertEquals(View.VISIBLE, left.findViewById(R.id.modifica_punto_linearlayout).getVisibility());
        assertEquals("Portiera anteriore destra", ((TextView) left.findViewById(R.id.posizione_danno_textview)).getText().toString());
        assertEquals(View.GONE, left.findViewById(R.id.posizione_danno_framelayout).getVisibility());
        // Save and delete are hidden and the camera button is disabled, so the point cannot
        // change.
        assertEquals(View.GONE, left.findViewById(R.id.salva_punto_button).getVisibility());
        assertEquals(View.GONE, left.findViewById(R.id.elimina_textview).getVisibility());
        assertFalse(left.findViewById(R.id.scatta_foto_button).isEnabled());

        menu(activity, R.id.avanti_item, 4);
        View checklist = page(activity, 4);
        View counter = checklist.findViewById(R.id.chiavi_a_distanza_item);
        // Counts are shown as text instead of edit fields, and the note field is hidden.
        assertEquals(View.GONE, counter.findViewById(R.id.contenuto_edittext).getVisibility());
        assertEquals(View.VISIBLE, counter.findViewById(R.id.contenuto_textview).getVisibility());
        assertEquals(View.GONE, checklist.findViewById(R.id.note_edittext).getVisibility());
        assertEquals(string(R.string.chiudi), toolbarButton(activity).getText().toString());
        // The button reads "chiudi" and closes the activity with a canceled result.
        toolbarButton(activity).performClick();
        closed(activity);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        Perizia perizia = storage.loadPerizia();
        // The stored survey is left as it was: not marked as updated, with its point unchanged.
        assertFalse(perizia.isUpdatedLocally());
        assertEquals(Punto.SYNC_STATUS.IMMUTED, perizia.getPunti().get(0).getSyncStatus());
    }
}
