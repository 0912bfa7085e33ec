/*
 * Android screen for editing tire measurements in three groups: purchase, approval and winter
 * approval. Each group holds front and rear diameter, radius, shoulder, load index and speed
 * index, and the purchase group also has a free-text description. onCreate binds the fields, wires
 * the cancel and save controls, and reads a Pneumatici object and a vehicle id from the launching
 * Intent. When the object is present the fields are filled at once; otherwise it is fetched from
 * the server through GetTiresInfoRequest, and the fields are filled when the request finishes.
 * Saving writes every field back into mTires and returns that object to the caller with RESULT_OK,
 * while cancelling asks for confirmation and returns RESULT_CANCELED.
 */
package it.app3.mercury.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import it.app3.android.blowfish.Blowfish;
import it.app3.android.blowfish.OnErrorListener;
import it.app3.android.blowfish.OnFinishListener;
import it.app3.android.blowfish.exception.BlowFishError;
import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.models.Pneumatici;
import it.app3.mercury.network.api.GetTiresInfoRequest;

public class TiresActivity extends MercuryWithBackButtonActivity {
	
	/**
	 * Key used in both directions: it carries the incoming tires object in the launching Intent,
	 * and the edited object in the result Intent built by validateAndSave.
	 */
	public static final String EXTRA_TIRES = "extra-tires";
	/**
	 * Key for the vehicle id string, which is only used to request the tires from the server when
	 * no EXTRA_TIRES is supplied.
	 */
	public static final String EXTRA_VEHICLE_ID = "extra-vehicle-id";
	
	/** The entities displayed in this activity */
	private Pneumatici mTires;
	/**
	 * Stays null if the Intent has no EXTRA_VEHICLE_ID, because Bundle.getString returns null for
	 * a missing key.
	 */
	private String mVehicleId;
	
	/** Purchase tires */ 
	private EditText mOriginalTireFrontDiameter;
	/**
	 * In each group the front fields come before the rear ones; diameter, radius, shoulder and
	 * load hold integers, while speed holds free text.
	 */
	private EditText mOriginalTireFrontRadius;
	private EditText mOriginalTireFrontShoulder;
	private EditText mOriginalTireFrontLoad;
	private EditText mOriginalTireFrontSpeed;
	private EditText mOriginalTireRearDiameter;
	private EditText mOriginalTireRearRadius;
	private EditText mOriginalTireRearShoulder;
	private EditText mOriginalTireRearLoad;
	private EditText mOriginalTireRearSpeed;
	/**
	 * Description field; it exists only in the purchase group and is copied as plain text in both
	 * directions.
	 */
	private EditText mTireDescription;
	
	/** Approval tires */
	private EditText mApprovalTireFrontDiameter;
	private EditText mApprovalTireFrontRadius;
	private EditText mApprovalTireFrontShoulder;
	private EditText mApprovalTireFrontLoad;
	private EditText mApprovalTireFrontSpeed;
	private EditText mApprovalTireRearDiameter;
	private EditText mApprovalTireRearRadius;
	private EditText mApprovalTireRearShoulder;
	private EditText mApprovalTireRearLoad;
	private EditText mApprovalTireRearSpeed;
	
	/** Approval winter tires */
	private EditText mApprovalWinterTireFrontDiameter;
	private EditText mApprovalWinterTireFrontRadius;
	private EditText mApprovalWinterTireFrontShoulder;
	private EditText mApprovalWinterTireFrontLoad;
	private EditText mApprovalWinterTireFrontSpeed;
	private EditText mApprovalWinterTireRearDiameter;
	private EditText mApprovalWinterTireRearRadius;
	private EditText mApprovalWinterTireRearShoulder;
	private EditText mApprovalWinterTireRearLoad;
	private EditText mApprovalWinterTireRearSpeed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before the findViewById calls below, or they would find no views
		// and return null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tires_activity);
		setToolbarAsActionBar();
		super.setActionBarTitle(getString(R.string.tires_management));
		
