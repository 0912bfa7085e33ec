/*
 * Holds a total amount and the part of it to charge, both fixed by the constructor since there are
 * no setters; Verbale keeps two of these, each null until set.
 */
package it.app3.mercury.models.local;

import it.app3.android.ut.adapter.AbstractModel;

public class SpesaCarburante extends AbstractModel {

  private double spesaTotale;
  private double spesaDaAddebitare;

  /**
   * Any two doubles are stored unchecked.
   */
  public SpesaCarburante(double spesaTotale, double spesaDaAddebitare) {
    this.spesaTotale = spesaTotale;
    this.spesaDaAddebitare = spesaDaAddebitare;
  }

  public double getSpesaTotale() {
    return spesaTotale;
  }

  public double getSpesaDaAddebitare() {
    return spesaDaAddebitare;
  }

  @Override
  public String toString() {
    return "SpesaCarburante{" +
        "spesaTotale=" + spesaTotale +
        ", spesaDaAddebitare=" + spesaDaAddebitare +
        '}';
  }
}
