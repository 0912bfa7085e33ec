/*
 * Drives the main menu's actions on an appointment under Robolectric against a StubServer started
 * for each test, then reads the server's JSON state to check what the app sent. Each test opens
 * the menu through the shared support helpers and reaches a screen by a row tap or by a long-press
 * menu item. It builds the started activity from its intent and uses waitFor to poll, because
 * server calls finish off the test thread. Dialogs are read with dialogMessage and answered with
 * answer, and a detail screen's result goes back to its list through receiveResult. The tests
 * change and read server state inside synchronized blocks on server.state().
 */
package it.app3.mercury.ui.activity;

import static it.app3.mercury.ScreenTestSupport.answer;
import static it.app3.mercury.ScreenTestSupport.dialogMessage;
import static it.app3.mercury.ScreenTestSupport.entry;
import static it.app3.mercury.ScreenTestSupport.indexOf;
import static it.app3.mercury.ScreenTestSupport.mainMenu;
import static it.app3.mercury.ScreenTestSupport.pickDateTime;
import static it.app3.mercury.ScreenTestSupport.rowMenu;
import static it.app3.mercury.ScreenTestSupport.startServer;
import static it.app3.mercury.ScreenTestSupport.text;
import static it.app3.mercury.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import it.app3.mercury.R;
import it.app3.mercury.dto.MovementDto;

import java.util.Calendar;

import mercury.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The main menu's actions on an appointment against the stand-in: its purchase request's movements, its
 * further details (map, call) and the notification about its ticket.
 */
@RunWith(RobolectricTestRunner.class)
public class AppointmentActionsTest {

    /**
     * Agenda row positions by appointment id; A4 sits at position 3 and is not used in these
     * tests.
     */
    private static final int A1 = 0, A2 = 1, A3 = 2, A5 = 4, A6 = 5, A7 = 6;

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Started in setUp for every test, so changes one test makes to the server's data do not
        // carry over to the next; stopServer stops it.
        server = startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Long-presses an agenda row, picks an item of its context menu and returns the screen it starts. */
    private static Intent contextMenu(MainMenuActivity menu, int position, int itemId) {
        // rowMenu's boolean is ignored here; callers see that no screen started when
        // getNextStartedActivity returns null.
        rowMenu(menu, position, itemId);
        return shadowOf(menu).getNextStartedActivity();
    }

    private static void waitForMessage(String expected) throws InterruptedException {
        // The message appears only after the server call returns, so this polls until the current
        // dialog shows exactly this text.
        waitFor(() -> expected.equals(dialogMessage()));
    }

    /** The detail screen the list started, once its users are loaded. */
    private static RelatedAppointmentDetailActivity detail(RelatedAppointmentsActivity list) throws InterruptedException {
        // Takes the intent the list started last; calling it again before another screen starts
        // would give null.
        Intent intent = shadowOf(list).getNextStartedActivity();
        RelatedAppointmentDetailActivity detail = Robolectric.buildActivity(RelatedAppointmentDetailActivity.class, intent).setup().get();
        // The movement type spinner gets its adapter only once loading is done, so later
        // selections have items to pick from.
        waitFor(() -> ((Spinner) detail.findViewById(R.id.movement_type_spinner)).getAdapter() != null);
        return detail;
    }

