/*
 * Robolectric tests that drive the report screens end to end, from a click on an agenda row in
 * MainMenuActivity through VerbaleActivity, PeriziaActivity, ConvalidaVerbaleActivity and
 * FirmaActivity, then check the request StubServer received and the status MercuryStorageManager
 * stored. The helpers chain in a fixed order: open or form fills the report, surveys enters each
 * visible vehicle's survey, sign collects both signatures, save closes the report, and sent checks
 * the server side. Activity results are not delivered between screens here, so every helper passes
 * each child screen's result back by hand with receiveResult. Each test gets a fresh server,
 * storage handle and main menu from setUp, and back relies on the intent that open last stored in
 * opened.
 */
package it.app3.mercury.ui.activity.verbali;

import static it.app3.mercury.ScreenTestSupport.answer;
import static it.app3.mercury.ScreenTestSupport.entry;
import static it.app3.mercury.ScreenTestSupport.mainMenu;
import static it.app3.mercury.ScreenTestSupport.network;
import static it.app3.mercury.ScreenTestSupport.startServer;
import static it.app3.mercury.ScreenTestSupport.string;
import static it.app3.mercury.ScreenTestSupport.text;
import static it.app3.mercury.ScreenTestSupport.toolbarButton;
import static it.app3.mercury.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import it.app3.mercury.R;
import it.app3.mercury.dto.VerbaleDto;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.ui.activity.ConvalidaVerbaleActivity;
import it.app3.mercury.ui.activity.FirmaActivity;
import it.app3.mercury.ui.activity.MainMenuActivity;
import it.app3.mercury.ui.activity.PeriziaActivity;
import it.app3.mercury.ui.activity.VerbaleActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import mercury.stub.StubServer;
import mercury.stub.StubServer.Call;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The report jobs through the real screens, from a row of the day's agenda to the report the
 * stand-in server keeps: one walk per kind, the checks the screens make, reopen and the offline branch.
 */
@RunWith(RobolectricTestRunner.class)
public class VerbaliTest {

    /**
     * Positions in the agenda list; each row's appointment id matches its constant's name, as the
     * tests' sent calls show (position 2 is appointment "A3", position 5 is "A6").
     */
    private static final int A3 = 2, A4 = 3, A5 = 4, A6 = 5;
    /**
     * Layout ids of the two vehicle sections. Both sections reuse child ids such as
     * percorrenza_edittext, so helpers find a field through in() inside one section.
     */
    private static final int SOSTITUTIVO = R.id.perizia_veicolo_sostitutivo_relativelayout, CLIENTE = R.id.perizia_veicolo_cliente_relativelayout;

    private StubServer server;
    private MercuryStorageManager storage;
    private MainMenuActivity menu;
    private ListView agenda;
    /**
     * The intent that started the last report opened, kept so back() can hand the report's result
     * to the menu as the answer to that request.
     */
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        // A new server per test, stopped in tearDown, so the reports list that sent() counts
        // starts empty for each test.
        server = startServer();
        // Reads the same app storage the screens write, for stored() and the reopen test's
        // signature check.
        storage = new MercuryStorageManager(RuntimeEnvironment.getApplication());
        network(true);
        menu = mainMenu();
        // Re-read whenever the menu is rebuilt, as the NBT fuel test does after changing the
        // server's data.
        agenda = menu.findViewById(R.id.appuntamenti_listview);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs what the screens posted, the delayed mileage check included. */
    private static void idle() {
        // Advances the main looper's clock by 500 ms, so work posted with a delay up to that runs
        // too. Helpers that change a view call this before anything reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Starts the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Intent intent) throws Exception {
        // The class is loaded from the intent's component name, so the intent must name its class
        // explicitly or getComponent() is null. setup() takes the activity through create, start
        // and resume, as the system would.
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        idle();
        return activity;
    }

    private static <T extends View> T in(Activity activity, int layout, int id) {
        // Looks in the section first, so a child id used in both vehicle sections resolves to the
        // one in the section asked for.
        return activity.findViewById(layout).findViewById(id);
    }

    private static void type(Activity activity, int layout, int id, String text) {
        EditText field = in(activity, layout, id);
        // setText fires the field's text watchers at once; idle() then runs what they post, such
        // as the delayed mileage check.
        field.setText(text);
        idle();
    }

