/*
 * Checks, under Robolectric, the multipart fields InviaPeriziaParametersCreator builds from a
 * Verbale for movement codes 3, 5 and 6, the JSON that PuntoJsonifier gives each damage point for
 * each sync status, and the PDFs that PdfHelper.createPdf writes. Each test builds its Verbale
 * with the Fixtures helpers and stores signatures through sign. It then writes or creates the
 * signed contract file at the storage path, and only after that reads the parameters, because the
 * signature and PDF travel as file parts. parts flattens the parameters into a name-to-values map,
 * so a field compares as a one-element list and a file part shows as "file:" plus its file name.
 */
package it.app3.mercury.network;

import static it.app3.mercury.Fixtures.appuntamentoJson;
import static it.app3.mercury.Fixtures.parts;
import static it.app3.mercury.Fixtures.punto;
import static it.app3.mercury.Fixtures.verbale;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.itextpdf.text.pdf.PdfReader;

import it.app3.mercury.helper.mercury.PdfHelper;
import it.app3.mercury.jsonifier.PuntoJsonifier;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.Perizia;
import it.app3.mercury.models.Punto;
import it.app3.mercury.models.local.Verbale;
import it.app3.mercury.network.api.InviaPeriziaRequest;
import it.app3.mercury.storage.MercuryStorageManager;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What a report sends to the server (codes 3 to 6), its survey points and its signed PDF. */
@RunWith(RobolectricTestRunner.class)
public class ReportPartsTest {
    /**
     * Replaced in setUp before every test, together with storage, so no test reuses another's
     * instances.
     */
    private Context context;
    private MercuryStorageManager storage;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        storage = new MercuryStorageManager(context);
    }

    /**
     * Stores one bitmap as both the operator signature, which takes no appointment id, and the
     * customer signature for the given id. The second test shows that InviaPeriziaRequest throws
     * ParameterException when no operator signature is stored, so tests call this before building
     * a request or a PDF.
     */
    private void sign(String idAppuntamento) {
        Bitmap firma = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        // A plain solid fill is enough, since the assertions only look at which signature files
        // are attached.
        firma.eraseColor(Color.BLUE);
        storage.storeFirmaOperatore(firma);
        storage.storeFirmaCliente(firma, idAppuntamento);
    }

    @Test
    public void replacementReportSendsChecklistPersonSignaturesPdfSurveysAndAnswers() throws Exception {
        // Code 3 is the replacement-vehicle report. It is the only case here where both a customer
        // survey and a replacement survey are present.
        Verbale verbale = verbale("A-1", 3, "2024-03-10 09:30:00", Appuntamento.STATUS.MODIFICATO);
        verbale.setPercorrenzaVeicoloSostitutivo(1500);
        verbale.setCarburanteVeicoloSostitutivo(4.5);
        // The deprecated Date constructor counts the year from 1900 and the month from zero, so
        // (124, 2, 10, 10, 0, 5) is 2024-03-10 10:00:05, the DtPerizia expected below.
        verbale.setDataPerizia(new Date(124, 2, 10, 10, 0, 5));
        verbale.getPersonaDiversaCheRitira().setNomeECognome("Anna Neri");
        // A phone made only of a space counts as absent: TelefonoPersonaConsegna is left out of
        // the parts entirely.
        verbale.getPersonaDiversaCheRitira().setTelefono(" ");
        Perizia sostitutivo = verbale.getAppuntamento().getPeriziaVeicoloSostitutivo();
        sostitutivo.setNumeroChiaviDistanza(2);
        sostitutivo.setPresenzaDocumentiVeicolo(Perizia.Status.SELECTED);
        // Marking the first customer point EDITED makes it go out as an update ("U"), since this
        // survey came from a report.
        verbale.getAppuntamento().getPerizia().getPunti().get(0).setSyncStatus(Punto.SYNC_STATUS.EDITED);
        verbale.getQuestionario().get(0).getAnswer().setResponseId(1);
        sign("A-1");
        // The PDF must exist at the contract path before the parameters are read, because
        // pdfContract is sent as that file.
        PdfHelper.createPdf(context, new File(storage.getContrattoFirmatoFilePath("A-1")), verbale, false);

        Map<String, List<String>> parts = parts(new InviaPeriziaParametersCreator(context, verbale).getParameters());

        assertEquals(singletonList("RA1"), parts.get("IdRichiestaAcquisto"));
        assertEquals(singletonList("CRA1"), parts.get("CodRichiestaAcquisto"));
        assertEquals(singletonList("1500"), parts.get("Percorrenza"));
        assertEquals(singletonList("2024-03-10 10:00:05"), parts.get("DtPerizia"));
        // The fuel value 4.5 is written with two decimals, "4.50". The code 6 report below gets
        // "4.0" instead.
        assertEquals(singletonList("4.50"), parts.get("NrOttaviPienoCarburante"));
        assertEquals(singletonList("2"), parts.get("NrChiaviDistanza"));
        // Only the remote-key count was set, so the other count goes out as -1.
        assertEquals(singletonList("-1"), parts.get("NrChiaviNoDistanza"));
        assertEquals(singletonList("true"), parts.get("FlgDocumentiVeicolo"));
        assertEquals(singletonList("false"), parts.get("FlgAutoSporca"));
        // the customer survey came from the server as a report's (not a vehicle's): its id goes back
        assertEquals(singletonList("P1"), parts.get("IdPerizia"));
        assertFalse(parts.containsKey("IdPeriziaSostitutivo"));
        assertEquals(singletonList("note cliente"), parts.get("NotePeriziaVeicolo"));
        assertFalse(parts.containsKey("NotePeriziaVeicoloSostitutivo"));
        assertEquals(singletonList("T1"), parts.get("IdTicket"));
        assertEquals(singletonList("ZZ999ZZ"), parts.get("TargaSostitutivo"));
        assertEquals(singletonList("Anna Neri"), parts.get("DenominazionePersonaConsegna"));
        assertFalse(parts.containsKey("TelefonoPersonaConsegna"));
        assertEquals(singletonList("file:firma_operatore"), parts.get("signOperator"));
        assertEquals(singletonList("file:firma_cliente"), parts.get("signCustomer"));
        assertEquals(singletonList("file:contratto_A_1.pdf"), parts.get("pdfContract"));
        // survey holds one JSON array as text; its first element is the edited point.
        JSONObject survey = new JSONArray(parts.get("survey").get(0)).getJSONObject(0);
        assertEquals("U", survey.getString("TipoOperazione"));
        assertEquals("D1", survey.getString("IdPeriziaDanno"));
        assertEquals(0.25, survey.getDouble("XPerc"), 1e-9);
        // The replacement vehicle's point goes out as an insert ("I"). According to the table in
        // eachPointIsSentByItsStatusAndItsSurveyOrigin, that is what a vehicle-origin point gets
        // when IMMUTED, EDITED or NEW.
        JSONObject surveySubst = new JSONArray(parts.get("surveySubst").get(0)).getJSONObject(0);
        assertEquals("I", surveySubst.getString("TipoOperazione"));
        assertEquals("D2", surveySubst.getString("IdPeriziaDanno"));
        // The answer's responseId of 1 becomes LivelloRisposta 1, next to the question's
        // LivelloMax.
        assertEquals("[{\"IdLogisticaDomandaQuestionario\":\"Q1\",\"LivelloMax\":2,\"LivelloRisposta\":1}]",
                parts.get("answers").get(0));

        // with no replacement vehicle and no customer survey the rest still goes
        verbale.getAppuntamento().setVeicoloSostitutivo(null);
        // Without a customer survey, "survey" is still sent, as an empty array "[]" rather than
        // being left out.
        verbale.getAppuntamento().setPerizia(null);
        parts = parts(new InviaPeriziaParametersCreator(context, verbale).getParameters());
        assertFalse(parts.containsKey("TargaSostitutivo"));
        assertEquals(singletonList("[]"), parts.get("survey"));
    }

    @Test
    public void contractReportsSendTheirContractNbtFuelYardAndOnlyTheReplacementSurvey() throws Exception {
        // Code 6 reads the delivery contract. The yard id set next is sent as IdPiazzale only for
        // this code, as the code 5 checks below show.
        Verbale consegna = verbale("A-6", 6, "2024-03-10 09:30:00", Appuntamento.STATUS.MODIFICATO);
        consegna.setIdPiazzaleVeicolosostitutivo("PZ1");
        sign("A-6");
        // An empty file at the contract path is enough here, because the parts only name the file.
        new File(storage.getContrattoFirmatoFilePath("A-6")).createNewFile();

        Map<String, List<String>> parts = parts(new InviaPeriziaParametersCreator(context, consegna).getParameters());

        assertEquals(singletonList("CV1"), parts.get("IdConsegnaVeicolo"));
        assertEquals(singletonList("K-9"), parts.get("CodContratto"));
        assertEquals(singletonList("V1"), parts.get("IdVeicolo"));
        assertEquals(singletonList("PZ1"), parts.get("IdPiazzale"));
        assertEquals(singletonList("4.0"), parts.get("NrOttaviPienoCarburante"));
        assertEquals(singletonList("30.5"), parts.get("CostoCarburante"));
        assertFalse(parts.containsKey("CostoCarburanteDaAddebitare"));
        // Here the replacement vehicle's point D2 goes under "survey", and "surveySubst" is
        // missing.
        assertEquals(singletonList("D2"), asList(new JSONArray(parts.get("survey").get(0)).getJSONObject(0).getString("IdPeriziaDanno")));
        assertFalse(parts.containsKey("surveySubst"));
        assertEquals(singletonList("file:firma_cliente"), parts.get("signCustomer"));

        // code 5 reads the pick-up contract; with no signature stored no request is built
        Verbale ritiro = verbale("A-5", 5, "2024-03-10 09:30:00", Appuntamento.STATUS.MODIFICATO);
        // With the operator signature cleared, the request constructor throws before any part is
        // built. sign then stores it again for the code 5 checks.
        storage.clearFirmaOperatore();
        try {
            new InviaPeriziaRequest(context, ritiro);
            fail("a report without the operator's signature");
        } catch (InviaPeriziaRequest.ParameterException expected) {
        }
        sign("A-5");
        new File(storage.getContrattoFirmatoFilePath("A-5")).createNewFile();
        parts = parts(new InviaPeriziaParametersCreator(context, ritiro).getParameters());

        assertEquals(singletonList("RV1"), parts.get("IdRitiroVeicolo"));
        assertFalse(parts.containsKey("IdConsegnaVeicolo"));
        assertFalse(parts.containsKey("IdPiazzale"));
        // The replacement mileage was never set on this Verbale, so Percorrenza goes out as -1.
        assertEquals(singletonList("-1"), parts.get("Percorrenza"));
    }

    @Test
    public void eachPointIsSentByItsStatusAndItsSurveyOrigin() throws Exception {
        Punto punto = new Punto(punto("D1", 1));
        assertEquals("GR", punto.getCodiceTipologiaDanno());
        // Each row holds a status, the expected "operation id" for origin 1 (a point from a
        // vehicle, constructor flag true) and for origin 2 (from a report). A null means
        // getJsonPunto returned null, so that point is not sent.
        String[][] expected = {
                // status, from a vehicle, from a report
                {"IMMUTED", "I D1", null},
                {"EDITED", "I D1", "U D1"},
                {"DELETED", null, "D D1"},
                {"NEW", "I null", "I null"},
                {"JUST_ADDED", null, null},
        };
        for (String[] row : expected) {
            punto.setSyncStatus(Punto.SYNC_STATUS.valueOf(row[0]));
            for (int origin = 1; origin <= 2; origin++) {
                JSONObject json = new PuntoJsonifier(punto, origin == 1).getJsonPunto();
                String actual = json == null ? null
                        : json.getString("TipoOperazione") + " " + json.optString("IdPeriziaDanno", "null");
                assertEquals(row[0] + " " + origin, row[origin], actual);
            }
        }
        // a delete carries nothing but the id; a new point carries its creation date, null if none
        punto.setSyncStatus(Punto.SYNC_STATUS.DELETED);
        // A delete holds exactly two keys, TipoOperazione and IdPeriziaDanno.
        assertEquals(2, new PuntoJsonifier(punto, false).getJsonPunto().length());
        punto.setSyncStatus(Punto.SYNC_STATUS.NEW);
        JSONObject nuovo = new PuntoJsonifier(punto, false).getJsonPunto();
        // isNull is true both for a missing key and for JSONObject.NULL, so this accepts either
        // form of "no creation date".
        assertTrue(nuovo.isNull("DtCreazione"));
        assertEquals(0.5, nuovo.getDouble("YPerc"), 1e-9);
        assertEquals(Punto.DEFAULT_GUID_PERIZIA_TEMPLATE, nuovo.getString("IdPeriziaTemplate"));
    }

    @Test
    public void pdfIsWrittenForSignedReplacementAndContractReports() throws Exception {
        Verbale sostitutiva = verbale("A-3", 3, "2024-03-10 09:30:00", Appuntamento.STATUS.MODIFICATO);
        Verbale contratto = verbale("A-6", 6, "2024-03-10 09:30:00", Appuntamento.STATUS.MODIFICATO);
        sign("A-3");
        // A-5 is signed too, because the loop below builds a code 5 Verbale from the A-5 JSON.
        sign("A-5");
        sign("A-6");
        // Both outputs go under an out/ folder inside the app's external files directory. The test
        // never creates that folder itself.
        File first = new File(context.getExternalFilesDir(null), "out/a3.pdf");
        File second = new File(context.getExternalFilesDir(null), "out/a6.pdf");

        assertTrue(PdfHelper.createPdf(context, first, sostitutiva, false));
        assertTrue(PdfHelper.createPdf(context, second, contratto, false));

        // two pages for a replacement vehicle report: the replacement vehicle, then the customer's
        assertEquals(2, new PdfReader(first.getPath()).getNumberOfPages());
        // For code 6 only a page count of at least one is required.
        assertTrue(new PdfReader(second.getPath()).getNumberOfPages() >= 1);

        // a driver with no licence expiry, and a contract with no driver, leave their lines blank
        JSONObject senzaScadenza = appuntamentoJson("A-3", 3, "2024-03-10 09:30:00");
        // Each variant removes one optional field from the fixture JSON, and createPdf must still
        // return true.
        senzaScadenza.getJSONObject("Ticket").remove("DtScadenzaPatente");
        JSONObject contrattoSenzaScadenza = appuntamentoJson("A-5", 5, "2024-03-10 09:30:00");
        contrattoSenzaScadenza.getJSONObject("RitiroVeicoloContratto").remove("DtScadenzaPatente");
        JSONObject senzaUtilizzatore = appuntamentoJson("A-6", 6, "2024-03-10 09:30:00");
        senzaUtilizzatore.getJSONObject("ConsegnaVeicoloContratto").remove("Utilizzatore");
        for (JSONObject json : asList(senzaScadenza, contrattoSenzaScadenza, senzaUtilizzatore)) {
            Verbale verbale = new Verbale(new Appuntamento(json));
            verbale.setLuogoVeicoloCliente("Milano");
            // Every variant overwrites the same file, so only the return value is checked,
            // labelled with the appointment id.
            assertTrue(json.getString("IdAppuntamento"), PdfHelper.createPdf(context, first, verbale, false));
        }
    }
}
