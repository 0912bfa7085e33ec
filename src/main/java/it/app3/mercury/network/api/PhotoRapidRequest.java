/*
 * Builds an authenticated multipart POST to the rapid-photo path that carries a code, a delivery
 * flag, a plate and a resized copy of a photo. The constructor does all the work. It writes a
 * scaled copy of the caller's image into the rapid-photo folder under a name built from the
 * current time, then attaches that new copy, not the caller's file, as the photo part. The
 * server's reply is not read: parsing returns true and the response callback does nothing.
 */
package it.app3.mercury.network.api;

import android.content.Context;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.MultipartTypedOutput;
import it.app3.android.blowfish.mime.TypedFile;
import it.app3.android.blowfish.mime.TypedString;
import it.app3.mercury.helper.DateHelper;
import it.app3.mercury.helper.GalleryHelper;
import it.app3.mercury.helper.ImageHelper;
import it.app3.mercury.helper.mercury.PhotoHelper;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoRapidRequest extends MercuryAuthenticatedRequest<Boolean> {

    private static final String PATH = "/photo/rapid";
    private static final String PARAMETER_CODE = "Codice";
    private static final String PARAMETER_IS_DELIVERY = "IsConsegna";
    private static final String PARAMETER_PLATE = "Targa";

    private static final String PARAMETER_PHOTO = "photo";


    public PhotoRapidRequest(Context context, String code, boolean isDelivery, String plate, File file) {
        super(context);
        setPath(PATH);
        setMethod(Request.Method.Post);

        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart(PARAMETER_CODE, new TypedString(code));
        // The delivery flag is sent as the text "1" for true and "0" for false.
        multipartTypedOutput.addPart(PARAMETER_IS_DELIVERY, isDelivery ? new TypedString("1") : new TypedString("0"));
        multipartTypedOutput.addPart(PARAMETER_PLATE, new TypedString(plate));


        String destinationPath = PhotoHelper.getPhotoRapidFolderPath(context);
        // The folder is created before the scaled image is written into it, so the write below has
        // a directory to land in.
        GalleryHelper.createFilePathIfNotExists(destinationPath);
        // The name joins the folder path, a timestamp formatted by DateHelper and a fixed suffix.
        String photoFileName = destinationPath + "/photo_" + DateHelper.formatDateForImageName(new Date()) + "_1024_868.jpg";
        File imageFile = new File(photoFileName);
        // Scaled copy of the source photo, bounded to 1024x768
        ImageHelper.scaleAndRotateBitmapWithoutCropping(file, imageFile, 1024, 768);

        // The attached part is the scaled copy in imageFile; the file passed to the constructor is
        // never added to the body.
        multipartTypedOutput.addPart(PARAMETER_PHOTO, new TypedFile("image/jpg", imageFile));

        addMimeParameters(multipartTypedOutput);
        // The content type is read from the same multipart output that was registered above, so
        // the header and the body describe one payload.
        setContentType(multipartTypedOutput.mimeType());
    }

    /**
     * Any reply that reaches parsing counts as success; its fields are not inspected.
     */
    @Override
    public Boolean parseJSONObject(JSONObject response, boolean isCached) throws JSONException {

        return true;
    }

    @Override
    public void onResponse(Boolean parsedResponse, boolean isCached) throws ConsumeResponseError {

    }
}
