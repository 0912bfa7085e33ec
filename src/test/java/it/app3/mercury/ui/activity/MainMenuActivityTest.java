package it.app3.mercury.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.googlecode.melvono.widgets.horizontaldateslider.HorizontalDateSlider;

import it.app3.mercury.R;
import it.app3.mercury.dto.VerbaleDto;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.local.Verbale;
import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.ui.activity.verbali.VerbaleSostitutivaActivity;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import mercury.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    /** Idles the main looper until the condition holds (10 s at most). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > deadline)
                fail("timed out");
            Thread.sleep(5);
        }
    }

    private static Verbale row(ListView agenda, int position) {
        return ((VerbaleDto) agenda.getAdapter().getItem(position)).getItem();
    }

    /** Today's agenda becomes stored reports; a reload keeps a report's state; a report row opens its screen, ready for editing. */
    @Test
    public void theDayAgendaIsStoredAndARowOpensItsReport() throws Exception {
        StubServer server = StubServer.start(0).pointApp();
        try {
            MercuryStorageManager storage = new MercuryStorageManager(RuntimeEnvironment.getApplication());
            storage.storeUserCredentials("mrossi", "mercury1");
            MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
            final ListView agenda = menu.findViewById(R.id.appuntamenti_listview);
            waitFor(() -> agenda.getAdapter().getCount() == 7);
            assertEquals(7, storage.loadListaVerbali().size());
            assertEquals("A4", row(agenda, 3).getAppuntamento().getIdAppuntamento());

            Verbale firmato = storage.loadVerbale("A4");
            firmato.getAppuntamento().setStatus(Appuntamento.STATUS.CHIUSO_E_RIAPRIBILE);
            storage.storeVerbale(firmato);
            final Verbale prima = row(agenda, 3);
            ((HorizontalDateSlider) menu.findViewById(R.id.date_slider)).setDate(Calendar.getInstance());
            waitFor(() -> agenda.getAdapter().getCount() == 7 && row(agenda, 3) != prima);
            assertEquals(Appuntamento.STATUS.CHIUSO_E_RIAPRIBILE, row(agenda, 3).getAppuntamento().getStatus());

            shadowOf(agenda).performItemClick(2);
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(VerbaleSostitutivaActivity.class.getName(), intent.getComponent().getClassName());
            Verbale aperto = (Verbale) intent.getSerializableExtra(VerbaleActivity.EXTRA_VERBALE);
            assertEquals("A3", aperto.getAppuntamento().getIdAppuntamento());
            assertEquals(Appuntamento.STATUS.APERTO_E_NON_MODIFICATO, storage.loadVerbale("A3").getAppuntamento().getStatus());
        } finally {
            server.stop();
        }
    }
}
