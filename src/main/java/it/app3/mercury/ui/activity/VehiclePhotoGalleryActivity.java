/*
 * Lets the user review, retake and mark for deletion the thirteen photos of a vehicle, each shown
 * as a thumbnail plus a large view of the selected slot. Every slot draws from one of three
 * sources in fillImage: a local temporary file from the camera, a placeholder when the slot is
 * pending deletion, or the server image fetched with the user's credentials. Camera shots go to a
 * shared dummy file through a FileProvider URI. In onActivityResult they are then scaled into the
 * slot's temporary file. Confirming returns the pending deletion slots to the caller as RESULT_OK.
 * Leaving by back with changes asks first, then empties the temporary photo folder.
 */
package it.app3.mercury.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import it.app3.android.blowfish.auth.Credentials;
import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.application.MercuryWithBackButtonActivity;
import it.app3.mercury.helper.GalleryHelper;
import it.app3.mercury.helper.ImageHelper;
import it.app3.mercury.helper.mercury.PhotoHelper;
import it.app3.mercury.models.Utente;
import it.app3.mercury.models.Veicolo;
import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.widget.MercuryToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VehiclePhotoGalleryActivity extends MercuryWithBackButtonActivity {

    /**
     * Request code that ties the camera result in onActivityResult to the launch in
     * startCameraIntentWithContentResolver.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 1000;
    /**
     * Bundle key for the selected slot, saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String CURRENT_IMAGE_INDEX = "index-extra";

    public static String EXTRA_VEHICLE = "extra-vehicle";
    public static String EXTRA_IMAGE_TO_DELETE_IDS = "extra-image-ids";

    /**
     * Number of photo slots. The picture_names string array must hold at least this many labels,
     * or the label lookup in fillImageThumbnail throws.
     */
    private final int IMAGE_MAX_NUMBER = 13;

    /**
     * Holds slot indexes (0 to 12) marked for deletion, not list positions, and deletePicture
     * keeps it free of duplicates. It is cast to ArrayList when saved or returned, so it must stay
     * an ArrayList.
     */
    private List<Integer> mToDeleteImagesIds = new ArrayList<>();
    private MercuryStorageManager mStorageManager;
    private Credentials mCredentials;
    /**
     * True once a photo was taken or removed, or once temporary photos or pending deletions were
     * found at start. It decides whether back asks before discarding.
     */
    private boolean mHasModifiedData;
    /**
     * Selected slot, 0 to 12, starting at 0 on a fresh screen; every add and delete acts on this
     * slot.
     */
    private int mCurrentPictureIndex;
    private Veicolo mVehicle;
    private Utente mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mStorageManager = new MercuryStorageManager(this);
        mCredentials = mStorageManager.loadUserCredentials();
        mUser = mStorageManager.getLoggedUser();

        // The selected slot is restored before fillImageThumbnail draws, so the large view shows
        // the same photo after recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey(CURRENT_IMAGE_INDEX))
            mCurrentPictureIndex = savedInstanceState.getInt(CURRENT_IMAGE_INDEX);

        setContentView(R.layout.vehicle_photo_gallery_activity);
        setToolbarAsActionBar();
        setActionBarTitle(getString(R.string.fotografie_veicolo));

        MercuryToolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setRightButtonText(getString(R.string.confirm));
        toolbar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });

        if (getIntent() != null && getIntent().getExtras() != null) {
            mVehicle = (Veicolo) getIntent().getExtras().getSerializable(EXTRA_VEHICLE);

            if (getIntent().getExtras().containsKey(EXTRA_IMAGE_TO_DELETE_IDS))
                mToDeleteImagesIds = (ArrayList<Integer>) getIntent().getExtras().getSerializable(EXTRA_IMAGE_TO_DELETE_IDS);
            // A screen recreated meanwhile, for example under the camera, keeps the deletions
            // made here.
            if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_IMAGE_TO_DELETE_IDS))
                mToDeleteImagesIds = (ArrayList<Integer>) savedInstanceState.getSerializable(EXTRA_IMAGE_TO_DELETE_IDS);

            // Leftover temporary photos, or pending deletions, count as unsaved changes. Leaving
            // with back then still asks before discarding them.
            mHasModifiedData = (PhotoHelper.hasTempImages(this) || !mToDeleteImagesIds.isEmpty());
        } else {
            finish();
            return;
        }

        // Users without the permission see no add or delete buttons, so for them the screen only
        // shows photos.
        findViewById(R.id.buttons_layout).setVisibility(!mUser.canModifyPicture() ? View.GONE : View.VISIBLE);

        findViewById(R.id.add_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCameraIntentWithContentResolver();
            }
        });

        findViewById(R.id.delete_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showDialog(
                        VehiclePhotoGalleryActivity.this,
                        getString(R.string.confirm_delete_picture_action),
                        getString(R.string.si),
                        getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    mHasModifiedData = true;
                                    deletePicture();
                                }
                            }
                        });
            }
        });

        // Runs after mVehicle and the deletion list are set, because fillImage reads both.
        fillImageThumbnail();
    }

    private void fillImageThumbnail() {

        String[] imageLabels = getResources().getStringArray(R.array.picture_names);

        LinearLayout photoContainer = findViewById(R.id.photo_container);
        // Clears earlier thumbnails so the container's children are exactly slots 0 to 12 in
        // order. updateSingleImage and showPictureIndicator find a slot by child position.
        photoContainer.removeAllViews();

        for (int i = 0; i < IMAGE_MAX_NUMBER; i++) {

            View root = getLayoutInflater().inflate(R.layout.photo_thumbnail, photoContainer, false);

            fillImage(i, root.findViewById(R.id.image));

            ((TextView) root.findViewById(R.id.description)).setText(Html.fromHtml(imageLabels[i]));

            // Copied to a final local so each click listener keeps its own slot number.
            final int index = i;

            root.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the slot already selected skips reloading the large view.
                    if (index == mCurrentPictureIndex)
                        return;

                    mCurrentPictureIndex = index;
                    showFullImage();
                }
            });

            photoContainer.addView(root);
        }

        // Shows the restored or default slot in the large view and places the selection marker.
        showFullImage();
    }

    private void updateSingleImage() {
        LinearLayout photoContainer = findViewById(R.id.photo_container);
        // Child position equals slot index because fillImageThumbnail adds the slots in order.
        View root = photoContainer.getChildAt(mCurrentPictureIndex);
        ImageView imageView = root.findViewById(R.id.image);
        // Only the current thumbnail is reloaded after a capture or delete, then the large view.
        fillImage(mCurrentPictureIndex, imageView);

        showFullImage();
    }

    private void showPictureIndicator() {

        LinearLayout photoContainer = findViewById(R.id.photo_container);

        for (int i = 0; i < IMAGE_MAX_NUMBER; i++)
            photoContainer
                    .getChildAt(i)
                    .findViewById(R.id.selector)
                    .setVisibility(i == mCurrentPictureIndex ? View.VISIBLE : View.GONE);
    }

    private void showFullImage() {
        ImageView fullImageView = findViewById(R.id.fullImage);
        fillImage(mCurrentPictureIndex, fullImageView);
        showPictureIndicator();
    }

    private void fillImage(int index, ImageView imageView) {

        // Each slot has its own temporary file path, so a local shot always wins over the server
        // image for that slot.
        File imageFile = new File(PhotoHelper.getTempImagePath(this, index));

        RequestBuilder<Drawable> builder;
        RequestOptions options = new RequestOptions();

        if (imageFile.exists()) {
            // The file's modification time becomes part of Glide's cache key, so a retaken photo
            // at the same path loads fresh instead of from the cache.
            options.signature(new ObjectKey(imageFile.lastModified()));
            builder = Glide.with(this).load(imageFile);
        } else if (mToDeleteImagesIds.contains(index)) {
            builder = Glide.with(this).load(R.drawable.ic_placeholder);
        } else {
            // With no local file and no pending deletion, the server copy for this vehicle and
            // slot is fetched with the credentials attached.
            GlideUrl glideUrl = ImageHelper.getGlideUrl(ImageHelper.getImagePath(mVehicle.getIdVeicolo(), index), mCredentials);
            builder = Glide.with(this).load(glideUrl);
        }

        // Set for all three sources and shown while the image loads.
        options.placeholder(R.drawable.ic_placeholder);
        builder.apply(options).into(imageView);
    }

    @Override
    public void onBackPressed() {
        if (mHasModifiedData) {
            DialogHelper.showDialog(
                    VehiclePhotoGalleryActivity.this,
                    getString(R.string.warn_delete_picture),
                    getString(R.string.si),
                    getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                setResult(RESULT_CANCELED);

                                // The temporary shots are deleted so that a later visit does not
                                // find them and count them as unsaved again.
                                PhotoHelper.clearTempPhotoFolder(VehiclePhotoGalleryActivity.this);
                                VehiclePhotoGalleryActivity.this.finish();
                            }
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    private void saveAndExit() {
        Intent data = new Intent();
        // The list goes back as slot indexes; temporary files are not deleted here.
        data.putExtra(EXTRA_IMAGE_TO_DELETE_IDS, (ArrayList<Integer>) mToDeleteImagesIds);
        setResult(RESULT_OK, data);
        // Cleared first so onBackPressed takes the plain back path and finishes with the OK result
        // set just above, without the discard dialog.
        mHasModifiedData = false;
        onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_IMAGE_INDEX, mCurrentPictureIndex);
        // Saved with the selected slot so that deletions survive recreation, for example while the
        // camera is open.
        outState.putSerializable(EXTRA_IMAGE_TO_DELETE_IDS, (ArrayList<Integer>) mToDeleteImagesIds);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The camera wrote its shot to this shared dummy file, set up in
        // startCameraIntentWithContentResolver.
        File dummyFile = new File(PhotoHelper.getDummyImageFile(this));

        if (requestCode == REQUEST_CODE_TAKE_PICTURE && resultCode == RESULT_OK) {
            File imageFile = new File(PhotoHelper.getTempImagePath(VehiclePhotoGalleryActivity.this, mCurrentPictureIndex));

            // The older shot for the slot is removed before the new one is written.
            if (imageFile.exists())
                imageFile.delete();

            mHasModifiedData = true;

            // a new picture replaces a pending deletion for the same slot
            for (int index = mToDeleteImagesIds.size() - 1; index >= 0; index--) {
                // The loop runs backwards so that remove by position skips no entry, since
                // remove(index) takes the int as a position and not a value. get unboxes for a
                // value compare. Example: with [3, 5, 3] and slot 3, positions 2 then 0 go,
                // leaving [5].
                if (mToDeleteImagesIds.get(index) == mCurrentPictureIndex)
                    mToDeleteImagesIds.remove(index);
            }

            // Builds the slot's temporary image from the capture, passing 1024 and 768 as size
            // bounds.
            ImageHelper.scaleAndRotateBitmap(dummyFile, imageFile, 1024, 768);

            updateSingleImage();
        }

        // The dummy file is removed whether the capture succeeded, failed or was cancelled, so the
        // next shot starts without it.
        if (dummyFile.exists()) {
            dummyFile.delete();
        }
    }

    private void deletePicture() {

        // A local shot for the slot is deleted even when the slot is already pending deletion.
        File imageFile = new File(PhotoHelper.getTempImagePath(this, mCurrentPictureIndex));
        if (imageFile.exists())
            imageFile.delete();

        // Already pending: adding it again would duplicate the index in the list.
        if (mToDeleteImagesIds.contains(mCurrentPictureIndex))
            return;

        // Once marked, the slot draws the placeholder in fillImage until a new shot removes the
        // mark.
        mToDeleteImagesIds.add(mCurrentPictureIndex);

        updateSingleImage();
    }

    private void startCameraIntentWithContentResolver() {
        // The camera app can write the dummy file only if this folder exists.
        GalleryHelper.createFilePathIfNotExists(PhotoHelper.getTempFolderPath(this));

        String dummyFileName = PhotoHelper.getDummyImageFile(this);

        File file = new File(dummyFileName);
        // The authority must match a FileProvider declared by the app, otherwise getUriForFile
        // throws IllegalArgumentException. The content URI lets the camera app write to the file.
        Uri photoUri = FileProvider.getUriForFile(this,
                "com.codermine.mercury.fileprovider",
                file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The result arrives in onActivityResult under this request code.
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
    }
}