		/** Get views for tires parameter */
		mOriginalTireFrontDiameter = findViewById(R.id.original_tire_front_diameter);
		mOriginalTireFrontRadius = findViewById(R.id.original_tire_front_radius);
		mOriginalTireFrontShoulder = findViewById(R.id.original_tire_front_shoulder);
		mOriginalTireFrontLoad = findViewById(R.id.original_tire_front_load);
		mOriginalTireFrontSpeed = findViewById(R.id.original_tire_front_speed);
		mOriginalTireRearDiameter = findViewById(R.id.original_tire_rear_diameter);
		mOriginalTireRearRadius = findViewById(R.id.original_tire_rear_radius);
		mOriginalTireRearShoulder = findViewById(R.id.original_tire_rear_shoulder);
		mOriginalTireRearLoad = findViewById(R.id.original_tire_rear_load);
		mOriginalTireRearSpeed = findViewById(R.id.original_tire_rear_speed);
		mTireDescription = findViewById(R.id.tire_description);
		
		mApprovalTireFrontDiameter = findViewById(R.id.approval_tire_front_diameter);
		mApprovalTireFrontRadius = findViewById(R.id.approval_tire_front_radius);
		mApprovalTireFrontShoulder = findViewById(R.id.approval_tire_front_shoulder);
		mApprovalTireFrontLoad = findViewById(R.id.approval_tire_front_load);
		mApprovalTireFrontSpeed = findViewById(R.id.approval_tire_front_speed);
		mApprovalTireRearDiameter = findViewById(R.id.approval_tire_rear_diameter);
		mApprovalTireRearRadius = findViewById(R.id.approval_tire_rear_radius);
		mApprovalTireRearShoulder = findViewById(R.id.approval_tire_rear_shoulder);
		mApprovalTireRearLoad = findViewById(R.id.approval_tire_rear_load);
		mApprovalTireRearSpeed = findViewById(R.id.approval_tire_rear_speed);
		
		mApprovalWinterTireFrontDiameter = findViewById(R.id.approval_winter_tire_front_diameter);
		mApprovalWinterTireFrontRadius = findViewById(R.id.approval_winter_tire_front_radius);
		mApprovalWinterTireFrontShoulder = findViewById(R.id.approval_winter_tire_front_shoulder);
		mApprovalWinterTireFrontLoad = findViewById(R.id.approval_winter_tire_front_load);
		mApprovalWinterTireFrontSpeed = findViewById(R.id.approval_winter_tire_front_speed);
		mApprovalWinterTireRearDiameter = findViewById(R.id.approval_winter_tire_rear_diameter);
		mApprovalWinterTireRearRadius = findViewById(R.id.approval_winter_tire_rear_radius);
		mApprovalWinterTireRearShoulder = findViewById(R.id.approval_winter_tire_rear_shoulder);
		mApprovalWinterTireRearLoad = findViewById(R.id.approval_winter_tire_rear_load);
		mApprovalWinterTireRearSpeed = findViewById(R.id.approval_winter_tire_rear_speed);
		
