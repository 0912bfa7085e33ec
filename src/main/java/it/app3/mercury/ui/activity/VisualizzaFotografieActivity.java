/*
 * Shows up to three photos whose file paths arrive as intent extras, each in its own image view,
 * and opens a tapped photo in an external image viewer. The first path is required and the screen
 * finishes without it; the second and third are optional. The index constants 1 to 3 select both a
 * path field and an image view, so setUpView loads each present path through the same method.
 */
package it.app3.mercury.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.helper.mercury.PhotoHelper;

public class VisualizzaFotografieActivity extends MercuryWithBackButtonActivity {

    private static String TAG = "VisualizzaFotografieActivity";

    /* --- intent extra param --- */
    public static final String EXTRA_IMMAGINE_1 = "extra_immagine_1";
    public static final String EXTRA_IMMAGINE_2 = "extra_immagine_2";
    public static final String EXTRA_IMMAGINE_3 = "extra_immagine_3";

    /* --- intent params value --- */
    String pathImmagine_1;
    String pathImmagine_2;
    String pathImmagine_3;

    /**
     * Slot numbers start at 1 and select both the path field and the image view.
     */
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizza_fotografie);
        setToolbarAsActionBar();
        setActionBarTitle(getString(R.string.foto_danni));
        getIntentData();
        setUpView();
    }

    private void getIntentData() {
        // The first image is the required one; without it the screen closes.
        if (getIntent() != null && getIntent().hasExtra(EXTRA_IMMAGINE_1)) {
            pathImmagine_1 = getIntent().getStringExtra(EXTRA_IMMAGINE_1);
            Log.d(TAG, "path immagine 1: " + pathImmagine_1);

            if (getIntent().hasExtra(EXTRA_IMMAGINE_2)) {
                pathImmagine_2 = getIntent().getStringExtra(EXTRA_IMMAGINE_2);
                Log.d(TAG, "path immagine 2: " + pathImmagine_2);
            } else {
                Log.d(TAG, "immagine 2 is missing");
            }

            if (getIntent().hasExtra(EXTRA_IMMAGINE_3)) {
                pathImmagine_3 = getIntent().getStringExtra(EXTRA_IMMAGINE_3);
                Log.d(TAG, "path immagine 3: " + pathImmagine_3);
            } else {
                Log.d(TAG, "immagine 3 is missing");
            }

        } else {
            Log.w(TAG, "immagini are missing");
            // finish only schedules closing, so onCreate still goes on to setUpView with no paths
            // set.
            finish();
        }
    }

    private void setUpView() {
        loadImageFromGalleryAndSetListener(INDEX_1);
        // A missing optional path leaves its image view untouched.
        if (pathImmagine_2 != null) {
            loadImageFromGalleryAndSetListener(INDEX_2);
        }
        if (pathImmagine_3 != null) {
            loadImageFromGalleryAndSetListener(INDEX_3);
        }
    }

    private void loadImageFromGalleryAndSetListener(int index) {
        final String properPath = getProperImagePath(index);

        // A path whose file does not exist gets no image and no click handling.
        if (PhotoHelper.fileExists(properPath)) {
            final ImageView properImageView = getProperImageView(index);
            // Decodes the whole file into a bitmap for the view.
            properImageView.setImageBitmap(BitmapFactory.decodeFile(properPath));
            properImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse("file://" + properPath), "image/*");
                        VisualizzaFotografieActivity.this.startActivity(intent);

                    } catch (Exception ex) {
                        // Any failure to start the viewer, such as no app for the intent, lands
                        // here and shows an error dialog instead of crashing.
                        ex.printStackTrace();
                        MercuryDialogHelper.showDialog(
                                VisualizzaFotografieActivity.this, getString(R.string.errore_apertura_fotografia), null);
                    }
                }
            });
        }
    }

    /**
     * Unknown indexes give null, though setUpView passes only 1, 2 and 3.
     */
    private String getProperImagePath(int index) {
        switch (index) {
            case INDEX_1:
                return pathImmagine_1;
            case INDEX_2:
                return pathImmagine_2;
            case INDEX_3:
                return pathImmagine_3;
            default:
                return null;
        }
    }

    private ImageView getProperImageView(int index) {
        switch (index) {
            case INDEX_1:
                return findViewById(R.id.foto_1_imageview);
            case INDEX_2:
                return findViewById(R.id.foto_2_imageview);
            case INDEX_3:
                return findViewById(R.id.foto_3_imageview);
            default:
                return null;
        }
    }
}
