/*
 * An immutable name and value pair, the type of the extra headers that NetworkConfig.addHeader
 * collects.
 */
package it.app3.android.blowfish;

public class Header {

    private final String mKey;
    private final String mValue;

    public Header(String key, String value) {
        mKey = key;
        mValue = value;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }
}
