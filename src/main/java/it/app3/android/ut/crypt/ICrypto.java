package it.app3.android.ut.crypt;

/**
 * A symmetric cipher: decrypt undoes encrypt. Both give null when the data cannot be processed.
 */
public interface ICrypto {
    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
