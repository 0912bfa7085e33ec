/*
 * Two public boolean flags, read and written directly, with no parsing or accessors.
 */
package it.app3.mercury.models;

import it.app3.android.ut.adapter.AbstractModel;

public class DettagliVeicolo extends AbstractModel {
    public boolean hasLibrettoOriginale;
    public boolean hasCopiaDocumentoUnicoABordo;
}
