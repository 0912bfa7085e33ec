package it.app3.android.ut.adapter;

import java.io.Serializable;

/**
 * Base of the app's models. They travel in Intent extras and are kept by AndroidStore, so they are
 * Serializable.
 */
public abstract class AbstractModel implements Serializable {
    private static final long serialVersionUID = 1L;
}