    /** Hands the detail's result back to the list. */
    private static void backToList(RelatedAppointmentsActivity list, RelatedAppointmentDetailActivity detail) {
        // The detail must already have finished itself; receiveResult matches the detail's own
        // intent against the list's request.
        assertTrue(detail.isFinishing());
        shadowOf(list).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), null);
    }

    /** The stand-in's movement, or null when there is none. */
    private JSONObject movement(String id) {
        // Looks up the movimenti array by IdMovimentoVeicolo.
        return entry(server, "movimenti", "IdMovimentoVeicolo", id);
    }

    private static String day(Calendar day) {
        // %tF formats the calendar as year-month-day, the date part of the server's timestamp
        // strings.
        return String.format("%tF", day);
    }

    /** A3's movements listed with their type; a movement initialised, refused once, created, edited and deleted on the server. */
    @Test
    public void aMovementIsCreatedEditedAndDeleted() throws Exception {
        // A3 already has two movements on the server, which is what the first wait counts.
        Intent intent = contextMenu(mainMenu(), A3, R.id.movimenti_collegati_item);
        RelatedAppointmentsActivity list = Robolectric.buildActivity(RelatedAppointmentsActivity.class, intent).setup().get();
        ListView movements = list.findViewById(R.id.listview);
        waitFor(() -> movements.getCount() == 2);
        // Builds row 0's view straight from the adapter to read its type label.
        View row = movements.getAdapter().getView(0, null, movements);
        assertEquals("Ritiro", ((TextView) row.findViewById(R.id.movement_type)).getText().toString());

        list.findViewById(R.id.create_button).performClick();
        RelatedAppointmentDetailActivity detail = detail(list);
        ((Spinner) detail.findViewById(R.id.movement_type_spinner)).setSelection(3);
        // Saving with only a type chosen fills in the rest of the form, which shows the place
        // field, instead of creating a movement.
        detail.findViewById(R.id.save_button).performClick();
        waitFor(() -> detail.findViewById(R.id.place_edittext).getVisibility() == View.VISIBLE);
        // The proposed subject joins the chosen type with the plate of the appointment's vehicle.
        assertEquals("Trasferimento AB123CD", text(detail, R.id.object_edittext));

        // A start from tomorrow leaves the proposed end before it.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 30);
        // Only the start moves; the end keeps its proposed value, which is now earlier.
        pickDateTime(detail.findViewById(R.id.start_date_textview), start);
        detail.findViewById(R.id.save_button).performClick();
        // The header format takes the list of errors, each ending in a newline; here there is a
        // single one.
        assertEquals(detail.getString(R.string.movement_header_error_s, detail.getString(R.string.validation_wrong_date) + "\n"),
                text(detail, R.id.error_textview));
        assertNull(movement("MV-1"));

        // The same calendar moved to 11:30 becomes the end, two hours after the 09:30 start on the
        // same day.
        start.set(Calendar.HOUR_OF_DAY, 11);
        pickDateTime(detail.findViewById(R.id.end_date_textview), start);
        ((Spinner) detail.findViewById(R.id.accompagnatore_spinner)).setSelection(1);
        detail.findViewById(R.id.save_button).performClick();
        waitForMessage(detail.getString(R.string.movement_created_successfully));
        // MV-1 is the first id the server gives out; RA1 is A3's purchase request, the same id the
        // row menu passes to the list.
        JSONObject created = movement("MV-1");
        assertEquals("TM3", created.getString("IdTipoMovimentoVeicolo"));
        assertEquals("RA1", created.getString("IdRichiestaAcquisto"));
        assertEquals("U1", created.getString("IdUtente"));
        assertEquals("U2", created.getString("IdUtenteAccompagnatore"));
        // Times are sent as the day plus hh:mm:ss, so the minutes picked earlier carry over to
        // both start and end.
        assertEquals(day(start) + " 09:30:00", created.getString("DtAppuntamento"));
        assertEquals(day(start) + " 11:30:00", created.getString("DtFineAppuntamento"));
        // Closing the success dialog finishes the detail, which backToList then requires.
        answer(true);
        backToList(list, detail);
        // The list reloads on the result: the two old movements plus MV-1.
        waitFor(() -> movements.getCount() == 3);

        // Position 1 now holds MV-1, as the later wait on the item at position 1 shows.
        shadowOf(movements).performItemClick(1);
        RelatedAppointmentDetailActivity edit = detail(list);
        ((EditText) edit.findViewById(R.id.place_edittext)).setText("Officina Rossi, Via Torino 21");
        edit.findViewById(R.id.save_button).performClick();
        waitForMessage(edit.getString(R.string.movement_updated_successfully));
        assertEquals("Officina Rossi, Via Torino 21", movement("MV-1").getString("LuogoAppuntamento"));
        // Only the place was edited, yet the companion chosen at creation is still sent, so the
        // fields loaded into the form go back to the server.
        assertEquals("U2", movement("MV-1").getString("IdUtenteAccompagnatore"));
        answer(true);
        backToList(list, edit);
        waitFor(() -> "Officina Rossi, Via Torino 21".equals(((MovementDto) movements.getItemAtPosition(1)).getItem().getAppointmentPlace()));

        shadowOf(movements).performItemClick(1);
        RelatedAppointmentDetailActivity delete = detail(list);
        shadowOf(delete).clickMenuItem(R.id.delete_action);
        // Deleting asks for confirmation first; the movement is removed only after it is answered.
        assertEquals(delete.getString(R.string.delete_movement_confirmation_message), dialogMessage());
        answer(true);
        waitForMessage(delete.getString(R.string.movement_deleted_successfully));
        assertNull(movement("MV-1"));
        // A second answer closes the deletion success dialog, so the detail finishes.
        answer(true);
        backToList(list, delete);
        waitFor(() -> movements.getCount() == 2);
    }

    /** A movement whose appointment has a report is not deleted; a save the server refuses shows the server's message. */
    @Test
    public void aMovementWithAReportStaysAndTheServerRefusalIsShown() throws Exception {
        // A3 is flagged with a locked report before the menu loads it.
        synchronized (server.state()) {
            entry(server, "appuntamenti", "IdAppuntamento", "A3").put("VerbaleBloccato", 1);
        }
        Intent intent = contextMenu(mainMenu(), A3, R.id.movimenti_collegati_item);
        RelatedAppointmentsActivity list = Robolectric.buildActivity(RelatedAppointmentsActivity.class, intent).setup().get();
        ListView movements = list.findViewById(R.id.listview);
        waitFor(() -> movements.getCount() == 2);

        shadowOf(movements).performItemClick(0);
        RelatedAppointmentDetailActivity withReport = detail(list);
        shadowOf(withReport).clickMenuItem(R.id.delete_action);
        answer(true);
        // The refusal comes after confirming, and M1 stays on the server with its appointment.
        assertEquals(withReport.getString(R.string.cannot_delete_current_movement), dialogMessage());
        assertEquals("A3", movement("M1").getString("IdAppuntamento"));

        shadowOf(movements).performItemClick(1);
        RelatedAppointmentDetailActivity other = detail(list);
        synchronized (server.state()) {
            // M2 is removed after its detail opened, so the form still holds it while the save
            // targets a movement that is gone.
            JSONArray all = server.state().data.getJSONArray("movimenti");
            all.remove(indexOf(all, "IdMovimentoVeicolo", "M2"));
        }
        other.findViewById(R.id.save_button).performClick();
        // The dialog shows the text the server sent back for the missing id.
        waitForMessage("Movimento inesistente: M2");
        assertFalse(other.isFinishing());
    }

    private static UlterioriDettagliActivity details(Intent intent) {
        // Fails early with the class name if the intent opens another screen.
        assertEquals(UlterioriDettagliActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UlterioriDettagliActivity.class, intent).setup().get();
    }

    /** The intent a tap on the view starts, or null. */
    private static Intent tap(UlterioriDettagliActivity details, View view) {
        // Gives null when the tap starts nothing, as for a disabled address.
        view.performClick();
        return shadowOf(details).getNextStartedActivity();
    }

    /** A1 (a pick-up at a supplier) opens its details on a tap: vehicle, supplier, ordered articles; map and call. */
    @Test
    public void theDetailsShowTheSupplierWithMapAndCall() throws Exception {
        MainMenuActivity menu = mainMenu();
        // A plain tap on A1 opens its details; A5 and A6 use the row menu, because a tap on them
        // opens their report.
        shadowOf((ListView) menu.findViewById(R.id.appuntamenti_listview)).performItemClick(A1);
        UlterioriDettagliActivity details = details(shadowOf(menu).getNextStartedActivity());

        View vehicle = details.findViewById(R.id.veicolo_cliente_relativelayout);
        assertEquals("AB123CD", ((TextView) vehicle.findViewById(R.id.targa_textview)).getText().toString());
        // This appointment has no replacement vehicle, so that section is hidden.
        assertEquals(View.GONE, details.findViewById(R.id.veicolo_sostitutivo_relativelayout).getVisibility());
        LinearLayout articles = details.findViewById(R.id.interventi_previsti_linearlayout);
        // Three ordered articles, each one child view; the third one's name is checked.
        assertEquals(3, articles.getChildCount());
        assertEquals("TAG45", ((TextView) articles.getChildAt(2).findViewById(R.id.nome_textview)).getText().toString());

        LinearLayout suppliers = details.findViewById(R.id.fornitori_linearlayout);
        // The third supplier is the one whose address and phone are checked below.
        View supplier = suppliers.getChildAt(2);
        Intent map = tap(details, supplier.findViewById(R.id.fornitore_naviga_linearlayout));
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // A geo URI with 0,0 and a q parameter searches by the address, with spaces encoded as
        // %20.
        assertEquals("geo:0,0?q=Via%20Torino%2021%20Milano", map.getData().toString());
        Intent call = tap(details, supplier.findViewById(R.id.chiama_linearlayout));
        // ACTION_CALL places the call directly rather than opening the dialer.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0287654321", call.getData().toString());
    }

    /** Contract appointments: the customer's address opens the map; a user with no address can't be tapped. */
    @Test
    public void aContractCustomerAddressOpensTheMapAndAMissingAddressIsDisabled() throws Exception {
        MainMenuActivity menu = mainMenu();
        UlterioriDettagliActivity pickUp = details(contextMenu(menu, A5, R.id.ulteriori_dettagli_item));
        // A pick-up at contract end shows no suppliers section.
        assertEquals(View.GONE, pickUp.findViewById(R.id.fornitori_linearlayout).getVisibility());
        Intent map = tap(pickUp, pickUp.findViewById(R.id.indirizzo_cliente_linearlayout));
        // The query puts the address label in brackets after the address; Uri.encode builds the
        // expected value, so the check follows the same encoding.
        assertEquals("geo:0,0?q=" + Uri.encode("Via Roma 10 Milano (" + pickUp.getString(R.string.indirizzo_cliente) + ")"), map.getData().toString());

        UlterioriDettagliActivity delivery = details(contextMenu(menu, A6, R.id.ulteriori_dettagli_item));
        // The user address has no value and is disabled: a tap starts nothing and shows no dialog.
        assertFalse(delivery.findViewById(R.id.indirizzo_utilizzatore_textview).isEnabled());
        assertNull(tap(delivery, delivery.findViewById(R.id.indirizzo_utilizzatore_linearlayout)));
        assertNull(dialogMessage());
    }

    /** A1's ticket: an empty form is refused, then a notification goes to the chosen receivers and is confirmed. */
    @Test
    public void aNotificationIsSentToTheChosenReceivers() throws Exception {
        Intent intent = contextMenu(mainMenu(), A1, R.id.notifica_item);
        assertEquals("T1", intent.getStringExtra(NotificaActivity.EXTRA_TICKET_ID));
        NotificaActivity notifica = Robolectric.buildActivity(NotificaActivity.class, intent).setup().get();
        // Sending an empty form is refused with a dialog before anything reaches the server.
        notifica.findViewById(R.id.invia_button).performClick();
        assertEquals(notifica.getString(R.string.errore_notifica_campi_vuoti), dialogMessage());
        answer(true);

        // The stored users, by name: Bianchi Laura (U2), Rossi Mario (U1).
        ((Spinner) notifica.findViewById(R.id.destinatario_1_spinner)).setSelection(1);
        ((Spinner) notifica.findViewById(R.id.destinatario_3_spinner)).setSelection(2);
        ((EditText) notifica.findViewById(R.id.titolo_edittext)).setText("Ritiro anticipato");
        ((EditText) notifica.findViewById(R.id.messaggio_edittext)).setText("Il veicolo è pronto alle 8");
        // Slots 1 and 3 are filled and slot 2 is left empty; the server gets U2 as idReceiver and
        // U1 as idReceiver2, so the empty slot is skipped rather than sent.
        notifica.findViewById(R.id.invia_button).performClick();
        waitForMessage(notifica.getString(R.string.notifica_inviata));
        synchronized (server.state()) {
            JSONArray sent = server.state().data.getJSONArray("notifiche");
            // Exactly one notification reached the server.
            assertEquals(1, sent.length());
            JSONObject notice = sent.getJSONObject(0);
            assertEquals("U2", notice.getString("idReceiver"));
            assertEquals("U1", notice.getString("idReceiver2"));
            // With two receivers chosen, the third field is left out rather than sent empty.
            assertFalse(notice.has("idReceiver3"));
            assertEquals("T1", notice.getString("idTicket"));
            assertEquals("Ritiro anticipato", notice.getString("title"));
            assertEquals("Il veicolo è pronto alle 8", notice.getString("message"));
        }
        answer(true);
        // Closing the confirmation finishes the screen.
        assertTrue(notifica.isFinishing());
    }

    /** Codes 5, 6, 7 and an appointment with no ticket open no notification, each with its message. */
    @Test
    public void theNotificationIsRefusedForContractsCommitmentsAndNoTicket() throws Exception {
        synchronized (server.state()) {
            // A2's ticket is removed before the menu loads, so A2 reaches the no-ticket case.
            entry(server, "appuntamenti", "IdAppuntamento", "A2").remove("IdTicket");
        }
        MainMenuActivity menu = mainMenu();
        // Each pair is an agenda position and the message expected in the toast.
        int[][] refusals = {{A5, R.string.errore_ritiro_per_fine_contratta_non_permetta_di_inviare_notifiche},
                {A6, R.string.errore_consegna_per_inizio_contratta_non_permetta_di_inviare_notifiche},
                {A7, R.string.errore_impegno_personale_non_permette_di_inviare_notifiche}, {A2, R.string.errore_ticket_non_trovato}};
        for (int[] refusal : refusals) {
            // No screen starts and the toast gives the reason; the same menu serves all four
            // cases.
            assertNull(contextMenu(menu, refusal[0], R.id.notifica_item));
            assertEquals(menu.getString(refusal[1]), ShadowToast.getTextOfLatestToast());
        }
    }
}
