/*
 * Sends each request class to the StubServer that setUp starts and tearDown stops, then checks
 * what the server stored, what the client parsed and which HTTP status came back on refusal. run
 * attaches finish and error listeners, starts the request through Blowfish and waits until either
 * one fires. result requires no error and unwraps the value, and errorStatus requires a
 * StatusCodeError and returns its code. Effects on the server are read back through server.state()
 * and entry, and local effects through MercuryStorageManager. refresh drives
 * DataHelper.refreshDataLists and records which listener callbacks arrived.
 */
package it.app3.mercury.network.api;

import static it.app3.mercury.ScreenTestSupport.answer;
import static it.app3.mercury.ScreenTestSupport.entry;
import static it.app3.mercury.ScreenTestSupport.network;
import static it.app3.mercury.ScreenTestSupport.startServer;
import static it.app3.mercury.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import it.app3.android.blowfish.Blowfish;
import it.app3.android.blowfish.OnErrorListener;
import it.app3.android.blowfish.OnFinishListener;
import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.BlowFishError;
import it.app3.android.blowfish.exception.StatusCodeError;
import it.app3.mercury.helper.mercury.DataHelper;
import it.app3.mercury.helper.mercury.ListHelper;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.helper.mercury.PdfHelper;
import it.app3.mercury.helper.mercury.PhotoHelper;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.DettagliVeicolo;
import it.app3.mercury.models.Movement;
import it.app3.mercury.models.Perizia;
import it.app3.mercury.models.Pneumatici;
import it.app3.mercury.models.PosizioneDanno;
import it.app3.mercury.models.Punto;
import it.app3.mercury.models.Utente;
import it.app3.mercury.models.Veicolo;
import it.app3.mercury.models.local.VehicleTempData;
import it.app3.mercury.models.local.Verbale;
import it.app3.mercury.storage.MercuryStorageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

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

