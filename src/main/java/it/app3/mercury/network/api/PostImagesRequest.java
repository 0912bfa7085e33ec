/*
 * Uploads images for one vehicle. Every file found in the temp photo folder at construction time
 * becomes a JPEG part, and the ids of deleted images are sent as a single comma-separated part.
 * What gets uploaded is decided by the folder's contents when the request is built, not when it is
 * sent. The server reply is ignored.
 */
package it.app3.mercury.network.api;

import android.content.Context;
import android.text.TextUtils;

import it.app3.android.blowfish.Request;
import it.app3.android.blowfish.exception.ConsumeResponseError;
import it.app3.android.blowfish.mime.MultipartTypedOutput;
import it.app3.android.blowfish.mime.TypedFile;
import it.app3.android.blowfish.mime.TypedString;
import it.app3.mercury.helper.mercury.PhotoHelper;
import it.app3.mercury.network.MercuryAuthenticatedRequest;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostImagesRequest extends MercuryAuthenticatedRequest<Boolean> {

    private static final String PATH = "/photo";

    public PostImagesRequest(Context context, String idVeicolo, List<Integer> deletedImagesId) {
        super(context);
        setMethod(Request.Method.Post);
        setPath(PATH);

        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();
        multipartTypedOutput.addPart("IdVeicolo", new TypedString(idVeicolo));

        // Upload every image in the temp folder
        File imageFolder = new File(PhotoHelper.getTempFolderPath(context));
        // A missing temp folder sends no image parts, and the request still goes out with the id
        // and any deletions.
        if (imageFolder.exists()) {
            File[] photos = imageFolder.listFiles();

            TypedFile typedFile;
            for (File photo : photos) {
                // Part name is the file name without its extension
                String typeName = photo.getName().substring(0, photo.getName().lastIndexOf('.'));
                // Every file is labelled image/jpg, whatever its real format.
                typedFile = new TypedFile("image/jpg", photo);
                multipartTypedOutput.addPart(typeName, typedFile);
            }
        }

        // deletedImagesId must not be null. An empty list sends no photoDelete part, and a list
        // such as [4, 9, 12] is sent as "4,9,12".
        if (!deletedImagesId.isEmpty()) {
            multipartTypedOutput.addPart("photoDelete", new TypedString(TextUtils.join(",", deletedImagesId)));
        }

        addMimeParameters(multipartTypedOutput);
        setContentType(multipartTypedOutput.mimeType());
    }

    @Override
    public Boolean parseJSONObject(JSONObject response, boolean isCached) throws JSONException {
        return true;
    }

    @Override
    public void onResponse(Boolean parsedResponse, boolean isCached) throws ConsumeResponseError {

    }
}