    /** The validation messages the report shows, one a line, or "" when it shows none. */
    private static String errors(Activity report) {
        // A hidden block counts as no errors even if its text view still holds old messages.
        return report.findViewById(R.id.validazione_linearlayout).getVisibility() == View.VISIBLE ? text(report, R.id.messaggio_validazione_textview) : "";
    }

    private static String lines(int... messages) {
        // Joins the strings with a newline between them and none before the first, for example
        // lines(a, b) gives "a\nb", matching how the report lists its messages.
        StringBuilder text = new StringBuilder();
        for (int message : messages)
            text.append(text.length() == 0 ? "" : "\n").append(string(message));
        return text.toString();
    }

    /** Opens the report of an agenda row from the main menu. */
    private VerbaleActivity open(int row) throws Exception {
        // The menu starts the report itself; getNextStartedActivity takes that recorded intent so
        // launch() can build the screen.
        shadowOf(agenda).performItemClick(row);
        opened = shadowOf(menu).getNextStartedActivity();
        return launch(opened);
    }

    /** Leaves the report; the main menu gets its result and reloads the agenda. */
    private void back(VerbaleActivity report) throws Exception {
        // onBackPressed sets the report's result, and idle() lets it finish before the result is
        // read.
        report.onBackPressed();
        idle();
        // The first row is captured before the result is delivered; the wait then ends only when
        // the adapter holds a new object there, that is, after the agenda was reloaded and not
        // merely still shown. The count of 7 is the number of agenda rows the tests expect from
        // the server.
        final Object before = agenda.getAdapter().getItem(0);
        shadowOf(menu).receiveResult(opened, shadowOf(report).getResultCode(), shadowOf(report).getResultIntent());
        waitFor(() -> agenda.getAdapter().getCount() == 7 && agenda.getAdapter().getItem(0) != before);
    }

    /**
     * Enters a vehicle's survey as the report opens it: PeriziaActivity on its checklist page, every
     * row answered (a replacement vehicle's yes/no rows and counters), saved; its result handed back.
     */
    private void survey(VerbaleActivity report, int vehicle) throws Exception {
        // The survey is started from the insert block inside the given vehicle section, so the
        // started intent belongs to that vehicle.
        in(report, vehicle, R.id.inserisci_perizia_linearlayout).performClick();
        Intent started = shadowOf(report).getNextStartedActivity();
        PeriziaActivity perizia = launch(started);
        ((ViewPager) perizia.findViewById(R.id.pager)).setCurrentItem(4);
        idle();
        View page = perizia.findViewById(R.id.checklist_scrollview);
        if (page.getVisibility() == View.VISIBLE) {
            // All seven yes/no rows answered yes, and all four counters set to "2". sent() later
            // checks FlgDotazioni "true" and NrChiaviDistanza "2" from these.
            for (int row : new int[] {R.id.documenti_veicolo_item, R.id.vehicle_dirty_item, R.id.navigator_item, R.id.doc_complaint_item,
                    R.id.tendalino_bagagliaio_item, R.id.dotazioni_item, R.id.libretto_originale_item})
                page.findViewById(row).findViewById(R.id.si_radiobutton).performClick();
            for (int row : new int[] {R.id.chiavi_a_distanza_item, R.id.chiavi_non_a_distanza_item, R.id.carte_ricarica_item, R.id.cavi_ricarica_item})
                ((EditText) page.findViewById(row).findViewById(R.id.contenuto_edittext)).setText("2");
        }
        // The toolbar button saves the survey, and the confirmation dialog it raises is accepted
        // with answer(true).
        toolbarButton(perizia).performClick();
        idle();
        answer(true);
        // Hands PeriziaActivity's result to the report as the answer to the intent that started
        // it, so the report sees the survey as entered.
        shadowOf(report).receiveResult(started, shadowOf(perizia).getResultCode(), shadowOf(perizia).getResultIntent());
        idle();
    }

    /**
     * Opens a row's report, types the mileage, the fuel eighths when the screen asks for them and
     * the place, picks the yard (position, -1 keeps it), then enters the surveys the screen shows.
     */
    private VerbaleActivity fill(int row, String km, String ottavi, int yard) throws Exception {
        // Same as calling form and then surveys, which is how the contract start test splits the
        // two to type the person in between.
        return surveys(form(row, km, ottavi, yard));
    }

