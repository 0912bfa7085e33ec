/*
 * Pairs a name with a byte array; the array is stored and returned without copying, and toString
 * prints every byte.
 */
package it.app3.android.blowfish;

import java.util.Arrays;

public final class ByteParameter {


    private final String mName;
    private final byte[] mValue;

    public byte[] getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }

    public ByteParameter(String name, byte[] value) {
        this.mName = name;
        this.mValue = value;
    }

    @Override
    public String toString() {
        return "ByteParameter [mName=" + mName + ", mValue=" + Arrays.toString(mValue) + "]";
    }

}
