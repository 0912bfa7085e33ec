/*
 * Checks that values written by one MercuryStorageManager are read back by a fresh instance built
 * on the same Robolectric application context, so the stored state lives outside any single
 * object. The report tests store Verbale objects built by the verbale fixture and read them
 * through a second instance, checking ordering, replacement by appointment id and filtering by day
 * and status. Clearing reports is checked against the signature and signed-contract files kept per
 * appointment id, and a report's PDF copy is checked in the public downloads folder. The last test
 * drives VerbaliHelper's static list rules on an in-memory list, in a fixed order where each step
 * works on what the one before left.
 */
package it.app3.mercury.storage;

import static it.app3.mercury.Fixtures.verbale;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import it.app3.android.blowfish.auth.Credentials;
import it.app3.mercury.helper.mercury.VerbaliHelper;
import it.app3.mercury.models.Appuntamento.STATUS;
import it.app3.mercury.models.Perizia;
import it.app3.mercury.models.Utente;
import it.app3.mercury.models.local.Verbale;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What MercuryStorageManager keeps across instances, and VerbaliHelper's rules on the reports. */
@RunWith(RobolectricTestRunner.class)
public class MercuryStorageManagerTest {
    /**
     * Every storage instance in a test is built on this context, which is how a second instance
     * sees what the first one wrote.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Keeps list order, so the assertions built on it check order as well as membership.
     */
    private static List<String> ids(List<Verbale> verbali) {
        List<String> ids = new ArrayList<>();
        for (Verbale verbale : verbali) {
            ids.add(verbale.getAppuntamento().getIdAppuntamento());
        }
        return ids;
    }

    @Test
    public void credentialsListsSurveyAndSignaturesOutliveTheInstance() throws Exception {
        MercuryStorageManager first = new MercuryStorageManager(context);
        // A fresh instance has no credentials, which relies on each test starting from empty
        // application storage.
        assertFalse(first.hasUserCredential());
        first.storeUserCredentials("mario", "segreta");
        // The id is stored apart from the user list, and getLoggedUser needs both to return a
        // user.
        first.storeLoggedUserId("u-2");
        first.storeListaUtenti(asList(new Utente("U-1", "anna", "Anna", "a@x.it"), new Utente("U-2", "mario", "Mario", "m@x.it")));
        first.storeListaTarghe(asList("AA100BB", "AB001AA"));
        Perizia perizia = new Perizia();
        perizia.setNumeroChiaviDistanza(3);
        first.storePerizia(perizia);
        // A solid red 30x10 image: the second instance checks its width and an inner pixel, which
        // a default or empty image would not match.
        Bitmap firma = Bitmap.createBitmap(30, 10, Bitmap.Config.ARGB_8888);
        firma.eraseColor(Color.RED);
        first.storeFirmaOperatore(firma);
        // The customer signature is keyed by appointment id, unlike the single operator signature.
        first.storeFirmaCliente(firma, "A-1");

        // A new instance, so every read below must come from persisted storage and not from fields
        // of the first instance.
        MercuryStorageManager second = new MercuryStorageManager(context);
        Credentials credentials = second.loadUserCredentials();
        assertEquals("mario", credentials.getUsername());
        assertEquals("segreta", credentials.getPassword());
        // the logged user is found in the stored list by id, in any case
        assertEquals("Mario", second.getLoggedUser().getDenominazione());
        assertEquals(asList("AA100BB", "AB001AA"), second.loadListaTarghe());
        assertEquals(3, second.loadPerizia().getNumeroChiaviDistanza());
        assertEquals(30, second.loadFirmaOperatore().getWidth());
        assertEquals(Color.RED, second.loadFirmaCliente("A-1").getPixel(5, 5));
        // A-2 was never signed, so the per-id lookup finds nothing.
        assertFalse(second.hasFirmaCliente("A-2"));

        second.clearUserCredentials();
        second.clearFirmaOperatore();
        // Only clearUserCredentials and clearFirmaOperatore were called, yet a new instance also
        // finds no logged user.
        assertNull(new MercuryStorageManager(context).loadUserCredentials());
        assertNull(new MercuryStorageManager(context).getLoggedUser());
        assertFalse(new MercuryStorageManager(context).hasFirmaOperatore());
    }