    /** Opens a row's report and fills it as fill does, without the surveys. */
    private VerbaleActivity form(int row, String km, String ottavi, int yard) throws Exception {
        VerbaleActivity report = open(row);
        // The mileage is typed as given; "50.000" reaches the server as "50000", so the dot is
        // taken as a thousands separator.
        type(report, SOSTITUTIVO, R.id.percorrenza_edittext, km);
        // Fuel is typed only when the report shows its fuel block, which is why rows with a hidden
        // block can pass null.
        if (in(report, SOSTITUTIVO, R.id.carburante_linearlayout).getVisibility() == View.VISIBLE)
            type(report, SOSTITUTIVO, R.id.carburante_edittext, ottavi);
        // The place goes into the customer section when the report shows one, otherwise into the
        // replacement section.
        type(report, report.findViewById(CLIENTE).getVisibility() == View.VISIBLE ? CLIENTE : SOSTITUTIVO, R.id.location_edittext, "Via Roma 10, Milano");
        // A yard of -1 leaves the spinner on the position the report chose, which the contract
        // start test relies on to get the unchanged-yard question.
        if (yard >= 0)
            ((Spinner) in(report, SOSTITUTIVO, R.id.piazzali_spinner)).setSelection(yard);
        return report;
    }

    /** Enters the surveys the report shows. */
    private VerbaleActivity surveys(VerbaleActivity report) throws Exception {
        // Replacement vehicle first, then the customer's; sections the report hides are skipped.
        for (int vehicle : new int[] {SOSTITUTIVO, CLIENTE})
            if (report.findViewById(vehicle).getVisibility() == View.VISIBLE)
                survey(report, vehicle);
        // After every survey the report must show no messages, so the form's fields must all be
        // valid before surveys runs.
        assertEquals("", errors(report));
        return report;
    }

    private static void draw(View pad) {
        // A down, move and up at 0, 10 and 20 ms, all inside the pad, make one stroke, enough for
        // the pad to hold a signature.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 90, 30, 0));
    }

    /** Opens FirmaActivity from a box of the signing screen; signs unless told not to. */
    private static FirmaActivity firma(ConvalidaVerbaleActivity convalida, int box, boolean sign) throws Exception {
        // sign false opens the pad without drawing, which the checks test uses to reach the
        // empty-signature message.
        in(convalida, box, R.id.firma_imageview).performClick();
        FirmaActivity firma = launch(shadowOf(convalida).getNextStartedActivity());
        if (sign)
            draw(firma.findViewById(R.id.signature_paintview));
        return firma;
    }

    /** The customer answers the questionnaire: yes, or the first face, on each page it can. */
    private static void questionario(FirmaActivity firma) {
        ViewPager2 pager = firma.findViewById(R.id.survey_pager);
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0, so the current page's
        // view is found through its layout manager.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // One pass per page; each pass answers the page now showing with yes, or the first face on
        // rating pages, and skips a page that has neither. The first delivery test expects levels
        // 1, 3 and 0 for three answers given this way.
        for (int i = 0; i < pager.getAdapter().getItemCount(); i++) {
            View page = pages.getLayoutManager().findViewByPosition(pager.getCurrentItem());
            View answer = page.findViewById(R.id.yes_response) != null ? page.findViewById(R.id.yes_response) : page.findViewById(R.id.face0);
            if (answer != null)
                answer.performClick();
            idle();
        }
    }

    /** Saves a signature and hands FirmaActivity's result back to the signing screen. */
    private static void salvaFirma(ConvalidaVerbaleActivity convalida, FirmaActivity firma) throws Exception {
        firma.findViewById(R.id.salva_button).performClick();
        idle();
        // A pad still open after saving has asked to confirm the questionnaire; answer(false)
        // replies to it and must return that question. The result is then handed back either way.
        if (!firma.isFinishing())
            assertEquals(string(R.string.conferma_compilazione_questionario), answer(false));
        // firma.getIntent() is the intent the signing screen started it with, so the result
        // matches that request.
        shadowOf(convalida).receiveResult(firma.getIntent(), shadowOf(firma).getResultCode(), shadowOf(firma).getResultIntent());
        idle();
    }

