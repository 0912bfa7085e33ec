/*
 * Objects go through Java serialization into a byte array, which storeFile writes under the key
 * with the "object_" prefix, so loadObject and removeObject must get the same key and store type
 * that storeObject got. Each store type is a private directory named after the enum constant,
 * holding one file per key. Failures to serialize, write, read or deserialize are logged and
 * swallowed, so callers see only a skipped write or a null load.
 */
package it.app3.android.ut.store;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps serializable objects and byte arrays under a key, one file each in the app's private
 * storage, so they outlive the process. A missing or unreadable entry loads as null.
 */
public class AndroidStore {
    protected static final String TAG = "AndroidStore";
    /**
     * Keeps object entries apart from raw byte entries of the same key: storeObject("a") writes
     * the file "object_a", which loadFile("a") does not read.
     */
    private static final String OBJECT_PREFIX = "object_";
    private final Context context;

    public enum StoreType {
        Persistent
    }

    public AndroidStore(Context context) {
        this.context = context;
    }

    private File getFile(String key, StoreType storeType) {
        return new File(context.getDir(storeType.name(), Context.MODE_PRIVATE), key);
    }

    public void storeObject(String key, Object object, StoreType storeType) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            Log.e(TAG, "cannot serialize " + key, e);
            // Returning here skips storeFile, so a failed serialization leaves any earlier entry
            // for the key untouched.
            return;
        }
        storeFile(OBJECT_PREFIX + key, bytes.toByteArray(), storeType);
    }

    public Object loadObject(String key, StoreType storeType) {
        byte[] bytes = loadFile(OBJECT_PREFIX + key, storeType);
        if (bytes == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "cannot read " + key, e);
            return null;
        }
    }

    public void removeObject(String key, StoreType storeType) {
        removeFile(OBJECT_PREFIX + key, storeType);
    }

    public void storeFile(String key, byte[] data, StoreType storeType) {
        // FileOutputStream truncates an existing file, so each store replaces the whole previous
        // entry.
        try (FileOutputStream out = new FileOutputStream(getFile(key, storeType))) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + key, e);
        }
    }

    public byte[] loadFile(String key, StoreType storeType) {
        File file = getFile(key, storeType);
        if (!file.exists()) {
            return null;
        }
        // The buffer is sized from the file length, and readFully must fill it; if it cannot, an
        // EOFException is caught below and the load gives null.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return data;
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + key, e);
            return null;
        }
    }

    public void removeFile(String key, StoreType storeType) {
        // The result of delete is ignored, so removing a key that was never stored does nothing.
        getFile(key, storeType).delete();
    }
}
