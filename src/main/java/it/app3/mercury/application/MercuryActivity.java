package it.app3.mercury.application;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import it.app3.mercury.R;

/**
 * Base of the app's screens. A screen whose layout holds a toolbar (id "toolbar") makes it its
 * action bar, with the up arrow on the left: where nothing else handles that arrow, its item
 * (android.R.id.home) reaches the screen's fragments.
 */
public class MercuryActivity extends AppCompatActivity {

    /**
     * Must run after setContentView, which inflates the toolbar.
     */
    protected void setToolbarAsActionBar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(title);
    }
}
