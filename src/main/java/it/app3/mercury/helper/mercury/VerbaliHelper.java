/*
 * Utility routines over in-memory lists of Verbale records, each identified and dated through its
 * Appuntamento. Date-based methods compare only the calendar day, ignoring time of day, and either
 * filter into a new list or change the caller's list in place. Lookups match on the appointment id
 * and always act on the first match, so the add, replace, update and remove helpers all rely on
 * getIndexVerbale. The class keeps no state besides the log tag and a date formatter used only for
 * debug output.
 */
package it.app3.mercury.helper.mercury;

import android.util.Log;

import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.local.Verbale;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeComparator;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class VerbaliHelper {

    private static final String TAG = "VerbaliHelper";
    /**
     * Used only to print the window bounds in the debug log of isVerbaleDateValid.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("dd/MM/yyyy");


    /**
     * Rende definitivamente chiusi i verbali chiusi e riapribili, precedenti a "data"
     */
    public static void chiudiDefinitivamenteVerbaliChiusiERiapribiliConDataMinoreDi(Date date, List<Verbale> verbali) {
        // Changes the Appuntamento objects in place and never removes entries, so the list size is
        // unchanged.
        for (int i = 0; i < verbali.size(); i++) {
            Verbale verbale = verbali.get(i);
            // The day-only comparison with a strict less-than leaves appointments on the same
            // calendar day as date untouched, even if earlier in the day; only CHIUSO_E_RIAPRIBILE
            // entries move to the not-yet-synchronized closed state.
            if (DateTimeComparator.getDateOnlyInstance().compare(verbale.getAppuntamento().getStartDate(), date) < 0 &&
                    verbale.getAppuntamento().getStatus() == Appuntamento.STATUS.CHIUSO_E_RIAPRIBILE){
                verbale.getAppuntamento().setStatus(Appuntamento.STATUS.CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO);
            }
        }
    }

    /**
     * Rimuove i verbali fuori dall'intervallo [date-numDays ; date+numDays] compresi
     */
    public static void rimuoviVerbaliFuoriDaIntervallo(Date date, int numDays, List<Verbale> verbali) {
        // Edits the caller's list in place.
        for (int i = 0; i < verbali.size(); i++) {
            Verbale verbale = verbali.get(i);
            if (!isVerbaleDateValid(date, numDays, verbale)) {
                verbali.remove(i);
                // After remove(i) the next element shifts into index i, so stepping back makes the
                // loop check it instead of skipping it.
                i--;
            }
        }
    }

    /**
     * Verifica se la data del verbale rientra in [date-numDays ; date+numDays] compresi
     */
    public static boolean isVerbaleDateValid(Date date, int numDays, Verbale verbale) {
        // Both bounds are inclusive and compared by day only: for date 10/03 and numDays 2 the
        // window is 08/03 to 12/03, so any time on 12/03 is still valid.
        DateTime ultimaData = new DateTime(date).plusDays(numDays);
        DateTime primaData = new DateTime(date).minusDays(numDays);
        Log.d(TAG, "min=" + dateFormatter.print(primaData) + " - max=" + dateFormatter.print(ultimaData));
        if (DateTimeComparator.getDateOnlyInstance().compare(verbale.getAppuntamento().getStartDate(), primaData) >= 0) {
            if (DateTimeComparator.getDateOnlyInstance().compare(verbale.getAppuntamento().getStartDate(), ultimaData) <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns a new list and leaves the input unchanged; enum constants are compared by identity.
     */
    public static List<Verbale> filtraVerbaliConStato(List<Verbale> verbali, Appuntamento.STATUS status){
        List<Verbale> result = new ArrayList<>();

        for(Verbale verbale : verbali){
            if(verbale.getAppuntamento().getStatus() == status){
                result.add(verbale);
            }
        }

        return result;
    }

    /**
     * Keeps verbali whose start falls on the same calendar day as date, whatever the time; the
     * input list is not modified.
     */
    public static List<Verbale> filtraVerbaliPerData(List<Verbale> verbali, Date date){
        List<Verbale> result = new ArrayList<>();

        for(Verbale verbale : verbali){

            if(DateTimeComparator.getDateOnlyInstance().compare(verbale.getAppuntamento().getStartDate(), date) == 0){
                result.add(verbale);
            }
        }
        return result;
    }

    /**
     * Stops at the first verbale whose appointment id equals idAppuntamento; equals is called on
     * the stored id, not on the argument.
     */
    public static boolean hasVerbale(List<Verbale> verbali, String idAppuntamento) {

        for (Verbale verbale : verbali) {
            if (verbale.getAppuntamento().getIdAppuntamento().equals(idAppuntamento))
                return true;
        }

        return false;
    }

    /**
     * Returns the first match, or null when no appointment id matches.
     */
    public static Verbale getVerbale(List<Verbale> verbali, String idAppuntamento) {
        for (Verbale verbale : verbali) {
            if (verbale.getAppuntamento().getIdAppuntamento().equals(idAppuntamento))
                return verbale;
        }
        return null;
    }

    /**
     * Position of the first match, or -1 when absent; the removal and replacement helpers below
     * depend on this -1 convention.
     */
    public static int getIndexVerbale(List<Verbale> verbali, String idAppuntamento) {

        int i = 0;

        for (Verbale verbale : verbali) {
            if (verbale.getAppuntamento().getIdAppuntamento().equals(idAppuntamento))
                return i;
            i++;
        }
        return -1;
    }

    public static void removeVerbale(List<Verbale> verbali, String idAppuntamento){

        // Only the first verbale with this id is removed; any later duplicates stay in the list.
        int index = getIndexVerbale(verbali, idAppuntamento);

        if (index == -1) {
            Log.w(TAG, "verbale does not exist: " + idAppuntamento);
        } else {
            verbali.remove(index);
        }
    }

    /**
     * Upsert by appointment id: replaces the first verbale with the same id at its position,
     * otherwise appends to the end.
     */
    public static void addOrReplaceVerbale(List<Verbale> verbali, Verbale verbale){
        int index = getIndexVerbale(verbali, verbale.getAppuntamento().getIdAppuntamento());
        if (index == -1) {
            Log.w(TAG, "verbale does not exist. Normal Insert: " + verbale.getAppuntamento().getIdAppuntamento());
            //Se l'appuntamento non esiste, lo inserisco comunque
            verbali.add(verbale);
        } else {
            verbali.set(index, verbale);
        }
    }

    /**
     * Unlike addOrReplaceVerbale, a missing id leaves the list unchanged and returns false, so the
     * caller can detect the failure.
     */
    public static boolean updateVerbale(List<Verbale> verbali, Verbale verbale) {

        int index = getIndexVerbale(verbali, verbale.getAppuntamento().getIdAppuntamento());
        if (index == -1) {
            Log.e(TAG, "verbale does not exist: " + verbale.getAppuntamento().getIdAppuntamento());
            return false;
        } else {
            verbali.set(index, verbale);
        }
        return true;
    }
}
