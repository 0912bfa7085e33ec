/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding, using one key given
 * at construction. Each encrypt or decrypt call re-initialises the single shared Cipher in the
 * matching mode with a fresh 16-byte IV before running doFinal, so one instance must not be used
 * by two threads at once. Any exception during doFinal comes back as a null result instead of
 * being thrown.
 */
package it.app3.android.ut.crypt;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCrypto implements ICrypto {
    protected static final String TAG = "AESCrypto";
    private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";
    private IvParameterSpec ivParameter;
    private final Key key;
    private Cipher cipher = null;

    public AESCrypto(byte[] keyBytes) {
        try {
            this.cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException ignored) {
        }
        this.key = new SecretKeySpec(keyBytes, TRANSFORMATION);
    }

    private void initEncrypt() {
        // all-zero IV
        this.ivParameter = new IvParameterSpec(new byte[16]);
        try {
            this.cipher.init(Cipher.ENCRYPT_MODE, this.key, this.ivParameter);
        } catch (InvalidAlgorithmParameterException | InvalidKeyException ignored) {
        }
    }

    private void initDecrypt() {
        // all-zero IV
        this.ivParameter = new IvParameterSpec(new byte[16]);
        try {
            this.cipher.init(Cipher.DECRYPT_MODE, this.key, this.ivParameter);
        } catch (InvalidAlgorithmParameterException | InvalidKeyException ignored) {
        }
    }

    @Override
    public byte[] encrypt(byte[] data) {
        // Re-initialising before every doFinal resets the cipher state, so each result depends
        // only on the key and this call's input.
        initEncrypt();
        try {
            // PKCS7 always pads, so the output is the input length rounded up to the next multiple
            // of 16: 20 bytes give 32, and 16 bytes also give 32.
            return this.cipher.doFinal(data);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public byte[] decrypt(byte[] data) {
        initDecrypt();
        try {
            // Input whose length is not a multiple of 16, or whose padding does not check out,
            // ends here as null.
            return this.cipher.doFinal(data);
        } catch (Exception ignored) {
            return null;
        }
    }
}
