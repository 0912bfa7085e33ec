/*
 * Hosts a vehicle inspection as a swipeable pager of five pages: four PeriziaDannoFragment pages
 * followed by one PeriziaChecklistFragment, each built with the same appointment id, read-only
 * flag and isSostitutivo flag. onCreate reads the intent extras into fields, titles the action bar
 * with the plate and builds the pager. A page-change listener pauses the page being left and
 * resumes the page entered. The action-bar buttons step forward and back. While swiping is
 * disabled, both buttons instead ask the current damage page to show its dialog, and leaving from
 * the first page can delete photos of newly added points.
 */
package it.app3.mercury.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import it.app3.mercury.R;
import it.app3.mercury.adapter.PeriziaAdapter;
import it.app3.mercury.application.MercuryActivity;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.interfaces.FragmentLifecycle;
import it.app3.mercury.models.Perizia;
import it.app3.mercury.models.Punto;
import it.app3.mercury.models.Veicolo;
import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.ui.fragment.PeriziaChecklistFragment;
import it.app3.mercury.ui.fragment.PeriziaDannoFragment;
import it.app3.mercury.widget.MercuryViewPager;

public class PeriziaActivity extends MercuryActivity {
    private final static String TAG = "PeriziaActivity";

    public static final String EXTRA_VEICOLO = "extra_veicolo";
    public static final String EXTRA_READ_ONLY = "extra_read_only";
    public static final String EXTRA_APPUNTAMENTO_ID = "extra_appuntamento_id";
    public static final String EXTRA_IS_SOSTITUTIVO = "extra_is_sostitutivo";
    public static final String EMPTY_APPOINTMENT_ID = "empty-id";

    private Veicolo veicolo;
    private boolean readOnly;
    private String idAppuntamento;
    private boolean isSostitutivo;

    private PeriziaAdapter adapter;
    private MercuryViewPager pager;

    //region MercuryActivity overridden methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perizia);
        setToolbarAsActionBar();
        // Must run before the title and the pager setup, since both read veicolo and the flags
        // filled in here.
        getIntentData();
        setActionBarTitle(getString(R.string.veicolo) + ": " + veicolo.getTarga());

