/*
 * Shows the splash screen, then sends the user either to login or to the main menu. onCreate logs
 * an app-open event and checks the external storage write permission. Once the permission is
 * granted, dispatchUser clears temporary photos and builds a runnable, which onResume posts with a
 * delay and onPause cancels. Without stored credentials the runnable opens the login screen; with
 * them it tries to log in. If that login cannot run or fails while unsynced verbali remain, a
 * dialog closes the app. Success stores the user id and opens the main menu.
 */
package it.app3.mercury.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import it.app3.android.blowfish.Blowfish;
import it.app3.android.blowfish.OnErrorListener;
import it.app3.android.blowfish.OnFinishListener;
import it.app3.android.blowfish.exception.BlowFishError;
import it.app3.android.blowfish.exception.StatusCodeError;
import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.helper.AnalyticsHelper;
import it.app3.mercury.helper.NetworkHelper;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.helper.mercury.PhotoHelper;
import it.app3.mercury.models.Utente;
import it.app3.mercury.models.local.Verbale;
import it.app3.mercury.network.api.LoginRequest;
import it.app3.mercury.storage.MercuryStorageManager;

import java.net.HttpURLConnection;
import java.util.List;

public class SplashActivity extends AppCompatActivity {

  /**
   * Wait in milliseconds, 1800, before the runnable runs after each resume.
   */
  private static final int DELAY_IN_MILLIS = 1800;
  /**
   * Request code for the permission request, checked in onRequestPermissionsResult.
   */
  private static final int WRITE_PERMISSION_REQ_CODE = 11;
  private Handler mThreadHandler;
  private Runnable mStartMainActivityRunnable;
  private MercuryStorageManager storageManager;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_splash);
    storageManager = new MercuryStorageManager(this);
    AnalyticsHelper.sendEvent("APERTURA APP", "", "");
    checkMemoryWritePermission();
  }

  @Override
  protected void onPause() {
    super.onPause();
    try {
      // Cancels the pending post, so leaving the splash during the delay starts nothing; any
      // exception thrown here is printed and ignored.
      mThreadHandler.removeCallbacks(mStartMainActivityRunnable);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Posts the runnable built by dispatchUser until it has run, so a return during the login
    // starts no second one; a new handler is created on each resume.
    mThreadHandler = new Handler();
    mThreadHandler.postDelayed(mStartMainActivityRunnable, DELAY_IN_MILLIS);
  }

 private void checkMemoryWritePermission() {
	// If the permission is already granted, dispatch happens at once; otherwise, on API 23 and
	// above, the app asks and continues in onRequestPermissionsResult.
	int perm = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    if (perm != PackageManager.PERMISSION_GRANTED) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        this.requestPermissions(new String[]{
          android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_PERMISSION_REQ_CODE
        );
      }
    } else {
      dispatchUser();
    }
  }
  
 
 @Override
public void onRequestPermissionsResult(int requestCode,
		String[] permissions, int[] grantResults) {
	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	switch (requestCode) {
    case WRITE_PERMISSION_REQ_CODE: {
      // Only one permission is requested, so only the first result is checked; an empty result
      // counts as denied, and the dialog then closes the app.
      if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        dispatchUser();
      } else {
        DialogHelper.showDialog(this, getString(R.string.error_cannot_write_external_memory), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            SplashActivity.this.finish();
          }
        });
      }
	}
	}  
}
  

  /**
   * Only builds the runnable; it runs when onResume posts it, which happens after onCreate or
   * after the permission dialog closes.
   */
  private void dispatchUser() {
    PhotoHelper.clearTempPhotoFolder(this);
    mStartMainActivityRunnable = new Runnable() {
      @Override
      public void run() {
        // Cleared first, so any later resume posts nothing further.
        mStartMainActivityRunnable = null;
        if (storageManager.hasUserCredential()) {
          login();
        } else {
          showLoginActivity();
        }
      }
    };
  }

  private void showLoginActivity() {
    Intent in = new Intent(this, LoginActivity.class);
    startActivity(in);
    finish();
  }

  private void showMainMenuActivity() {
	Intent in = new Intent(this, MainMenuActivity.class);
    startActivity(in);
    finish();
  }

  private void login() {
    // Offline: pending verbali block entry, and the credentials are kept. Otherwise the login
    // screen opens without clearing the credentials.
    if (!NetworkHelper.networkConnected(this)) {
      final List<Verbale> listaVerbaliDaSincronizzare = storageManager.loadListaVerbaliDaSincronizzare();
      if (listaVerbaliDaSincronizzare != null && !listaVerbaliDaSincronizzare.isEmpty()) {
        MercuryDialogHelper.showDialog(this,
            getString(R.string.login_error_with_verbali_da_sincronizzare),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                finish();
              }
            });
      }
      else {
        showLoginActivity();
      }
      return;
    }
    final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
    String username = storageManager.loadUserCredentials().getUsername();
    String password = storageManager.loadUserCredentials().getPassword();
    LoginRequest request = new LoginRequest(this, username, password);
    request.setOnErrorListener(new OnErrorListener() {
      @Override
      public void onError(BlowFishError error) {
        dialog.dismiss();
        final List<Verbale> listaVerbaliDaSincronizzare = storageManager.loadListaVerbaliDaSincronizzare();
        if (listaVerbaliDaSincronizzare != null && !listaVerbaliDaSincronizzare.isEmpty()) {
          MercuryDialogHelper.showDialog(SplashActivity.this,
              getString(R.string.login_error_with_verbali_da_sincronizzare),
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  finish();
                }
              });
        }
        else {
        	// Cancello sempre le credenziali, indipendentemente dall'errore.
		storageManager.clearUserCredentials();
		// HTTP 401 goes straight to login, any other status code shows a network error and then
		// login, and any non-status error goes to login. In every case the stored credentials are
		// already cleared.
		if (error instanceof StatusCodeError) {
			int errorCode = ((StatusCodeError) error).getErrorCode();
			if (HttpURLConnection.HTTP_UNAUTHORIZED == errorCode) {
				// Errore di autenticazione
				showLoginActivity();
			} else {
				// Errore durante l'autenticazione
				MercuryDialogHelper.showDialog(SplashActivity.this,
						getString(R.string.network_error), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								showLoginActivity();
							}
						});
			}
		} else {
			showLoginActivity();
		}
        }
      }
    });
    request.setOnFinishListener(new OnFinishListener<Utente>() {
      @Override
      public void onFinish(Utente result, boolean fromCache) {
        dialog.dismiss();
        // The user id is stored before the main menu opens.
        storageManager.storeLoggedUserId(result.getIdUtente());
        showMainMenuActivity();
      }
    });
    Blowfish.start(request);
  }


}
