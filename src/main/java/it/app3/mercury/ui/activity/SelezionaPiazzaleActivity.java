/*
 * Lets the user pick a piazzale for a vehicle from a spinner and returns the choice to the caller.
 * onCreate reads the vehicle and an optional preselected piazzale, then loads the stored list with
 * a placeholder entry at index 0 and fills the vehicle labels. updateActivityData then chooses the
 * initial selection and fills the spinner, and setSpinnerPiazzali moves the spinner to that
 * selection. The field piazzaleSelezionato is shared by the spinner listener, the validation and
 * the save. Saving returns it under EXTRA_SQUARE with RESULT_OK, while a confirmed back press
 * returns RESULT_CANCELED.
 */
package it.app3.mercury.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.dto.PiazzaleDto;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.models.Piazzale;
import it.app3.mercury.models.Veicolo;
import it.app3.mercury.storage.MercuryStorageManager;

import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class SelezionaPiazzaleActivity extends MercuryWithBackButtonActivity {

  /**
   * Intent keys: the vehicle is read by updateView and updateActivityData, and the square key is
   * used both for the optional input and for the result.
   */
  public static String EXTRA_VEHICLE = "extra_vehicle";
  public static String EXTRA_SQUARE = "extra_square";

  private static String TAG = "SelezionaPiazzaleActivity";
  private MercuryStorageManager storageManager;

  private Veicolo veicolo;
  private Piazzale piazzaleSelezionato;
  private List<Piazzale> listaPiazzali;
  private SimpleDtoAdapter<Piazzale,PiazzaleDto> piazzaliAdapter;

  /**
   * Placeholder whose id and name are both "-"; it is shown first, and selecting it clears the
   * selection, so saving is refused.
   */
  private static final String FAKE_PIAZZALE_NAME = "-";
  private static final Piazzale fakePiazzale = new Piazzale(FAKE_PIAZZALE_NAME, FAKE_PIAZZALE_NAME, "", "");


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_seleziona_piazzale);
    setToolbarAsActionBar();
    super.setActionBarTitle(getString(R.string.seleziona_piazzale));

    if (getIntent() == null || getIntent().getExtras() == null) {
      finish();
      return;
    }
    Bundle extras = getIntent().getExtras();
    this.veicolo = (Veicolo)extras.getSerializable(EXTRA_VEHICLE);

    if (extras.containsKey(EXTRA_SQUARE)) {
      this.piazzaleSelezionato = (Piazzale) extras.getSerializable(EXTRA_SQUARE);
    }

    // Mutates a shared static format object, so the Italian symbols apply wherever it is used
    // afterwards, not only on this screen.
    SystemConstant.INTEGER_DECIMAL_FORMAT.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.ITALIAN));

    piazzaliAdapter = new SimpleDtoAdapter<>(this);
    storageManager = new MercuryStorageManager(this);
    // The list must be loaded before updateActivityData walks it; prepareView hides the result
    // layout and updateView shows it again.
    loadListaPiazzali();
    prepareView();
    updateView();
    updateActivityData();
  }

  private void loadListaPiazzali() {
    listaPiazzali = storageManager.loadListaPiazzali();
    // Inserted at index 0, so spinner position 0 is always the placeholder.
    listaPiazzali.add(0,fakePiazzale);
  }

  private void prepareView() {
    LinearLayout risultatoLinearLayout = findViewById(R.id.risultato_linearlayout);
    risultatoLinearLayout.setVisibility(View.GONE);

    Spinner piazzaliSpinner = findViewById(R.id.piazzali_spinner);
    piazzaliSpinner.setAdapter(piazzaliAdapter);
    piazzaliSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Spinner positions equal list indexes because the adapter is filled in list order. The
        // spinner also fires this on first layout and after setSelection, so the initial selection
        // passes through selezionaPiazzale too.
        PiazzaleDto selected = piazzaliAdapter.getItem(position);
        Piazzale piazzale = selected.getItem();
        selezionaPiazzale(piazzale);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });

    TextView anullaTextView = findViewById(R.id.annulla_textview);
    anullaTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    Button salvaButton = findViewById(R.id.salva_button);
    salvaButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        validateAndSave();
      }
    });

  }

  @Override
  public void onBackPressed() {
    // Back always asks for confirmation; only the positive button cancels and closes the screen,
    // and any other button keeps it open.
    DialogHelper.showDialog(this,
        getString(R.string.annulla_conferma),
        getString(R.string.annulla),
        getString(R.string.non_annullare),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if(which == DialogInterface.BUTTON_POSITIVE) {
              setResult(RESULT_CANCELED);
              finish();
            }
          }
        });
  }

  /**
   * When the input is invalid, isInputValid has already shown a dialog and the screen stays open.
   */
  private void validateAndSave() {
    if (isInputValid()) {
      Intent intent = new Intent();
      intent.putExtra(EXTRA_SQUARE, piazzaleSelezionato);
      setResult(RESULT_OK, intent);
      finish();
    }
  }

  /**
   * Null means nothing was chosen or the placeholder was chosen.
   */
  private boolean isInputValid() {
    if (piazzaleSelezionato == null) {
      MercuryDialogHelper.showDialog(this, getString(R.string.selezionare_piazzale), null);
      return false;
    }
    return true;
  }

  /**
   * Chooses the id to show in this order: the preselected extra, then the vehicle's stored
   * piazzale id, then the first list entry. For example, with no extra and a vehicle id "P2", the
   * loop picks the entry with id "P2"; with no match, the field keeps the extra, or stays null
   * when the id came from the vehicle.
   */
  private void updateActivityData() {
    String idPiazzaleVisualizzato = (piazzaleSelezionato!=null ? piazzaleSelezionato.getIdPiazzale() : null);

    if(idPiazzaleVisualizzato == null && veicolo.hasIdPiazzale()) {
      idPiazzaleVisualizzato = veicolo.getIdPiazzale();
    }

    if(idPiazzaleVisualizzato != null) {
      for (Piazzale piazzale : listaPiazzali) {
        if(piazzale.getIdPiazzale().equals(idPiazzaleVisualizzato)) {
          // The loop has no break, so when ids repeat the last match wins.
          piazzaleSelezionato = piazzale;
        }
      }
    } else {
      // The placeholder always sits at index 0, so this picks the placeholder until the spinner
      // listener maps it to null.
      if(listaPiazzali !=null && !listaPiazzali.isEmpty()) {
        piazzaleSelezionato = listaPiazzali.get(0);
      } else {
        Log.d(TAG,"no id piazzale, lista piazzali vuota");
      }
    }
    piazzaliAdapter.clear();
    for (int i = 0; i < listaPiazzali.size(); i++) {
      Piazzale piazzale = listaPiazzali.get(i);
      PiazzaleDto dto = new PiazzaleDto(piazzale);
      piazzaliAdapter.add(dto);
    }
    piazzaliAdapter.notifyDataSetChanged();
    setSpinnerPiazzali();
  }

  private void updateView() {
    LinearLayout risultatoLinearLayout = findViewById(R.id.risultato_linearlayout);
    risultatoLinearLayout.setVisibility(View.VISIBLE);

    TextView targaTextView = findViewById(R.id.targa_textview);
    targaTextView.setText(this.veicolo.getTarga());
    TextView modelloTextView = findViewById(R.id.modello_textview);
    modelloTextView.setText(this.veicolo.getDescrizione());

  }

  /**
   * Matches ids ignoring case, unlike the exact equals in updateActivityData; for example, a
   * selection id "p2" found at index 2 gives setSelection(2).
   */
  private void setSpinnerPiazzali() {
    for (int i = 0; i < listaPiazzali.size(); i++) {
      Piazzale piazzale = listaPiazzali.get(i);
      if(piazzaleSelezionato != null) {
        if(piazzale.getIdPiazzale().equalsIgnoreCase(piazzaleSelezionato.getIdPiazzale())) {
          Spinner piazzaliSpinner = findViewById(R.id.piazzali_spinner);
          piazzaliSpinner.setSelection(i);
        }
      }
    }
  }

  private void selezionaPiazzale(final Piazzale piazzale) {
    Log.d(TAG,"PIAZZALE SELEZIONATO: "+piazzale.getNomeCompleto());
    // Compares against "-", which is the placeholder's id, so choosing the placeholder empties the
    // selection.
    if(piazzale.getIdPiazzale().equals(FAKE_PIAZZALE_NAME)) {
      piazzaleSelezionato = null;
    } else {
      piazzaleSelezionato = piazzale;
    }
  }

}