        setAdapterAndViewPager();
    }
    //endregion

    private void setAdapterAndViewPager() {
        pager = findViewById(R.id.pager);
        // Clearing first leaves exactly one listener, so only one currentPage counter drives the
        // pause/resume calls.
        pager.clearOnPageChangeListeners();

        adapter = new PeriziaAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);

        adapter.add(PeriziaDannoFragment.newInstance(PeriziaDannoFragment.FIANCATA_SINISTRA, idAppuntamento, readOnly, isSostitutivo));
        adapter.add(PeriziaDannoFragment.newInstance(PeriziaDannoFragment.PONTE_CENTRALE, idAppuntamento, readOnly, isSostitutivo));
        adapter.add(PeriziaDannoFragment.newInstance(PeriziaDannoFragment.FIANCATA_DESTRA, idAppuntamento, readOnly, isSostitutivo));
        adapter.add(PeriziaDannoFragment.newInstance(PeriziaDannoFragment.INTERNI, idAppuntamento, readOnly, isSostitutivo));
        adapter.add(PeriziaChecklistFragment.newInstance(veicolo, idAppuntamento, readOnly, isSostitutivo));
        // Called after all five adds so the pager sees a count of 5 rather than an empty adapter.
        adapter.notifyDataSetChanged();

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 to match the pager's initial item and remembers the last selected page.
            // For example, moving from page 1 to 2 pauses page 1, resumes page 2, then stores 2.
            // Every page must implement FragmentLifecycle, or the casts below fail.
            int currentPage = 0;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                ((FragmentLifecycle)adapter.getItem(currentPage)).onPauseFragment();
                ((FragmentLifecycle)adapter.getItem(position)).onResumeFragment();
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // Invoked by the pager when a swipe is attempted while swiping is disabled, reusing the
        // same notice as the buttons.
        pager.setSwipeListener(new MercuryViewPager.SwipeListener() {
            @Override
            public void onSwipeNotAllowed() {
                notifyChildFragment();
            }
        });

    }

    /**
     * Only damage pages show a dialog; on the checklist page nothing happens.
     */
    private void notifyChildFragment() {
        //Instance of Danno Fragment
        Fragment fragment = adapter.getItem(pager.getCurrentItem());

        if (fragment instanceof PeriziaDannoFragment)
            ((PeriziaDannoFragment) fragment).showSwipeNotAllowedDialog();
    }

    /**
     * While disabled, swipes trigger onSwipeNotAllowed and both action-bar buttons are redirected
     * to notifyChildFragment.
     */
    public void setPagerStatus(boolean enabled) {
        pager.setPagerSwipeStatus(enabled);
    }

    //region Menu management
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_perizia, menu);
        return true;
    }

    /**
     * Advances one page. With 5 pages, item 2 becomes 3, but on item 4 (count - 1) it returns
     * without moving.
     */
    public void onRightActionBarButtonPressed() {
        if (!pager.isSwipeEnabled()) { // Check if swipe is allowed
            notifyChildFragment();
            return;
        }

        if (adapter == null || adapter.getCount() == 0 || pager == null ||
                pager.getCurrentItem() >= adapter.getCount() - 1) {
            Log.d(TAG, "icona gestita dal fragment");
            return;
        }
        pager.setCurrentItem(pager.getCurrentItem() + 1);
    }

    /**
     * Returns true on every path. It steps back one page, or on the first page exits directly when
     * read-only, otherwise only after confirmation.
     */
    public boolean onLeftActionBarButtonPressed() {
        if (!pager.isSwipeEnabled()) { // Check if swipe is allowed
            notifyChildFragment();
            return true;
        }

        if (adapter == null || adapter.getCount() == 0 || pager == null || pager.getCurrentItem() == 0) {
            if (readOnly) {
                onBackPressed();
                return true;
            }

            MercuryDialogHelper.showDialog(PeriziaActivity.this,
                    getString(R.string.conferma_uscita_perizia),
                    getString(R.string.esci), getString(R.string.non_uscire),
                    (dialogInterface, which) -> {
                        // Only the positive button discards photos and exits; the negative button
                        // just closes the dialog.
                        if (which  == DialogInterface.BUTTON_POSITIVE) {
                            removeJustAddedPoints();
                            onBackPressed();
                        }
                    });

            return true;
        }

        pager.setCurrentItem(pager.getCurrentItem() - 1);
        return true;
    }
    //endregion

    //region Utils
    private void removeJustAddedPoints() {
        MercuryStorageManager storage = new MercuryStorageManager(this);
        Perizia perizia = storage.loadPerizia();

        if (perizia != null && perizia.hasPunti())
            for (Punto p : perizia.getPunti())
                if (p.getSyncStatus() == Punto.SYNC_STATUS.JUST_ADDED && p.hasFoto())
                    p.removePhotos(this);
    }

    /**
     * Each field is overwritten only when its extra is present. Otherwise the booleans keep false
     * and idAppuntamento stays null. finish() does not stop onCreate, which continues after this
     * returns.
     */
    public void getIntentData() {
        if (getIntent() == null) {
            Log.w(TAG, "'veicolo' or 'readOnly' or 'isSostitutivo' is missing");
            finish();
            return;
        }

        if (getIntent().hasExtra(EXTRA_VEICOLO))
            veicolo = (Veicolo) getIntent().getExtras().getSerializable(EXTRA_VEICOLO);

        if (getIntent().hasExtra(EXTRA_READ_ONLY))
            readOnly = getIntent().getBooleanExtra(EXTRA_READ_ONLY, false);

        if (getIntent().hasExtra(EXTRA_IS_SOSTITUTIVO))
            isSostitutivo = getIntent().getBooleanExtra(EXTRA_IS_SOSTITUTIVO, false);

        if (getIntent().hasExtra(EXTRA_APPUNTAMENTO_ID))
            idAppuntamento = getIntent().getStringExtra(EXTRA_APPUNTAMENTO_ID);

        Log.d(TAG, "Veicolo: " + veicolo.toString());
    }
    //endregion
}
