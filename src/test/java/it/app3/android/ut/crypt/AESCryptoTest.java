/*
 * Checks under Robolectric that AESCrypto, built from a 16-byte key, turns short plain bytes into
 * one unreadable block and back again. It also checks that decrypt returns null for input that is
 * not a whole block, or that was encrypted under another key.
 */
package it.app3.android.ut.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AESCryptoTest {
    /**
     * 16 UTF-8 bytes, the length of an AES-128 key; both tests build their ciphers from it.
     */
    private final byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);

    @Test
    public void decryptGivesBackWhatEncryptHid() {
        ICrypto crypto = new AESCrypto(key);
        // 13 bytes, less than one 16-byte block, so the output is expected to be exactly 16 bytes.
        byte[] plain = "targa AB123CD".getBytes(StandardCharsets.UTF_8);
        byte[] secret = crypto.encrypt(plain);
        assertEquals(16, secret.length); // padded to one block
        // Compares only the first 13 output bytes with the plain text, so the test fails if
        // encryption leaves the text readable at the start.
        assertFalse(Arrays.equals(plain, Arrays.copyOf(secret, plain.length)));
        // A second instance with the same key decrypts, so the round trip depends on the key bytes
        // alone and not on the first instance.
        assertArrayEquals(plain, new AESCrypto(key).decrypt(secret));
        // The IV is fixed, so the same text always gives the same bytes.
        assertArrayEquals(secret, crypto.encrypt(plain));
    }

    @Test
    public void badInputDecryptsToNull() {
        AESCrypto crypto = new AESCrypto(key);
        assertNull(crypto.decrypt(new byte[5])); // not a whole block
        // Three zero bytes encrypted under key and decrypted under a different 16-byte key must
        // give null, not wrong bytes.
        assertNull(new AESCrypto("another key 0000".getBytes(StandardCharsets.UTF_8)).decrypt(crypto.encrypt(new byte[3])));
    }
}
