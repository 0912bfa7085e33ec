/*
 * Lets a user look up a vehicle by plate, collect pending edits from several child screens, and
 * send them all to the server in one save. A search request fills mSelectedVehicle, and updateView
 * decides what is shown from it. Each child screen is opened with startActivityForResult, and its
 * result is kept in a matching pending field, or dropped when the screen returns without
 * RESULT_OK. saveData turns every non-empty pending field into a request on one queue, and each
 * request's finish listener clears its own field. hasModifiedData and resetData read and clear
 * that same set of fields, so back, reset and a new search all ask before discarding pending work.
 */
package it.app3.mercury.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.app3.android.blowfish.Blowfish;
import it.app3.android.blowfish.OnErrorListener;
import it.app3.android.blowfish.OnFinishListener;
import it.app3.android.blowfish.Queue;
import it.app3.android.blowfish.QueueListener;
import it.app3.android.blowfish.exception.BlowFishError;
import it.app3.android.blowfish.exception.StatusCodeError;
import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.helper.ImageHelper;
import it.app3.mercury.helper.KeyboardHelper;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.helper.mercury.PhotoHelper;
import it.app3.mercury.models.DettagliVeicolo;
import it.app3.mercury.models.Piazzale;
import it.app3.mercury.models.Pneumatici;
import it.app3.mercury.models.Veicolo;
import it.app3.mercury.models.local.VehicleTempData;
import it.app3.mercury.network.MercuryApiManager;
import it.app3.mercury.network.api.ChilometraggioRequest;
import it.app3.mercury.network.api.PiazzaleRequest;
import it.app3.mercury.network.api.PostDamageRequest;
import it.app3.mercury.network.api.PostImagesRequest;
import it.app3.mercury.network.api.PostTireInfoRequest;
import it.app3.mercury.network.api.PostVehicleDetailRequest;
import it.app3.mercury.network.api.VeicoloRequest;
import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.widget.PlateTextWatcher;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VehicleMenuActivity extends MercuryWithBackButtonActivity {

    private static final String TAG = VehicleMenuActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult. onActivityResult compares against them to know
     * which child screen returned, so each must stay distinct.
     */
    private static final int UPDATE_MILEAGE_REQUEST_CODE = 1000;

    private static final int UPDATE_SQUARE_REQUEST_CODE = 1001;

    private static final int OPEN_SURVEY_VIEW_REQUEST_CODE = 1002;

    private static final int VIEW_PICURE_REQUEST_CODE = 1003;

    private static final int VIEW_TIRES_REQUEST_CODE = 1004;

    private static final int VIEW_DETAILS_REQUEST_CODE = 1005;

    /**
     * The vehicle found by the last successful search, or null. When null, updateView hides the
     * vehicle panel and action areas. The menu handlers below dereference it, so they require a
     * selected vehicle.
     */
    private Veicolo mSelectedVehicle;

    /**
     * Pending mileage from the mileage screen, where null means nothing to send. It is passed back
     * into that screen when reopened, so the screen receives the last entered value.
     */
    private Integer mMileageToUpdate;

    /**
     * Pending Piazzale selection, with the same rule that null means unchanged. saveData sends
     * only its getIdPiazzale value.
     */
    private Piazzale mSquareToUpdate;

    /**
     * Survey and note data from the survey screen. Unlike the other pending fields it starts
     * non-null and is emptied with resetData(), so hasModifiedData tests hasData() instead of
     * null.
     */
    private VehicleTempData mVehicleTempData = new VehicleTempData();
    /**
     * Ids of existing images to delete, from the gallery screen. It must stay an ArrayList,
     * because it is cast to ArrayList<Integer> when put into intent extras.
     */
    private List<Integer> mToDeleteImageIds = new ArrayList<>();
    /**
     * Pending tire and detail edits. Null means the user has not come back from those screens with
     * RESULT_OK.
     */
    private Pneumatici mTires;
    private DettagliVeicolo mVehicleDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vehicle_menu_activity);
        setToolbarAsActionBar();
        super.setActionBarTitle(getString(R.string.gestione_veicolo));

        // Starts each visit with an empty image cache. resetData clears it again whenever the
        // vehicle is dropped.
        ImageHelper.clearImageCache(this);

        // Known plates loaded once from local storage become the autocomplete suggestions for the
        // search field.
        List<String> targhe = new MercuryStorageManager(this).loadListaTarghe();

        ArrayAdapter<String> targheAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, targhe);

        final AutoCompleteTextView targaDaCercareAutocompleteTextView = findViewById(R.id.targa_da_cercare_autocompletetextview);
        targaDaCercareAutocompleteTextView.setAdapter(targheAdapter);
        targaDaCercareAutocompleteTextView.addTextChangedListener(new PlateTextWatcher(targaDaCercareAutocompleteTextView));

        ImageView resetTarga = findViewById(R.id.reset_targa_imageview);
        resetTarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no vehicle selected, only the text is cleared. Otherwise the user must
                // confirm, because resetData drops the vehicle and every pending edit, including
                // temp photos.
                if (mSelectedVehicle == null) {
                    targaDaCercareAutocompleteTextView.setText("");
                } else {
                    DialogHelper.showDialog(VehicleMenuActivity.this, getString(R.string.warn_delete_selected_vehicle_and_data),
                            getString(R.string.si), getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (i == DialogInterface.BUTTON_POSITIVE) {
                                        resetData();
                                        targaDaCercareAutocompleteTextView.setText("");
                                    }
                                }
                            });
                }
            }
        });

        View cercaVeicolo = findViewById(R.id.cerca_veicolo_button);
        cercaVeicolo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plate is read at click time and captured, so a confirmed dialog searches for
                // the text shown when the button was pressed.
                final String plate = targaDaCercareAutocompleteTextView.getText().toString();
                // A new search replaces the current vehicle, so its pending edits are discarded
                // only after the user says yes.
                if (mSelectedVehicle != null) {
                    DialogHelper.showDialog(VehicleMenuActivity.this, getString(R.string.warn_delete_selected_vehicle_and_data),
                            getString(R.string.si), getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (i == DialogInterface.BUTTON_POSITIVE) {
                                        resetData();
                                        checkPlate(plate);
                                    }
                                }
                            });
                } else {
                    checkPlate(plate);
                }
            }
        });

        LinearLayout updateMileage = findViewById(R.id.insert_mileage_linearlayout);
        updateMileage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VehicleMenuActivity.this, InserisciChilometraggioActivity.class);
                intent.putExtra(InserisciChilometraggioActivity.EXTRA_VEHICLE, mSelectedVehicle);
                // A pending mileage is sent back in only when set, so the screen receives the last
                // entered value instead of nothing.
                if (mMileageToUpdate != null) {
                    intent.putExtra(InserisciChilometraggioActivity.EXTRA_MILEAGE, mMileageToUpdate);
                }
                startActivityForResult(intent, UPDATE_MILEAGE_REQUEST_CODE);
            }
        });

        LinearLayout updatePiazzale = findViewById(R.id.piazzale_linearlayout);
        updatePiazzale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VehicleMenuActivity.this, SelezionaPiazzaleActivity.class);
                intent.putExtra(SelezionaPiazzaleActivity.EXTRA_VEHICLE, mSelectedVehicle);
                if (mSquareToUpdate != null) {
                    intent.putExtra(SelezionaPiazzaleActivity.EXTRA_SQUARE, mSquareToUpdate);
                }
                startActivityForResult(intent, UPDATE_SQUARE_REQUEST_CODE);
            }
        });

        LinearLayout tires = findViewById(R.id.tires_linearlayout);
        tires.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VehicleMenuActivity.this, TiresActivity.class);
                // Pending tires go back to the screen when present. The vehicle id is always sent,
                // which requires a selected vehicle.
                if (mTires != null) {
                    intent.putExtra(TiresActivity.EXTRA_TIRES, mTires);
                }
                intent.putExtra(TiresActivity.EXTRA_VEHICLE_ID, mSelectedVehicle.getIdVeicolo());
                startActivityForResult(intent, VIEW_TIRES_REQUEST_CODE);
            }
        });

        LinearLayout openSurvey = findViewById(R.id.insert_survey_linearlayout);
        openSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VehicleMenuActivity.this, VehicleSurveyActivity.class);
                intent.putExtra(VehicleSurveyActivity.EXTRA_VEHICLE, mSelectedVehicle);
                // The whole temp data object is sent every time, even when empty. The copy
                // returned by the screen replaces it in onActivityResult.
                intent.putExtra(VehicleSurveyActivity.EXTRA_DATA, mVehicleTempData);
                startActivityForResult(intent, OPEN_SURVEY_VIEW_REQUEST_CODE);
            }
        });

        LinearLayout pictureMenu = findViewById(R.id.picture_linearlayout);
        pictureMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(VehicleMenuActivity.this, VehiclePhotoGalleryActivity.class);
                intent.putExtra(VehiclePhotoGalleryActivity.EXTRA_VEHICLE, mSelectedVehicle);
                // Deletion ids are added only when there are some. The cast relies on the list
                // being an ArrayList, as created in the field and restored in onActivityResult.
                if (!mToDeleteImageIds.isEmpty()) {
                    intent.putExtra(VehiclePhotoGalleryActivity.EXTRA_IMAGE_TO_DELETE_IDS, (ArrayList<Integer>) mToDeleteImageIds);
                }
                startActivityForResult(intent, VIEW_PICURE_REQUEST_CODE);
            }
        });

        LinearLayout details = findViewById(R.id.details_linearlayout);
        details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VehicleMenuActivity.this, VehicleDetailsActivity.class);
                // A fresh object carrying only the two flags is sent, and a pending edit wins over
                // the vehicle's own values. Example: if the details screen last returned
                // hasLibrettoOriginale false, reopening it shows false even when the vehicle
                // reports true.
                DettagliVeicolo vehicleDetails = new DettagliVeicolo();
                vehicleDetails.hasLibrettoOriginale = mVehicleDetail != null ? mVehicleDetail.hasLibrettoOriginale : mSelectedVehicle.hasLibrettoOriginale();
                vehicleDetails.hasCopiaDocumentoUnicoABordo = mVehicleDetail != null ? mVehicleDetail.hasCopiaDocumentoUnicoABordo : mSelectedVehicle.hasCopiaDocumentoUnicoABordo();
                intent.putExtra(VehicleDetailsActivity.EXTRA_VEHICLE_DETAIL, vehicleDetails);
                startActivityForResult(intent, VIEW_DETAILS_REQUEST_CODE);
            }
        });

        View cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed, so cancelling asks the same confirmation when edits
                // are pending.
                onBackPressed();
            }
        });
        View saveButton = findViewById(R.id.save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving starts only after an explicit yes. saveData then closes the activity
                // itself, at once if nothing is pending.
                DialogHelper.showDialog(VehicleMenuActivity.this, getString(R.string.confirm_save_data), getString(R.string.si), getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            saveData();
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onActivityResult before onResume when a child screen closes, so the views
        // reflect the current selection after every return.
        updateView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Extras are null when no intent or no extras came back. Every branch below checks this
        // before reading.
        Bundle extras = (data != null && data.getExtras() != null) ? data.getExtras() : null;

        // Each request code follows the same pattern. RESULT_OK with the extra replaces the
        // pending field, and RESULT_OK without it leaves the field as it was. Any other result,
        // such as the user pressing back in the child screen, discards that pending edit.
        if (requestCode == UPDATE_MILEAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                //mileage updated
                if (extras != null && extras.containsKey(InserisciChilometraggioActivity.EXTRA_MILEAGE)) {
                    mMileageToUpdate = extras.getInt(InserisciChilometraggioActivity.EXTRA_MILEAGE);
                }
            } else {
                mMileageToUpdate = null;
            }
        } else if (requestCode == UPDATE_SQUARE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                //square updated
                if (extras != null && extras.containsKey(SelezionaPiazzaleActivity.EXTRA_SQUARE)) {
                    mSquareToUpdate = (Piazzale) extras.getSerializable(SelezionaPiazzaleActivity.EXTRA_SQUARE);
                }
            } else {
                mSquareToUpdate = null;
            }
        } else if (requestCode == OPEN_SURVEY_VIEW_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (extras != null && extras.containsKey(VehicleSurveyActivity.EXTRA_DATA)) {
                    mVehicleTempData = (VehicleTempData) extras.getSerializable(VehicleSurveyActivity.EXTRA_DATA);
                }
            } else {
                // The survey data is emptied in place rather than set to null, since other code
                // here calls its methods without a null check.
                mVehicleTempData.resetData();
            }
        } else if (requestCode == VIEW_PICURE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (extras != null && extras.containsKey(VehiclePhotoGalleryActivity.EXTRA_IMAGE_TO_DELETE_IDS)) {
                    // Replaces the list object with the one returned by the gallery, and that list
                    // is the one sent on save.
                    mToDeleteImageIds = (ArrayList<Integer>) extras.getSerializable(VehiclePhotoGalleryActivity.EXTRA_IMAGE_TO_DELETE_IDS);
                }
            } else {
                mToDeleteImageIds.clear();
            }
        } else if (requestCode == VIEW_TIRES_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (extras != null && extras.containsKey(TiresActivity.EXTRA_TIRES)) {
                    mTires = (Pneumatici) extras.getSerializable(TiresActivity.EXTRA_TIRES);
                }
            } else {
                mTires = null;
            }
        } else if (requestCode == VIEW_DETAILS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (extras != null && extras.containsKey(VehicleDetailsActivity.EXTRA_VEHICLE_DETAIL)) {
                    mVehicleDetail = (DettagliVeicolo) extras.getSerializable(VehicleDetailsActivity.EXTRA_VEHICLE_DETAIL);
                }
            } else {
                mVehicleDetail = null;
            }
        }
    }

    private void checkPlate(String plate) {
        // A null or empty plate shows an error and sends no request.
        if (plate == null || plate.isEmpty()) {
            MercuryDialogHelper.showDialog(this, getString(R.string.errore_cerca_veicolo_no_targa), null);
        } else {
            cercaVeicolo(plate);
            // The keyboard is hidden after the search has been started.
            KeyboardHelper.hideKeyboard(this);
        }
    }

    private void updateView() {
        // All three areas follow mSelectedVehicle: they are visible with a vehicle and gone
        // without one. The labels are filled only when there is a vehicle.
        findViewById(R.id.action_buttons_layout).setVisibility(mSelectedVehicle == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.vehicle_layout).setVisibility(mSelectedVehicle == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.action_button_linearlayout).setVisibility(mSelectedVehicle != null ? View.VISIBLE : View.GONE);
        if (mSelectedVehicle != null) {
            TextView targaTextView = findViewById(R.id.targa_textview);
            targaTextView.setText(mSelectedVehicle.getTarga());
            TextView modelloTextView = findViewById(R.id.modello_textview);
            modelloTextView.setText(mSelectedVehicle.getDescrizione());
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation only when something is pending. A selected vehicle with no
        // edits leaves at once.
        if (hasModifiedData()) {
            DialogHelper.showDialog(this, getString(R.string.warn_delete_selected_vehicle_and_data),
                    getString(R.string.si), getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                resetData();
                                // Calls the superclass version directly, so this override's check
                                // does not run again.
                                VehicleMenuActivity.super.onBackPressed();
                            }
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    private boolean hasModifiedData() {
        // True when any pending edit exists, including photos still in the temp folder. Example: a
        // selected vehicle with only a mileage of 12000 set gives true, while a selected vehicle
        // with nothing else gives false.
        return !(mMileageToUpdate == null && mSquareToUpdate == null && !mVehicleTempData.hasData() &&
                mToDeleteImageIds.isEmpty() && !PhotoHelper.hasTempImages(this) && mTires == null &&
                mVehicleDetail == null);
    }

    /**
     * Clears the selection and every pending field, and deletes the temp photos and the image
     * cache. It then refreshes the view so the vehicle panel and menus hide.
     */
    private void resetData() {
        mSelectedVehicle = null;
        mMileageToUpdate = null;
        mSquareToUpdate = null;
        mVehicleTempData.resetData();
        mToDeleteImageIds.clear();
        PhotoHelper.clearTempPhotoFolder(this);
        ImageHelper.clearImageCache(this);
        mTires = null;
        mVehicleDetail = null;
        updateView();
    }

    private void cercaVeicolo(String plate) {
        // Shows a progress dialog that both listeners dismiss when the request ends.
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
        final VeicoloRequest request = new VeicoloRequest(this, plate);
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                dialog.dismiss();
                // Only status code errors show a message: 404 means no vehicle has that plate, and
                // any other code shows a network error. Other error types only close the progress
                // dialog.
                if (error instanceof StatusCodeError) {
                    StatusCodeError statusCodeError = (StatusCodeError) error;
                    if (HttpURLConnection.HTTP_NOT_FOUND == statusCodeError.getErrorCode()) {
                        // il veicolo non è stato trovato. Mostro un messaggio.
                        MercuryDialogHelper.showDialog(VehicleMenuActivity.this, getString(R.string.errore_cerca_veicolo_non_trovato), null);
                    } else {
                        MercuryDialogHelper.showDialog(VehicleMenuActivity.this, getString(R.string.network_error), null);
                    }
                }
            }
        });

        request.setOnFinishListener(new OnFinishListener<Veicolo>() {
            @Override
            public void onFinish(Veicolo responseObject, boolean isUsedFromCache) {
                dialog.dismiss();
                // The result replaces the selection whether it came from the network or the cache.
                // updateView then shows the vehicle and menus.
                mSelectedVehicle = responseObject;
                Log.d(TAG, "VEICOLO: " + responseObject);
                updateView();
            }
        });
        new MercuryApiManager(this, request, dialog).executeRequest();
    }

    private void saveData() {
        // One queue collects a request for each pending field, in the fixed order below. The
        // errors list is shared by every request's error listener and read when the queue
        // finishes.
        final Queue queue = Queue.createSyncQueue();
        final List<String> errors = new ArrayList<>();
        if (mMileageToUpdate != null) {
            updateMileage(queue, errors);
        }
        if (mSquareToUpdate != null) {
            updateSquare(queue, errors);
        }
        if (mVehicleTempData.hasData()) {
            // The survey points are cleaned up in place before the request is built, so the posted
            // data no longer holds deleted points.
            if (mVehicleTempData.mSurvey != null) {
                // elimina i punti rimossi e riordina quelli rimasti
                mVehicleTempData.mSurvey.removeDeletedPoints();
                mVehicleTempData.mSurvey.reorderPoints();
            }
            updateSurveyAndNote(queue, errors);
        }
        // Images are sent when there are new temp photos or ids to delete; either one is enough.
        if (PhotoHelper.hasTempImages(this) || !mToDeleteImageIds.isEmpty()) {
            updateImages(queue, errors);
        }
        if (mTires != null) {
            updateTires(queue, errors);
        }
        if (mVehicleDetail != null) {
            updateVehicleDetails(queue, errors);
        }
        // With nothing pending no request is made, and the activity closes without a message.
        if (queue.size() == 0) {
            finish();
            return;
        }
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.please_wait));
        queue.setListener(new QueueListener() {
            @Override
            public void onFinish() {
                dialog.dismiss();
                // Builds one message. Example: two failures give the header line followed by each
                // error on its own line, every line ending with a newline.
                String msg = "";
                if (errors.isEmpty()) {
                    msg = getString(R.string.data_saved_successfully);
                } else {
                    msg = getString(R.string.error_while_saving_vehicle_data) + "\n";
                    for (String currentError : errors) {
                        msg = msg + currentError + "\n";
                    }
                }
                DialogHelper.showDialog(VehicleMenuActivity.this, msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only a fully successful save resets and closes the activity. After any
                        // error it stays open, and fields whose finish listener did not run are
                        // still set, so the user can press save again. Fields already cleared are
                        // skipped on that retry.
                        if (errors.isEmpty()) {
                            resetData();
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onError() {
                // Not used
            }

            @Override
            public void onStop() {
                // Not used
            }
        });
        Blowfish.start(queue);

    }

    private void updateMileage(Queue queue, final List<String> errors) {
        // The mileage date is taken when the request is built, not when it runs.
        final ChilometraggioRequest request = new ChilometraggioRequest(this, mSelectedVehicle.getIdVeicolo(), mMileageToUpdate, new Date());
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                // Each error listener only records a message; the queue listener shows them all
                // together at the end.
                errors.add(getString(R.string.error_while_saving_mileage));
            }
        });
        request.setOnFinishListener(new OnFinishListener<Boolean>() {
            @Override
            public void onFinish(Boolean result, boolean fromCache) {
                // Clearing on finish keeps a later save from sending this mileage again.
                mMileageToUpdate = null;
            }
        });
        queue.addRequest(request);
    }

    private void updateSquare(Queue queue, final List<String> errors) {
        final PiazzaleRequest request = new PiazzaleRequest(this, mSelectedVehicle.getIdVeicolo(), mSquareToUpdate.getIdPiazzale());
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                errors.add(getString(R.string.error_while_saving_square));
            }
        });
        request.setOnFinishListener(new OnFinishListener<Boolean>() {
            @Override
            public void onFinish(Boolean result, boolean fromCache) {
                // Cleared on finish, so a retry after other failures does not resend the Piazzale.
                mSquareToUpdate = null;
            }
        });
        queue.addRequest(request);
    }

    private void updateSurveyAndNote(Queue queue, final List<String> errors) {
        final PostDamageRequest request = new PostDamageRequest(this, mSelectedVehicle.getIdVeicolo(), mVehicleTempData);
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                errors.add(getString(R.string.error_while_saving_survey));
            }
        });
        request.setOnFinishListener(new OnFinishListener<Boolean>() {
            @Override
            public void onFinish(Boolean result, boolean fromCache) {
                // Emptied on finish, so hasData() turns false and a retry skips the survey.
                mVehicleTempData.resetData();
            }
        });
        queue.addRequest(request);
    }

    private void updateImages(Queue queue, final List<String> errors) {
        final PostImagesRequest request = new PostImagesRequest(this, mSelectedVehicle.getIdVeicolo(), mToDeleteImageIds);
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                errors.add(getString(R.string.error_while_saving_pictures));
            }
        });
        request.setOnFinishListener(new OnFinishListener<Boolean>() {
            @Override
            public void onFinish(Boolean result, boolean fromCache) {
                // Temp photos and deletion ids are cleared only when this request's finish
                // listener runs. If it never runs, both stay set for another attempt.
                PhotoHelper.clearTempPhotoFolder(VehicleMenuActivity.this);
                mToDeleteImageIds.clear();
            }
        });
        queue.addRequest(request);
    }

    private void updateTires(Queue queue, final List<String> errors) {
        // Unlike the other requests, this one is built from mTires alone, with no vehicle id
        // passed here.
        final PostTireInfoRequest request = new PostTireInfoRequest(this, mTires);
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                errors.add(getString(R.string.error_while_saving_tires));
            }
        });
        request.setOnFinishListener(new OnFinishListener<Boolean>() {
            @Override
            public void onFinish(Boolean result, boolean fromCache) {
                mTires = null;
            }
        });
        queue.addRequest(request);
    }

    private void updateVehicleDetails(Queue queue, final List<String> errors) {
        // Sends the pending details object as returned by the details screen, together with the
        // selected vehicle id.
        final PostVehicleDetailRequest request = new PostVehicleDetailRequest(this, mVehicleDetail, mSelectedVehicle.getIdVeicolo());
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                errors.add(getString(R.string.error_while_saving_vehicle_details));
            }
        });
        request.setOnFinishListener(new OnFinishListener<Boolean>() {
            @Override
            public void onFinish(Boolean result, boolean fromCache) {
                // Cleared on finish, so reopening the details screen falls back to the vehicle's
                // own flags.
                mVehicleDetail = null;
            }
        });
        queue.addRequest(request);
    }

}
