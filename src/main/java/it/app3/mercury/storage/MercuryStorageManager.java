package it.app3.mercury.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import it.app3.android.blowfish.auth.Credentials;
import it.app3.android.ut.store.AndroidStore;
import it.app3.mercury.helper.ConverterHelper;
import it.app3.mercury.helper.DateHelper;
import it.app3.mercury.helper.mercury.IOHelper;
import it.app3.mercury.helper.mercury.VerbaliHelper;
import it.app3.mercury.models.Appuntamento;
import it.app3.mercury.models.Delegato;
import it.app3.mercury.models.ImportanzaDanno;
import it.app3.mercury.models.MovementType;
import it.app3.mercury.models.Perizia;
import it.app3.mercury.models.Piazzale;
import it.app3.mercury.models.PosizioneDanno;
import it.app3.mercury.models.TipoDanno;
import it.app3.mercury.models.Utente;
import it.app3.mercury.models.local.Verbale;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Classe adibita al salvataggio e recupero delle risorse sullo store
 */
public class MercuryStorageManager {

    private static final String TAG = MercuryStorageManager.class.getSimpleName();
    private AndroidStore mStore;
    private Context context;

    private static final String PASSWORD = "password";
    private static final String USERNAME = "username";
    private static final String USER_ID = "user_serial";

    private static final String DATA_ULTIMO_AGGIORNAMENTO = "data_ultimo_aggiornamento";

    private static final String LISTA_POSIZIONI_DANNI = "lista_posizioni_danni";
    private static final String LISTA_TIPI_DANNO = "lista_tipi_danno";
    private static final String LISTA_IMPORTANZE_DANNI = "lista_importanze_danni";
    private static final String LISTA_PIAZZALI = "lista_piazzali";
    private static final String LISTA_UTENTI = "lista_utenti";
    private static final String LISTA_TARGHE = "lista_targhe";
    private static final String LISTA_DELEGATI = "lista_delegati";
    private static final String LISTA_TIPOLOGIE_MOVIMENTI = "lista_tipologie_movimenti";

    /** Firma dell'utente */
    private static final String FIRMA_OPERATORE = "firma_operatore";

    private static final String PERIZIA = "perizia";

    /** Prefisso per la firma dei clienti */
    private static final String FIRMA_CLIENTE = "firma_cliente";

    private static final String LISTA_VERBALI = "lista_verbali";
    private static final String VERBALE_FILE_NAME_PREFIX = "verbale_";
    private static final String CONTRATTO_FILE_NAME_PREFIX = "contratto_";
    private static final String CONTRATTO_FILE_EXTENSION = ".pdf";

    /**
     * Costruttore
     * @param context Contesto di esecuzione
     */
    public MercuryStorageManager(Context context) {
        mStore = getStore(context);
        this.context = context;
    }

    /**
     * Metodo di istanziazione dello store
     * @param context Contesto di esecuzione
     * @return Store istanziato
     */
    private AndroidStore getStore(Context context) {
        if (mStore == null) {
            mStore = new AndroidStore(context);
        }
        return mStore;
    }