    /**
     * Signs the report: the operator in FirmaActivity unless the signing screen already shows the
     * operator's signature, then the customer, answering the questionnaire. Returns the question the
     * report asked first (confirmed), or null.
     */
    private String sign(VerbaleActivity report) throws Exception {
        report.findViewById(R.id.firma_verbale_linearlayout).performClick();
        idle();
        Intent started = shadowOf(report).getNextStartedActivity();
        String asked = null;
        // No screen started means the report asked a question first. It is accepted, and its text
        // is returned, before the signing screen starts.
        if (started == null) {
            asked = answer(true);
            started = shadowOf(report).getNextStartedActivity();
        }
        ConvalidaVerbaleActivity convalida = launch(started);
        // The operator signs only when the delete icon of the operator box is hidden. After a
        // reopen the operator's signature can still be there while the customer's is removed.
        if (in(convalida, R.id.firma_operatore_linearlayout, R.id.elimina_firma_imageview).getVisibility() != View.VISIBLE)
            salvaFirma(convalida, firma(convalida, R.id.firma_operatore_linearlayout, true));
        FirmaActivity cliente = firma(convalida, R.id.firma_cliente_linearlayout, true);
        questionario(cliente);
        salvaFirma(convalida, cliente);
        // Saving the signing screen sets its result, which is handed to the report so the report
        // counts itself as signed.
        convalida.findViewById(R.id.salva_button).performClick();
        idle();
        shadowOf(report).receiveResult(started, shadowOf(convalida).getResultCode(), shadowOf(convalida).getResultIntent());
        idle();
        return asked;
    }

    /** Saves (or syncs) the signed report; the message it ends with. */
    private String save(VerbaleActivity report) throws Exception {
        return save(report, R.id.salva_verbale_linearlayout);
    }

    private String save(VerbaleActivity report, int button) throws Exception {
        // Every save path ends in a dialog; answer(true) dismisses it and gives back its message
        // for the tests to compare.
        report.findViewById(button).performClick();
        return answer(true);
    }

    private static String content(Call call, String file) {
        // ISO-8859-1 maps each byte to one char, so the file's leading bytes compare one for one
        // with the PNG and PDF signatures below.
        return new String(call.file(file).data, StandardCharsets.ISO_8859_1);
    }

    private Appuntamento.STATUS stored(String idAppuntamento) {
        return storage.loadVerbale(idAppuntamento).getAppuntamento().getStatus();
    }

    /**
     * The one report the stand-in received, with what every kind sends: its endpoint and id, the
     * signatures, the signed PDF and the checklist of the survey entered; the report stored as synchronised.
     */
    private Call sent(String path, String idAppuntamento, String idField, String id) {
        Call call;
        // The server answers on its own threads under a lock on its state, so the list is read
        // under the same lock. Exactly one report must have arrived.
        synchronized (server.state()) {
            assertEquals(1, server.state().reports.size());
            call = server.state().reports.get(0);
        }
        assertEquals(path, call.path);
        assertEquals(id, call.get(idField));
        assertTrue(content(call, "signOperator").startsWith("\u0089PNG"));
        assertTrue(content(call, "signCustomer").startsWith("\u0089PNG"));
        assertTrue(content(call, "pdfContract").startsWith("%PDF"));
        assertEquals("true", call.get("FlgDotazioni"));
        assertEquals("2", call.get("NrChiaviDistanza"));
        // The report is also stored as synchronised, so the app both sent it and recorded the
        // send.
        assertEquals(Appuntamento.STATUS.CHIUSO_E_SINCRONIZZATO, stored(idAppuntamento));
        return call;
    }