    @Test
    public void reportsAreStoredNewestFirstReplacedInPlaceAndFilteredByDayAndStatus() throws Exception {
        MercuryStorageManager storage = new MercuryStorageManager(context);
        storage.storeVerbale(verbale("A-1", 3, "2024-03-10 09:00:00", STATUS.NUOVO));
        storage.storeVerbale(verbale("A-2", 6, "2024-03-11 23:59:00", STATUS.CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO));
        // Same id as the first report, so storing it replaces that entry instead of adding a third
        // one.
        Verbale modificato = verbale("A-1", 3, "2024-03-10 09:00:00", STATUS.MODIFICATO);
        modificato.setPercorrenzaVeicoloSostitutivo(1500);
        storage.storeVerbale(modificato);

        MercuryStorageManager other = new MercuryStorageManager(context);
        // Trace: A-1 is stored, then A-2 is put in front, giving A-2, A-1; the modified A-1 then
        // replaces its entry where it stands, so the order does not change.
        assertEquals(asList("A-2", "A-1"), ids(other.loadListaVerbali()));
        assertEquals(1500, other.loadVerbale("A-1").getPercorrenzaVeicoloSostitutivo());
        assertEquals(STATUS.MODIFICATO, other.loadVerbale("A-1").getAppuntamento().getStatus());
        assertNull(other.loadVerbale("A-3"));
        // the day is compared without the time
        assertEquals(asList("A-2"), ids(other.loadListaVerbali(new Date(124, 2, 11, 0, 0))));
        assertEquals(asList("A-1"), ids(other.loadListaVerbali(STATUS.MODIFICATO)));
        // Only the status closed for good but not synchronised counts here; MODIFICATO does not.
        assertEquals(asList("A-2"), ids(other.loadListaVerbaliDaSincronizzare()));
        // Seen from A-1, another report (A-2) still waits for sync, so true; seen from A-2, the
        // only such report is itself, so false.
        assertTrue(other.hasAltriAppuntamentiDaSincronizzare(other.loadVerbale("A-1"), new Date()));
        assertFalse(other.hasAltriAppuntamentiDaSincronizzare(other.loadVerbale("A-2"), new Date()));
    }

    @Test
    public void clearingReportsDeletesTheContractAndSignatureOfClosedOnesOnly() throws Exception {
        MercuryStorageManager storage = new MercuryStorageManager(context);
        Bitmap firma = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // Both ids get a signature and a one-byte contract file before their reports exist, so
        // clearing has files to keep or delete.
        for (String id : asList("A-1", "A-2")) {
            storage.storeFirmaCliente(firma, id);
            Files.write(new File(storage.getContrattoFirmatoFilePath(id)).toPath(), new byte[] {1});
        }
        storage.storeVerbale(verbale("A-1", 3, "2024-03-10 09:00:00", STATUS.MODIFICATO));
        storage.storeVerbale(verbale("A-2", 3, "2024-03-10 10:00:00", STATUS.CHIUSO_E_SINCRONIZZATO));

        // Empties the stored list; files are deleted only for the report closed and synchronised,
        // while the MODIFICATO one keeps its signature and contract.
        storage.clearListaVerbali();

        assertTrue(storage.loadListaVerbali().isEmpty());
        assertTrue(storage.hasFirmaCliente("A-1"));
        assertTrue(new File(storage.getContrattoFirmatoFilePath("A-1")).exists());
        assertFalse(storage.hasFirmaCliente("A-2"));
        assertFalse(new File(storage.getContrattoFirmatoFilePath("A-2")).exists());
    }

