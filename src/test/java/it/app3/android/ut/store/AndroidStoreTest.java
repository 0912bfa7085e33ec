/*
 * Checks that persistent objects and files written by one AndroidStore are read back by a second
 * one built on the same context. It also checks that removals through either store are seen by the
 * other. Objects and files under the same key are kept apart. A failed store of an unserializable
 * object leaves the earlier value in place.
 */
package it.app3.android.ut.store;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import it.app3.android.ut.store.AndroidStore.StoreType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AndroidStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void objectsAndFilesOutliveTheStoreThatWroteThem() {
        AndroidStore writer = new AndroidStore(context);
        // A mutable ArrayList, compared by equals after reloading, so the loaded list only has to
        // hold the same elements in the same order.
        List<String> plates = new ArrayList<>(Arrays.asList("AB123CD", "EF456GH"));
        writer.storeObject("lista_targhe", plates, StoreType.Persistent);
        writer.storeObject("data", new Date(42), StoreType.Persistent);
        writer.storeFile("firma", new byte[] {1, 2, 3}, StoreType.Persistent);

        AndroidStore reader = new AndroidStore(context);
        assertEquals(plates, reader.loadObject("lista_targhe", StoreType.Persistent));
        assertEquals(new Date(42), reader.loadObject("data", StoreType.Persistent));
        assertArrayEquals(new byte[] {1, 2, 3}, reader.loadFile("firma", StoreType.Persistent));
        // An object and a file under one key do not overwrite each other.
        assertNull(reader.loadFile("data", StoreType.Persistent));

        reader.removeObject("lista_targhe", StoreType.Persistent);
        reader.removeFile("firma", StoreType.Persistent);
        // Reading through writer after removing through reader shows that removal acts on storage
        // both instances see.
        assertNull(writer.loadObject("lista_targhe", StoreType.Persistent));
        assertNull(writer.loadFile("firma", StoreType.Persistent));
    }

    @Test
    public void anUnserializableObjectIsNotStored() {
        AndroidStore store = new AndroidStore(context);
        store.storeObject("x", "kept", StoreType.Persistent);
        // new Object() is not Serializable; this write must fail without replacing or deleting
        // "kept".
        store.storeObject("x", new Object(), StoreType.Persistent);
        assertEquals("kept", store.loadObject("x", StoreType.Persistent));
    }
}
