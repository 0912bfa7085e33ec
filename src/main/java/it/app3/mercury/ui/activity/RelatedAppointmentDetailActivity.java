/*
 * Shows a form to start, edit and delete a movement linked to a purchase, and reports the outcome
 * to the calling screen as an activity result. onCreate reads the movement and purchase id from
 * the intent extras and loads the movement types from storage. It then fetches the user list over
 * the network, and only when that returns does fillView populate the form. With no movement, only
 * the type spinner is shown and saving calls initMovement, which gets a new Movement from the
 * server and re-runs fillView with every field. Later saves run validate, copy the widgets into
 * mMovement through updateMovementModel and send an UpdateCreateMovementRequest. Deleting is
 * offered from the menu after a confirmation.
 */
package it.app3.mercury.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import it.app3.android.blowfish.Blowfish;
import it.app3.android.blowfish.OnErrorListener;
import it.app3.android.blowfish.OnFinishListener;
import it.app3.android.blowfish.exception.BlowFishError;
import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.adapter.SimpleTextCellAdapter;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.application.SystemConstant;
import it.app3.mercury.helper.DateTimeDialogHelper;
import it.app3.mercury.models.Movement;
import it.app3.mercury.models.MovementType;
import it.app3.mercury.models.Utente;
import it.app3.mercury.network.api.DeleteMovementRequest;
import it.app3.mercury.network.api.InitMovementRequest;
import it.app3.mercury.network.api.ListaUtentiRequest;
import it.app3.mercury.network.api.UpdateCreateMovementRequest;
import it.app3.mercury.storage.MercuryStorageManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class RelatedAppointmentDetailActivity extends MercuryWithBackButtonActivity {

    public static String EXTRA_MOVEMENT = "EXTRA_MOVEMENT";
    public static String EXTRA_PURCHASE_ID = "EXTRA_PURCHASE_ID";

    /**
     * Midnight at the start of the day on which this class was loaded. It is the cutoff for a past
     * appointment: a start before it hides the delete action, makes the form read-only, fails
     * validation and blocks deletion. It is set once per process, not once per screen.
     */
    private static Date mZeroDate;

    static {
        // Calendar.getInstance() gives the current local time; clearing every field below the hour
        // turns, for example, 15:42:10.500 into 00:00:00.000 of the same day.
        Calendar zeroC = Calendar.getInstance();
        zeroC.set(Calendar.HOUR_OF_DAY, 0);
        zeroC.set(Calendar.MINUTE, 0);
        zeroC.set(Calendar.SECOND, 0);
        zeroC.set(Calendar.MILLISECOND, 0);
        mZeroDate = zeroC.getTime();
    }

    /**
     * Null means a movement is being initialised rather than edited. It becomes non-null after
     * initMovement succeeds, and almost every branch below depends on it.
     */
    private Movement mMovement;
    private String mPurchaseId;
    /**
     * These hold the dates picked in the dialogs, kept apart from mMovement until
     * updateMovementModel copies them in at save time.
     */
    private Date mStartDate;
    private Date mEndDate;
    /**
     * Sorted by getDenominazione in fetchUsers; spinner position minus one indexes into this list,
     * so its order must not change after fillView runs.
     */
    private List<Utente> mUsers;
    private List<MovementType> mMovementTypes;
    private MercuryStorageManager mStorageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.related_appointment_detail_activity);
        setToolbarAsActionBar();
        setActionBarTitle(getString(R.string.title_activity_related_appointments));

        mStorageManager = new MercuryStorageManager(this);

        if(getIntent() != null
                && getIntent().getExtras() != null) {
            Bundle b = getIntent().getExtras();
            if(b.containsKey(EXTRA_MOVEMENT)) {
                // Either extra may be missing: with no EXTRA_MOVEMENT the screen starts in init
                // mode, and mPurchaseId stays null unless EXTRA_PURCHASE_ID is present.
                mMovement = (Movement)b.getSerializable(EXTRA_MOVEMENT);
            }
            if(b.containsKey(EXTRA_PURCHASE_ID)) {
                mPurchaseId = b.getString(EXTRA_PURCHASE_ID);
            }
        }

        mMovementTypes = mStorageManager.loadListaTipologieMovimenti();

        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate shows its own messages in the error text view, so a failed check simply
                // returns.
                if(!validate()) {
                    return;
                }

                // The same button serves both modes: with no movement yet, the first press creates
                // one on the server and the form then switches to edit mode.
                if(mMovement == null) {
                    initMovement();
                    return;
                }

                updateCreateMovement();

            }
        });

        // The form is filled only from the user-list callback, so the views stay empty until this
        // request returns.
        fetchUsers();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_movement_detail, menu);

        MenuItem deleteMenuItem = menu.findItem(R.id.delete_action);

        // Delete is hidden while initialising and for movements whose stored start is before
        // today's midnight; a movement with no start date can still be deleted.
        if(mMovement == null) {
            deleteMenuItem.setVisible(false);
        } else {
            if(mMovement.getAppointmentStartDate() != null) {
                deleteMenuItem.setVisible(!mMovement.getAppointmentStartDate().before(mZeroDate));
            } else {
                deleteMenuItem.setVisible(true);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.delete_action) {
            DialogHelper.showDialog(this, getString(R.string.delete_movement_confirmation_message), getString(R.string.si), getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Only the positive button triggers deletion; any other choice just closes the
                    // dialog.
                    if(i == DialogInterface.BUTTON_POSITIVE) {
                        deleteMovement();
                    }
                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Setting RESULT_CANCELED here also covers the cancel button, which routes through
        // onBackPressed.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    private void fetchUsers() {
        final ProgressDialog pd = ProgressDialog.show(this, null, getString(R.string.please_wait));
        // The request result is delivered to the listeners below, and Blowfish.start at the end of
        // the method sends it.
        ListaUtentiRequest request = new ListaUtentiRequest(this, true);
        request.setOnFinishListener(new OnFinishListener<List<Utente>>() {
            @Override
            public void onFinish(List<Utente> users, boolean fromCache) {
                pd.dismiss();
                mUsers = users;
                // Sorting alphabetically by getDenominazione sets the order of both user spinners
                // and the index mapping used in fillView and updateMovementModel.
                Collections.sort(mUsers, new Comparator<Utente>() {
                    @Override
                    public int compare(Utente u1, Utente u2) {
                        return u1.getDenominazione().compareTo(u2.getDenominazione());
                    }
                });
                fillView();
            }
        });
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                pd.dismiss();
                // Without the user list the form cannot be used, so dismissing this dialog closes
                // the screen.
                DialogHelper.showDialog(RelatedAppointmentDetailActivity.this, getString(R.string.network_error), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
            }
        });
        Blowfish.start(request);
    }

    /**
     * Runs after the users load and again after initMovement, so every step either rebuilds its
     * widget state or returns early in init mode.
     */
    private void fillView() {

        Spinner movementTypeSpinner = findViewById(R.id.movement_type_spinner);
        final CheckBox customerCheckBox = findViewById(R.id.customer_checkbox);
        final Spinner operatorSpinner = findViewById(R.id.operator_spinner);
        final Spinner accompagnatoreSpinner = findViewById(R.id.accompagnatore_spinner);
        final TextView startDateTextView = findViewById(R.id.start_date_textview);
        final TextView endDateTextView = findViewById(R.id.end_date_textview);
        final EditText placeEditText = findViewById(R.id.place_edittext);
        final EditText objectEditText = findViewById(R.id.object_edittext);
        final EditText descriptionEditText = findViewById(R.id.description_edittext);

        // In init mode only the type spinner and the save button stay visible.
        customerCheckBox.setVisibility(mMovement == null ? View.GONE : View.VISIBLE);
        operatorSpinner.setVisibility(mMovement == null ? View.GONE : View.VISIBLE);
        accompagnatoreSpinner.setVisibility(mMovement == null ? View.GONE : View.VISIBLE);
        startDateTextView.setVisibility(mMovement == null ? View.GONE : View.VISIBLE);
        endDateTextView.setVisibility(mMovement == null ? View.GONE : View.VISIBLE);
        placeEditText.setVisibility(mMovement == null ? View.GONE : View.VISIBLE);
        objectEditText.setVisibility(mMovement == null ? View.GONE : View.VISIBLE);
        descriptionEditText.setVisibility(mMovement == null ? View.GONE : View.VISIBLE);

        Button saveButton = findViewById(R.id.save_button);
        // The label tells the user whether the press will create the movement or save the edits.
        saveButton.setText(getString(mMovement == null ? R.string.init_movement : R.string.salva));

        //inizializzo la lista delle tipologie di movimenti disponibili
        List<String> itemsList = new ArrayList<String>();
        // Position 0 is a placeholder, so real entries sit one place later: with types A, B, C,
        // selecting B is position 2 and refers to mMovementTypes.get(1).
        itemsList.add("----");
        int movementTypeSelected = 0;
        if(mMovementTypes != null) {
            for(int i=0; i < mMovementTypes.size(); ++i) {
                MovementType movementType = mMovementTypes.get(i);
                itemsList.add(movementType.getName());
                // Preselects the type by matching ids case-insensitively; if nothing matches, the
                // placeholder stays selected and validate will report the missing type.
                if(mMovement != null && mMovement.getVehicleMovementTypeId().equalsIgnoreCase(movementType.getVehicleMovementTypeId())) {
                    movementTypeSelected = i+1;
                }
            }
        }
        SimpleTextCellAdapter adapter = new SimpleTextCellAdapter(itemsList);
        movementTypeSpinner.setAdapter(adapter);
        movementTypeSpinner.setSelection(movementTypeSelected);
        //se sto modificando un movimento, non posso modificare il tipo di movimento
        movementTypeSpinner.setEnabled(mMovement == null);

        // The remaining setup needs an existing movement.
        if(mMovement == null) {
            return;
        }

        //se non stiamo inizializzando il movimento, carico anche la lista degli utenti e le altre informazioni presenti nell'oggetto mMovement
        customerCheckBox.setChecked(mMovement.hasFlgCliente());

        // One list feeds both the operator and the companion spinner, so the same position means
        // the same user in both, which validate relies on.
        itemsList = new ArrayList<String>();
        itemsList.add("----");
        int operatorSelected = 0, accompagantoreSelected = 0;
        if(mUsers != null) {
            for(int i=0; i < mUsers.size(); ++i) {
                Utente utente = mUsers.get(i);
                itemsList.add(utente.getDenominazione());
                // Null user ids are skipped, leaving the placeholder selected.
                if(mMovement.getUserId() != null && mMovement.getUserId().equalsIgnoreCase(utente.getIdUtente())) {
                    operatorSelected = i+1;
                }
                if(mMovement.getCompanionUserId() != null && mMovement.getCompanionUserId().equalsIgnoreCase(utente.getIdUtente())) {
                    accompagantoreSelected = i+1;
                }
            }
        }
        adapter = new SimpleTextCellAdapter(itemsList);
        operatorSpinner.setAdapter(adapter);
        operatorSpinner.setSelection(operatorSelected);

        adapter = new SimpleTextCellAdapter(itemsList);
        accompagnatoreSpinner.setAdapter(adapter);
        accompagnatoreSpinner.setSelection(accompagantoreSelected);

        mStartDate = mMovement.getAppointmentStartDate();
        if(mStartDate != null) {
            // Empty dates leave the text view blank; the click listener below then opens the
            // picker at the current time.
            startDateTextView.setText(SystemConstant.DATE_TIME_NO_SEC_ITALIAN_FORMATTER.format(mStartDate));
        }
        startDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimeDialogHelper.showDateTimeDialog(RelatedAppointmentDetailActivity.this, mStartDate != null ? mStartDate : new Date(), new DateTimeDialogHelper.OnDateTimeListener() {
                    @Override
                    public void onDateTime(Date date) {
                        mStartDate = date;
                        startDateTextView.setText(SystemConstant.DATE_TIME_NO_SEC_ITALIAN_FORMATTER.format(date));
                        // Choosing a start fills a missing end one hour later but never changes an
                        // end that is already set.
                        fillEndDateifEmpty();
                    }
                });
            }
        });

        mEndDate = mMovement.getAppointmentEndDate();
        if(mEndDate != null) {
            endDateTextView.setText(SystemConstant.DATE_TIME_NO_SEC_ITALIAN_FORMATTER.format(mEndDate));
        }
        endDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimeDialogHelper.showDateTimeDialog(RelatedAppointmentDetailActivity.this, mEndDate != null ? mEndDate : new Date(), new DateTimeDialogHelper.OnDateTimeListener() {
                    @Override
                    public void onDateTime(Date date) {
                        mEndDate = date;
                        endDateTextView.setText(SystemConstant.DATE_TIME_NO_SEC_ITALIAN_FORMATTER.format(date));
                    }
                });
            }
        });

        placeEditText.setText(mMovement.getAppointmentPlace());
        objectEditText.setText(mMovement.getTitle());
        descriptionEditText.setText(mMovement.getDescription());

        // Appointments that started before today's midnight become read-only, with save disabled
        // as well.
        if(mMovement != null && mMovement.getAppointmentStartDate() != null && mMovement.getAppointmentStartDate().before(mZeroDate)) {
            movementTypeSpinner.setEnabled(false);
            customerCheckBox.setEnabled(false);
            operatorSpinner.setEnabled(false);
            accompagnatoreSpinner.setEnabled(false);
            startDateTextView.setEnabled(false);
            endDateTextView.setEnabled(false);
            placeEditText.setEnabled(false);
            objectEditText.setEnabled(false);
            descriptionEditText.setEnabled(false);
            saveButton.setEnabled(false);
        }

    }

    /**
     * Collects every failing rule into one newline-separated message rather than stopping at the
     * first, and returns true only when none failed.
     */
    private boolean validate() {
        TextView errorTextView = findViewById(R.id.error_textview);
        errorTextView.setVisibility(View.GONE);

        StringBuilder error = new StringBuilder();

        //--------------------------------------------------------------------------------------------
        //validation per inizializzare un nuovo movimento

        Spinner movementTypeSpinner = findViewById(R.id.movement_type_spinner);
        // Index 0 is the placeholder entry added in fillView.
        if(movementTypeSpinner.getSelectedItemPosition() == 0) {
            error.append(getString(R.string.validation_movement_type_missing));
            error.append("\n");
        }
        // In init mode only the type is required, because the other widgets are hidden.
        if(mMovement == null) {
            if(error.length() > 0) {
                errorTextView.setVisibility(View.VISIBLE);
                errorTextView.setText(getString(R.string.movement_header_error_s, error.toString()));
            }
            return error.length() == 0;
        }

        //--------------------------------------------------------------------------------------------
        //validation quando stiamo editando un movimento

        if(mStartDate == null) {
            error.append(getString(R.string.validation_start_date_missing));
            error.append("\n");
        }

        if(mEndDate == null) {
            error.append(getString(R.string.validation_end_date_missing));
            error.append("\n");
        }

        // The cutoff is midnight, not now: at 10:00, a start of 08:00 today passes while 18:00
        // yesterday fails.
        if(mStartDate != null && mStartDate.before(mZeroDate)) {
            error.append(getString(R.string.validation_wrong_start_date));
            error.append("\n");
        }

        // The end must be strictly after the start; equal times are rejected as well as reversed
        // ones.
        if(mStartDate != null && mEndDate != null
                && (mEndDate.before(mStartDate) || mEndDate.equals(mStartDate))) {
                error.append(getString(R.string.validation_wrong_date));
                error.append("\n");
        }

        EditText placeEditText = findViewById(R.id.place_edittext);
        // Only an empty string fails; whitespace-only input passes this check.
        if(placeEditText.getText().toString().isEmpty()) {
            error.append(getString(R.string.validation_place_missing));
            error.append("\n");
        }

        EditText objectEditText = findViewById(R.id.object_edittext);
        if(objectEditText.getText().toString().isEmpty()) {
            error.append(getString(R.string.validation_object_missing));
            error.append("\n");
        }

        CheckBox customerCheckbox = findViewById(R.id.customer_checkbox);
        Spinner operatorSpinner = findViewById(R.id.operator_spinner);
        Spinner accompagnatoreSpinner = findViewById(R.id.accompagnatore_spinner);
        int operatorPosition = operatorSpinner.getSelectedItemPosition();
        int accompagnatorePosition = accompagnatoreSpinner.getSelectedItemPosition();

        // An operator is required unless the customer box is checked.
        if(!customerCheckbox.isChecked() && operatorPosition == 0) {
            error.append(getString(R.string.validation_operator_missing));
            error.append("\n");
        }

        // The same user cannot be both operator and companion, though both may be left on the
        // placeholder.
        if(operatorPosition != 0 && accompagnatorePosition != 0
                && operatorPosition == accompagnatorePosition) {
            error.append(getString(R.string.validation_wrong_users_selection));
            error.append("\n");
        }

        if(error.length() > 0) {
            errorTextView.setVisibility(View.VISIBLE);
            errorTextView.setText(getString(R.string.movement_header_error_s, error.toString()));
        }

        return error.length() == 0;

    }

    private void initMovement() {
        final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.loading));
        // Converts spinner position to list index by subtracting one for the placeholder; validate
        // has already rejected position 0, so the index is at least 0.
        final String movementId = mMovementTypes.get(((Spinner)findViewById(R.id.movement_type_spinner)).getSelectedItemPosition()-1).getVehicleMovementTypeId();
        InitMovementRequest request = new InitMovementRequest(this, mPurchaseId, movementId);
        request.setOnFinishListener(new OnFinishListener<Movement>() {
            @Override
            public void onFinish(Movement movement, boolean fromCache) {
                pd.dismiss();
                mMovement = movement;
                // Stores the chosen type on the returned movement so fillView can preselect it and
                // the later save carries it.
                mMovement.setVehicleMovementTypeId(movementId);
                fillView();
            }
        });
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                pd.dismiss();
                // On failure the screen stays in init mode so the user can press the button again.
                DialogHelper.showDialog(RelatedAppointmentDetailActivity.this, getString(R.string.network_error), null);
            }
        });
        Blowfish.start(request);
    }

    private void updateCreateMovement() {
        final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.loading));

        // Must run before the request is built, because the request is created from mMovement as
        // updated here.
        updateMovementModel();

        final UpdateCreateMovementRequest request = new UpdateCreateMovementRequest(this, mMovement);
        // Together with hasErrorMessage below, this lets the error dialog show the server's own
        // message instead of the generic network error.
        request.setParseBodyOnError(true);
        request.setOnFinishListener(new OnFinishListener<Boolean>() {
            @Override
            public void onFinish(Boolean result, boolean fromCache) {
                pd.dismiss();
                // A null movement id is read as a creation and any other value as an update, only
                // to choose the confirmation text.
                String msg = mMovement.getMovementVehicleId() == null
                        ? getString(R.string.movement_created_successfully)
                        : getString(R.string.movement_updated_successfully);
                DialogHelper.showDialog(RelatedAppointmentDetailActivity.this, msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The screen closes only after the user dismisses the success dialog.
                        goToMovementList();
                    }
                });
            }
        });
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                pd.dismiss();
                String msg = getString(R.string.network_error);
                if(request.hasErrorMessage()) {
                    msg = request.getErrorMessage();
                }
                DialogHelper.showDialog(RelatedAppointmentDetailActivity.this, msg, null);
            }
        });
        Blowfish.start(request);
    }

    /**
     * Copies every form widget into mMovement, mapping spinner position 0 to a null user id and
     * any other position p to mUsers.get(p - 1).
     */
    private void updateMovementModel() {

        CheckBox customerCheckbox = findViewById(R.id.customer_checkbox);
        mMovement.setFlgCliente(customerCheckbox.isChecked());

        Spinner operatorSpinner = findViewById(R.id.operator_spinner);
        mMovement.setUserId(operatorSpinner.getSelectedItemPosition() == 0 ? null : mUsers.get(operatorSpinner.getSelectedItemPosition()-1).getIdUtente());

        Spinner accompagnatoreSpinner = findViewById(R.id.accompagnatore_spinner);
        mMovement.setCompanionUserId(accompagnatoreSpinner.getSelectedItemPosition() == 0 ? null : mUsers.get(accompagnatoreSpinner.getSelectedItemPosition()-1).getIdUtente());

        mMovement.setAppointmentStartDate(mStartDate);
        mMovement.setAppointmentEndDate(mEndDate);

        EditText placeEditText = findViewById(R.id.place_edittext);
        mMovement.setAppointmentPlace(placeEditText.getText().toString());

        EditText objectEditText = findViewById(R.id.object_edittext);
        mMovement.setTitle(objectEditText.getText().toString());

        EditText descriptionEditText = findViewById(R.id.description_edittext);
        mMovement.setDescription(descriptionEditText.getText().toString());
    }

    private void deleteMovement() {
        // Deletion is refused when there is no movement, when hasVerbale is true, or when the
        // edited start date is before today's midnight; the last check uses mStartDate, not the
        // stored date used by the menu.
        if(mMovement == null || mMovement.hasVerbale() || (mStartDate != null && mStartDate.before(mZeroDate))) {
            DialogHelper.showDialog(this, getString(R.string.cannot_delete_current_movement), null);
            return;
        }

        // Inizia il processo per eliminare un movimento
        final ProgressDialog pd = ProgressDialog.show(this, "", getString(R.string.loading));
        // The server identifies the movement by its movement id.
        DeleteMovementRequest request = new DeleteMovementRequest(this, mMovement.getMovementVehicleId());
        request.setOnFinishListener(new OnFinishListener<Boolean>() {
            @Override
            public void onFinish(Boolean result, boolean fromCache) {
                pd.dismiss();
                DialogHelper.showDialog(RelatedAppointmentDetailActivity.this, getString(R.string.movement_deleted_successfully), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        goToMovementList();
                    }
                });
            }
        });
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                pd.dismiss();
                DialogHelper.showDialog(RelatedAppointmentDetailActivity.this, getString(R.string.network_error), null);
            }
        });
        Blowfish.start(request);
    }

    private void goToMovementList() {
        // RESULT_OK is set both after a successful save and after a successful delete.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Called only from the start-date picker, so mStartDate is set here. It adds one hour by
     * setting HOUR_OF_DAY, and lenient Calendar rolls over: a start of 14:30 gives 15:30, and
     * 23:15 gives 00:15 the next day.
     */
    private void fillEndDateifEmpty() {
        if(mEndDate == null) {
            Calendar c = Calendar.getInstance();
            c.setTime(mStartDate);
            c.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY)+1);
            mEndDate = c.getTime();
            TextView endDateTextView = findViewById(R.id.end_date_textview);
            endDateTextView.setText(SystemConstant.DATE_TIME_NO_SEC_ITALIAN_FORMATTER.format(mEndDate));
        }
    }

}