    @Test
    public void signedReportIsCopiedToDownloadsUnderItsDateAndPlate() throws Exception {
        MercuryStorageManager storage = new MercuryStorageManager(context);
        Verbale verbale = verbale("A-1", 3, "2024-03-10 09:00:00", STATUS.CHIUSO_E_RIAPRIBILE);
        // The file name takes the date and time of dataPerizia, not the fixture's appointment
        // time; 14:05:09 turns into 14-05-09.
        verbale.setDataPerizia(new Date(124, 2, 10, 14, 5, 9));
        File pdf = new File(storage.getContrattoFirmatoFilePath("A-1"));
        Files.write(pdf.toPath(), new byte[] {'%', 'P', 'D', 'F'});

        storage.copyVerbaleToDownloadDir(pdf, verbale);

        // A Mercury folder under the public downloads directory, then verbale, the date, the time
        // with hyphens, and the plate that the fixture gives the vehicle.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Mercury/verbale_2024-03-10_14-05-09_AB123CD.pdf");
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void dateWindowClosingAndIdRulesOfVerbaliHelper() throws Exception {
        // Eight o'clock on the reference day, with year counted from 1900 and month from zero;
        // every helper call below treats it as today.
        Date oggi = new Date(124, 2, 10, 8, 0);
        // A mutable list, because the helpers change statuses and remove entries in place; its
        // order is not by date, so the checks show that list order is kept.
        List<Verbale> verbali = new ArrayList<>(asList(
                verbale("A-7", 3, "2024-03-07 23:00:00", STATUS.CHIUSO_E_RIAPRIBILE),
                verbale("A-6", 3, "2024-03-06 10:00:00", STATUS.CHIUSO_E_RIAPRIBILE),
                verbale("A-8", 3, "2024-03-08 00:00:00", STATUS.CHIUSO_E_RIAPRIBILE),
                verbale("A-10", 3, "2024-03-10 20:00:00", STATUS.CHIUSO_E_RIAPRIBILE),
                verbale("A-12", 3, "2024-03-12 23:59:00", STATUS.MODIFICATO),
                verbale("A-13", 3, "2024-03-13 00:00:00", STATUS.NUOVO)));

        // only reopenable reports of an earlier day are closed for good; today's stay reopenable
        VerbaliHelper.chiudiDefinitivamenteVerbaliChiusiERiapribiliConDataMinoreDi(oggi, verbali);
        // A-7, A-6 and A-8 all fall on days before today, A-8 even at midnight, so all three
        // change status, and the filter keeps their list order.
        assertEquals(asList("A-7", "A-6", "A-8"),
                ids(VerbaliHelper.filtraVerbaliConStato(verbali, STATUS.CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO)));
        // Index 3 is A-10: its day is today even though its time is later, so it stays reopenable.
        assertEquals(STATUS.CHIUSO_E_RIAPRIBILE, verbali.get(3).getAppuntamento().getStatus());

        // [oggi-2 ; oggi+2] by day, both ends included; two neighbours out of range both go
        VerbaliHelper.rimuoviVerbaliFuoriDaIntervallo(oggi, 2, verbali);
        // With today on the tenth and a range of 2, A-7 and A-6 fall before the eighth and A-13
        // after the twelfth; A-8 at midnight and A-12 at 23:59 sit on the ends and stay.
        assertEquals(asList("A-8", "A-10", "A-12"), ids(verbali));
        // After the removal index 1 is A-10; a negative range rejects it even though its day is
        // today.
        assertFalse(VerbaliHelper.isVerbaleDateValid(oggi, -1, verbali.get(1)));

        Verbale nuovo = verbale("A-20", 4, "2024-03-10 12:00:00", STATUS.NUOVO);
        // updateVerbale only replaces an existing id, so the unknown A-20 gives false and the list
        // keeps its size.
        assertFalse(VerbaliHelper.updateVerbale(verbali, nuovo));
        assertEquals(3, verbali.size());
        // Not found, so it is appended at the end, which is index 3.
        VerbaliHelper.addOrReplaceVerbale(verbali, nuovo);
        assertEquals(3, VerbaliHelper.getIndexVerbale(verbali, "A-20"));
        Verbale sostituto = verbale("A-10", 3, "2024-03-10 20:00:00", STATUS.MODIFICATO);
        assertTrue(VerbaliHelper.updateVerbale(verbali, sostituto));
        // Identity check: the replacement object itself is in the list, not a copy of it.
        assertTrue(VerbaliHelper.getVerbale(verbali, "A-10") == sostituto);
        // Removing an id that is not present leaves the list as it is and throws nothing.
        VerbaliHelper.removeVerbale(verbali, "A-99");
        VerbaliHelper.removeVerbale(verbali, "A-8");
        assertEquals(asList("A-10", "A-12", "A-20"), ids(verbali));
        assertFalse(VerbaliHelper.hasVerbale(verbali, "A-8"));
    }
}
