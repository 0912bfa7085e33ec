/*
 * Robolectric tests that drive the internal-use screen against a StubServer started before each
 * test and stopped after it. Each test opens the screen through the main menu's toolbar item,
 * fills the form through helpers that set text, click, pick dates and choose a yard, and answers
 * the dialogs that follow. It then reads the server's shared JSON state under its lock to check
 * what was sent. Helpers that click drain the main looper, and searches wait, because the screen's
 * server calls and dialogs complete asynchronously.
 */
package it.app3.mercury.ui.activity;

import static it.app3.mercury.ScreenTestSupport.answer;
import static it.app3.mercury.ScreenTestSupport.dialogMessage;
import static it.app3.mercury.ScreenTestSupport.entry;
import static it.app3.mercury.ScreenTestSupport.idle;
import static it.app3.mercury.ScreenTestSupport.mainMenu;
import static it.app3.mercury.ScreenTestSupport.pickDateTime;
import static it.app3.mercury.ScreenTestSupport.startServer;
import static it.app3.mercury.ScreenTestSupport.string;
import static it.app3.mercury.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import it.app3.mercury.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import mercury.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The internal-use screen, opened from the main menu's toolbar, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UsoInternoActivityTest {

    /**
     * A new server is started for each test and stopped in stop(); its state holds the vehicle and
     * closed-usage records that the assertions read.
     */
    private StubServer server;
    /**
     * The activity is built from the intent the main menu actually started, so each test also
     * covers the navigation to it.
     */
    private UsoInternoActivity screen;

    @Before
    public void openFromTheMainMenu() throws Exception {
        // The server is started before the main menu is built, so every screen in the test runs
        // against this instance.
        server = startServer();
        MainMenuActivity menu = mainMenu();
        shadowOf(menu).clickMenuItem(R.id.uso_interno_item);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // buildActivity accepts any intent, so this assert is the only check that the toolbar item
        // targets this screen.
        assertEquals(UsoInternoActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(UsoInternoActivity.class, intent).setup().get();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * No idle here; the tests that check button states right after typing rely on what the text
     * change does synchronously.
     */
    private void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // performClick only queues the screen's follow-up work, so idle() runs it before the
        // caller asserts on dialogs or fields.
        screen.findViewById(id).performClick();
        idle();
    }

    private boolean enabled(int id) {
        return screen.findViewById(id).isEnabled();
    }

    /** Searches a plate and waits for the vehicle's form or for a message. */
    private void search(String plate) throws InterruptedException {
        type(R.id.targa_da_cercare_autocompletetextview, plate);
        click(R.id.cerca_veicolo_button);
        // A search ends in one of two ways: an error dialog appears, or the found plate is shown
        // in targa_textview; waiting on either covers both outcomes.
        waitFor(() -> dialogMessage() != null || plate.equals(((TextView) screen.findViewById(R.id.targa_textview)).getText().toString()));
    }

    /**
     * Clicks a date field and answers the date dialog, then the time dialog, with the day and time daysFromNow days from
     * now, less a minute: the seconds are kept from the field's earlier date, so "now" could lie a few seconds ahead.
     */
    private void pick(int id, int daysFromNow) {
        // Worked example: with daysFromNow -1 at 10:00:30, the picked value is yesterday at 09:59.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, daysFromNow);
        when.add(Calendar.MINUTE, -1);
        pickDateTime(screen.findViewById(id), when);
    }

    private void selectYard(int position) {
        ((Spinner) screen.findViewById(R.id.piazzali_spinner)).setSelection(position);
        // Running the looper to the end of its tasks lets the spinner's selection callback run
        // before the next save reads the yard.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    private JSONObject vehicle(String id) {
        // Returns the record in the server's "veicoli" list whose IdVeicolo matches, as looked up
        // by entry.
        return entry(server, "veicoli", "IdVeicolo", id);
    }

    private JSONObject closedUsage() throws Exception {
        // The lock keeps this read from interleaving with the server thread while it writes the
        // same JSON.
        synchronized (server.state()) {
            // Every test that calls this expects exactly one closed usage, so a duplicate send
            // fails here.
            assertEquals(1, server.state().data.getJSONArray("usiChiusi").length());
            // Round-tripping through toString returns a detached copy that later server writes
            // cannot change.
            return new JSONObject(server.state().data.getJSONArray("usiChiusi").getJSONObject(0).toString());
        }
    }

    @Test
    public void aNewUsageIsOpenedWithTheSave() throws Exception {
        // AB123CD has no open usage, so the form starts empty and a plain save opens a new usage.
        search("AB123CD");
        assertEquals("Fiat Panda 1.2 Easy", ((TextView) screen.findViewById(R.id.modello_textview)).getText().toString());
        type(R.id.chilometraggio_iniziale_edittext, "45300");
        type(R.id.costo_carburante_iniziale_edittext, "12.5");
        type(R.id.note_edittext, "Giro clienti");
        // Position 3 is the row the server records as P3, as the IdPiazzale assert below shows.
        selectYard(3);
        click(R.id.salva_button);
        // answer(true) returns the dialog's message and confirms it; after confirming the success
        // message, the screen finishes.
        assertEquals(string(R.string.uso_interno_inserito_correttamente), answer(true));
        assertTrue(screen.isFinishing());

        JSONObject v1 = vehicle("V1"), usage = v1.getJSONObject("Usage");
        assertEquals(45300, usage.getInt("KmInizioUsoInterno"));
        // DtInizio is compared only by its ISO date prefix, because the time of day comes from the
        // screen.
        assertTrue(usage.getString("DtInizio").startsWith(LocalDate.now().toString()));
        assertEquals(0, usage.getInt("Tipo"));
        assertEquals("U1", usage.getString("IdUtente"));
        assertEquals("Giro clienti", usage.getString("UtilizzatoreUsoInterno"));
        assertEquals(12.5, usage.getDouble("CostoCarburante"), 0);
        // No start fuel was typed, so the key is left out rather than sent as zero.
        assertFalse(usage.has("NrOttaviPienoCarburanteInizio"));
        assertEquals("P3", v1.getString("IdPiazzale"));
        // The vehicle's last km takes the usage's start km and is stored as a string.
        assertEquals("45300", v1.getString("UltimoKm"));
    }

    /** The open usage fills the form and needs an end date; the agent save asks about the supplier typed, and cancelling sends nothing. */
    @Test
    public void anOpenUsageIsClosedWithTheAgentSave() throws Exception {
        // EF456GH has an open usage, so its values load into the form, with km shown grouped as
        // "12.300" and fuel as "6.00".
        search("EF456GH");
        assertEquals("12.300", ((TextView) screen.findViewById(R.id.chilometraggio_iniziale_edittext)).getText().toString());
        assertEquals("6.00", ((TextView) screen.findViewById(R.id.carburante_iniziale_edittext)).getText().toString());
        assertEquals("Trasferta a Bergamo", ((TextView) screen.findViewById(R.id.note_edittext)).getText().toString());
        assertEquals(LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " 08:00:00",
                ((TextView) screen.findViewById(R.id.data_inizio_textview)).getText().toString());
        assertTrue(enabled(R.id.salva_button));
        // The agent and supplier saves stay disabled until an end date is set, while the plain
        // save is enabled and only reports the missing end date.
        assertFalse(enabled(R.id.save_agent));
        assertFalse(enabled(R.id.save_supplier));
        click(R.id.salva_button);
        assertEquals(string(R.string.data_fine_non_presente), answer(true));

        pick(R.id.data_fine_textview, 0);
        assertTrue(enabled(R.id.save_agent));
        assertFalse(enabled(R.id.save_supplier));
        type(R.id.internal_use_supplier_edittext, "Officina Bassi");
        // The supplier save turns on only once a supplier is typed, on top of the end date.
        assertTrue(enabled(R.id.save_supplier));
        type(R.id.chilometraggio_finale_edittext, "12450");
        type(R.id.carburante_finale_edittext, "5");
        type(R.id.costo_carburante_finale_edittext, "7.5");
        click(R.id.save_agent);
        // Cancelling the supplier warning sends nothing, and the vehicle still carries its open
        // usage.
        assertEquals(string(R.string.missing_supplier_warning), answer(false));
        assertTrue(vehicle("V2").has("Usage"));
        click(R.id.save_agent);
        // Confirming the warning sends the close, followed by the success dialog.
        assertEquals(string(R.string.missing_supplier_warning), answer(true));
        assertEquals(string(R.string.uso_interno_inserito_correttamente), answer(true));

        JSONObject v2 = vehicle("V2"), usage = closedUsage();
        // Closing moves the usage off the vehicle into the server's "usiChiusi" list.
        assertFalse(v2.has("Usage"));
        assertEquals("12450", v2.getString("UltimoKm"));
        assertEquals("US1", usage.getString("IdVeicoloStatoVeicolo"));
        // The agent save records Tipo 1, while the supplier save in the next test records Tipo 2.
        assertEquals(1, usage.getInt("Tipo"));
        assertEquals("Officina Bassi", usage.getString("Fornitore"));
        assertEquals(12450, usage.getInt("KmFineUsoInterno"));
        // The start fuel of 6 comes from the open usage that was loaded, not from any typed value.
        assertEquals(6.0, usage.getDouble("NrOttaviPienoCarburanteInizio"), 0);
        assertEquals(5.0, usage.getDouble("NrOttaviPienoCarburanteFine"), 0);
        assertEquals(7.5, usage.getDouble("CostoCarburanteDaAddebitare"), 0);
    }

    /** A new usage closed at once: the server's 400 (km below the last recorded) is shown and nothing is kept; corrected, the supplier save goes through. */
    @Test
    public void theServerRefusesAKmBelowTheLastAndTheSupplierSaveSendsAgain() throws Exception {
        search("AB123CD");
        // 45000 is below the 45300 that the first test records as the vehicle's last km, so the
        // server answers 400.
        type(R.id.chilometraggio_iniziale_edittext, "45000");
        pick(R.id.data_inizio_textview, -1);
        pick(R.id.data_fine_textview, 0);
        type(R.id.chilometraggio_finale_edittext, "45100");
        type(R.id.internal_use_supplier_edittext, "Carrozzeria Bassi");
        click(R.id.save_supplier);
        // The server's refusal is shown as its own message, and neither the vehicle nor
        // "usiChiusi" changes.
        assertEquals(string(R.string.chilometraggio_minore_di_server), answer(true));
        assertFalse(vehicle("V1").has("Usage"));
        // The list key is absent altogether, not just empty, since nothing was ever closed.
        assertFalse(server.state().data.has("usiChiusi"));

        // Once the start km is raised to 45300, the same supplier save goes through with no other
        // change.
        type(R.id.chilometraggio_iniziale_edittext, "45300");
        type(R.id.chilometraggio_finale_edittext, "45400");
        click(R.id.save_supplier);
        assertEquals(string(R.string.uso_interno_inserito_correttamente), answer(true));
        JSONObject usage = closedUsage();
        assertEquals(2, usage.getInt("Tipo"));
        assertEquals("Carrozzeria Bassi", usage.getString("Fornitore"));
        assertEquals(45300, usage.getInt("KmInizioUsoInterno"));
        assertEquals(45400, usage.getInt("KmFineUsoInterno"));
        assertEquals("45400", vehicle("V1").getString("UltimoKm"));
        // No yard was chosen in this test, and the vehicle keeps P1.
        assertEquals("P1", vehicle("V1").getString("IdPiazzale"));
    }

    /**
     * A vehicle searched after one with an open usage starts afresh (start date, km and fuel free again); searched
     * once more it still wants a yard; fuel typed with a decimal comma is sent.
     */
    @Test
    public void aSearchAfterAnOpenUsageStartsAfreshAndAsksForTheYardAgain() throws Exception {
        search("EF456GH");
        // Searching another plate while an open usage is shown must clear the fields loaded from
        // it.
        search("MN012OP");
        assertEquals("", ((TextView) screen.findViewById(R.id.chilometraggio_iniziale_edittext)).getText().toString());
        assertEquals("", ((TextView) screen.findViewById(R.id.carburante_iniziale_edittext)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.data_inizio_textview)).getText().toString()
                .startsWith(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
        // Clearing the shown plate before searching the same plate again still leaves the yard to
        // be chosen.
        type(R.id.targa_textview, "");
        search("MN012OP");
        // Decimal commas are accepted: "4,5" reaches the server as 4.5 and "7,5" as 7.5.
        type(R.id.carburante_finale_edittext, "4,5");
        type(R.id.costo_carburante_finale_edittext, "7,5");
        type(R.id.chilometraggio_iniziale_edittext, "30600");
        type(R.id.chilometraggio_finale_edittext, "30700");
        pick(R.id.data_inizio_textview, -1);
        pick(R.id.data_fine_textview, 0);
        click(R.id.salva_button);
        // A save that closes the usage at once still needs a yard, and only the yard check fails
        // here.
        assertEquals(string(R.string.selezionare_piazzale), answer(true));
        selectYard(2);
        click(R.id.salva_button);
        assertEquals(string(R.string.uso_interno_inserito_correttamente), answer(true));

        JSONObject usage = closedUsage();
        assertEquals(30600, usage.getInt("KmInizioUsoInterno"));
        assertTrue(usage.getString("DtInizio").startsWith(LocalDate.now().minusDays(1).toString()));
        assertFalse(usage.has("NrOttaviPienoCarburanteInizio"));
        assertEquals(4.5, usage.getDouble("NrOttaviPienoCarburanteFine"), 0);
        assertEquals(7.5, usage.getDouble("CostoCarburanteDaAddebitare"), 0);
        assertEquals("P2", vehicle("V4").getString("IdPiazzale"));
    }

    @Test
    public void theSearchFindsNoPlateOrAnUnknownOneAndAVehicleOutOfRcCannotBeSaved() throws Exception {
        // With no plate typed, the search shows its own error and never contacts the server.
        click(R.id.cerca_veicolo_button);
        assertEquals(string(R.string.errore_cerca_veicolo_no_targa), answer(true));
        search("ZZ000ZZ");
        assertEquals(string(R.string.errore_cerca_veicolo_non_trovato), answer(true));
        // After an unknown plate, the result area stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.risultato_linearlayout).getVisibility());

        search("QR345ST");
        // QR345ST is found but reported with the esclusa_RC_error text in the errors area.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.errors_layout).getVisibility());
        assertEquals(string(R.string.esclusa_RC_error), ((TextView) screen.findViewById(R.id.errors_textview)).getText().toString());
        pick(R.id.data_fine_textview, 0);
        type(R.id.internal_use_supplier_edittext, "Officina Bassi");
        // For this vehicle all three saves stay disabled, even with an end date and a supplier
        // set.
        assertFalse(enabled(R.id.salva_button));
        assertFalse(enabled(R.id.save_agent));
        assertFalse(enabled(R.id.save_supplier));
    }

    /** Each check shows its message and sends nothing. */
    @Test
    public void theFormChecks() throws Exception {
        search("AB123CD");
        // The checks run in a fixed order, and each click below gets past one more of them.
        click(R.id.salva_button);
        assertEquals(string(R.string.chilometraggio_iniziale_non_presente), answer(true));
        type(R.id.chilometraggio_iniziale_edittext, "45300");
        pick(R.id.data_inizio_textview, 1);
        click(R.id.salva_button);
        assertEquals(string(R.string.data_inizio_successiva_ad_oggi), answer(true));
        pick(R.id.data_inizio_textview, -1);
        pick(R.id.data_fine_textview, 1);
        click(R.id.salva_button);
        assertEquals(string(R.string.data_fine_successiva_ad_oggi), answer(true));
        pick(R.id.data_fine_textview, 0);
        click(R.id.salva_button);
        assertEquals(string(R.string.chilometraggio_finale_non_presente), answer(true));
        type(R.id.chilometraggio_finale_edittext, "45200");
        click(R.id.salva_button);
        assertEquals(string(R.string.chilometraggio_finale_minore_di_iniziale), answer(true));
        type(R.id.chilometraggio_finale_edittext, "45400");
        // 9 fails the fuel check while 4 passes.
        type(R.id.carburante_finale_edittext, "9");
        click(R.id.salva_button);
        assertEquals(string(R.string.carburante_veicolo_parse_error), answer(true));
        type(R.id.carburante_finale_edittext, "4");
        // An end date two days back falls before the start date picked one day back.
        pick(R.id.data_fine_textview, -2);
        click(R.id.salva_button);
        assertEquals(string(R.string.data_inizio_minore_data_fine), answer(true));
        pick(R.id.data_fine_textview, 0);
        // Position 0 is the placeholder row, so the yard check is the last to fail.
        selectYard(0);
        click(R.id.salva_button);
        assertEquals(string(R.string.selezionare_piazzale), answer(true));
        // None of the refused saves reached the server.
        assertFalse(vehicle("V1").has("Usage"));
    }
}
