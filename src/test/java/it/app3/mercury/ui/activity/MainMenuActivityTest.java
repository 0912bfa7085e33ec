/*
 * Runs MainMenuActivity under Robolectric against a StubServer started for each test, checking
 * both the screen and what it writes to a MercuryStorageManager on the same application. Each test
 * opens the menu with openMenu and finds rows by appointment id through the adapter, so the checks
 * do not depend on fixed positions. Screens are reached by a tap, a long-press menu item or a
 * toolbar item, and the started intent is read back. Dialog fragments are looked up by tag after
 * idling the main looper. Background loads are awaited by polling, so counts are checked only once
 * the adapter has been filled again.
 */
package it.app3.mercury.ui.activity;

import static it.app3.mercury.ScreenTestSupport.answer;
import static it.app3.mercury.ScreenTestSupport.dialogMessage;
import static it.app3.mercury.ScreenTestSupport.entry;
import static it.app3.mercury.ScreenTestSupport.idle;
import static it.app3.mercury.ScreenTestSupport.mainMenu;
import static it.app3.mercury.ScreenTestSupport.rowMenu;
import static it.app3.mercury.ScreenTestSupport.startServer;
import static it.app3.mercury.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.googlecode.melvono.widgets.horizontaldateslider.SliderContainer;

import it.app3.mercury.BuildConfig;
import it.app3.mercury.R;
import it.app3.mercury.dto.VerbaleDto;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.local.Verbale;
import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.ui.activity.verbali.ConsegnaInizioContrattoVerbaleActivity;
import it.app3.mercury.ui.activity.verbali.RitiroFineContrattoVerbaleActivity;
import it.app3.mercury.ui.activity.verbali.VerbaleSostitutivaActivity;
import it.app3.mercury.ui.fragment.AppuntamentoDialogFragment;
import it.app3.mercury.ui.fragment.CreaAppuntamentoDialogFragment;

import java.time.LocalDate;

