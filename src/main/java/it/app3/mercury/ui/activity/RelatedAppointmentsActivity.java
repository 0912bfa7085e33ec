/*
 * Lists the movements linked to one purchase request and opens a detail screen, either for an
 * existing movement or for creating a new one. onCreate reads the purchase request id and an
 * optional appointment id from the intent, loads the movement types from local storage and calls
 * getMovements. When the network request succeeds, fillAdapter rebuilds the rows, using
 * getMovementName and isCurrentAppointment to decorate each one. When the detail screen comes back
 * with RESULT_OK, getMovements runs again, so the list reloads.
 */
package it.app3.mercury.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import it.app3.android.blowfish.Blowfish;
import it.app3.android.blowfish.OnErrorListener;
import it.app3.android.blowfish.OnFinishListener;
import it.app3.android.blowfish.exception.BlowFishError;
import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.dto.MovementDto;
import it.app3.mercury.models.Movement;
import it.app3.mercury.models.MovementType;
import it.app3.mercury.network.api.RelatedAppointmentsRequest;
import it.app3.mercury.storage.MercuryStorageManager;

import java.util.List;

public class RelatedAppointmentsActivity extends MercuryWithBackButtonActivity {

	/**
	 * Intent keys: the purchase request id is required and the appointment id is optional, used
	 * only to mark rows.
	 */
	public static String EXTRA_PURCHASE_REQUEST_ID = "extra-purchase-request-id";
	public static String EXTRA_APPOINTMENT_ID = "extra-appointment-id";

	/**
	 * Passed to startActivityForResult in showDetail and checked again in onActivityResult.
	 */
	public static final int SHOW_DETAIL_REQ_CODE = 1000;
	
	private MercuryStorageManager mStorageManager;

	private SimpleDtoAdapter<Movement, MovementDto> mAdapter;

	private String mPurchaseRequestId;
	private String mAppointmentId;

	/**
	 * Loaded once in onCreate and read by getMovementName; when it is null, every row name is
	 * null.
	 */
	private List<MovementType> mMovementTypes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.related_appointments_activity);
		setToolbarAsActionBar();
		setActionBarTitle(getString(R.string.title_activity_related_appointments));
		mStorageManager = new MercuryStorageManager(this);
		// Loaded before any movements arrive, because fillAdapter reads it for each row's name.
		mMovementTypes = mStorageManager.loadListaTipologieMovimenti();
		ListView lv = findViewById(R.id.listview);
		mAdapter = new SimpleDtoAdapter<Movement, MovementDto>(this);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Movement movement = mAdapter.getItem(position).getItem();
				showDetail(movement);
			}
		});
		findViewById(R.id.create_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDetail(null);
			}
		});
		// Both loading and creating need the purchase request id, so without extras or that key
		// the activity closes before any request starts.
		if (getIntent() == null || getIntent().getExtras() == null) {
			finish();
			return;
		}
		Bundle extras = getIntent().getExtras();
		if (!extras.containsKey(EXTRA_PURCHASE_REQUEST_ID)) {
			finish();
			return;
		}
		mPurchaseRequestId = extras.getString(EXTRA_PURCHASE_REQUEST_ID);
		// May be null when the extra is absent; isCurrentAppointment then marks no row, because
		// equalsIgnoreCase(null) returns false.
		mAppointmentId = extras.getString(EXTRA_APPOINTMENT_ID);
		getMovements();
	}

	/**
	 * Clears the adapter before adding, so a reload after the detail screen replaces the rows
	 * instead of appending duplicates.
	 */
	private void fillAdapter(List<Movement> movements) {
		mAdapter.clear();
		for (Movement m : movements) {
			mAdapter.add(new MovementDto(m, getMovementName(m), isCurrentAppointment(m)));
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * True when either the movement's own appointment id or its companion appointment id matches
	 * mAppointmentId, ignoring case; for example "ab12" matches "AB12".
	 */
	private boolean isCurrentAppointment(Movement movement) {
		return (movement.getAppointmentId() != null && movement.getAppointmentId().equalsIgnoreCase(mAppointmentId)) ||
				(movement.getCompanionAppointmentId() != null && movement.getCompanionAppointmentId().equalsIgnoreCase(mAppointmentId));
	}

	private void getMovements() {
		// The blocking progress dialog is dismissed in both the finish and the error callback.
		final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
		RelatedAppointmentsRequest request = new RelatedAppointmentsRequest(this, mPurchaseRequestId);
		request.setOnFinishListener(new OnFinishListener<List<Movement>>() {
			@Override
			public void onFinish(List<Movement> movements, boolean fromCache) {
				dialog.dismiss();
				fillAdapter(movements);
			}
		});
		request.setOnErrorListener(new OnErrorListener() {
			@Override
			public void onError(BlowFishError error) {
				dialog.dismiss();
				// On any request error, confirming this dialog leaves the screen through
				// onBackPressed.
				DialogHelper.showDialog(RelatedAppointmentsActivity.this, getString(R.string.network_error), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onBackPressed();
					}
				});
			}
		});
		Blowfish.start(request);
	}

	/**
	 * Linear search that returns the name of the first type whose id equals the movement's type
	 * id; it returns null when the types are missing or none matches.
	 */
	private String getMovementName(Movement movement) {
		if (mMovementTypes == null) {
			return null;
		}
		for (MovementType type : mMovementTypes) {
			if (movement.getVehicleMovementTypeId().equals(type.getVehicleMovementTypeId())) {
				return type.getName();
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads; a cancelled detail screen leaves the current list untouched.
		if (requestCode == SHOW_DETAIL_REQ_CODE && resultCode == RESULT_OK) {
			getMovements();
		}
	}

	/**
	 * With a movement, the movement itself is passed; on the create-button path (null), only the
	 * purchase request id is passed.
	 */
	private void showDetail(Movement movement) {
		Intent in = new Intent(this, RelatedAppointmentDetailActivity.class);
		if (movement != null) {
			in.putExtra(RelatedAppointmentDetailActivity.EXTRA_MOVEMENT, movement);
		} else {
			in.putExtra(RelatedAppointmentDetailActivity.EXTRA_PURCHASE_ID, mPurchaseRequestId);
		}
		startActivityForResult(in, SHOW_DETAIL_REQ_CODE);
	}
}
