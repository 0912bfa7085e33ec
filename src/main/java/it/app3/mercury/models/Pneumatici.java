/*
 * Holds thirty measurement values for one vehicle, plus a vehicle id and a description, and moves
 * them between a JSON object and a multipart body. The values form a grid of five measures
 * (Diametro, Raggio, Spalla and IndCarico as ints, IndVelocita as a string) over six group and
 * side pairs: Acquisto, Omologazione and OmologazioneInv, each with Ant and Post. The constructor
 * calls fillFromJson, which reads every key into the public fields. getMultipart later writes the
 * current field values back as text parts under the same key names. Both directions depend on the
 * key constants and the run-time key spelling staying equal.
 */
package it.app3.mercury.models;

import it.app3.android.blowfish.mime.MultipartTypedOutput;
import it.app3.android.blowfish.mime.TypedString;
import it.app3.android.ut.adapter.AbstractModel;
import it.app3.mercury.helper.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Pneumatici extends AbstractModel {

    /**
     * The description key has no measure prefix, group or side suffix, and it is read and written
     * on its own, after all measure keys.
     */
    private static final String DESCRIZIONE_PNEUMATICI_ACQUISTO = "DescrizionePneumaticiAcquisto";

    /**
     * Each group declares its own side suffixes, even though the three Post constants share one
     * value and the three Ant constants share another. Changing one of them renames the keys of
     * that group only, on the read side and the write side alike.
     */
    private static final String INV_POST_APP = "Post";

    private static final String INV_ANT_APP = "Ant";

    private static final String OMOLOG_POST_APP = "Post";

    private static final String OMOLOG_ANT_APP = "Ant";

    private static final String ACQUISTO_POST_APP = "Post";

    private static final String ACQUISTO_ANT_APP = "Ant";

    /**
     * OMOLOG_INV begins with the same text as OMOLOG, so keys of the two groups differ only by the
     * Inv part before the side suffix, e.g. DiametroOmologazioneAnt against
     * DiametroOmologazioneInvAnt.
     */
    private static final String OMOLOG_INV = "OmologazioneInv";

    private static final String OMOLOG = "Omologazione";

    private static final String ACQUISTO = "Acquisto";

    private static final String ID_VEICOLO = "IdVeicolo";

    /**
     * These are the five measure prefixes. Each key is a prefix followed by a group name and then
     * a side, so five prefixes over six group and side pairs give the thirty keys below.
     */
    private static final String DIAMETRO = "Diametro";
    private static final String RAGGIO = "Raggio";
    private static final String SPALLA = "Spalla";
    private static final String IND_CARICO = "IndCarico";
    private static final String IND_VELOCITA = "IndVelocita";

    /**
     * Measure plus group, e.g. IndCarico + Acquisto gives IndCaricoAcquisto. These serve only as
     * intermediates for the side-specific keys.
     */
    private static final String IND_CARICO_ACQUISTO = IND_CARICO + ACQUISTO;
    private static final String IND_VELOCITA_ACQUISTO = IND_VELOCITA + ACQUISTO;
    private static final String SPALLA_ACQUISTO = SPALLA + ACQUISTO;
    private static final String RAGGIO_ACQUISTO = RAGGIO + ACQUISTO;
    private static final String DIAMETRO_ACQUISTO = DIAMETRO + ACQUISTO;

    /**
     * Full keys, e.g. IndCaricoAcquisto + Post gives IndCaricoAcquistoPost. getMultipart uses
     * these constants, while fillFromJson builds the same text at run time.
     */
    private static final String IND_CARICO_ACQUISTO_POST = IND_CARICO_ACQUISTO + ACQUISTO_POST_APP;
    private static final String IND_VELOCITA_ACQUISTO_POST = IND_VELOCITA_ACQUISTO + ACQUISTO_POST_APP;
    private static final String SPALLA_ACQUISTO_POST = SPALLA_ACQUISTO + ACQUISTO_POST_APP;
    private static final String RAGGIO_ACQUISTO_POST = RAGGIO_ACQUISTO + ACQUISTO_POST_APP;
    private static final String DIAMETRO_ACQUISTO_POST = DIAMETRO_ACQUISTO + ACQUISTO_POST_APP;
    private static final String IND_CARICO_ACQUISTO_ANT = IND_CARICO_ACQUISTO + ACQUISTO_ANT_APP;
    private static final String IND_VELOCITA_ACQUISTO_ANT = IND_VELOCITA_ACQUISTO + ACQUISTO_ANT_APP;
    private static final String SPALLA_ACQUISTO_ANT = SPALLA_ACQUISTO + ACQUISTO_ANT_APP;
    private static final String RAGGIO_ACQUISTO_ANT = RAGGIO_ACQUISTO + ACQUISTO_ANT_APP;
    private static final String DIAMETRO_ACQUISTO_ANT = DIAMETRO_ACQUISTO + ACQUISTO_ANT_APP;


    /**
     * Same pattern for the Omologazione group, e.g. Spalla + Omologazione gives
     * SpallaOmologazione.
     */
    private static final String IND_CARICO_OMOLOGAZ = IND_CARICO + OMOLOG;
    private static final String IND_VELOCITA_OMOLOGAZ = IND_VELOCITA + OMOLOG;
    private static final String SPALLA_OMOLOGAZ = SPALLA + OMOLOG;
    private static final String RAGGIO_OMOLOGAZ = RAGGIO + OMOLOG;
    private static final String DIAMETRO_OMOLOGAZ = DIAMETRO + OMOLOG;

    private static final String IND_CARICO_OMOLOGAZ_POST = IND_CARICO_OMOLOGAZ + OMOLOG_POST_APP;
    private static final String IND_VELOCITA_OMOLOGAZ_POST = IND_VELOCITA_OMOLOGAZ + OMOLOG_POST_APP;
    private static final String SPALLA_OMOLOGAZ_POST = SPALLA_OMOLOGAZ + OMOLOG_POST_APP;
    private static final String RAGGIO_OMOLOGAZ_POST = RAGGIO_OMOLOGAZ + OMOLOG_POST_APP;
    private static final String DIAMETRO_OMOLOGAZ_POST = DIAMETRO_OMOLOGAZ + OMOLOG_POST_APP;
    private static final String IND_CARICO_OMOLOGAZ_ANT = IND_CARICO_OMOLOGAZ + OMOLOG_ANT_APP;
    private static final String IND_VELOCITA_OMOLOGAZ_ANT = IND_VELOCITA_OMOLOGAZ + OMOLOG_ANT_APP;
    private static final String SPALLA_OMOLOGAZ_ANT = SPALLA_OMOLOGAZ + OMOLOG_ANT_APP;
    private static final String RAGGIO_OMOLOGAZ_ANT = RAGGIO_OMOLOGAZ + OMOLOG_ANT_APP;
    private static final String DIAMETRO_OMOLOGAZ_ANT = DIAMETRO_OMOLOGAZ + OMOLOG_ANT_APP;

    /**
     * The Inv group appends OMOLOG_INV straight to the measure instead of going through the OMOLOG
     * intermediates, e.g. Raggio + OmologazioneInv gives RaggioOmologazioneInv.
     */
    private static final String IND_CARICO_OMOLOGAZ_INV = IND_CARICO + OMOLOG_INV;
    private static final String IND_VELOCITA_OMOLOGAZ_INV = IND_VELOCITA + OMOLOG_INV;
    private static final String SPALLA_OMOLOGAZ_INV = SPALLA + OMOLOG_INV;
    private static final String RAGGIO_OMOLOGAZ_INV = RAGGIO + OMOLOG_INV;
    private static final String DIAMETRO_OMOLOGAZ_INV = DIAMETRO + OMOLOG_INV;

    /**
     * E.g. RaggioOmologazioneInv + Post gives RaggioOmologazioneInvPost.
     */
    private static final String IND_CARICO_OMOLOGAZ_INV_POST = IND_CARICO_OMOLOGAZ_INV + INV_POST_APP;
    private static final String IND_VELOCITA_OMOLOGAZ_INV_POST = IND_VELOCITA_OMOLOGAZ_INV + INV_POST_APP;
    private static final String SPALLA_OMOLOGAZ_INV_POST = SPALLA_OMOLOGAZ_INV + INV_POST_APP;
    private static final String RAGGIO_OMOLOGAZ_INV_POST = RAGGIO_OMOLOGAZ_INV + INV_POST_APP;
    private static final String DIAMETRO_OMOLOGAZ_INV_POST = DIAMETRO_OMOLOGAZ_INV + INV_POST_APP;
    private static final String IND_CARICO_OMOLOGAZ_INV_ANT = IND_CARICO_OMOLOGAZ_INV + INV_ANT_APP;
    private static final String IND_VELOCITA_OMOLOGAZ_INV_ANT = IND_VELOCITA_OMOLOGAZ_INV + INV_ANT_APP;
    private static final String SPALLA_OMOLOGAZ_INV_ANT = SPALLA_OMOLOGAZ_INV + INV_ANT_APP;
    private static final String RAGGIO_OMOLOGAZ_INV_ANT = RAGGIO_OMOLOGAZ_INV + INV_ANT_APP;
    private static final String DIAMETRO_OMOLOGAZ_INV_ANT = DIAMETRO_OMOLOGAZ_INV + INV_ANT_APP;

    /**
     * These fields are public and mutable. fillFromJson sets them once at construction, and
     * getMultipart sends whatever a caller has assigned since then.
     */
    public String descrizionePneumaticiAcquisto;
    public String idVeicolo;
    /**
     * Int measures are read with optInt, so they hold 0 when their key is missing or its value
     * cannot be read as a number. An absent value and a real 0 therefore look the same, and
     * getMultipart sends both as "0".
     */
    public int diametroPneumaticiAcquistoAnt;
    public int raggioPneumaticiAcquistoAnt;
    public int spallaPneumaticiAcquistoAnt;
    public int indCaricoPneumaticiAcquistoAnt;
    public String indVelocitaPneumaticiAcquistoAnt;
    public int diametroPneumaticiOmologazioneInvAnt;
    public int diametroPneumaticiOmologazioneInvPost;
    public int diametroPneumaticiOmologazionePost;
    public int diametroPneumaticiOmologazioneAnt;
    public int diametroPneumaticiAcquistoPost;
    public int indCaricoPneumaticiOmologazioneInvAnt;
    public int indCaricoPneumaticiOmologazioneInvPost;
    public int indCaricoPneumaticiOmologazionePost;
    public int indCaricoPneumaticiOmologazioneAnt;
    public int indCaricoPneumaticiAcquistoPost;
    public String indVelocitaPneumaticiOmologazioneInvAnt;
    public String indVelocitaPneumaticiOmologazioneInvPost;
    public String indVelocitaPneumaticiOmologazionePost;
    public String indVelocitaPneumaticiOmologazioneAnt;
    public String indVelocitaPneumaticiAcquistoPost;
    public int raggioPneumaticiOmologazioneInvAnt;
    public int raggioPneumaticiOmologazioneInvPost;
    public int raggioPneumaticiOmologazionePost;
    public int raggioPneumaticiOmologazioneAnt;
    public int raggioPneumaticiAcquistoPost;
    public int spallaPneumaticiOmologazioneInvAnt;
    public int spallaPneumaticiOmologazioneInvPost;
    public int spallaPneumaticiOmologazionePost;
    public int spallaPneumaticiOmologazioneAnt;
    public int spallaPneumaticiAcquistoPost;

    /**
     * costruttore
     *
     * @param json
     * @throws JSONException
     */
    public Pneumatici(JSONObject json) throws JSONException {
        // The class declares only this constructor, so every instance has passed through
        // fillFromJson before a caller can read its fields.
        fillFromJson(json);
    }

    /**
     * Builds each key at run time as measure + suffix. This produces the same strings as the
     * *_ACQUISTO_*, *_OMOLOGAZ_* and *_OMOLOGAZ_INV_* constants used by getMultipart. Any new
     * field must keep the two spellings equal, or it will be read and sent under different names.
     */
    private void fillFromJson(JSONObject json) throws JSONException {

        // suffix holds group + side, and key holds the full key for the current field.
        String suffix, key;
        // The vehicle id is kept as a string rather than an int, and it is the first part that
        // getMultipart sends.
        idVeicolo = JsonHelper.optNullString(json, ID_VEICOLO);

        // For this block the key text is, e.g., Diametro + AcquistoAnt = DiametroAcquistoAnt, the
        // same string as DIAMETRO_ACQUISTO_ANT.
        suffix = ACQUISTO + ACQUISTO_ANT_APP;
        key = DIAMETRO + suffix;
        // optInt does not throw on a missing key but yields 0, so a JSON object that lacks any
        // measure still builds an instance.
        diametroPneumaticiAcquistoAnt = json.optInt(key);

        key = RAGGIO + suffix;
        raggioPneumaticiAcquistoAnt = json.optInt(key);

        key = SPALLA + suffix;
        spallaPneumaticiAcquistoAnt = json.optInt(key);

        key = IND_CARICO + suffix;
        indCaricoPneumaticiAcquistoAnt = json.optInt(key);

        key = IND_VELOCITA + suffix;
        // The speed measure is read as a string through JsonHelper, unlike the four int measures
        // in the same block.
        indVelocitaPneumaticiAcquistoAnt = JsonHelper.optNullString(json, key);

        // suffix and key are reused across blocks, so each block must reset suffix before its
        // first key. A block that skipped this would read the previous group's keys into its own
        // fields.
        suffix = ACQUISTO + ACQUISTO_POST_APP;
        key = DIAMETRO + suffix;
        diametroPneumaticiAcquistoPost = json.optInt(key);

        key = RAGGIO + suffix;
        raggioPneumaticiAcquistoPost = json.optInt(key);

        key = SPALLA + suffix;
        spallaPneumaticiAcquistoPost = json.optInt(key);

        key = IND_CARICO + suffix;
        indCaricoPneumaticiAcquistoPost = json.optInt(key);

        key = IND_VELOCITA + suffix;
        indVelocitaPneumaticiAcquistoPost = JsonHelper.optNullString(json, key);

        suffix = OMOLOG + OMOLOG_ANT_APP;
        key = DIAMETRO + suffix;
        diametroPneumaticiOmologazioneAnt = json.optInt(key);

        key = RAGGIO + suffix;
        raggioPneumaticiOmologazioneAnt = json.optInt(key);

        key = SPALLA + suffix;
        spallaPneumaticiOmologazioneAnt = json.optInt(key);

        key = IND_CARICO + suffix;
        indCaricoPneumaticiOmologazioneAnt = json.optInt(key);

        key = IND_VELOCITA + suffix;
        indVelocitaPneumaticiOmologazioneAnt = JsonHelper.optNullString(json, key);

        suffix = OMOLOG + OMOLOG_POST_APP;
        key = DIAMETRO + suffix;
        diametroPneumaticiOmologazionePost = json.optInt(key);

        key = RAGGIO + suffix;
        raggioPneumaticiOmologazionePost = json.optInt(key);

        key = SPALLA + suffix;
        spallaPneumaticiOmologazionePost = json.optInt(key);

        key = IND_CARICO + suffix;
        indCaricoPneumaticiOmologazionePost = json.optInt(key);

        key = IND_VELOCITA + suffix;
        indVelocitaPneumaticiOmologazionePost = JsonHelper.optNullString(json, key);

        // This block and the next use OMOLOG_INV directly, giving keys such as
        // DiametroOmologazioneInvAnt.
        suffix = OMOLOG_INV + INV_ANT_APP;

        key = DIAMETRO + suffix;
        diametroPneumaticiOmologazioneInvAnt = json.optInt(key);

        key = RAGGIO + suffix;
        raggioPneumaticiOmologazioneInvAnt = json.optInt(key);

        key = SPALLA + suffix;
        spallaPneumaticiOmologazioneInvAnt = json.optInt(key);

        key = IND_CARICO + suffix;
        indCaricoPneumaticiOmologazioneInvAnt = json.optInt(key);

        key = IND_VELOCITA + suffix;
        indVelocitaPneumaticiOmologazioneInvAnt = JsonHelper.optNullString(json, key);

        suffix = OMOLOG_INV + INV_POST_APP;

        key = DIAMETRO + suffix;
        diametroPneumaticiOmologazioneInvPost = json.optInt(key);

        key = RAGGIO + suffix;
        raggioPneumaticiOmologazioneInvPost = json.optInt(key);

        key = SPALLA + suffix;
        spallaPneumaticiOmologazioneInvPost = json.optInt(key);

        key = IND_CARICO + suffix;
        indCaricoPneumaticiOmologazioneInvPost = json.optInt(key);

        key = IND_VELOCITA + suffix;
        indVelocitaPneumaticiOmologazioneInvPost = JsonHelper.optNullString(json, key);

        // Read last, under a key with no measure prefix or side suffix.
        descrizionePneumaticiAcquisto = JsonHelper.optNullString(json, DESCRIZIONE_PNEUMATICI_ACQUISTO);
    }

    /**
     * Builds a new multipart body on each call from the current field values, so it can be called
     * more than once and reflects changes made after construction. Parts are added in the same
     * group order that fillFromJson reads them: id, Acquisto Ant then Post, Omologazione Ant then
     * Post, OmologazioneInv Ant then Post, and the description last.
     */
    public MultipartTypedOutput getMultipart() {
        MultipartTypedOutput multipartTypedOutput = new MultipartTypedOutput();

        multipartTypedOutput.addPart(ID_VEICOLO, new TypedString(idVeicolo));
        // Int measures are sent as decimal text, e.g. a diameter of 17 becomes "17", and a measure
        // missing from the original JSON goes out as "0".
        multipartTypedOutput.addPart(DIAMETRO_ACQUISTO_ANT, new TypedString(Integer.toString(diametroPneumaticiAcquistoAnt)));
        multipartTypedOutput.addPart(RAGGIO_ACQUISTO_ANT, new TypedString(Integer.toString(raggioPneumaticiAcquistoAnt)));
        multipartTypedOutput.addPart(SPALLA_ACQUISTO_ANT, new TypedString(Integer.toString(spallaPneumaticiAcquistoAnt)));
        multipartTypedOutput.addPart(IND_CARICO_ACQUISTO_ANT, new TypedString(Integer.toString(indCaricoPneumaticiAcquistoAnt)));
        // String measures are passed to TypedString as held, with no conversion.
        multipartTypedOutput.addPart(IND_VELOCITA_ACQUISTO_ANT, new TypedString(indVelocitaPneumaticiAcquistoAnt));

        multipartTypedOutput.addPart(DIAMETRO_ACQUISTO_POST, new TypedString(Integer.toString(diametroPneumaticiAcquistoPost)));
        multipartTypedOutput.addPart(RAGGIO_ACQUISTO_POST, new TypedString(Integer.toString(raggioPneumaticiAcquistoPost)));
        multipartTypedOutput.addPart(SPALLA_ACQUISTO_POST, new TypedString(Integer.toString(spallaPneumaticiAcquistoPost)));
        multipartTypedOutput.addPart(IND_CARICO_ACQUISTO_POST, new TypedString(Integer.toString(indCaricoPneumaticiAcquistoPost)));
        multipartTypedOutput.addPart(IND_VELOCITA_ACQUISTO_POST, new TypedString(indVelocitaPneumaticiAcquistoPost));

        multipartTypedOutput.addPart(DIAMETRO_OMOLOGAZ_ANT, new TypedString(Integer.toString(diametroPneumaticiOmologazioneAnt)));
        multipartTypedOutput.addPart(RAGGIO_OMOLOGAZ_ANT, new TypedString(Integer.toString(raggioPneumaticiOmologazioneAnt)));
        multipartTypedOutput.addPart(SPALLA_OMOLOGAZ_ANT, new TypedString(Integer.toString(spallaPneumaticiOmologazioneAnt)));
        multipartTypedOutput.addPart(IND_CARICO_OMOLOGAZ_ANT, new TypedString(Integer.toString(indCaricoPneumaticiOmologazioneAnt)));
        multipartTypedOutput.addPart(IND_VELOCITA_OMOLOGAZ_ANT, new TypedString(indVelocitaPneumaticiOmologazioneAnt));

        multipartTypedOutput.addPart(DIAMETRO_OMOLOGAZ_POST, new TypedString(Integer.toString(diametroPneumaticiOmologazionePost)));
        multipartTypedOutput.addPart(RAGGIO_OMOLOGAZ_POST, new TypedString(Integer.toString(raggioPneumaticiOmologazionePost)));
        multipartTypedOutput.addPart(SPALLA_OMOLOGAZ_POST, new TypedString(Integer.toString(spallaPneumaticiOmologazionePost)));
        multipartTypedOutput.addPart(IND_CARICO_OMOLOGAZ_POST, new TypedString(Integer.toString(indCaricoPneumaticiOmologazionePost)));
        multipartTypedOutput.addPart(IND_VELOCITA_OMOLOGAZ_POST, new TypedString(indVelocitaPneumaticiOmologazionePost));

        multipartTypedOutput.addPart(DIAMETRO_OMOLOGAZ_INV_ANT, new TypedString(Integer.toString(diametroPneumaticiOmologazioneInvAnt)));
        multipartTypedOutput.addPart(RAGGIO_OMOLOGAZ_INV_ANT, new TypedString(Integer.toString(raggioPneumaticiOmologazioneInvAnt)));
        multipartTypedOutput.addPart(SPALLA_OMOLOGAZ_INV_ANT, new TypedString(Integer.toString(spallaPneumaticiOmologazioneInvAnt)));
        multipartTypedOutput.addPart(IND_CARICO_OMOLOGAZ_INV_ANT, new TypedString(Integer.toString(indCaricoPneumaticiOmologazioneInvAnt)));
        multipartTypedOutput.addPart(IND_VELOCITA_OMOLOGAZ_INV_ANT, new TypedString(indVelocitaPneumaticiOmologazioneInvAnt));


        multipartTypedOutput.addPart(DIAMETRO_OMOLOGAZ_INV_POST, new TypedString(Integer.toString(diametroPneumaticiOmologazioneInvPost)));
        multipartTypedOutput.addPart(RAGGIO_OMOLOGAZ_INV_POST, new TypedString(Integer.toString(raggioPneumaticiOmologazioneInvPost)));
        multipartTypedOutput.addPart(SPALLA_OMOLOGAZ_INV_POST, new TypedString(Integer.toString(spallaPneumaticiOmologazioneInvPost)));
        multipartTypedOutput.addPart(IND_CARICO_OMOLOGAZ_INV_POST, new TypedString(Integer.toString(indCaricoPneumaticiOmologazioneInvPost)));
        multipartTypedOutput.addPart(IND_VELOCITA_OMOLOGAZ_INV_POST, new TypedString(indVelocitaPneumaticiOmologazioneInvPost));

        multipartTypedOutput.addPart(DESCRIZIONE_PNEUMATICI_ACQUISTO, new TypedString(descrizionePneumaticiAcquisto));

        return multipartTypedOutput;
    }
}