    @Test
    public void replacementPickUpWithADelegateCollectingIsSentToDeliveryReport() throws Exception {
        VerbaleActivity report = fill(A3, "50.000", "4", -1);
        ((TextView) report.findViewById(R.id.persona_diversa_che_ritira_switch)).performClick();
        ((Spinner) report.findViewById(R.id.delegate_spinner)).setSelection(1);
        idle();
        assertEquals("Neri Paolo", text(report, R.id.nome_e_cognome_edittext));
        sign(report);
        // The block of actions for a filled report shows after signing and is hidden again once
        // the report has been sent.
        assertEquals(View.VISIBLE, report.findViewById(R.id.azioni_verbale_compilato_linearLayout).getVisibility());
        assertEquals(string(R.string.verbale_sincronizzato_correttamente), save(report));
        assertEquals(View.GONE, report.findViewById(R.id.azioni_verbale_compilato_linearLayout).getVisibility());

        Call call = sent("/deliveryReport", "A3", "IdRichiestaAcquisto", "RA1");
        assertEquals("50000", call.get("Percorrenza"));
        // "4" eighths is sent with two decimals for this kind, while the contract start report
        // sends "6" as "6.0".
        assertEquals("4.00", call.get("NrOttaviPienoCarburante"));
        assertEquals("Neri Paolo", call.get("DenominazionePersonaConsegna"));
        assertEquals("3331234567", call.get("CellPersonaConsegna"));
        assertEquals("EF456GH", call.get("TargaSostitutivo"));
        JSONArray answers = new JSONArray(call.get("answers"));
        assertEquals(3, answers.length());
        assertEquals(1, answers.getJSONObject(0).getInt("LivelloRisposta"));
        assertEquals(3, answers.getJSONObject(1).getInt("LivelloRisposta"));
        assertEquals(0, answers.getJSONObject(2).getInt("LivelloRisposta"));
        // Besides sending, the app keeps a PDF copy under Downloads/Mercury, named verbale_
        // followed by the plate AB123CD.
        String[] copie = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Mercury").list();
        assertTrue(Arrays.stream(copie).anyMatch(copia -> copia.startsWith("verbale_") && copia.endsWith("_AB123CD.pdf")));
    }

    @Test
    public void replacementReturnIsSentToWithdrawalReportAndShowsTheServersWarning() throws Exception {
        VerbaleActivity report = fill(A4, "23000", "8", -1);
        sign(report);
        String message = save(report);
        // The server's warning follows the success text after " \n"; the test checks only that it
        // mentions e-mail.
        assertTrue(message, message.startsWith(string(R.string.verbale_sincronizzato_correttamente) + " \n"));
        assertTrue(message, message.contains("e-mail"));
        Call call = sent("/withdrawalReport", "A4", "IdRichiestaAcquisto", "RA2");
        assertEquals("23000", call.get("Percorrenza"));
        assertNull(call.get("DenominazionePersonaConsegna"));
    }

    @Test
    public void contractEndPickUpIsSentWithTheContractsDelegateAndTheYardChosen() throws Exception {
        // Yard position 3 is sent as IdPiazzale "P3", and the contract's delegate is already in
        // the name field without touching the switch.
        VerbaleActivity report = fill(A5, "90000", null, 3);
        assertEquals("Neri Paolo", text(report, R.id.nome_e_cognome_edittext));
        sign(report);
        assertEquals(string(R.string.verbale_sincronizzato_correttamente), save(report));
        Call call = sent("/withdrawalContractReport", "A5", "IdRitiroVeicolo", "RV1");
        assertEquals("90000", call.get("Percorrenza"));
        assertEquals("P3", call.get("IdPiazzale"));
        assertEquals("Neri Paolo", call.get("DenominazionePersonaConsegna"));
        assertNull(call.get("NrOttaviPienoCarburante"));
    }

    @Test
    public void contractStartDeliveryIsSentWithThePersonTypedBeforeTheSurveyAndItsNbtFuelAfterConfirmingTheUnchangedYard() throws Exception {
        // from the top of the form: the mileage, the fuel, the place and the person collecting, then the survey
        VerbaleActivity report = form(A6, "40", "6", -1);
        // The person is typed before the surveys, and the assertion after surveys() shows that
        // entering the surveys keeps it.
        report.findViewById(R.id.persona_diversa_che_ritira_switch).performClick();
        type(report, R.id.utilizzatore_linearlayout, R.id.nome_e_cognome_edittext, "Gialli Anna");
        type(report, R.id.utilizzatore_linearlayout, R.id.telefono_edittext, "0212345678");
        surveys(report);
        assertEquals("Gialli Anna", text(report, R.id.nome_e_cognome_edittext));
        type(report, R.id.carburante_nbt_linearlayout, R.id.costo_carburante_edittext, "12.5");
        // The yard spinner was left as the report set it, so signing first asks to confirm the
        // unchanged yard; the default yard sent is "P2".
        assertEquals(string(R.string.warning_piazzale_non_modificato_consegna_veicolo), sign(report));
        save(report);
        Call call = sent("/deliveryContractReport", "A6", "IdConsegnaVeicolo", "CV1");
        assertEquals("Gialli Anna", call.get("DenominazionePersonaConsegna"));
        assertEquals("0212345678", call.get("TelefonoPersonaConsegna"));
        assertEquals("P2", call.get("IdPiazzale"));
        assertEquals("6.0", call.get("NrOttaviPienoCarburante"));
        assertEquals("12.5", call.get("CostoCarburante"));
    }

