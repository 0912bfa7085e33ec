/*
 * Groups two note strings and a Perizia as public mutable fields that can be serialized as one
 * object.
 */
package it.app3.mercury.models.local;

import it.app3.mercury.models.Perizia;

import java.io.Serializable;

public class VehicleTempData implements Serializable {
  public String mNote;
  public String mSurveyNote;
  public Perizia mSurvey;

  public VehicleTempData() {

  }

  /**
   * Any single non-null field counts, even an empty note.
   */
  public boolean hasData() {
    return mNote != null
        || mSurveyNote != null
        || mSurvey != null;
  }

  public void resetData() {
    mNote = null;
    mSurveyNote = null;
    mSurvey = null;
  }
}
