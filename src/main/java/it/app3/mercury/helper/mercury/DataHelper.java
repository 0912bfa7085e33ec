/*
 * Refreshes the locally stored lookup lists by downloading them one after another: damage
 * positions, damage types, damage importances, piazzali, users, plates and delegates. Each
 * request's finish callback sorts its list where needed and hands it to the storage manager. Only
 * then does it start the next request, so a refresh has at most one download in flight. A run ends
 * with onDownloadSuccess after the last list and the update date are stored, or with an error or
 * no-network call at the first step that cannot go on. Every callback calls the listener directly,
 * so set it before calling refreshDataLists.
 */
package it.app3.mercury.helper.mercury;

import android.app.Activity;

import it.app3.android.blowfish.Blowfish;
import it.app3.android.blowfish.OnErrorListener;
import it.app3.android.blowfish.OnFinishListener;
import it.app3.android.blowfish.exception.BlowFishError;
import it.app3.mercury.helper.NetworkHelper;
import it.app3.mercury.models.Delegato;
import it.app3.mercury.models.ImportanzaDanno;
import it.app3.mercury.models.Piazzale;
import it.app3.mercury.models.PosizioneDanno;
import it.app3.mercury.models.TipoDanno;
import it.app3.mercury.models.Utente;
import it.app3.mercury.network.api.ImportanzeDannoRequest;
import it.app3.mercury.network.api.ListaDelegatiRequest;
import it.app3.mercury.network.api.ListaPiazzaliRequest;
import it.app3.mercury.network.api.ListaTargheRequest;
import it.app3.mercury.network.api.ListaUtentiRequest;
import it.app3.mercury.network.api.PosizioniDannoRequest;
import it.app3.mercury.network.api.TipiDannoRequest;
import it.app3.mercury.storage.MercuryStorageManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class DataHelper {
    /**
     * A refresh run stops at the first error or missing connection, so after either of those calls
     * no later step runs and onDownloadSuccess does not follow.
     */
    public interface DownloadStatusListener {
        public void onDownloadSuccess();
        public void onDownloadError();
        public void onNoNetworkError();
    }

    private MercuryStorageManager storageManager;
    private DownloadStatusListener listener;
    private Activity activity;

    /**
     * The listener is not set here; pair this with setDownloadStatusListener before starting a
     * refresh.
     */
    public DataHelper(Activity activity) {
        this.storageManager = new MercuryStorageManager(activity);
        this.activity = activity;
    }

    /**
     * Returns right after starting the first step; the rest of the chain and its outcome arrive
     * later through the request callbacks.
     */
    public void refreshDataLists() {
        downloadPosizioniDanniList();
    }

    public void setDownloadStatusListener(DownloadStatusListener listener) {
        this.listener = listener;
    }

    /**
     * First step of the chain; its finish callback is the only place that starts getTipiDanno.
     */
    private void downloadPosizioniDanniList() {
        PosizioniDannoRequest request = new PosizioniDannoRequest(activity);

        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                // A failed step ends the chain here: no later request is built, lists stored by
                // earlier steps are kept, and the last update date is not written.
                listener.onDownloadError();
            }
        });

        request.setOnFinishListener(new OnFinishListener<List<PosizioneDanno>>() {
            @Override
            public void onFinish(List<PosizioneDanno> result, boolean fromOfflineSupport) {
                // Sorts in place by descrizione using String.compareTo, which is case-sensitive:
                // "Tetto" comes before "porta" because uppercase letters sort before lowercase
                // ones.
                Collections.sort(result, new Comparator<PosizioneDanno>() {
                    @Override
                    public int compare(PosizioneDanno posizioneDanno, PosizioneDanno posizioneDanno2) {
                        return posizioneDanno.getDescrizione().compareTo(posizioneDanno2.getDescrizione());
                    }
                });

                storageManager.storeListaPosizioniDanni(result);

                getTipiDanno();
            }
        });

        // Connectivity is checked again at every step, so a connection lost part-way reports
        // onNoNetworkError after some lists have already been replaced.
        if (NetworkHelper.networkConnected(activity)) {
            Blowfish.start(request);
        } else {
            listener.onNoNetworkError();
        }
    }

    /**
     * Second step, started from the positions callback; same error, sort and no-network handling
     * as the first.
     */
    private void getTipiDanno() {
        TipiDannoRequest request = new TipiDannoRequest(activity);

        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                listener.onDownloadError();
            }
        });

        request.setOnFinishListener(new OnFinishListener<List<TipoDanno>>() {
            @Override
            public void onFinish(List<TipoDanno> result, boolean fromOfflineSupport) {
                Collections.sort(result, new Comparator<TipoDanno>() {
                    @Override
                    public int compare(TipoDanno tipoDanno, TipoDanno tipoDanno2) {
                        return tipoDanno.getDescrizione().compareTo(tipoDanno2.getDescrizione());
                    }
                });

                storageManager.storeListaTipiDanno(result);

                getGravitaDanno();
            }
        });

        if (NetworkHelper.networkConnected(activity)) {
            Blowfish.start(request);
        } else {
            listener.onNoNetworkError();
        }
    }

    /**
     * Third step, started from the types callback; importances are sorted by descrizione like
     * positions and types.
     */
    private void getGravitaDanno() {
        ImportanzeDannoRequest request = new ImportanzeDannoRequest(activity);

        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError error) {
                listener.onDownloadError();
            }
        });

        request.setOnFinishListener(new OnFinishListener<List<ImportanzaDanno>>() {
            @Override
            public void onFinish(List<ImportanzaDanno> result, boolean fromOfflineSupport) {
                Collections.sort(result, new Comparator<ImportanzaDanno>() {
                    @Override
                    public int compare(ImportanzaDanno importanzaDanno, ImportanzaDanno importanzaDanno2) {
                        return importanzaDanno.getDescrizione().compareTo(importanzaDanno2.getDescrizione());
                    }
                });

                storageManager.storeListaImportanzeDanni(result);

                getListaPiazzali();
            }
        });

        if (NetworkHelper.networkConnected(activity)) {
            Blowfish.start(request);
        } else {
            listener.onNoNetworkError();
        }
    }

    private void getListaPiazzali() {
        ListaPiazzaliRequest request = new ListaPiazzaliRequest(activity);

        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                listener.onDownloadError();
            }
        });

        // Piazzali are stored in the order the request returns them; this is the only list in the
        // chain that is not sorted here.
        request.setOnFinishListener(new OnFinishListener<List<Piazzale>>() {
            @Override
            public void onFinish(List<Piazzale> piazzali, boolean fromOfflineSupport) {
                storageManager.storeListaPiazzali(piazzali);

                getListaUtenti();
            }
        });

        if (NetworkHelper.networkConnected(activity)) {
            Blowfish.start(request);
        } else {
            listener.onNoNetworkError();
        }
    }

    private void getListaUtenti() {
        ListaUtentiRequest request = new ListaUtentiRequest(activity, false);

        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                listener.onDownloadError();
            }
        });

        request.setOnFinishListener(new OnFinishListener<List<Utente>>() {
            @Override
            public void onFinish(List<Utente> utenti, boolean fromOfflineSupport) {
                // Users and delegates are ordered by denominazione rather than descrizione, with
                // the same case-sensitive String comparison.
                Collections.sort(utenti, new Comparator<Utente>() {
                    @Override
                    public int compare(Utente utente, Utente utente2) {
                        return utente.getDenominazione().compareTo(utente2.getDenominazione());
                    }
                });

                storageManager.storeListaUtenti(utenti);

                getListaTarghe();
            }
        });

        if (NetworkHelper.networkConnected(activity)) {
            Blowfish.start(request);
        } else {
            listener.onNoNetworkError();
        }
    }

    private void getListaTarghe() {
        ListaTargheRequest request = new ListaTargheRequest(activity);

        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                listener.onDownloadError();
            }
        });

        request.setOnFinishListener(new OnFinishListener<List<String>>() {
            @Override
            public void onFinish(List<String> targhe, boolean fromOfflineSupport) {
                // Plates use plain String order, so digits sort before letters: "1AB" precedes
                // "AB1".
                Collections.sort(targhe, new Comparator<String>() {
                    @Override
                    public int compare(String targa, String targa2) {
                        return targa.compareTo(targa2);
                    }
                });

                storageManager.storeListaTarghe(targhe);

                getListaDelegati();
            }
        });

        if (NetworkHelper.networkConnected(activity)) {
            Blowfish.start(request);
        } else {
            listener.onNoNetworkError();
        }
    }

    /**
     * Last step; unlike the others, its finish callback ends the chain instead of starting another
     * request.
     */
    private void getListaDelegati() {
        ListaDelegatiRequest request = new ListaDelegatiRequest(activity);

        request.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(BlowFishError blowFishError) {
                listener.onDownloadError();
            }
        });

        request.setOnFinishListener(new OnFinishListener<List<Delegato>>() {
            @Override
            public void onFinish(List<Delegato> delegati, boolean fromOfflineSupport) {
                Collections.sort(delegati, new Comparator<Delegato>() {
                    @Override
                    public int compare(Delegato delegato, Delegato delegato2) {
                        return delegato.getDenominazione().compareTo(delegato2.getDenominazione());
                    }
                });

                storageManager.storeListaDelegati(delegati);
                // Written only after the delegates, the last list, are stored, so the date marks
                // the most recent refresh in which every step succeeded.
                storageManager.storeDataUltimoAggiornamento(new Date());

                // Reached only when all seven steps have finished; nothing after this call touches
                // the storage.
                listener.onDownloadSuccess();
            }
        });

        if (NetworkHelper.networkConnected(activity)) {
            Blowfish.start(request);
        } else {
            listener.onNoNetworkError();
        }
    }
}
