/*
 * Login screen. It rejects a blank username or password, then sends a LoginRequest through
 * MercuryApiManager while a progress dialog is shown. On success it stores the credentials and the
 * user id, opens the main menu and finishes. On error it clears the stored credentials and shows
 * an unauthorized message for HTTP 401, or a network message for anything else.
 */
package it.app3.mercury.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import it.app3.android.blowfish.OnErrorListener;
import it.app3.android.blowfish.OnFinishListener;
import it.app3.android.blowfish.exception.BlowFishError;
import it.app3.android.blowfish.exception.StatusCodeError;
import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.models.Utente;
import it.app3.mercury.network.MercuryApiManager;
import it.app3.mercury.network.api.LoginRequest;
import it.app3.mercury.storage.MercuryStorageManager;

import java.net.HttpURLConnection;

public class LoginActivity extends Activity {

    private MercuryStorageManager storageManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this comes
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        storageManager = new MercuryStorageManager(this);
        fillView();
    }

    private void fillView() {
        Button accediButton = findViewById(R.id.login_button);
        accediButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndLogin();
            }
        });
    }

    private void validateAndLogin() {
        if (inputValid())
            login();
        else
            DialogHelper.showDialog(this, getString(R.string.errore_login_campi_vuoti), null);
    }

    private boolean inputValid() {
        // Trimming rejects whitespace-only input, but login sends the values as typed, untrimmed.
        return getUsername().trim().length() != 0 && getPassword().trim().length() != 0;
    }

    private String getUsername() {
        EditText usernameEditText = findViewById(R.id.username_edittext);
        return usernameEditText.getText().toString();
    }

    private String getPassword() {
        EditText passwordEditText = findViewById(R.id.password_edittext);
        return passwordEditText.getText().toString();
    }

    private void login() {

        final String username = getUsername();
        final String password = getPassword();

        // The dialog is dismissed in both the error and the finish listener, and it is also passed
        // to MercuryApiManager.
        final ProgressDialog dialog = ProgressDialog.show(
                this,
                "",
                getString(R.string.loading));

        LoginRequest request = new LoginRequest(this, username, password);
        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                dialog.dismiss();
                // Stored credentials are cleared on any error, not only on a rejected login.
                storageManager.clearUserCredentials();
                // Only a StatusCodeError with code 401 gets the unauthorized message. Other codes
                // and other error types get the network message.
                if (error instanceof StatusCodeError)
                    if (HttpURLConnection.HTTP_UNAUTHORIZED == ((StatusCodeError) error).getErrorCode())
                        DialogHelper.showDialog(LoginActivity.this, getString(R.string.errore_login_unauthorized), null);
                    else
                        DialogHelper.showDialog(LoginActivity.this, getString(R.string.network_error), null);
                else
                    DialogHelper.showDialog(LoginActivity.this, getString(R.string.network_error), null);
            }
        });
        request.setOnFinishListener(new OnFinishListener<Utente>() {
            @Override
            public void onFinish(Utente result, boolean fromStorage) {
                dialog.dismiss();
                // The credentials are stored exactly as typed, and only after the server has
                // accepted them.
                storageManager.storeUserCredentials(username, password);
                storageManager.storeLoggedUserId(result.getIdUtente());
                loginSuccess();
            }
        });
        new MercuryApiManager(this, request, dialog).executeRequest();
    }

    private void loginSuccess() {
        Intent intent = new Intent(this, MainMenuActivity.class);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so back from the main menu does
        // not return here.
        finish();
    }

}
