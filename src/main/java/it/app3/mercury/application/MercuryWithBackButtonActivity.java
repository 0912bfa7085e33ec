package it.app3.mercury.application;

import android.view.MenuItem;

/**
 * A screen whose up arrow acts as the back key, so it asks the same confirmations as the screen's
 * onBackPressed.
 */
public class MercuryWithBackButtonActivity extends MercuryActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