    @Test
    public void theScreensShowTheMessagesOfTheirChecks() throws Exception {
        VerbaleActivity report = open(A3);
        // An empty replacement report lists five messages in this order, and signing stays
        // disabled while any show.
        assertEquals(lines(R.string.compilare_percorrenza_veicolo_sostitutiva, R.string.compilare_carburante_veicolo_sostitutivo,
                R.string.compilare_perizia_veicolo_sostitutivo, R.string.compilare_perizia_veicolo_cliente, R.string.compilare_luogo_veicolo_cliente), errors(report));
        assertFalse(report.findViewById(R.id.firma_verbale_linearlayout).isEnabled());
        type(report, SOSTITUTIVO, R.id.percorrenza_edittext, "12000");
        type(report, SOSTITUTIVO, R.id.carburante_edittext, "9");
        type(report, CLIENTE, R.id.location_edittext, "Via Roma 10");
        report.findViewById(R.id.persona_diversa_che_ritira_switch).performClick();
        idle();
        // The typed values swap the empty-field messages for value checks, the mileage now being
        // below the last known one. Turning on the switch adds the missing name of the person
        // collecting.
        assertEquals(lines(R.string.percorrenza_veicolo_sosititutivo_minore_ultimo_km, R.string.carburante_veicolo_sosititutivo_non_intero,
                R.string.compilare_perizia_veicolo_sostitutivo, R.string.compilare_perizia_veicolo_cliente, R.string.compilare_nome_e_cognome_persona_che_ritira), errors(report));

        report = open(A6);
        // A contract start report shows its own three messages. A mileage of 10, eighths of 8.5
        // and yard position 0 add the checks below, with the eighths error last.
        assertEquals(lines(R.string.compilare_percorrenza_veicolo, R.string.compilare_perizia_veicolo, R.string.compilare_luogo_firma), errors(report));
        type(report, SOSTITUTIVO, R.id.percorrenza_edittext, "10");
        type(report, SOSTITUTIVO, R.id.carburante_edittext, "8.5");
        ((Spinner) in(report, SOSTITUTIVO, R.id.piazzali_spinner)).setSelection(0);
        idle();
        assertEquals(lines(R.string.percorrenza_veicolo_minore_ultimo_km, R.string.compilare_perizia_veicolo, R.string.compilare_luogo_firma,
                R.string.compilare_piazzale, R.string.fuel_eighths_not_valid_error), errors(report));

        report = fill(A5, "90000", null, -1);
        // Each save on the signing screen checks one thing and answers with a dialog: first the
        // missing operator signature, then an empty pad, then the missing customer signature, then
        // the unanswered questionnaire. Neither screen closes on these.
        report.findViewById(R.id.firma_verbale_linearlayout).performClick();
        ConvalidaVerbaleActivity convalida = launch(shadowOf(report).getNextStartedActivity());
        convalida.findViewById(R.id.salva_button).performClick();
        assertEquals(string(R.string.firma_operatore_non_presente), answer(true));
        FirmaActivity firma = firma(convalida, R.id.firma_operatore_linearlayout, false);
        firma.findViewById(R.id.salva_button).performClick();
        assertEquals(string(R.string.firma_non_presente), answer(true));
        draw(firma.findViewById(R.id.signature_paintview));
        salvaFirma(convalida, firma);
        convalida.findViewById(R.id.salva_button).performClick();
        assertEquals(string(R.string.firma_cliente_non_presente), answer(true));
        firma = firma(convalida, R.id.firma_cliente_linearlayout, true);
        firma.findViewById(R.id.salva_button).performClick();
        assertEquals(string(R.string.questionario_non_compilato), answer(true));
        assertFalse(firma.isFinishing());
        assertFalse(convalida.isFinishing());
    }

