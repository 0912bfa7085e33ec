package it.app3.mercury.helper.mercury;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import it.app3.mercury.R;

import java.io.File;

public class PhotoHelper {

    private static final String TAG = PhotoHelper.class.getSimpleName();

    /**
     * Verifica l'esistenza di un file
     * @param fileName il file da verificare
     * @return true se il file esiste, false altrimenti
     */
    public static boolean fileExists(String fileName) {
        // Any exception, for example from a null name, is reported as a missing file.
        boolean exists = false;
        try {
            File file = new File(fileName);
            exists = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
            exists = false;
        }
        return exists;
    }
	
	/**
     * Ottiene il percorso del file dell'immagine
     * 
     * @param ctx il contesto
     * 
     * @return il percorso del file dell'immagine
     */
	public static String getImagePath(Context ctx) {
        // The path ends with a separator so file names can be appended directly, as in
        // ".../Pictures/<app_name>/".
        String targetDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + ctx.getString(R.string.app_name) + File.separator;  
        Log.d(TAG, "image path: " + targetDir);
        return targetDir;
    }
	
	/**
     * Ottiene il percorso del file dell'immagine temporanea
     * 
     * @param ctx il contesto
     * 
     * @return il percorso del file dell'immagine
     */
	public static String getTempImagePath(Context ctx, int fileIndex) {
		// fileIndex must be a valid index into images_file_names, otherwise an
		// ArrayIndexOutOfBoundsException is thrown.
		String[] FILE_NAMES = ctx.getResources().getStringArray(R.array.images_file_names);
		String currentFileName = FILE_NAMES[fileIndex];
        String path = getTempFolderPath(ctx) + currentFileName + ".jpg";
        Log.d(TAG, "image path: " + path);
        return path;
    }	
    
    /**
     * Ottiene il percorso dell'immagine fittizia
     * 
     * @param ctx il contesto
     * 
     * @return il percorso dell'immagine
     */
	public static String getDummyImageFile(Context ctx) {
        return getTempFolderPath(ctx) + "temp.jpg";
    }
	
	/**
     * Ottiene la struttura del nome del file per la foto di un danno
     * 
     * @param codice il codice
     * @param numeroFotoPerPunto il numero la foto per punto
     * 
     * @return struttura del file
     */
    public static String getNomeImmagineFotoDanno(String codice, boolean immagineFotoredamus, int numeroPunto, int numeroFotoPerPunto) {
        // Every "-" in codice becomes ".". Example: codice "12-34", fotoredamus true, punto 2,
        // foto 3 gives "A.12.34_VC_P.2_3.png". The extension is .png, while temp images use .jpg.
        String codicePreparato = "A." + codice.replace("-", ".");
        codicePreparato += "_";

        if (immagineFotoredamus) {
            codicePreparato += ("VC");
        }
        else {
            codicePreparato += ("VS");
        }

        codicePreparato += "_";
        codicePreparato += ("P.") + numeroPunto;
        codicePreparato += "_";

        codicePreparato += (Integer.toString(numeroFotoPerPunto));
        codicePreparato += (".png");
        
        return codicePreparato;
    }

    /**
     * Ottiene il percorso del file di una generica immagine temporanea
     *
     * @param ctx il contesto
     *
     * @return il percorso del file dell'immagine
     */
    public static String getTempFolderPath(Context ctx) {
        // getTempImagePath and getDummyImageFile append their file names to this folder.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + ctx.getString(R.string.app_name) + File.separator + "temp" + File.separator;
        Log.d(TAG, "image path: " + path);
        return path;
    }

    /**
     * Ottiene il percorso della cartella con le foto da inviare tramite PhotoRapid
     *
     * @param ctx il contesto
     *
     * @return il percorso della cartella
     */
    public static String getPhotoRapidFolderPath(Context ctx) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + ctx.getString(R.string.app_name) + File.separator + "photos" + File.separator;
        Log.d(TAG, "image path: " + path);
        return path;
    }

    /**
     * Indica se sono presenti o meno delle immagini temporanee
     *
     * @param ctx il contesto
     *
     * @return true se sono presenti immagini temporanee, false altrimenti
     */
    public static boolean hasTempImages(Context ctx) {
        File tempPhotoFolder = new File(getTempFolderPath(ctx));
        File[] contents = tempPhotoFolder.listFiles();
        // Returns false when the folder is missing or empty. listFiles returns null for a missing
        // folder, and that case is guarded.
        return tempPhotoFolder.exists() && (contents != null && contents.length > 0);
    }

    /**
     * Cancella le immagini temporanee
     *
     * @param ctx il contesto
     */
    public static void clearTempPhotoFolder(Context ctx) {
        // Deletes only the folder's direct entries; the folder itself is kept. Non-empty
        // subfolders stay because File.delete fails on them, and delete results are not checked.
        File tempPhotoFolder = new File(getTempFolderPath(ctx));
        if (tempPhotoFolder.exists() && tempPhotoFolder.isDirectory()) {
            File[] contents = tempPhotoFolder.listFiles();
            if (contents != null) {
                for (File file : contents) {
                    if (file != null) {
                        file.delete();
                    }
                }
            }
        }
    }
}