    /**
     * Metodo per salvare le credenziali
     * @param username Username
     * @param password Password
     */
    public void storeUserCredentials(String username, String password) {
        mStore.storeObject(USERNAME, username, AndroidStore.StoreType.Persistent);
        mStore.storeObject(PASSWORD, password, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per salvare l'id dell'utente loggato
     * @param userId Id utente
     */
    public void storeLoggedUserId(String userId) {
        mStore.storeObject(USER_ID, userId, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per recuperare le credenziali
     * @return Credenziali recuperate o null in caso di credenziali non trovate
     */
    public Credentials loadUserCredentials() {
        String username = loadUsername();
        String password = loadPassword();
        if (username == null || password == null)
            return null;
        else return new Credentials(username, password);
    }

    /**
     * Metodo per recuperare l'username
     * @return Username recuperato
     */
    private String loadUsername() {
        return (String) mStore.loadObject(USERNAME, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per recuperare la password
     * @return password recuperata
     */
    private String loadPassword() {
        return (String) mStore.loadObject(PASSWORD, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per recuperare l'id dell'utente loggato
     * @return id operatore
     */
    private String loadUserId() {
        return (String) mStore.loadObject(USER_ID, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per ottenere l'utente loggato
     * @return Utente loggato
     */
    public Utente getLoggedUser() {
        String idUser = loadUserId();
        List<Utente> lista = loadListaUtenti();
        Utente user = null;
        if (lista != null) {
            for (Utente utente : lista)
                if (utente.getIdUtente().equalsIgnoreCase(idUser)) {
                    user = utente;
                    break;
                }
        }
        return user;
    }

    /**
     * Metodo per pulire l'utente salvato
     */
    public void clearUserCredentials() {
        mStore.removeObject(USERNAME, AndroidStore.StoreType.Persistent);
        mStore.removeObject(PASSWORD, AndroidStore.StoreType.Persistent);
        mStore.removeObject(USER_ID, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per verificare la presenza di un Utente
     * @return true se esiste un utente, false altrimenti
     */
    public boolean hasUserCredential() {
        Credentials credentials = loadUserCredentials();
        return !(credentials == null);
    }

    /**
     * Metodo per salvare la data dell'ultimo aggiornamento effettuato
     * @param date Data desiderata
     */
    public void storeDataUltimoAggiornamento(Date date) {
        mStore.storeObject(DATA_ULTIMO_AGGIORNAMENTO, date, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare la data dell'ultimo aggiornamento
     */
    public Date loadDataUltimoAggiornamento() {
        return (Date) mStore.loadObject(DATA_ULTIMO_AGGIORNAMENTO, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per cancellare la data dell'ultimo aggiornamento
     */
    public void clearDataUltimoAggiornamento() {
        mStore.removeObject(DATA_ULTIMO_AGGIORNAMENTO, AndroidStore.StoreType.Persistent);
    }


    /**
     * Metodo per salvare le posizioni danni
     * @param lista Lista di posizioni danni
     */
    public void storeListaPosizioniDanni(List<PosizioneDanno> lista) {
        mStore.storeObject(LISTA_POSIZIONI_DANNI, lista, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare la lista delle posizioni danni
     * @return Lista delle posizioni di danno caricata o null in caso di errore
     */
    public List<PosizioneDanno> loadListaPosizioniDanni() {
        return (List<PosizioneDanno>) mStore.loadObject(LISTA_POSIZIONI_DANNI, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per salvare i tipi di danno
     * @param lista Lista di tipi di danno
     */
    public void storeListaTipiDanno(List<TipoDanno> lista) {
        mStore.storeObject(LISTA_TIPI_DANNO, lista, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare la lista dei tipi di danno
     * @return lista dei tipi di danno caricata o null in caso di errore
     */
    public List<TipoDanno> loadListaTipiDanno() {
        return (List<TipoDanno>) mStore.loadObject(LISTA_TIPI_DANNO, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per salvare le importanze danni sullo store
     * @param lista Lista di importanze danni
     */
    public void storeListaImportanzeDanni(List<ImportanzaDanno> lista) {
        mStore.storeObject(LISTA_IMPORTANZE_DANNI, lista, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare le importanze danni dallo store
     * @return Lista di importanze danni
     */
    public List<ImportanzaDanno> loadListaImportanzeDanni() {
        return (List<ImportanzaDanno>) mStore.loadObject(LISTA_IMPORTANZE_DANNI, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per salvare i piazzali sullo storage
     * @param lista Lista di piazzali
     */
    public void storeListaPiazzali(List<Piazzale> lista) {
        mStore.storeObject(LISTA_PIAZZALI, lista, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare la lista di piazzali dallo store
     * @return Lista di piazzali caricata o null in caso di errore
     */
    public List<Piazzale> loadListaPiazzali() {
        return (List<Piazzale>) mStore.loadObject(LISTA_PIAZZALI, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per salvare la lista degli utenti sullo store
     * @param lista Lista degli utenti da salvare
     */
    public void storeListaUtenti(List<Utente> lista) {
        mStore.storeObject(LISTA_UTENTI, lista, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare la lista degli utenti dallo store
     * @return Lista degli utenti
     */
    public List<Utente> loadListaUtenti() {
        return (List<Utente>) mStore.loadObject(LISTA_UTENTI, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per salvare la lista delle targhe sullo store
     * @param lista Lista  di targhe
     */
    public void storeListaTarghe(List<String> lista) {
        mStore.storeObject(LISTA_TARGHE, lista, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare la lista delle targhe dallo store
     * @return Lista delle targhe caricata
     */
    public List<String> loadListaTarghe() {
        return (List<String>) mStore.loadObject(LISTA_TARGHE, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per salvare la lista dei delegati sullo store
     * @param lista Lista delegati
     */
    public void storeListaDelegati(List<Delegato> lista) {
        mStore.storeObject(LISTA_DELEGATI, lista, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare la lista dei delegati dallo store
     * @return Lista dei delegati caricata
     */
    public List<Delegato> loadListaDelegati() {
        return (List<Delegato>) mStore.loadObject(LISTA_DELEGATI, AndroidStore.StoreType.Persistent);
    }


    /**
     * Metodo per salvare la lista delle tipologie di movimenti
     * @param lista Lista di tipologia di movimenti
     */
    public void storeListaTipologiaMovimenti(List<MovementType> lista) {
        mStore.storeObject(LISTA_TIPOLOGIE_MOVIMENTI, lista, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare la lista delle tipologie di movimenti
     * @return Lista di tipologie di movimenti
     */
    public List<MovementType> loadListaTipologieMovimenti(){
        return (List<MovementType>) mStore.loadObject(LISTA_TIPOLOGIE_MOVIMENTI, AndroidStore.StoreType.Persistent);
    }


    /**
     * Metodo per salvare la firma dell'operatore
     * @param bitmap Firma dell'operatore
     */
    public void storeFirmaOperatore(Bitmap bitmap) {
        mStore.storeFile(FIRMA_OPERATORE, ConverterHelper.bitmapToByteArray(bitmap), AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare la firma dell'operatore
     * @return Bitmap contenente la firma o null
     */
    public Bitmap loadFirmaOperatore() {
        try{
            return ConverterHelper.getBitmap(mStore.loadFile(FIRMA_OPERATORE, AndroidStore.StoreType.Persistent));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Metodo per cancellare la firma dell'operatore
     */
    public void clearFirmaOperatore() {
        mStore.removeFile(FIRMA_OPERATORE, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per verificare se l'utente ha salvato la propria firma
     * @return esito della verifica
     */
    public boolean hasFirmaOperatore() {
        return !(loadFirmaOperatore() == null);
    }

    /**
     * Metodo per salvare la firma del cliente
     * @param bitmap Firma da salvare
     * @param idAppuntamento Id dell'appuntamento
     */
    public void storeFirmaCliente(Bitmap bitmap, String idAppuntamento) {
        String fileName = getFirmaClienteStorageId(idAppuntamento);
        mStore.storeFile(fileName, ConverterHelper.bitmapToByteArray(bitmap), AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare la firma del cliente
     * @param idAppuntamento Id dell'appuntamento
     * @return Bitmap della firma
     */
    public Bitmap loadFirmaCliente(String idAppuntamento) {
        try{
            String fileName = getFirmaClienteStorageId(idAppuntamento);
            return ConverterHelper.getBitmap(mStore.loadFile(fileName, AndroidStore.StoreType.Persistent));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Metodo per cancellare la firma del cliete
     * @param idAppuntamento Id dell'appuntamento
     */
    public void clearFirmaCliente(String idAppuntamento) {
        String fileName = getFirmaClienteStorageId(idAppuntamento);
        mStore.removeFile(fileName, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per verificare salvataggio firma del cliete
     * @param idAppuntamento Id dell'appuntamento
     * @return Esito della verifica
     */
    public boolean hasFirmaCliente(String idAppuntamento) {
        return !(loadFirmaCliente(idAppuntamento) == null);
    }

    /**
     * Metodo per salvare la parizia sullo storage
     * @param perizia Perizia da salvare
     */
    public void storePerizia(Perizia perizia) {
        mStore.storeObject(PERIZIA, perizia, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare la perizia
     * @return Perizia caricata o null
     */
    public Perizia loadPerizia() {
        return (Perizia) mStore.loadObject(PERIZIA, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per costruire il nome del file contente la firma del cliente
     * @param idAppuntamento Id dell' appuntamento
     * @return Stringa rappresentante il nome
     */
    private String getFirmaClienteStorageId(String idAppuntamento) {
        return FIRMA_CLIENTE + "_" + idAppuntamento;
    }

    // GESTIONE VERBALE

    /**
     * Metodo per salvare un Verbale
     * @param verbale Verbale da salvare
     */
    public void storeVerbale(Verbale verbale) {
        List<Verbale> verbali = loadListaVerbali();

        int idx = indexVerbale(verbale);
        if (idx == -1) {
            verbali.add(0, verbale);
        } else {
            verbali.set(idx, verbale);
        }

        storeListaVerbali(verbali);
    }

    /**
     * Metodo per caricare un verbale
     * @param idAppuntamento Id dell'appuntamento
     * @return Verbale caricato
     */
    public Verbale loadVerbale(String idAppuntamento) {
        return VerbaliHelper.getVerbale(loadListaVerbali(), idAppuntamento);
    }

    /**
     * Metodo per rimuovere i dati di un verbale
     * @param verbale Verbale di cui eliminare contratto firmato e firma del cliente
     */
    private void clearDataVerbale(Verbale verbale) {
        if (verbale.getAppuntamento().getStatus() == Appuntamento.STATUS.NUOVO ||
                verbale.getAppuntamento().getStatus() == Appuntamento.STATUS.MODIFICATO) {
            Log.d(TAG, "Verbale non chiuso, niente da eliminare");
        } else {
            String filePath = getContrattoFirmatoFilePath(verbale.getAppuntamento().getIdAppuntamento());
            clearContrattoFirmato(filePath);
            clearFirmaCliente(verbale.getAppuntamento().getIdAppuntamento());
        }
    }

    /**
     * Mteodo che restituisce l'indice del verbale all'interno della lista di verbali
     * @param verbale Verbale attuale
     * @return  Index
     */
    private int indexVerbale(Verbale verbale) {
        List<Verbale> listaVerbali = loadListaVerbali();
        if (listaVerbali == null)
            return -1;

        for (int i = 0; i < listaVerbali.size(); i++)
            if (listaVerbali.get(i).equals(verbale))
                return i;

        return -1;
    }

    /**
     * Metodo per salvare la lista dei verbali sullo storage
     * @param verbali Lista da salvare
     */
    public void storeListaVerbali(List<Verbale> verbali) {
        Log.d(TAG, "LUNGHEZZA LISTA: " + verbali.size());
        mStore.storeObject(LISTA_VERBALI, verbali, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare la lista dei verbali
     * @return Lslta dei verbali
     */
    public List<Verbale> loadListaVerbali() {
        if (mStore.loadObject(LISTA_VERBALI, AndroidStore.StoreType.Persistent) == null)
            storeListaVerbali(new ArrayList<>());
        return (List<Verbale>) mStore.loadObject(LISTA_VERBALI, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare la lista de verbali in base alla data
     * @param data Data desiderata
     * @return la lista filttrata
     */
    public List<Verbale> loadListaVerbali(Date data) {
        return VerbaliHelper.filtraVerbaliPerData(loadListaVerbali(), data);
    }

    /**
     * Metodo per caricare la lista di verbali con un certo stato
     * @param status Stato desiderato
     * @return Lista dei verbali richiesti
     */
    public List<Verbale> loadListaVerbali(Appuntamento.STATUS status) {
        return VerbaliHelper.filtraVerbaliConStato(loadListaVerbali(), status);
    }

    /**
     * Metodo per cancellare la lista dei verbali
     */
    public void clearListaVerbali() {
        Iterator<Verbale> iterator = loadListaVerbali().iterator();
        while (iterator.hasNext()) {
            this.clearDataVerbale(iterator.next());
            iterator.remove();
        }

        mStore.removeObject(LISTA_VERBALI, AndroidStore.StoreType.Persistent);
    }

    /**
     * Metodo per caricare i verbali chiusi ma non ancora sincronizzati
     * @return la lista di verbali da sincronizzare
     */
    public List<Verbale> loadListaVerbaliDaSincronizzare() {
        return VerbaliHelper.filtraVerbaliConStato(loadListaVerbali(), Appuntamento.STATUS.CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO);
    }

    /**
     * Metodo per controllare nella lista dei verbali se ce ne sono altri chiusi ma non ancora sincronizzati
     * @param verbaleAttuale verbale da escludere dal controllo
     * @param oggi Data di oggi
     * @return true se ci sono verbali nella lista con le caratteristiche indicate
     */
    public boolean hasAltriAppuntamentiDaSincronizzare(Verbale verbaleAttuale, Date oggi) {
        List<Verbale> lista = loadListaVerbali();
        if (lista.size() == 0)
            return false;
        boolean presenti = false;
        for (Verbale verbale : lista) {
            if (verbale.equals(verbaleAttuale))
                continue;
            if (verbale.getAppuntamento().getStatus() == Appuntamento.STATUS.CHIUSO_DEFINITIVAMENTE_MA_NON_SINCRONIZZATO) {
                presenti = true;
                break;
            }
        }
        return presenti;
    }

    /**
     * Metodo per ottenere il percorso del contratto firmato
     * @param idAppuntamento Id dell'appuntamento
     * @return Percorso staticamente determinato
     */
    public String getContrattoFirmatoFilePath(String idAppuntamento) {
        return context.getExternalFilesDir(null) + "/" + CONTRATTO_FILE_NAME_PREFIX
                + idAppuntamento.replace("-", "_") + CONTRATTO_FILE_EXTENSION;
    }

    /**
     * Metodo per eliminare il file del contratto firmato
     * @param filePath Percorso del file contratto
     * @return Esito dell'operazione
     */
    private boolean clearContrattoFirmato(String filePath) {
        return IOHelper.removeFile(filePath);
    }

    /**
     * Metodo per copiare il verbale nella cartella Download del dispositivo
     * @param file File rappresentante il verbale
     * @param verbale Verbale da copiare
     * @throws IOException Eccezione sollevata in caso di errore del salvataggio
     */
    public void copyVerbaleToDownloadDir(File file, Verbale verbale) throws IOException {
        if (!file.exists())
            return;

        String outputDirPath =  Environment.getExternalStoragePublicDirectory
                (Environment.DIRECTORY_DOWNLOADS).getPath() + File.separator + "Mercury";
        File outputDirectory = new File(outputDirPath);
        if (!outputDirectory.exists()) {
            outputDirectory.mkdir();
        }

        Calendar calendarPerizia = Calendar.getInstance();
        calendarPerizia.setTime(verbale.getDataPerizia());

        File outputFile = new File(
                outputDirectory.getPath() + File.separator + VERBALE_FILE_NAME_PREFIX + DateHelper.formatDateWithTime(
                        verbale.getDataPerizia()) + "_" + verbale.getAppuntamento().getTarga() + ".pdf");

        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(file).getChannel();
            destination = new FileOutputStream(outputFile).getChannel();
            destination.transferFrom(source, 0, source.size());
        } finally {
            if (source != null)
                source.close();
            if (destination != null)
                destination.close();
        }
    }
}