    /** The fuel fields of NBT contracts as typed key by key: a separator first is no number yet, a comma is the decimal one. */
    @Test
    public void theFuelFieldsOfNbtContractsTakeASeparatorTypedFirstAndADecimalComma() throws Exception {
        // ContrattoNBT is set on A5 in the server's data, and the menu is rebuilt so the agenda
        // reloads it, giving two NBT rows to check.
        synchronized (server.state()) {
            entry(server, "appuntamenti", "IdAppuntamento", "A5").getJSONObject("RitiroVeicoloContratto").put("ContrattoNBT", true);
        }
        menu = mainMenu();
        agenda = menu.findViewById(R.id.appuntamenti_listview);
        for (int row : new int[] {A5, A6}) {
            VerbaleActivity report = open(row);
            // Lone separators, typed as the first key, raise no eighths error, while "8,5" does,
            // so the comma counts as a decimal separator.
            type(report, SOSTITUTIVO, R.id.carburante_edittext, ".");
            type(report, R.id.carburante_nbt_linearlayout, R.id.costo_carburante_edittext, ",");
            type(report, R.id.carburante_nbt_linearlayout, R.id.costo_carburante_da_addebitare_edittext, ".");
            assertFalse(errors(report).contains(string(R.string.fuel_eighths_not_valid_error)));
            type(report, SOSTITUTIVO, R.id.carburante_edittext, "8,5");
            assertTrue(errors(report).contains(string(R.string.fuel_eighths_not_valid_error)));
        }
    }

    @Test
    public void aSignedReportIsReopenedThenClosedOfflineAndSentLater() throws Exception {
        VerbaleActivity report = fill(A5, "90000", null, 3);
        sign(report);
        back(report);
        // Signing and leaving without saving stores the report as closed and reopenable, and the
        // reloaded agenda row shows the same status.
        assertEquals(Appuntamento.STATUS.CHIUSO_E_RIAPRIBILE, stored("A5"));
        assertEquals(Appuntamento.STATUS.CHIUSO_E_RIAPRIBILE, ((VerbaleDto) agenda.getAdapter().getItem(A5)).getItem().getAppuntamento().getStatus());

        report = open(A5);
        // The signed report shows the mileage as read-only text, formatted with a thousands dot.
        assertEquals("90.000", VerbaliTest.<TextView>in(report, SOSTITUTIVO, R.id.percorrenza_textview).getText().toString());
        report.findViewById(R.id.riapri_verbale_linearlayout).performClick();
        assertEquals(string(R.string.riapri_verbale_consegna), answer(true));
        // Reopening, once confirmed, marks the report as modified and drops the customer's
        // signature; the form stays valid, so signing is enabled again.
        assertEquals(Appuntamento.STATUS.MODIFICATO, stored("A5"));
        assertFalse(storage.hasFirmaCliente("A5"));
        assertEquals("", errors(report));
        assertTrue(report.findViewById(R.id.firma_verbale_linearlayout).isEnabled());
        sign(report);
        // With the network off, save keeps the report closed but unsynchronised, and the server
        // receives nothing.
        network(false);
        assertEquals(string(R.string.errore_impossibile_sincronizzare), save(report));
        assertEquals(Appuntamento.STATUS.CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO, stored("A5"));
        synchronized (server.state()) {
            assertTrue(server.state().reports.isEmpty());
        }
        back(report);

        network(true);
        report = open(A5);
        // Reopened online, the report hides signing and offers sync, which sends the stored report
        // to the same endpoint as a direct save would.
        assertEquals(View.GONE, report.findViewById(R.id.firma_verbale_linearlayout).getVisibility());
        assertEquals(string(R.string.verbale_sincronizzato_correttamente), save(report, R.id.sincronizza_verbale_linearlayout));
        sent("/withdrawalContractReport", "A5", "IdRitiroVeicolo", "RV1");
    }
}