		/** Get views for buttons and set button listeners */
		findViewById(R.id.annulla_textview).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Saving skips the confirmation dialog and finishes straight away with RESULT_OK.
		findViewById(R.id.salva_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				validateAndSave();
			}
		});
		
		/** Get the extras from the given Intent */
		if (getIntent() != null && getIntent().getExtras() != null) {
			// The tires extra is optional, but the vehicle id is read unconditionally, so both a
			// preloaded object and a server lookup are possible.
			Bundle extras = getIntent().getExtras();
			if (extras.containsKey(EXTRA_TIRES))
				mTires = (Pneumatici)extras.getSerializable(EXTRA_TIRES);
			mVehicleId = extras.getString(EXTRA_VEHICLE_ID);
		}
		
		/** If the tire info is already filled, then fill the fields of the activity */
		if (mTires != null)
			fillTiresInfo();
		else
			getTiresInfo();
	}
	
	/**
	 * Fill tire parameter fields with the values of the current tires
	 */
	private void fillTiresInfo() {
		// The guard matters when the server callback delivers a null result; in that case the
		// fields stay as the layout left them.
		if (mTires == null)
			return;
		// Numeric values go through fillTireLabelParameter so that 0 shows as an empty field.
		fillTireLabelParameter(mOriginalTireFrontDiameter, mTires.diametroPneumaticiAcquistoAnt);
		fillTireLabelParameter(mOriginalTireFrontRadius, mTires.raggioPneumaticiAcquistoAnt);
		fillTireLabelParameter(mOriginalTireFrontShoulder, mTires.spallaPneumaticiAcquistoAnt);
		fillTireLabelParameter(mOriginalTireFrontLoad, mTires.indCaricoPneumaticiAcquistoAnt);
		// Speed indexes are strings and are set directly, with no zero-to-blank conversion.
		mOriginalTireFrontSpeed.setText(mTires.indVelocitaPneumaticiAcquistoAnt);
		fillTireLabelParameter(mOriginalTireRearDiameter, mTires.diametroPneumaticiAcquistoPost);
		fillTireLabelParameter(mOriginalTireRearRadius, mTires.raggioPneumaticiAcquistoPost);
		fillTireLabelParameter(mOriginalTireRearShoulder, mTires.spallaPneumaticiAcquistoPost);
		fillTireLabelParameter(mOriginalTireRearLoad, mTires.indCaricoPneumaticiAcquistoPost);
		mOriginalTireRearSpeed.setText(mTires.indVelocitaPneumaticiAcquistoPost);
		mTireDescription.setText(mTires.descrizionePneumaticiAcquisto);
		
		fillTireLabelParameter(mApprovalTireFrontDiameter, mTires.diametroPneumaticiOmologazioneAnt);
		fillTireLabelParameter(mApprovalTireFrontRadius, mTires.raggioPneumaticiOmologazioneAnt);
		fillTireLabelParameter(mApprovalTireFrontShoulder, mTires.spallaPneumaticiOmologazioneAnt);
		fillTireLabelParameter(mApprovalTireFrontLoad, mTires.indCaricoPneumaticiOmologazioneAnt);
		mApprovalTireFrontSpeed.setText(mTires.indVelocitaPneumaticiOmologazioneAnt);
		fillTireLabelParameter(mApprovalTireRearDiameter, mTires.diametroPneumaticiOmologazionePost);
		fillTireLabelParameter(mApprovalTireRearRadius, mTires.raggioPneumaticiOmologazionePost);
		fillTireLabelParameter(mApprovalTireRearShoulder, mTires.spallaPneumaticiOmologazionePost);
		fillTireLabelParameter(mApprovalTireRearLoad, mTires.indCaricoPneumaticiOmologazionePost);
		mApprovalTireRearSpeed.setText(mTires.indVelocitaPneumaticiOmologazionePost);
		
		fillTireLabelParameter(mApprovalWinterTireFrontDiameter, mTires.diametroPneumaticiOmologazioneInvAnt);
		fillTireLabelParameter(mApprovalWinterTireFrontRadius, mTires.raggioPneumaticiOmologazioneInvAnt);
		fillTireLabelParameter(mApprovalWinterTireFrontShoulder, mTires.spallaPneumaticiOmologazioneInvAnt);
		fillTireLabelParameter(mApprovalWinterTireFrontLoad, mTires.indCaricoPneumaticiOmologazioneInvAnt);
		mApprovalWinterTireFrontSpeed.setText(mTires.indVelocitaPneumaticiOmologazioneInvAnt);
		fillTireLabelParameter(mApprovalWinterTireRearDiameter, mTires.diametroPneumaticiOmologazioneInvPost);
		fillTireLabelParameter(mApprovalWinterTireRearRadius, mTires.raggioPneumaticiOmologazioneInvPost);
		fillTireLabelParameter(mApprovalWinterTireRearShoulder, mTires.spallaPneumaticiOmologazioneInvPost);
		fillTireLabelParameter(mApprovalWinterTireRearLoad, mTires.indCaricoPneumaticiOmologazioneInvPost);
		mApprovalWinterTireRearSpeed.setText(mTires.indVelocitaPneumaticiOmologazioneInvPost);
	}

	@Override
	public void onBackPressed() {
		// Both the hardware back action and the cancel text route through this confirmation. Only
		// the positive button, labelled with R.string.annulla, discards and closes; the other
		// choice leaves the screen open with its edits intact.
		DialogHelper.showDialog(this, getString(R.string.annulla_conferma), getString(R.string.annulla), getString(R.string.non_annullare), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE)
					discardAndClose();
			}
		});
	}
	
	/**
	 * Save the parameters entered in the fields and return them to the calling activity.
	 */
	private void validateAndSave() {
		/** Save tire parameters */
		mTires.diametroPneumaticiAcquistoAnt = getTireLabelParameter(mOriginalTireFrontDiameter);
		mTires.raggioPneumaticiAcquistoAnt = getTireLabelParameter(mOriginalTireFrontRadius);
		mTires.spallaPneumaticiAcquistoAnt = getTireLabelParameter(mOriginalTireFrontShoulder);
		mTires.indCaricoPneumaticiAcquistoAnt = getTireLabelParameter(mOriginalTireFrontLoad);
		// Speed fields are copied as raw text; an empty field becomes an empty string, not 0.
		mTires.indVelocitaPneumaticiAcquistoAnt = mOriginalTireFrontSpeed.getText().toString();
		mTires.diametroPneumaticiAcquistoPost = getTireLabelParameter(mOriginalTireRearDiameter);
		mTires.raggioPneumaticiAcquistoPost = getTireLabelParameter(mOriginalTireRearRadius);
		mTires.spallaPneumaticiAcquistoPost = getTireLabelParameter(mOriginalTireRearShoulder);
		mTires.indCaricoPneumaticiAcquistoPost = getTireLabelParameter(mOriginalTireRearLoad);
		mTires.indVelocitaPneumaticiAcquistoPost = mOriginalTireRearSpeed.getText().toString();
		mTires.descrizionePneumaticiAcquisto = mTireDescription.getText().toString();
		
		mTires.diametroPneumaticiOmologazioneAnt = getTireLabelParameter(mApprovalTireFrontDiameter);
		mTires.raggioPneumaticiOmologazioneAnt = getTireLabelParameter(mApprovalTireFrontRadius);
		mTires.spallaPneumaticiOmologazioneAnt = getTireLabelParameter(mApprovalTireFrontShoulder);
		mTires.indCaricoPneumaticiOmologazioneAnt = getTireLabelParameter(mApprovalTireFrontLoad);
		mTires.indVelocitaPneumaticiOmologazioneAnt = mApprovalTireFrontSpeed.getText().toString();
		mTires.diametroPneumaticiOmologazionePost = getTireLabelParameter(mApprovalTireRearDiameter);
		mTires.raggioPneumaticiOmologazionePost = getTireLabelParameter(mApprovalTireRearRadius);
		mTires.spallaPneumaticiOmologazionePost = getTireLabelParameter(mApprovalTireRearShoulder);
		mTires.indCaricoPneumaticiOmologazionePost = getTireLabelParameter(mApprovalTireRearLoad);
		mTires.indVelocitaPneumaticiOmologazionePost = mApprovalTireRearSpeed.getText().toString();
		
		mTires.diametroPneumaticiOmologazioneInvAnt = getTireLabelParameter(mApprovalWinterTireFrontDiameter);
		mTires.raggioPneumaticiOmologazioneInvAnt = getTireLabelParameter(mApprovalWinterTireFrontRadius);
		mTires.spallaPneumaticiOmologazioneInvAnt = getTireLabelParameter(mApprovalWinterTireFrontShoulder);
		mTires.indCaricoPneumaticiOmologazioneInvAnt = getTireLabelParameter(mApprovalWinterTireFrontLoad);
		mTires.indVelocitaPneumaticiOmologazioneInvAnt = mApprovalWinterTireFrontSpeed.getText().toString();
		mTires.diametroPneumaticiOmologazioneInvPost = getTireLabelParameter(mApprovalWinterTireRearDiameter);
		mTires.raggioPneumaticiOmologazioneInvPost = getTireLabelParameter(mApprovalWinterTireRearRadius);
		mTires.spallaPneumaticiOmologazioneInvPost = getTireLabelParameter(mApprovalWinterTireRearShoulder);
		mTires.indCaricoPneumaticiOmologazioneInvPost = getTireLabelParameter(mApprovalWinterTireRearLoad);
		mTires.indVelocitaPneumaticiOmologazioneInvPost = mApprovalWinterTireRearSpeed.getText().toString();
		
		/** Return the tires object to the calling activity */
		Intent resultIntent = new Intent();
		// Pneumatici travels as a Serializable extra, matching the getSerializable cast used when
		// it is read in onCreate.
		resultIntent.putExtra(EXTRA_TIRES, mTires);
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}
	
	
	/**
	 * Fill the text of the given view with a string representing the given integer. 
	 * If the integer is 0, then clear the view.
	 */
	private void fillTireLabelParameter(EditText label, int value) {
		// For example, 0 clears the field and 195 shows "195". Because getTireLabelParameter reads
		// an empty field back as 0, the two methods round-trip.
		label.setText((value == 0) ? "" : Integer.toString(value));
	}
	
	/**
	 * Get the value of the given text view as an integer, 0 if it is empty
	 */
	private int getTireLabelParameter(EditText label) {
		// For example, "" gives 0 and "17" gives 17. Text that Integer.parseInt cannot read throws
		// NumberFormatException out of validateAndSave.
		return label.getText().toString().isEmpty() ? 0 : Integer.parseInt(label.getText().toString());
	}
	
	/**
	 * Get the tire info from server 
	 */
	public void getTiresInfo() {
		// The modal wait dialog is shown before the request is built and is dismissed in both the
		// error and the finish callbacks.
		final ProgressDialog waitDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));
		// mVehicleId is passed as read from the Intent, including when it is null.
		GetTiresInfoRequest getTiresInforequest = new GetTiresInfoRequest(this, mVehicleId);
		
		getTiresInforequest.setOnErrorListener(new OnErrorListener() {
			
			@Override
			public void onError(BlowFishError blowFishError) {
				// On error the screen cannot show data, so any click on the error dialog closes
				// the activity with RESULT_CANCELED.
				waitDialog.dismiss();
				DialogHelper.showDialog(TiresActivity.this, getString(R.string.error_while_getting_tire_info), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						discardAndClose();
					}
				});
			}
		});
		
		getTiresInforequest.setOnFinishListener(new OnFinishListener<Pneumatici>() {
			
			@Override
			public void onFinish(Pneumatici result, boolean isCached) {
				// The isCached flag is not consulted, so cached and fresh results are handled the
				// same way.
				waitDialog.dismiss();
				// Storing the result in mTires is what lets a later save write into it and return
				// it.
				mTires = result;
				fillTiresInfo();
			}
		});
		
		// Blowfish.start hands the request over for execution; the outcome reaches this activity
		// only through the two listeners set above.
		Blowfish.start(getTiresInforequest);
	}
	
	/**
	 * Discard changes made in the activity and close it.
	 */
	private void discardAndClose() {
		// No data Intent is attached, so the caller gets RESULT_CANCELED without an EXTRA_TIRES
		// object.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
}