import mercury.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main menu against the stand-in server: reference lists, version, day agenda, its rows, commitments. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    private StubServer server;
    /**
     * Built on the same application as the menu, so it reads what the menu stored.
     */
    private MercuryStorageManager storage;
    private MainMenuActivity menu;
    private ListView agenda;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        storage = new MercuryStorageManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void openMenu() throws InterruptedException {
        menu = mainMenu();
        agenda = menu.findViewById(R.id.appuntamenti_listview);
    }

    private Verbale row(int position) {
        // Rows hold VerbaleDto wrappers, and getItem unwraps the report.
        return ((VerbaleDto) agenda.getAdapter().getItem(position)).getItem();
    }

    private int position(String idAppuntamento) {
        // A linear scan of the day shown; gives -1 when the id is not in it.
        for (int i = 0; i < agenda.getAdapter().getCount(); i++)
            if (row(i).getAppuntamento().getIdAppuntamento().equals(idAppuntamento))
                return i;
        return -1;
    }

    /** Taps a row and returns the screen it opens. */
    private Intent tap(String idAppuntamento) {
        shadowOf(agenda).performItemClick(position(idAppuntamento));
        return shadowOf(menu).getNextStartedActivity();
    }

    /** Long-presses a row and picks the item with that id from its menu; false when the menu has none. */
    private boolean longPress(String idAppuntamento, int itemId) {
        // The position is looked up at call time, so it follows the rows after a reload.
        return rowMenu(menu, position(idAppuntamento), itemId);
    }

    private static String opened(Intent intent) {
        return intent.getComponent().getClassName();
    }

    private JSONObject appointment(String subject) {
        return entry(server, "appuntamenti", "Subject", subject);
    }

    private View dialogView(String tag) {
        // Runs pending main-looper work so a dialog fragment just shown is attached before the
        // lookup.
        idle();
        DialogFragment dialog = (DialogFragment) menu.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message when no fragment has it.
        assertNotNull(tag, dialog);
        return dialog.getView();
    }

    /** On opening the reference lists and movement types are stored and an old version is told of. */
    @Test
    public void openingStoresTheListsAndChecksTheVersion() throws Exception {
        synchronized (server.state()) {
            // One above this build's version code, which makes the menu show the out-of-date
            // message.
            server.state().data.getJSONObject("versioni").put("ANDROID", BuildConfig.VERSION_CODE + 1);
        }
        openMenu();
        waitFor(() -> menu.getString(R.string.versione_non_aggiornata).equals(dialogMessage()));
        // Both lists are stored in the background, so the test polls until neither is null.
        waitFor(() -> storage.loadListaDelegati() != null && storage.loadListaTipologieMovimenti() != null);
        // Every movement type the server holds is stored.
        assertEquals(server.state().data.getJSONArray("tipiMovimentoVeicolo").length(), storage.loadListaTipologieMovimenti().size());
    }

    /**
     * Today's agenda becomes stored reports; a report row opens its screen ready for editing, a reload on
     * its result keeps a report's state; other codes open their details or the commitment; the slider
     * moves the agenda to another day.
     */
    @Test
    public void theDayAgendaIsStoredAndARowOpensItsReport() throws Exception {
        openMenu();
        // Today's seven appointments are all stored as reports on opening.
        assertEquals(7, storage.loadListaVerbali().size());
        assertEquals("A4", row(3).getAppuntamento().getIdAppuntamento());

        Intent intent = tap("A3");
        assertEquals(VerbaleSostitutivaActivity.class.getName(), opened(intent));
        Verbale aperto = (Verbale) intent.getSerializableExtra(VerbaleActivity.EXTRA_VERBALE);
        assertEquals("A3", aperto.getAppuntamento().getIdAppuntamento());
        // Opening the report also changes the stored status to open and unchanged.
        assertEquals(Appuntamento.STATUS.APERTO_E_NON_MODIFICATO, storage.loadVerbale("A3").getAppuntamento().getStatus());

        // Acts as the report screen closing the report, by writing the new status straight to
        // storage.
        Verbale firmato = storage.loadVerbale("A3");
        firmato.getAppuntamento().setStatus(Appuntamento.STATUS.CHIUSO_E_RIAPRIBILE);
        storage.storeVerbale(firmato);
        // Keeps the current row object, so the wait can tell when the adapter holds new objects.
        final Verbale prima = row(2);
        // An OK result triggers a reload, and the reloaded row keeps the stored closed status
        // instead of going back to the open one.
        shadowOf(menu).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor(() -> agenda.getAdapter().getCount() == 7 && row(2) != prima);
        assertEquals(Appuntamento.STATUS.CHIUSO_E_RIAPRIBILE, row(2).getAppuntamento().getStatus());

        assertEquals(VerbaleSostitutivaActivity.class.getName(), opened(tap("A4")));
        assertEquals(RitiroFineContrattoVerbaleActivity.class.getName(), opened(tap("A5")));
        assertEquals(ConsegnaInizioContrattoVerbaleActivity.class.getName(), opened(tap("A6")));
        intent = tap("A2");
        assertEquals(UlterioriDettagliActivity.class.getName(), opened(intent));
        assertEquals("A2", ((Appuntamento) intent.getSerializableExtra(UlterioriDettagliActivity.EXTRA_APPUNTAMENTO)).getIdAppuntamento());
        // A7 is a personal commitment: a tap starts no screen and shows the appointment dialog,
        // found by its tag.
        assertNull(tap("A7"));
        dialogView(AppuntamentoDialogFragment.TAG);

        SliderContainer days = menu.findViewById(com.googlecode.melvono.widgets.horizontaldateslider.R.id.dateSliderContainer);
        // Child 4 of the slider is a day with two appointments; storage then holds today's seven
        // plus those two, nine in all.
        days.getChildAt(4).performClick();
        waitFor(() -> agenda.getAdapter().getCount() == 2);
        assertEquals("A9", row(0).getAppuntamento().getIdAppuntamento());
        assertEquals(9, storage.loadListaVerbali().size());
    }

    /** A row's menu opens its details, related movements and notification; the toolbar opens vehicle management and internal use. */
    @Test
    public void theRowMenuAndTheToolbarOpenTheirScreens() throws Exception {
        openMenu();
        longPress("A1", R.id.ulteriori_dettagli_item);
        assertEquals(UlterioriDettagliActivity.class.getName(), opened(shadowOf(menu).getNextStartedActivity()));
        longPress("A3", R.id.movimenti_collegati_item);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(RelatedAppointmentsActivity.class.getName(), opened(intent));
        // The movements screen receives A3's purchase request id.
        assertEquals("RA1", intent.getStringExtra(RelatedAppointmentsActivity.EXTRA_PURCHASE_REQUEST_ID));
        longPress("A1", R.id.notifica_item);
        intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(NotificaActivity.class.getName(), opened(intent));
        assertEquals("T1", intent.getStringExtra(NotificaActivity.EXTRA_TICKET_ID));
        // A commitment has no details item and a contract pick-up has no movements item, so
        // rowMenu gives false.
        assertFalse(longPress("A7", R.id.ulteriori_dettagli_item));
        assertFalse(longPress("A5", R.id.movimenti_collegati_item));

        shadowOf(menu).clickMenuItem(R.id.gestione_veicolo_item);
        assertEquals(VehicleMenuActivity.class.getName(), opened(shadowOf(menu).getNextStartedActivity()));
        shadowOf(menu).clickMenuItem(R.id.uso_interno_item);
        assertEquals(UsoInternoActivity.class.getName(), opened(shadowOf(menu).getNextStartedActivity()));
    }

    /** A personal commitment created, edited and deleted from the main menu changes the server's agenda and the day shown. */
    @Test
    public void aCommitmentIsCreatedEditedAndDeleted() throws Exception {
        openMenu();
        // The toolbar item opens the creation form as a dialog fragment.
        shadowOf(menu).clickMenuItem(R.id.crea_impegno_item);
        idle();
        View form = dialogView(CreaAppuntamentoDialogFragment.TAG);
        ((EditText) form.findViewById(R.id.titolo_edittext)).setText("Visita medica");
        LocalDate today = LocalDate.now();
        // Both dates are set to today and the hours to 19 and 20, so the new commitment falls on
        // the day shown.
        for (int picker : new int[] {R.id.start_date_picker, R.id.end_date_picker})
            ((DatePicker) form.findViewById(picker)).updateDate(today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        ((TimePicker) form.findViewById(R.id.start_time_picker)).setHour(19);
        ((TimePicker) form.findViewById(R.id.end_time_picker)).setHour(20);
        form.findViewById(R.id.confirm_appuntamento).performClick();
        // Seven existing rows plus the new commitment.
        waitFor(() -> agenda.getAdapter().getCount() == 8);
        JSONObject created = appointment("Visita medica");
        // Saved with movement code 7, the code the notification test refuses as a personal
        // commitment.
        assertEquals(7, created.getInt("CodTipoMovimento"));
        // The first 13 characters are the day, a space and the hour.
        assertEquals(today + " 19", created.getString("StartDate").substring(0, 13));

        // A tap on the new commitment opens its edit dialog, filled in with the saved title.
        tap(created.getString("IdAppuntamento"));
        form = dialogView(AppuntamentoDialogFragment.TAG);
        EditText title = form.findViewById(R.id.titolo_edittext);
        assertEquals("Visita medica", title.getText().toString());
        title.setText("Visita spostata");
        ((DatePicker) form.findViewById(R.id.end_date_picker)).updateDate(2099, 0, 1);
        form.findViewById(R.id.confirm_appuntamento).performClick();
        // Once the update arrives, the server entry is found under its new subject.
        waitFor(() -> appointment("Visita spostata") != null);
        assertEquals("2099-01-01", appointment("Visita spostata").getString("EndDate").substring(0, 10));

        longPress(created.getString("IdAppuntamento"), R.id.elimina_impegno_item);
        assertEquals(menu.getString(R.string.conferma_elimina_impegno), dialogMessage());
        // Confirming deletes it on the server, and the day's list goes back to seven.
        answer(true);
        waitFor(() -> agenda.getAdapter().getCount() == 7);
        assertNull(appointment("Visita spostata"));
    }
}