/** Each request class against the stand-in server: what it sends, what it parses, the errors its callers handle. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    /**
     * A new server is started for every test, so changes a test makes to state() stay within that
     * test.
     */
    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the request and waits for its finish or error on the main looper. */
    private static <T> Object[] run(Request<T> request) throws InterruptedException {
        // Slot 0 receives the result and slot 1 the error. An array is used so that the listener
        // lambdas can write to it.
        Object[] outcome = new Object[2];
        // A null result is stored as the string "null", so waitFor can tell a finished request
        // with no result from one still running.
        request.setOnFinishListener((OnFinishListener<T>) (result, fromCache) -> outcome[0] = result == null ? "null" : result);
        request.setOnErrorListener((OnErrorListener) error -> outcome[1] = error);
        Blowfish.start(request);
        waitFor(() -> outcome[0] != null || outcome[1] != null);
        return outcome;
    }

    @SuppressWarnings("unchecked")
    private static <T> T result(Request<T> request) throws InterruptedException {
        Object[] outcome = run(request);
        assertNull(String.valueOf(outcome[1]), outcome[1]);
        // Turns the "null" marker back into null. A real String result equal to "null" would also
        // come back as null.
        return "null".equals(outcome[0]) ? null : (T) outcome[0];
    }

    private static int errorStatus(Request<?> request) throws InterruptedException {
        // If the request succeeds, slot 1 stays null, the instanceof check fails and the message
        // reads "null".
        BlowFishError error = (BlowFishError) run(request)[1];
        assertTrue(String.valueOf(error), error instanceof StatusCodeError);
        return ((StatusCodeError) error).getErrorCode();
    }

    private JSONObject vehicle(String id) {
        return entry(server, "veicoli", "IdVeicolo", id);
    }

    /** Runs DataHelper's chain and answers which of its listener's calls came, in order. */
    private List<String> refresh() throws InterruptedException {
        // waitFor returns as soon as the first callback arrives, so the returned list normally
        // holds only that first call.
        List<String> calls = new ArrayList<>();
        // setup() runs the activity up to resumed before DataHelper receives it.
        DataHelper helper = new DataHelper(Robolectric.buildActivity(Activity.class).setup().get());
        helper.setDownloadStatusListener(new DataHelper.DownloadStatusListener() {
            public void onDownloadSuccess() {
                calls.add("success");
            }

            public void onDownloadError() {
                calls.add("error");
            }

            public void onNoNetworkError() {
                calls.add("no network");
            }
        });
        helper.refreshDataLists();
        waitFor(() -> !calls.isEmpty());
        return calls;
    }

    @Test
    public void referenceListsAreDownloadedInTurnSortedAndStored() throws Exception {
        assertEquals(Arrays.asList("success"), refresh());

        MercuryStorageManager storage = new MercuryStorageManager(context);
        List<PosizioneDanno> posizioni = storage.loadListaPosizioniDanni();
        // Six positions are stored, and each adjacent pair is compared by descrizione to show the
        // list is sorted ascending.
        assertEquals(6, posizioni.size());
        for (int i = 1; i < posizioni.size(); i++) {
            assertTrue(posizioni.get(i - 1).getDescrizione().compareTo(posizioni.get(i).getDescrizione()) <= 0);
        }
        assertEquals(4, storage.loadListaTipiDanno().size());
        assertEquals("Verde", ListHelper.getTemplateDannoBassaImportanzaInLista(Robolectric.buildActivity(Activity.class).get()).getCodice());
        assertEquals("P1", storage.loadListaPiazzali().get(0).getIdPiazzale());
        assertEquals(2, storage.loadListaUtenti().size());
        assertEquals("AB123CD", storage.loadListaTarghe().get(0));
        assertEquals(2, storage.loadListaDelegati().size());
        // The last-update date is set only when the whole chain succeeds; the failure tests below
        // find it still null.
        assertNotNull(storage.loadDataUltimoAggiornamento());
    }

    @Test
    public void theChainStopsAtTheFirstFailureOrWithoutNetwork() throws Exception {
        // the damage types (second list) come back as an error: the positions stay, nothing after
        Object tipiDanno = server.state().data.get("tipiDanno");
        // A string in place of the list makes that download fail, so the chain ends there.
        server.state().data.put("tipiDanno", "non una lista");
        assertEquals(Arrays.asList("error"), refresh());
        MercuryStorageManager storage = new MercuryStorageManager(context);
        // Positions, the first list, were stored before the failure and remain in storage.
        assertEquals(6, storage.loadListaPosizioniDanni().size());
        assertNull(storage.loadListaTipiDanno());
        assertNull(storage.loadListaDelegati());
        assertNull(storage.loadDataUltimoAggiornamento());
        // a failure in any of the later lists reaches the listener too
        server.state().data.put("tipiDanno", tipiDanno);
        // Each later list is broken alone and then restored, so each run fails at exactly that
        // step.
        for (String list : new String[] {"piazzali", "utenti", "veicoli", "delegati"}) {
            Object kept = server.state().data.get(list);
            server.state().data.put(list, "non una lista");
            assertEquals(list, Arrays.asList("error"), refresh());
            server.state().data.put(list, kept);
        }
        assertNull(storage.loadDataUltimoAggiornamento());

        network(false);
        // An empty positions list is stored first. After the no-network run it is still empty,
        // which shows the chain downloaded nothing.
        storage.storeListaPosizioniDanni(new ArrayList<>());
        assertEquals(Arrays.asList("no network"), refresh());
        assertTrue(storage.loadListaPosizioniDanni().isEmpty());
    }

    @Test
    public void aDialogAskedForOffTheMainThreadShowsOnIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Thread callback = new Thread(() -> MercuryDialogHelper.showDialog(activity, "Rete assente", null));
        callback.start();
        // join ensures the dialog request has been made before answer reads the dialog on the main
        // thread.
        callback.join();
        assertEquals("Rete assente", answer(true));
    }

    @Test
    public void loginGivesTheUserAndAWrongPasswordIs401() throws Exception {
        Utente utente = result(new LoginRequest(context, "mrossi", "mercury1"));
        assertEquals("U1", utente.getIdUtente());
        assertTrue(utente.canModifySurvey());

        assertEquals(401, errorStatus(new LoginRequest(context, "mrossi", "sbagliata")));
        // the typed credentials are kept even when refused
        assertEquals("sbagliata", new MercuryStorageManager(context).loadUserCredentials().getPassword());
    }

    @Test
    public void listsVersionAndMovementTypesParseIntoTheirModels() throws Exception {
        // The boolean flag changes the result: two users without it, three with it.
        assertEquals(2, result(new ListaUtentiRequest(context, false)).size());
        assertEquals(3, result(new ListaUtentiRequest(context, true)).size());
        assertEquals("Neri Paolo", result(new ListaDelegatiRequest(context)).get(0).getDenominazione());
        assertEquals("TM1", result(new MovementTypeRequest(context)).get(0).getVehicleMovementTypeId());
        // Version 11 is accepted and version 10 is not.
        assertTrue(result(new CheckVersionRequest(context, 11)).isOK());
        assertFalse(result(new CheckVersionRequest(context, 10)).isOK());
    }

    @Test
    public void dayAgendaParsesAppointmentsWithTheirVehiclesSurveysContractsAndQuestions() throws Exception {
        // The stub agenda has seven entries. The indices used here and below are index 2 for code
        // 3, index 4 for a pick-up contract, index 5 for a delivery contract and index 6 for a
        // personal commitment.
        List<Appuntamento> agenda = result(new ListaAppuntamentiRequest(context, new Date()));

        assertEquals(7, agenda.size());
        Appuntamento sostitutiva = agenda.get(2);
        assertEquals("A3", sostitutiva.getIdAppuntamento());
        assertEquals(3, sostitutiva.getCodiceMovimento());
        assertEquals("T1", sostitutiva.getTicket().getIdTicket());
        assertEquals("Autonoleggi Lombardi S.r.l.", sostitutiva.getNomeCliente());
        assertEquals("EF456GH", sostitutiva.getVeicoloSostitutivo().getTarga());
        assertFalse(sostitutiva.getQuestionario().isEmpty());
        assertEquals(Appuntamento.STATUS.NUOVO, sostitutiva.getStatus());
        assertNotNull(agenda.get(4).getRitiroVeicoloContratto().getIdRitiroVeicolo());
        assertNotNull(agenda.get(5).getConsegnaVeicoloContratto().getIdConsegnaVeicolo());
        assertEquals(Appuntamento.IMPEGNO_PERSONALE, agenda.get(6).getCodiceMovimento());
    }

    @Test
    public void vehicleIsFoundByPlateWithItsTyresAndAnUnknownPlateIs404() throws Exception {
        Veicolo veicolo = result(new VeicoloRequest(context, "AB123CD"));
        assertEquals("V1", veicolo.getIdVeicolo());
        // The recorded mileage is 45210. The next test shows that a reading below it is refused
        // with 400 and a message that names it.
        assertEquals(45210, veicolo.getUltimoKm());
        assertTrue(result(new VeicoloRequest(context, "EF456GH")).hasUltimoUso());
        Pneumatici pneumatici = result(new GetTiresInfoRequest(context, "V1"));
        assertEquals(185, pneumatici.raggioPneumaticiAcquistoAnt);
        assertEquals("Michelin Energy Saver", pneumatici.descrizionePneumaticiAcquisto);

        assertEquals(404, errorStatus(new VeicoloRequest(context, "ZZ000ZZ")));
    }

    @Test
    public void vehicleChangesReachTheServerAndARefusedMileageKeepsTheServerError() throws Exception {
        // The request object is kept so that getError can be read after the refusal.
        ChilometraggioRequest lower = new ChilometraggioRequest(context, "V1", 45000, new Date());
        assertEquals(400, errorStatus(lower));
        assertTrue(lower.getError().getMessage().contains("45210"));
        result(new ChilometraggioRequest(context, "V1", 46000, new Date()));
        result(new PiazzaleRequest(context, "V1", "P2"));
        VehicleTempData temp = new VehicleTempData();
        temp.mNote = "note aziendali";
        temp.mSurvey = new Perizia();
        // The Punto gets x = 25 and y = 50 as whole percentages. The server then holds XPerc 0.25,
        // that is 25 / 100, as the assertion below shows.
        temp.mSurvey.getPunti().add(new Punto(1, "DP1", "S", "Portiera", "TD1", null, "Graffio", "lungo",
                "IG1", "Verde", "#2E7D32", "Lieve", null, null, null, 25, 50));
        result(new PostDamageRequest(context, "V1", temp));
        Pneumatici pneumatici = result(new GetTiresInfoRequest(context, "V1"));
        // The front radius goes from 185 to 195, and the vehicle then reads back "195".
        pneumatici.raggioPneumaticiAcquistoAnt = 195;
        result(new PostTireInfoRequest(context, pneumatici));
        DettagliVeicolo dettagli = new DettagliVeicolo();
        dettagli.hasLibrettoOriginale = true;
        result(new PostVehicleDetailRequest(context, dettagli, "V1"));
        // The photo is written into PhotoHelper's temp folder before PostImagesRequest, because
        // the upload reads from that folder.
        File temp1 = new File(PhotoHelper.getTempFolderPath(context), "foto_1.jpg");
        temp1.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(temp1)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        result(new PostImagesRequest(context, "V1", Arrays.asList(4)));

        JSONObject v1 = vehicle("V1");
        assertEquals("46000", v1.getString("UltimoKm"));
        assertEquals("P2", v1.getString("IdPiazzale"));
        assertEquals("note aziendali", v1.getString("NotePeriziaAziendali"));
        JSONObject danno = v1.getJSONObject("Perizia").getJSONArray("Danni").getJSONObject(0);
        assertEquals(0.25, danno.getDouble("XPerc"), 1e-9);
        assertEquals("lungo", danno.getString("DescrizioneDanno"));
        assertEquals("195", v1.getJSONObject("Pneumatici").getString("RaggioAcquistoAnt"));
        assertTrue(v1.getBoolean("FlgLibrettoOriginaleABordo"));
        assertFalse(v1.getBoolean("FlgDocUnicoCopiaConformeABordo"));
        assertEquals("foto_1.jpg", server.state().photos.get("V1").get(1).filename);
    }

    @Test
    public void internalUsageIsOpenedAndClosedAndALowerMileageIs400() throws Exception {
        Date now = new Date();
        // A start reading of 45000, below the vehicle's 45210, is refused with 400.
        assertEquals(400, errorStatus(new UsoInternoRequest(context, 0, "Officina", "U1", "V1", 45000, 0,
                now, now, null, -1, -1, -1, -1, null, false)));
        // This 16-argument form opens an internal usage: the vehicle gains a Usage entry with 4
        // eighths of fuel at start, and its yard becomes P3.
        result(new UsoInternoRequest(context, 1, "Officina", "U1", "V1", 45300, 0, now, now, "P3", 4, 20.5, -1, -1, "prova", false));
        JSONObject usage = vehicle("V1").getJSONObject("Usage");
        assertEquals(4.0, usage.getDouble("NrOttaviPienoCarburanteInizio"), 0);
        assertEquals("P3", vehicle("V1").getString("IdPiazzale"));

        // The shorter form closes that usage by its IdVeicoloStatoVeicolo. The Usage entry is
        // removed and UltimoKm becomes 45400.
        result(new UsoInternoRequest(context, 1, "Officina", usage.getString("IdVeicoloStatoVeicolo"), "U1", 45400, now,
                null, -1, -1, 6, -1, null));
        assertFalse(vehicle("V1").has("Usage"));
        assertEquals("45400", vehicle("V1").getString("UltimoKm"));
    }

    @Test
    public void movementsAreListedInitialisedCreatedRefusedWithTheirMessageAndDeleted() throws Exception {
        List<Movement> movimenti = result(new RelatedAppointmentsRequest(context, "RA1"));
        assertEquals("M1", movimenti.get(0).getMovementVehicleId());
        assertEquals("Ritiro", movimenti.get(0).getVehicleMovementType());
        // The initialised movement has no id of its own yet but already carries its purchase
        // request, RA1.
        Movement nuovo = result(new InitMovementRequest(context, "RA1", "TM1"));
        assertNull(nuovo.getMovementVehicleId());
        assertEquals("RA1", nuovo.getPurchaseRequestId());

        result(new UpdateCreateMovementRequest(context, nuovo));
        assertEquals(movimenti.size() + 1, result(new RelatedAppointmentsRequest(context, "RA1")).size());
        // The end is set 60000 ms, one minute, before the start. The server refuses it with 400,
        // and getErrorMessage returns the server's text.
        nuovo.setAppointmentEndDate(new Date(nuovo.getAppointmentStartDate().getTime() - 60000));
        UpdateCreateMovementRequest refused = new UpdateCreateMovementRequest(context, nuovo);
        assertEquals(400, errorStatus(refused));
        assertEquals("La fine dell'appuntamento precede il suo inizio", refused.getErrorMessage());

        result(new DeleteMovementRequest(context, "M1"));
        // Deleting M1 brings the count back to what it was before the movement was created.
        assertEquals(movimenti.size(), result(new RelatedAppointmentsRequest(context, "RA1")).size());
    }

    @Test
    public void personalCommitmentsAndNoticesAreSaved() throws Exception {
        Appuntamento impegno = new Appuntamento();
        // The deprecated Date constructor gives 2 January 2100, 09:00 (year 200 + 1900, month 0).
        // The later lookups for that day find only this commitment, and an empty day once it is
        // deleted.
        impegno.setStartDate(new Date(200, 0, 2, 9, 0));
        impegno.setEndDate(new Date(200, 0, 2, 10, 0));
        impegno.setSubject("Dentista");
        // An empty location reads back as hasLocation() false.
        impegno.setLocation("");
        result(new PostAppuntamentoRequest(context, impegno));
        List<Appuntamento> giorno = result(new ListaAppuntamentiRequest(context, new Date(200, 0, 2)));
        assertEquals("Dentista", giorno.get(0).getSubject());
        assertFalse(giorno.get(0).hasLocation());

        Appuntamento salvato = giorno.get(0);
        salvato.setSubject("Dentista (spostato)");
        result(new UpdateAppunamentoRequest(context, salvato));
        assertEquals("Dentista (spostato)", result(new ListaAppuntamentiRequest(context, new Date(200, 0, 2))).get(0).getSubject());
        result(new DeleteAppuntamentoRequest(context, salvato.getIdAppuntamento()));
        assertTrue(result(new ListaAppuntamentiRequest(context, new Date(200, 0, 2))).isEmpty());

        // The second receiver is null, so the stored notice has no idReceiver2 key, while the
        // third receiver is kept.
        result(new NotificaRequest(context, "U2", "T1", "Ritardo", "Arrivo alle 11", null, "U3"));
        JSONObject notifica = server.state().data.getJSONArray("notifiche").getJSONObject(0);
        assertEquals("Arrivo alle 11", notifica.getString("message"));
        assertFalse(notifica.has("idReceiver2"));
        assertEquals("U3", notifica.getString("idReceiver3"));
    }

    @Test
    public void signedReportGoesToThePathOfItsCodeWithItsFiles() throws Exception {
        List<Appuntamento> agenda = result(new ListaAppuntamentiRequest(context, new Date()));
        MercuryStorageManager storage = new MercuryStorageManager(context);
        Bitmap firma = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        storage.storeFirmaOperatore(firma);
        for (int index : new int[] {2, 5}) {
            Verbale verbale = new Verbale(agenda.get(index));
            verbale.setLuogoVeicoloCliente("Milano");
            // The replacement mileage is set 10 km above the vehicle's last reading.
            verbale.setPercorrenzaVeicoloSostitutivo(agenda.get(index).getVeicoloSostitutivo().getUltimoKm() + 10);
            storage.storeFirmaCliente(firma, verbale.getAppuntamento().getIdAppuntamento());
            File pdf = new File(storage.getContrattoFirmatoFilePath(verbale.getAppuntamento().getIdAppuntamento()));
            assertTrue(PdfHelper.createPdf(context, pdf, verbale, false));
            // the customer of A3 has an e-mail address: no warning; the one of A6 has none
            assertEquals(index == 2, result(new InviaPeriziaRequest(context, verbale)) == null);
        }

        // Reports are stored in the order sent: code 3 went to /deliveryReport and code 6 to
        // /deliveryContractReport.
        assertEquals("/deliveryReport", server.state().reports.get(0).path);
        assertEquals("/deliveryContractReport", server.state().reports.get(1).path);
        assertEquals("application/pdf", server.state().reports.get(0).file("pdfContract").contentType);
        assertEquals("firma_cliente", server.state().reports.get(1).file("signCustomer").filename);
    }

    @Test
    public void requestsWithNoScreenSucceed() throws Exception {
        File foto = new File(context.getCacheDir(), "rapida.jpg");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            // A 2048×1536 JPEG is written as the rapid photo file.
            Bitmap.createBitmap(2048, 1536, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        assertTrue(result(new PhotoRapidRequest(context, "RA/1001", true, "AB123CD", foto)));
        assertTrue(result(new SpesaVeicoloRequest(context, "RA1", "V2", 12.5, 0.5, true)));
        assertTrue(result(new SpesaVeicoloClientRequest(context, "RA1", null, 40, 0, false)));

        assertEquals("1", server.state().rapidPhotos.get(0).get("IsConsegna"));
        JSONArray spese = server.state().data.getJSONArray("spese");
        assertEquals("V2", spese.getJSONObject(0).getString("IdConsegnaVeicoloSostitutivo"));
        // The 0.5 charge reaches the server as ".50": two decimals and no leading zero.
        assertEquals(".50", spese.getJSONObject(0).getString("CostoCarburanteDaAddebitare"));
        assertEquals("/fuel/client", spese.getJSONObject(1).getString("Percorso"));
        // With the flag false, IsConsegna is "0", and the null vehicle id leaves
        // IdRitiroVeicoloSostitutivo out of the stored entry.
        assertEquals("0", spese.getJSONObject(1).getString("IsConsegna"));
        assertFalse(spese.getJSONObject(1).has("IdRitiroVeicoloSostitutivo"));
    }
}
