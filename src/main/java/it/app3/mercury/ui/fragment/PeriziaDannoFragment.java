/*
 * Lets the user mark vehicle damage on one of four views chosen by tipologia: tapping the image
 * places a numbered point, and a detail panel edits its position, type, description, severity and
 * up to three photos. onCreate loads the reference lists and the Perizia through
 * MercuryStorageManager. Once the image frame has been laid out, onViewCreated draws one marker
 * per saved point from its percentage coordinates. A tap creates a grey temporary marker with an
 * empty editable panel; saving validates the form, writes the Punto into the Perizia and redraws,
 * while discarding deletes any photos taken for it. The fields photo_1_gallery to photo_3_gallery,
 * isTemporaryPoint, isModifying and puntoSelezionato carry the edited point's state between the
 * touch, panel, camera and save paths, and onPauseFragment stores the Perizia that
 * onResumeFragment reloads.
 */
package it.app3.mercury.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import it.app3.android.ut.adapter.SimpleDtoAdapter;
import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.dto.PosizioneDannoDto;
import it.app3.mercury.dto.TipoDannoDto;
import it.app3.mercury.helper.GalleryHelper;
import it.app3.mercury.helper.mercury.ListHelper;
import it.app3.mercury.helper.mercury.MercuryDialogHelper;
import it.app3.mercury.helper.mercury.PhotoHelper;
import it.app3.mercury.helper.mercury.PuntoViewHelper;
import it.app3.mercury.interfaces.FragmentLifecycle;
import it.app3.mercury.models.ImportanzaDanno;
import it.app3.mercury.models.Perizia;
import it.app3.mercury.models.PosizioneDanno;
import it.app3.mercury.models.Punto;
import it.app3.mercury.models.TipoDanno;
import it.app3.mercury.storage.MercuryStorageManager;
import it.app3.mercury.ui.activity.PeriziaActivity;
import it.app3.mercury.ui.activity.VisualizzaFotografieActivity;
import it.app3.mercury.widget.MercuryToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * onPauseFragment and onResumeFragment come from FragmentLifecycle, not from the platform
 * lifecycle, so they run only when the caller of that interface invokes them; onCreate,
 * onViewCreated and onDestroy are the platform callbacks.
 */
public class PeriziaDannoFragment extends Fragment implements FragmentLifecycle
{
    /**
     * Values for tipologia; each one picks the section title, the visible shadow overlay, the
     * selected pager indicator and which damage positions the position spinner offers.
     */
    public static final int INTERNI = 0;
    public static final int PONTE_CENTRALE = 1;
    public static final int FIANCATA_DESTRA = 2;
    public static final int FIANCATA_SINISTRA = 3;

    private static final String TAG = "PeriziaDannoFragment";
    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the same
     * constants.
     */
    private static final String PARAM_TIPOLOGIA = "parametro_tipologia";
    private static final String PARAM_ID_APPUNTAMENTO = "parametro_id_appuntamento";
    private static final String PARAM_READ_ONLY = "parametro_read_only";
    private static final String PARAM_IS_SOSTITUTIVO = "parametro_is_sostitutivo";
    /**
     * Request code passed to startActivityForResult by the camera launch and checked in
     * onActivityResult to recognise the photo result.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 1;

    /**
     * Spinner adapters filled once in loadInfoDannoData; their item order matches
     * listaPosizioniDanno and listaTipiDanno index for index, which the index lookups for an
     * existing point rely on.
     */
    private SimpleDtoAdapter<PosizioneDanno,PosizioneDannoDto> adapterPosizioneDanni;
    private SimpleDtoAdapter<TipoDanno,TipoDannoDto> adapterTipiDanni;

    private MercuryStorageManager storageManager;
    private Perizia perizia;
    private List<TipoDanno> listaTipiDanno;
    private List<ImportanzaDanno> listaImportanzaDanno;
    private boolean readOnly;
    private boolean isSostitutivo;
    private LinearLayout listaPuntiLinearLayout;

    private String idAppuntamento;
    /**
     * Positions filtered for the current tipologia, in the same order as adapterPosizioneDanni, so
     * a list index is also a spinner position.
     */
    private List<PosizioneDanno> listaPosizioniDanno = new ArrayList<>();
    private int tipologia;
    /**
     * Placeholder entries put at index 0 of both spinners; validateAndGetPointIfValid compares the
     * selected item to them with equals and refuses to save while either is selected.
     */
    private PosizioneDanno fakePosizioneDanno;
    private TipoDanno fakeTipoDanno;
    /**
     * Marker views for the saved points currently drawn on the image; rebuilt by addDanniOnImage
     * and scanned to deselect markers or to find a marker by its number.
     */
    private List<View> listaViewPunti;
    /**
     * Point whose detail is shown; null while a new point is being placed, in which case
     * getImageName names photos with the Perizia's next reference number.
     */
    private Punto puntoSelezionato;
    /**
     * Set while the swipe warning is open so repeated swipe attempts do not stack several dialogs.
     */
    private boolean isSwipeDialogShowed;
    /**
     * Size of the image frame captured on its first global layout; marker margins are computed
     * from these, so they stay 0 until that layout has happened.
     */
    private int puntiFrameLayoutWidth;
    private int puntiFrameLayoutHeight;
    /**
     * Full paths of up to three photos for the point being edited; a null slot is free, and slots
     * are filled in order 1, 2, 3 by setProperPhotoPath.
     */
    private String photo_1_gallery;
    private String photo_2_gallery;
    private String photo_3_gallery;
    /**
     * True while the panel shows an unsaved new point; only then does removeTemporaryPhotos delete
     * files from the photo slots.
     */
    private boolean isTemporaryPoint = false;
    /**
     * True after the user pressed the modify button on an existing point;
     * hasTemporaryPointNotSaved treats it as pending work, just like a temporary marker.
     */
    private boolean isModifying;

    public PeriziaDannoFragment()
    {
        // Required empty public constructor
    }

    /**
     * Parameters go into the arguments Bundle rather than fields, since the platform restores a
     * fragment's arguments when it recreates the fragment; onCreate reads them back.
     */
    public static PeriziaDannoFragment newInstance(int tipologia, String idAppuntamento,boolean readOnly,boolean isSostitutivo)
    {
        PeriziaDannoFragment fragment = new PeriziaDannoFragment();
        Bundle args = new Bundle();
        args.putInt(PARAM_TIPOLOGIA,tipologia);
        args.putString(PARAM_ID_APPUNTAMENTO,idAppuntamento);
        args.putBoolean(PARAM_READ_ONLY,readOnly);
        args.putBoolean(PARAM_IS_SOSTITUTIVO,isSostitutivo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adapters and listaViewPunti are created before loadInfoDannoData fills them, and
     * loadInfoDannoData creates storageManager, which loadPerizia needs: with a null
     * storageManager it loads nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            tipologia = getArguments().getInt(PARAM_TIPOLOGIA);
            idAppuntamento = getArguments().getString(PARAM_ID_APPUNTAMENTO);
            readOnly = getArguments().getBoolean(PARAM_READ_ONLY);
            isSostitutivo = getArguments().getBoolean(PARAM_IS_SOSTITUTIVO);
        }
        // Enables onOptionsItemSelected for the toolbar's home and forward items.
        setHasOptionsMenu(true);
        adapterPosizioneDanni = new SimpleDtoAdapter<>(getActivity());
        adapterTipiDanni = new SimpleDtoAdapter<>(getActivity());
        listaViewPunti = new ArrayList<>();
        loadInfoDannoData();
        loadPerizia();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_perizia_danno,container,false);
    }

    /**
     * Every setup helper below reads widgets through getView(), which is already set when
     * onViewCreated runs. idAppuntamento must be non-null here, since equals is called on it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // With the EMPTY_APPOINTMENT_ID appointment id, the photo controls are hidden. Photo names
        // are built from this id.
        if (idAppuntamento.equals(PeriziaActivity.EMPTY_APPOINTMENT_ID))
        {
            view.findViewById(R.id.scatta_foto_button).setVisibility(View.GONE);
            view.findViewById(R.id.visualizza_fotografie_textview).setVisibility(View.GONE);
        }

        // Title, subtitle, overlay, touch handling, closed detail panel, spinner adapters and
        // pager indicator are all configured from tipologia and readOnly.
        setProperSectionTitle();
        setProperSubtitle();
        setProperOmbraImmaginePerizia();
        setProperImageTouchListener();
        hideDettaglioPunto();
        setUpSpinner();
        setProperViewPagerIndicator();
        // Width and height are 0 until the frame is measured, so marker placement waits for the
        // first global layout pass instead of running here.
        final FrameLayout carImageFrameLayout = view.findViewById(R.id.perizia_image_framelayout);
        ViewTreeObserver vto = carImageFrameLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Size is stored before addDanniOnImage because addPointViewToMap converts each
                // point's percentages with these fields.
                puntiFrameLayoutHeight = carImageFrameLayout.getHeight();
                puntiFrameLayoutWidth = carImageFrameLayout.getWidth();
                addDanniOnImage();

                // The listener removes itself after the first pass, so later layout passes do not
                // rebuild the markers; removeOnGlobalLayoutListener exists from API 16, and the
                // older, deprecated name covers earlier versions.
                ViewTreeObserver vto = carImageFrameLayout.getViewTreeObserver();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeOnGlobalLayoutListener(this);
                } else {
                    vto.removeGlobalOnLayoutListener(this);
                }
            }
        });
        // Fills the list of saved damage below the image; it also assigns listaPuntiLinearLayout,
        // which hidePointListLinearLayout needs.
        fillListaDanni();
    }

    /**
     * Both toolbar actions are passed to the hosting PeriziaActivity; every item, handled or not,
     * reports true, so no other handler sees the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                ((PeriziaActivity)getActivity()).onLeftActionBarButtonPressed();
                return true;

            case R.id.avanti_item:
                ((PeriziaActivity)getActivity()).onRightActionBarButtonPressed();
        }
        return true;
    }

    /**
     * Loads positions, types and severities from storage, puts a placeholder at index 0 of both
     * position and type lists, then keeps only the positions for this tipologia. The type list is
     * not filtered. Each kept entry is added to its list and wrapped in a DTO for the adapter in
     * the same loop, so indexes stay aligned.
     */
    private void loadInfoDannoData()
    {
        storageManager = new MercuryStorageManager(getActivity());
        List<PosizioneDanno> listaCompletaPosizioniDanno = storageManager.loadListaPosizioniDanni();
        listaTipiDanno = storageManager.loadListaTipiDanno();
        listaImportanzaDanno = storageManager.loadListaImportanzeDanni();

        fakePosizioneDanno = new PosizioneDanno("","-","-");
        // Inserting at index 0 before filtering keeps the placeholder first in the filtered list,
        // so spinner position 0 means nothing chosen.
        listaCompletaPosizioniDanno.add(0,fakePosizioneDanno);
        fakeTipoDanno = new TipoDanno("-","-");
        listaTipiDanno.add(0,fakeTipoDanno);
        for (PosizioneDanno posizioneDanno: listaCompletaPosizioniDanno)
        {
            if (posizioneDannoHasToBeShown(posizioneDanno))
            {
                listaPosizioniDanno.add(posizioneDanno);
                PosizioneDannoDto dto = new PosizioneDannoDto(posizioneDanno);
                adapterPosizioneDanni.add(dto);
            }
        }
        Log.d(TAG,"listaPosizioniDanno - size:" + listaPosizioniDanno.size());
        Log.d(TAG,"adapterPosizioneDanni - size:" + adapterPosizioneDanni.getCount());
        adapterPosizioneDanni.notifyDataSetChanged();

        // Every type, placeholder included, goes to the adapter in list order, matching what
        // getTipologiaDannoIndex scans.
        for (TipoDanno tipoDanno: listaTipiDanno)
        {
            TipoDannoDto dto = new TipoDannoDto(tipoDanno);
            adapterTipiDanni.add(dto);
        }
        adapterTipiDanni.notifyDataSetChanged();
    }

    /**
     * Decides whether a position belongs to this fragment's view by comparing its code with the
     * code constant for tipologia. Example: with FIANCATA_DESTRA only positions coded
     * CODICE_FIANCATA_DESTRA pass, plus any coded "-".
     */
    private boolean posizioneDannoHasToBeShown(PosizioneDanno posizioneDanno)
    {
        // Entries coded "-" pass for every tipologia.
        if (posizioneDanno.getCodicePosizione().equals("-"))
        {
            return true;
        }

        switch (tipologia)
        {
            case INTERNI:
                return posizioneDanno.getCodicePosizione().equals(PosizioneDanno.CODICE_INTERNI);
            case PONTE_CENTRALE:
                return posizioneDanno.getCodicePosizione().equals(PosizioneDanno.CODICE_PONTE_CENTRALE);
            case FIANCATA_DESTRA:
                return posizioneDanno.getCodicePosizione().equals(PosizioneDanno.CODICE_FIANCATA_DESTRA);
            case FIANCATA_SINISTRA:
                return posizioneDanno.getCodicePosizione().equals(PosizioneDanno.CODICE_FIANCATA_SINISTRA);
        }
        // A tipologia outside the four constants matches no code, so only "-" entries remain.
        return false;
    }

    /**
     * Only INTERNI changes the toolbar, hiding its right custom button; the other cases leave the
     * toolbar as it is. Called from onResumeFragment each time the page becomes active.
     */
    private void setUpActionBar()
    {
        switch (tipologia)
        {
            case INTERNI:
                ((MercuryToolbar) getActivity().findViewById(R.id.toolbar)).showRightCustomButton(false);
                break;
            case PONTE_CENTRALE:
                break;
            case FIANCATA_DESTRA:
                break;
            case FIANCATA_SINISTRA:
                break;
        }
    }

    /**
     * Attaches the adapters built in onCreate; spinner position i therefore shows adapter item i.
     */
    private void setUpSpinner()
    {
        if (getView() != null)
        {
            Spinner spinnerPosizioneDanno = getView().findViewById(R.id.posizione_danno_spinner);
            spinnerPosizioneDanno.setAdapter(adapterPosizioneDanni);

            Spinner spinnerTipologiaDanno = getView().findViewById(R.id.tipologia_danno_spinner);
            spinnerTipologiaDanno.setAdapter(adapterTipiDanni);
        }
    }

    private void hideDettaglioPunto()
    {
        if (getView() != null)
        {
            LinearLayout dettaglioPuntoLayout = getView().findViewById(R.id.modifica_punto_linearlayout);
            dettaglioPuntoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Section title from tipologia; an unknown value leaves the layout's text unchanged.
     */
    private void setProperSectionTitle()
    {
        if (getView() != null)
        {
            TextView tipologiaTextView = getView().findViewById(R.id.titolo_textview);
            switch (tipologia)
            {
                case INTERNI:
                    tipologiaTextView.setText(getString(R.string.interni));
                    break;
                case PONTE_CENTRALE:
                    tipologiaTextView.setText(getString(R.string.ponte_centrale));
                    break;
                case FIANCATA_DESTRA:
                    tipologiaTextView.setText(getString(R.string.fiancata_destra));
                    break;
                case FIANCATA_SINISTRA:
                    tipologiaTextView.setText(getString(R.string.fiancata_sinistra));
                    break;
            }
        }
    }

    /**
     * Read-only mode shows the view-only hint instead of the editing hint.
     */
    private void setProperSubtitle()
    {
        if (getView() != null)
        {
            TextView dettagliInternoTextView = getView().findViewById(R.id.sottotitolo_textview);
            if (readOnly)
            {
                dettagliInternoTextView.setText(R.string.visualizza_dettaglio_danno);
            }
            else
            {
                dettagliInternoTextView.setText(R.string.perizia_danno_hint);
            }
        }
    }

    /**
     * Shows exactly one of four shadow overlays for the known tipologia values: SINISTRA uses 1,
     * PONTE_CENTRALE 2, DESTRA 3 and INTERNI 4, the same numbering as the pager indicators.
     */
    private void setProperOmbraImmaginePerizia()
    {
        if (getView() != null)
        {
            LinearLayout ombra1 = getView().findViewById(R.id.ombra_1_linearlayout);
            LinearLayout ombra2 = getView().findViewById(R.id.ombra_2_linearlayout);
            LinearLayout ombra3 = getView().findViewById(R.id.ombra_3_linearlayout);
            LinearLayout ombra4 = getView().findViewById(R.id.ombra_4_linearlayout);

            switch (tipologia)
            {
                case INTERNI:
                    ombra1.setVisibility(View.GONE);
                    ombra2.setVisibility(View.GONE);
                    ombra3.setVisibility(View.GONE);
                    ombra4.setVisibility(View.VISIBLE);
                    break;
                case PONTE_CENTRALE:
                    ombra1.setVisibility(View.GONE);
                    ombra2.setVisibility(View.VISIBLE);
                    ombra3.setVisibility(View.GONE);
                    ombra4.setVisibility(View.GONE);
                    break;
                case FIANCATA_DESTRA:
                    ombra1.setVisibility(View.GONE);
                    ombra2.setVisibility(View.GONE);
                    ombra3.setVisibility(View.VISIBLE);
                    ombra4.setVisibility(View.GONE);
                    break;
                case FIANCATA_SINISTRA:
                    ombra1.setVisibility(View.VISIBLE);
                    ombra2.setVisibility(View.GONE);
                    ombra3.setVisibility(View.GONE);
                    ombra4.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Installs one of two touch handlers on the vehicle image depending on readOnly, and makes the
     * overlay frames consume touches.
     */
    private void setProperImageTouchListener()
    {
        if (getView() != null)
        {
            final ImageView imageView = getView().findViewById(R.id.perizia_imageview);

            final OnTouchListener editableTouchListener = new OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    // Only the finger-up event starts a point, yet every event returns true so the
                    // image keeps receiving the rest of the gesture.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                    {
                        // Tap position as a percentage of the view size. Example: a tap at x=150
                        // on a 600 px wide view gives 25.0, so the point keeps its place on frames
                        // of other sizes.
                        final double percX = motionEvent.getX() / view.getWidth() * 100.0F;
                        final double percY = motionEvent.getY() / view.getHeight() * 100.0F;
                        Log.d(TAG, "PERC X: " + percX);
                        Log.d(TAG, "PERC Y: " + percY);
                        // Used only when unsaved work exists: choosing yes discards it and opens a
                        // new point at the same spot.
                        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                if (i == DialogInterface.BUTTON_POSITIVE)
                                {
                                    invalidateTemporaryWork(percX, percY);
                                }
                            }
                        };
                        // When a temporary marker or an edit is pending, a confirmation dialog is
                        // shown and the dialog's listener decides; otherwise the new point opens
                        // at once.
                        if (hasTemporaryPointNotSaved(confirmListener))
                        {
                            return true;
                        }
                        invalidateTemporaryWork(percX, percY);
                    }
                    return true;
                }
            };

            // In read-only mode any touch closes the saved-damage list and the detail panel and
            // clears the marker selection.
            final OnTouchListener notEditableTouchListener = new OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    hidePointListLinearLayout();
                    hideDettaglioPunto();
                    deselectSelectedPoint();
                    return true;
                }
            };

            if (readOnly)
            {
                imageView.setOnTouchListener(notEditableTouchListener);
            }
            else
            {
                imageView.setOnTouchListener(editableTouchListener);
            }


            // Consumes every touch on the frames below, so touches on them stop there instead of
            // reaching views underneath.
            OnTouchListener notTouchableListener = new OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    return true;
                }
            };

            FrameLayout notTouchable1Fraemlayout = getView().findViewById(R.id.not_touchable_1_framelayout);
            FrameLayout notTouchable2LeftFrameLayout = getView().findViewById(R.id.not_touchable_left_2_framelayout);
            FrameLayout notTouchable2RightFrameLayout = getView().findViewById(R.id.not_touchable_right_2_framelayout);
            FrameLayout notTouchable3LeftFrameLayout = getView().findViewById(R.id.not_touchable_left_3_framelayout);
            FrameLayout notTouchable3RightFrameLayout = getView().findViewById(R.id.not_touchable_right_3_framelayout);
            FrameLayout notTouchable4LeftFrameLayout = getView().findViewById(R.id.not_touchable_left_4_framelayout);

            notTouchable1Fraemlayout.setOnTouchListener(notTouchableListener);
            notTouchable2LeftFrameLayout.setOnTouchListener(notTouchableListener);
            notTouchable2RightFrameLayout.setOnTouchListener(notTouchableListener);
            notTouchable2RightFrameLayout.setOnTouchListener(notTouchableListener);
            notTouchable3LeftFrameLayout.setOnTouchListener(notTouchableListener);
            notTouchable3RightFrameLayout.setOnTouchListener(notTouchableListener);
            notTouchable4LeftFrameLayout.setOnTouchListener(notTouchableListener);

        }
    }

    /**
     * Reports pending work: a marker inside the temporary frame or an edit of an existing point.
     * When pending, it shows a yes/no dialog wired to the caller's listener and returns true so
     * the caller stops. getView() must be non-null, since it is not checked.
     */
    private boolean hasTemporaryPointNotSaved(DialogInterface.OnClickListener listener)
    {
        FrameLayout frameLayout = getView().findViewById(R.id.immagini_temporanee_framelayout);
        if (frameLayout.getChildCount()>0 || isModifying)
        {
            DialogHelper.showDialog(getActivity(),getString(R.string.warn_save_working_point),getString(R.string.si),getString(R.string.no),listener);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Discards pending work and opens an editable panel for a new point at percX, percY.
     * removeTemporaryPoint runs first, while isTemporaryPoint still describes the previous point,
     * because showDettaglioPunto resets the photo slots and marks the new point as temporary.
     * deselectSelectedPoint clears puntoSelezionato so photo names use the Perizia's next
     * reference number.
     */
    private void invalidateTemporaryWork(double percX, double percY)
    {
        removeTemporaryPoint();
        deselectSelectedPoint();
        hidePointListLinearLayout();
        showDettaglioPunto(null, null, percX, percY, true);
        isModifying = false;
    }

    /**
     * Marks the indicator for the current view as selected.
     */
    private void setProperViewPagerIndicator()
    {
        if (getView() != null)
        {
            ImageView viewPagerIndicator1 = getView().findViewById(R.id.view_pager_indicator_1_imageview);
            ImageView viewPagerIndicator2 = getView().findViewById(R.id.view_pager_indicator_2_imageview);
            ImageView viewPagerIndicator3 = getView().findViewById(R.id.view_pager_indicator_3_imageview);
            ImageView viewPagerIndicator4 = getView().findViewById(R.id.view_pager_indicator_4_imageview);

            switch (tipologia)
            {
                case FIANCATA_SINISTRA:
                    viewPagerIndicator1.setSelected(true);
                    break;
                case PONTE_CENTRALE:
                    viewPagerIndicator2.setSelected(true);
                    break;
                case FIANCATA_DESTRA:
                    viewPagerIndicator3.setSelected(true);
                    break;
                case INTERNI:
                    viewPagerIndicator4.setSelected(true);
                    break;
            }
        }
    }

    /**
     * selectedView is the marker TextView of an existing point and is null for a new one; percX
     * and percY only matter for a new point, and callers pass -1 otherwise.
     */
    private void showDettaglioPunto(final TextView selectedView, final Punto punto, final double percX, final double percY, boolean editable)
    {
        if (getView() != null)
        {
            LinearLayout dettaglioPuntoLayout = getView().findViewById(R.id.modifica_punto_linearlayout);
            dettaglioPuntoLayout.setVisibility(View.VISIBLE);
            fillDettaglioPunto(selectedView, punto, percX, percY, editable);
        }
    }

    /**
     * For a new point (punto null) it draws the temporary marker, resets the form and photo slots,
     * and makes delete discard the marker. For an existing point it copies the point's values into
     * both the edit widgets and the read-only texts, and makes delete remove the point after
     * confirmation. It then locks or frees pager swiping and lets toggleEditLogic pick the edit or
     * view layout.
     */
    private void fillDettaglioPunto(final TextView selectedView, final Punto punto, double percX, double percY, boolean editable)
    {
        if (getView() != null)
        {
            TextView rifTextView = getView().findViewById(R.id.rif_textview);

            final Spinner posizioneSpinner = getView().findViewById(R.id.posizione_danno_spinner);
            final Spinner tipologiaSpinner = getView().findViewById(R.id.tipologia_danno_spinner);

            final TextView posizioneTextView = getView().findViewById(R.id.posizione_danno_textview);
            final TextView tipologiaTextView = getView().findViewById(R.id.tipologia_danno_textview);
            final EditText descrizioneEditText = getView().findViewById(R.id.descrizione_edittext);
            final TextView descrizioneTextView = getView().findViewById(R.id.description_textview);

            final ImageView gravitaBasssaImageView = getView().findViewById(R.id.gravita_bassa_imageview);
            final ImageView gravitaMediaImageView = getView().findViewById(R.id.gravita_media_imageview);
            final ImageView gravitaAltaImageView = getView().findViewById(R.id.gravita_alta_imageview);

            TextView eliminaTextView = getView().findViewById(R.id.elimina_textview);

            if (punto == null)
            {
                // è un nuovo punto appena creato
                addTemporaryPointToImageView(percX,percY);

                // setting del nuovo riferimento
                rifTextView.setText(getString(R.string.rif) + " " + getNumeroRiferimentoNuovoPunto());

                // posso settare la selezione a 0
                posizioneSpinner.setSelection(0);
                tipologiaSpinner.setSelection(0);

                // settare vuoto descrizione
                descrizioneEditText.setText("");

                // settare l'unselected del danno
                gravitaBasssaImageView.setSelected(false);
                gravitaMediaImageView.setSelected(false);
                gravitaAltaImageView.setSelected(false);

                // The severity buttons recolour the temporary marker just added, found through the
                // numero_punto_textview inside the temporary frame.
                setUpImportanzaDannoButtons((TextView) ((FrameLayout) getView().findViewById(R.id.immagini_temporanee_framelayout)).findViewById(R.id.numero_punto_textview));

                // necessario settare l'eliminaTextView per fare in modo che cancelli il punto temporaneo
                eliminaTextView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        hideDettaglioPunto();
                        removeTemporaryPoint();
                        isModifying = false;
                        ((PeriziaActivity) getActivity()).setPagerStatus(true);
                    }
                });

                // A new point starts with all three slots free, so the first photo goes to slot 1.
                photo_1_gallery = null;
                photo_2_gallery = null;
                photo_3_gallery = null;
                // Marks the panel as an unsaved point, so leaving it deletes photos taken for it.
                isTemporaryPoint = true;
            }
            else
            {
                // è un punto già esistente
                rifTextView.setText(getString(R.string.rif) + " " + punto.getNumeroRiferimento());
                // Spinner positions come from the point's ids; an id missing from the list selects
                // 0, the placeholder.
                posizioneSpinner.setSelection(getPosizioneDannoIndex(punto));
                posizioneTextView.setText(punto.getPosizioneDanno());
                tipologiaSpinner.setSelection(getTipologiaDannoIndex(punto));
                tipologiaTextView.setText(punto.getTipologiaDanno());
                descrizioneEditText.setText(punto.getDescrizione());
                descrizioneTextView.setText(punto.getDescrizione());

                // Selects the severity button from the code of the ImportanzaDanno whose id
                // matches the point's; an unknown code selects low. If no entry matches, the three
                // buttons keep their previous selection.
                for (ImportanzaDanno importanza: listaImportanzaDanno)
                {
                    if (importanza.getIdImportanzaDanno().equals(punto.getIdImportanzaDanno()))
                    {
                        String codiceImportanza = importanza.getCodice();
                        switch (codiceImportanza)
                        {
                            case "Verde":
                                gravitaBasssaImageView.setSelected(true);
                                gravitaMediaImageView.setSelected(false);
                                gravitaAltaImageView.setSelected(false);
                                break;
                            case "Giallo":
                                gravitaBasssaImageView.setSelected(false);
                                gravitaMediaImageView.setSelected(true);
                                gravitaAltaImageView.setSelected(false);
                                break;
                            case "Rosso":
                                gravitaBasssaImageView.setSelected(false);
                                gravitaMediaImageView.setSelected(false);
                                gravitaAltaImageView.setSelected(true);
                                break;
                            default:
                                gravitaBasssaImageView.setSelected(true);
                                gravitaMediaImageView.setSelected(false);
                                gravitaAltaImageView.setSelected(false);
                                break;
                        }
                    }
                }

                // Here the severity buttons recolour this point's own marker.
                setUpImportanzaDannoButtons(selectedView);
                eliminaTextView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Confirmed deletion removes the point's photos and the point, redraws the
                        // markers, closes the panel, clears isModifying and allows swiping again.
                        MercuryDialogHelper.showDialog(getActivity(),
                                getString(R.string.conferma_elimina_punto),
                                getString(R.string.elimina),
                                getString(R.string.non_eliminare),
                                new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i)
                            {
                                if (i == DialogInterface.BUTTON_POSITIVE)
                                {
                                    rimuoviDanno(punto);
                                    addDanniOnImage();
                                    hideDettaglioPunto();
                                    isModifying = false;
                                    ((PeriziaActivity) getActivity()).setPagerStatus(true);
                                }
                            }
                        });
                    }
                });
                // An existing point is not temporary, so its photos are never deleted by
                // removeTemporaryPhotos.
                isTemporaryPoint = false;
            }
            ((PeriziaActivity) getActivity()).setPagerStatus(!isTemporaryPoint);
            // Runs after the severity buttons are set because the view layout uses their selected
            // state to choose the single icon it shows.
            toggleEditLogic(punto, percX, percY, editable);
        }
    }

    /**
     * A new point takes the reference number the Perizia reports as next free.
     */
    private int getNumeroRiferimentoNuovoPunto()
    {
        return perizia.getNuovoNumeroDiRiferimento();
    }

    /**
     * Switches the panel between editing (spinners, edit text, all three severity buttons, save)
     * and viewing (plain texts, only the selected severity icon, modify). Editing requires
     * editable and !readOnly. The save or modify listener is bound each time with this call's
     * punto and coordinates.
     */
    private void toggleEditLogic(final Punto punto, final double percX, final double percY, boolean editable)
    {
        if (getView() != null)
        {
            final FrameLayout posizionePointFrameLayout = getView().findViewById(R.id.posizione_danno_framelayout);
            final FrameLayout tipologiaPointFrameLayout = getView().findViewById(R.id.tipologia_danno_framelayout);
            final TextView posizioneTextView = getView().findViewById(R.id.posizione_danno_textview);
            final TextView tipologiaTextView = getView().findViewById(R.id.tipologia_danno_textview);
            final EditText descrizioneEditText = getView().findViewById(R.id.descrizione_edittext);
            final TextView descrizioneTextView = getView().findViewById(R.id.description_textview);
            final ImageView gravitaBasssaImageView = getView().findViewById(R.id.gravita_bassa_imageview);
            final ImageView gravitaMediaImageView = getView().findViewById(R.id.gravita_media_imageview);
            final ImageView gravitaAltaImageView = getView().findViewById(R.id.gravita_alta_imageview);
            Button salvaButton = getView().findViewById(R.id.salva_punto_button);
            TextView eliminaTextView = getView().findViewById(R.id.elimina_textview);

            if (editable && !readOnly)
            {
                posizionePointFrameLayout.setVisibility(View.VISIBLE);
                tipologiaPointFrameLayout.setVisibility(View.VISIBLE);
                descrizioneEditText.setVisibility(View.VISIBLE);
                posizioneTextView.setVisibility(View.GONE);
                tipologiaTextView.setVisibility(View.GONE);
                descrizioneTextView.setVisibility(View.GONE);
                gravitaBasssaImageView.setVisibility(View.VISIBLE);
                gravitaMediaImageView.setVisibility(View.VISIBLE);
                gravitaAltaImageView.setVisibility(View.VISIBLE);
                salvaButton.setText(getString(R.string.salva));
                salvaButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // punto is null for a new point, so validation builds a Punto from the
                        // form and the tap coordinates.
                        validateAndSavePoint(punto,percX,percY);
                    }
                });
            }
            else
            {
                posizionePointFrameLayout.setVisibility(View.GONE);
                tipologiaPointFrameLayout.setVisibility(View.GONE);
                descrizioneEditText.setVisibility(View.GONE);
                posizioneTextView.setVisibility(View.VISIBLE);
                tipologiaTextView.setVisibility(View.VISIBLE);
                descrizioneTextView.setVisibility(View.VISIBLE);

                // Only the selected severity stays visible; with none selected the three icons
                // keep their current visibility.
                if (gravitaBasssaImageView.isSelected())
                {
                    gravitaBasssaImageView.setVisibility(View.VISIBLE);
                    gravitaMediaImageView.setVisibility(View.GONE);
                    gravitaAltaImageView.setVisibility(View.GONE);
                }
                else if (gravitaMediaImageView.isSelected())
                {
                    gravitaBasssaImageView.setVisibility(View.GONE);
                    gravitaMediaImageView.setVisibility(View.VISIBLE);
                    gravitaAltaImageView.setVisibility(View.GONE);
                }
                else if (gravitaAltaImageView.isSelected())
                {
                    gravitaBasssaImageView.setVisibility(View.GONE);
                    gravitaMediaImageView.setVisibility(View.GONE);
                    gravitaAltaImageView.setVisibility(View.VISIBLE);
                }
                salvaButton.setText(getString(R.string.modifica));
                salvaButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Entering edit mode counts as pending work and loads the point's photos
                        // into the slots, so new shots fill the next free slot and saving writes
                        // all slots back.
                        isModifying = true;
                        photo_1_gallery = punto.getCodiceFotografia_1();
                        photo_2_gallery = punto.getCodiceFotografia_2();
                        photo_3_gallery = punto.getCodiceFotografia_3();
                        // Re-enters this method with editable true, and swiping is locked until
                        // the point is saved or deleted.
                        toggleEditLogic(punto, percX, percY, true);
                        ((PeriziaActivity) getActivity()).setPagerStatus(false);
                    }
                });
                // In read-only mode neither modify nor delete is offered.
                if (readOnly)
                {
                    salvaButton.setVisibility(View.GONE);
                    eliminaTextView.setVisibility(View.GONE);
                }
            }

            // The take-photo button is enabled only in edit mode.
            updatePhotoButton(punto, editable);
        }
    }

    /**
     * On a successful capture the camera has written the file at the path computed when it was
     * launched. Since no slot changed meanwhile, getProperPhotoPath and getProperImageName give
     * the same path and name again; they must run before setProperPhotoPath, which fills that
     * slot. updatePhotoButton(null, true) then drives the photo buttons from the slots. A cancel
     * is silent; any other result shows an error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TAKE_PICTURE)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                File foto = new File(getProperPhotoPath());
                GalleryHelper.updateContentResolver(getActivity(),getProperImageName(),getString(R.string.foto_danno),foto);
                setProperPhotoPath();
                updatePhotoButton(null,true);
            }
            else if (resultCode != Activity.RESULT_CANCELED)
            {
                Toast.makeText(getActivity(), getString(R.string.errore_salvataggio_foto), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Name for the first free slot. Example: slot 1 filled and slot 2 empty gives the name for
     * counter 2; all three filled gives null.
     */
    private String getProperImageName()
    {
        if (photo_1_gallery == null)
        {
            return "" + getImageName(1);
        }
        else if (photo_2_gallery == null)
        {
            return "" + getImageName(2);
        }
        else if (photo_3_gallery == null)
        {
            return "" + getImageName(3);
        }
        else
        {
            return null;
        }
    }

    /**
     * Directory from PhotoHelper plus the first-free-slot name; the camera writes here and
     * onActivityResult reads from here.
     */
    private String getProperPhotoPath()
    {
        return PhotoHelper.getImagePath(getActivity()) + File.separator + getProperImageName();
    }

    /**
     * Stores the full path in the first empty slot, using the same order as getProperImageName so
     * the slot and the written file agree; with all three slots filled it only logs a warning.
     */
    private void setProperPhotoPath()
    {
        if (photo_1_gallery == null)
        {
            photo_1_gallery = PhotoHelper.getImagePath(getActivity()) + File.separator + getImageName(1);
            Toast.makeText(getActivity(),getString(R.string.foto_salvata_correttamente),Toast.LENGTH_LONG).show();
        }
        else if (photo_2_gallery == null)
        {
            photo_2_gallery = PhotoHelper.getImagePath(getActivity()) + File.separator + getImageName(2);
            Toast.makeText(getActivity(),getString(R.string.foto_salvata_correttamente),Toast.LENGTH_LONG).show();
        }
        else if (photo_3_gallery == null)
        {
            photo_3_gallery = PhotoHelper.getImagePath(getActivity()) + File.separator + getImageName(3);
            Toast.makeText(getActivity(),getString(R.string.foto_salvata_correttamente),Toast.LENGTH_LONG).show();
        }
        else
        {
            Log.w(TAG,"3 foto già presenti");
        }
    }
    /**
     * The reference number is the Perizia's next one for a new point or the selected point's own;
     * PhotoHelper builds the name from the appointment id, isSostitutivo, that number and the
     * counter 1 to 3.
     */
    private String getImageName(int contatoreFoto)
    {
        int numeroRiferimento;
        if (puntoSelezionato == null)
        {
            numeroRiferimento = perizia.getNuovoNumeroDiRiferimento();
        }
        else
        {
            numeroRiferimento = puntoSelezionato.getNumeroRiferimento();
        }
        return PhotoHelper.getNomeImmagineFotoDanno(idAppuntamento,isSostitutivo,numeroRiferimento,contatoreFoto);
    }

    /**
     * Linear scan of the filtered positions by id; the index doubles as spinner position because
     * list and adapter were filled together. Returns 0, the placeholder, when the id is not found.
     */
    private int getPosizioneDannoIndex(Punto punto)
    {
        for (int i = 0;i<listaPosizioniDanno.size();i++)
        {
            PosizioneDanno posizioneDanno = listaPosizioniDanno.get(i);
            if (punto.getIdPosizioneDanno().equals(posizioneDanno.getIdPosizioneDanno()))
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * Same lookup over the types; listaTipiDanno and adapterTipiDanni share one order, with the
     * placeholder at 0.
     */
    private int getTipologiaDannoIndex(Punto punto)
    {
        for (int i = 0; i< listaTipiDanno.size();i++)
        {
            TipoDanno tipoDanno = listaTipiDanno.get(i);
            if (punto.getIdTipologiaDanno().equals(tipoDanno.getIdTipoDanno()))
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * Replaces the in-memory Perizia with the stored one, so onPauseFragment must store changes
     * before a later onResumeFragment reloads. When storage has none, a dialog is shown and
     * confirming it removes this fragment.
     */
    private void loadPerizia()
    {
        if (storageManager != null)
        {
            perizia = storageManager.loadPerizia();
            if (perizia == null)
            {
                MercuryDialogHelper.showDialog(getActivity(),
                        getString(R.string.errore_veicolo_non_presente),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i)
                            {
                                getActivity().getSupportFragmentManager().beginTransaction().remove(PeriziaDannoFragment.this).commit();
                            }
                        });

            }
        }
    }

    /**
     * Clears the markers, then adds one per point returned by getPuntiNonEliminati; nothing is
     * drawn when there is no Perizia or it has no points.
     */
    private void addDanniOnImage()
    {
        removeOldDanniOnImageAndClearList();

        if (perizia != null && perizia.hasPunti()) {
            Log.d(TAG, "Punti non eliminati - size: " + perizia.getPuntiNonEliminati().size());
            for (final Punto punto : perizia.getPuntiNonEliminati()) {
                Log.d(TAG, punto.toString());
                addPointViewToMap(punto);
            }
        }
    }

    /**
     * Empties the image frame and listaViewPunti together, so the list only ever holds markers
     * currently drawn.
     */
    private void removeOldDanniOnImageAndClearList()
    {
        if (getView() != null)
        {
            FrameLayout imageFrameLayout = getView().findViewById(R.id.perizia_image_framelayout);
            imageFrameLayout.removeAllViews();
            for (View pointView: listaViewPunti)
            {
                imageFrameLayout.removeView(pointView);
            }
            listaViewPunti.clear();
        }
    }

    /**
     * Inflates one marker, colours it by severity and places it with top-left margins so its
     * centre falls on the point's percentages of the stored frame size. Clicking it opens the
     * point's detail, after confirmation when work is pending.
     */
    private void addPointViewToMap(final Punto punto)
    {
        if (getView() != null)
        {
            View pointView = getActivity().getLayoutInflater().inflate(R.layout.view_punto, null);
            final TextView puntoTextView = pointView.findViewById(R.id.numero_punto_textview);
            fillPointView(punto, puntoTextView);
            FrameLayout imageFrameLayout = getView().findViewById(R.id.perizia_image_framelayout);
            // Marker size in pixels from a dimension resource. Example: frame width 1000, percX 25
            // and size 40 give marginLeft 250 - 20 = 230.
            int pointViewDimenInPixel = (int) getResources().getDimension(R.dimen.point_view_size_in_dp);
            double midPointViewDimenInPixel = pointViewDimenInPixel / 2;
            double marginLeft = (puntiFrameLayoutWidth * punto.getPercX()) / 100 - midPointViewDimenInPixel;
            double marginTop = (int) (puntiFrameLayoutHeight * punto.getPercY() / 100) - midPointViewDimenInPixel;
            Log.d(TAG, "margin left: " + marginLeft + "   -   margin top: " + marginTop);
            // The view was inflated without a parent, so addView gives it the FrameLayout's
            // default params; these are the FrameLayout.LayoutParams cast below.
            imageFrameLayout.addView(pointView);

            FrameLayout.LayoutParams pointLayoutParams = (FrameLayout.LayoutParams) pointView.getLayoutParams();
            pointLayoutParams.setMargins((int) marginLeft, (int) marginTop, 0, 0);
            pointView.setLayoutParams(pointLayoutParams);

            puntoTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                invalidateAndshowPointDetail(punto, puntoTextView);
                            }
                        }
                    };
                    if (hasTemporaryPointNotSaved(confirmListener))
                    {
                        return;
                    }
                    invalidateAndshowPointDetail(punto, puntoTextView);
                }
            });
            // Recorded for deselection and for getSelectedView's lookup by number.
            listaViewPunti.add(pointView);
        }
    }

    /**
     * Drops any temporary point and selection, then selects this marker and shows the point
     * read-only. The slots are loaded from the point and puntoSelezionato is set, so later photo
     * names use this point's reference number.
     */
    private void invalidateAndshowPointDetail(Punto punto, TextView puntoTextView)
    {
        Log.d(TAG, punto.toString());
        hidePointListLinearLayout();
        removeTemporaryPoint();

        deselectSelectedPoint();

        puntoTextView.setSelected(true);
        showDettaglioPunto(puntoTextView, punto, -1, -1, false);
        photo_1_gallery = punto.getCodiceFotografia_1();
        photo_2_gallery = punto.getCodiceFotografia_2();
        photo_3_gallery = punto.getCodiceFotografia_3();
        puntoSelezionato = punto;
        isModifying = false;
    }

    /**
     * Removes the temporary marker and, when the panel held an unsaved point, the photos taken for
     * it.
     */
    private void removeTemporaryPoint()
    {
        clearTemporaryView();
        removeTemporaryPhotos();
    }

    /**
     * Acts only for an unsaved new point. Each filled slot's file is removed through the image
     * directory and the name getImageName rebuilds for that counter, then the slot is set to null;
     * photos of saved points stay on disk.
     */
    private void removeTemporaryPhotos()
    {
        if (isTemporaryPoint)
        {
            if (photo_1_gallery!=null)
            {
                // rimozione foto path di foto temporaneo
                GalleryHelper.removePhotoFromGallery(getActivity(),PhotoHelper.getImagePath(getActivity()),getImageName(1));
                Log.d(TAG,"Immagine 1 cancellata: " + photo_1_gallery);
                photo_1_gallery = null;
            }
            if (photo_2_gallery!=null)
            {
                // rimozione foto path di foto temporaneo
                GalleryHelper.removePhotoFromGallery(getActivity(),PhotoHelper.getImagePath(getActivity()),getImageName(2));
                Log.d(TAG,"Immagine 2 cancellata: " + photo_2_gallery);
                photo_2_gallery = null;
            }
            if (photo_3_gallery!=null)
            {
                // rimozione foto path di foto temporaneo
                GalleryHelper.removePhotoFromGallery(getActivity(),PhotoHelper.getImagePath(getActivity()),getImageName(3));
                Log.d(TAG,"Immagine 3 cancellata: " + photo_3_gallery);
                photo_3_gallery = null;
            }
        }
    }

    /**
     * Marker text is the point's reference number; its colour comes from the severity id.
     */
    private void fillPointView(Punto punto, TextView pointViewNumber)
    {
        fillPointView(punto.getNumeroRiferimento(),punto.getIdImportanzaDanno(),pointViewNumber);
    }

    /**
     * Finds the ImportanzaDanno with the given id and colours the marker by its code; when none
     * matches, for example a null id, the marker stays green.
     */
    private void fillPointView(int numero, String idImportanzaDanno,TextView pointViewNumber)
    {
        pointViewNumber.setText(Integer.toString(numero));

        boolean aggiornaColoreNonPresente = true;

        for (ImportanzaDanno importanzaDanno: listaImportanzaDanno)
        {
            if (importanzaDanno.getIdImportanzaDanno().equals(idImportanzaDanno))
            {
                aggiornaColoreNonPresente = false;
                setPointBackgroundRelatedToImportanzaDanno(pointViewNumber,importanzaDanno);
            }
        }
        if (aggiornaColoreNonPresente)
        {
            pointViewNumber.setBackgroundResource(R.drawable.dot_green_small);
        }
    }

    /**
     * Codes Verde, Giallo and Rosso map to green, yellow and red dots; any other code gets the
     * grey dot.
     */
    private void setPointBackgroundRelatedToImportanzaDanno(TextView pointViewNumber,ImportanzaDanno importanzaDanno)
    {
        switch (importanzaDanno.getCodice())
        {
            case "Verde":
                pointViewNumber.setBackgroundResource(R.drawable.dot_green_small);
                break;
            case "Giallo":
                pointViewNumber.setBackgroundResource(R.drawable.dot_yellow_small);
                break;
            case "Rosso":
                pointViewNumber.setBackgroundResource(R.drawable.dot_red_small);
                break;
            default:
                pointViewNumber.setBackgroundResource(R.drawable.dot_grey_small_normal);
        }
    }

    /**
     * Validates the form; on success the point is added to or replaced in the Perizia and becomes
     * the selection. The slots are cleared, since their paths now belong to the point and must not
     * be deleted as temporary. Then markers are redrawn, the temporary marker removed, the new
     * marker selected and the panel refilled read-only, which also sets isTemporaryPoint to false.
     */
    private void validateAndSavePoint(Punto punto, double percX, double percY)
    {
        punto = validateAndGetPointIfValid(punto,percX,percY);
        if (punto != null)
        {
            perizia.addOrReplacePoint(punto);
            puntoSelezionato = punto;
            photo_1_gallery = null;
            photo_2_gallery = null;
            photo_3_gallery = null;
            addDanniOnImage();
            clearTemporaryView();
            // The marker is found after addDanniOnImage because the redraw replaced every marker
            // view.
            TextView selectedView = getSelectedView(punto);
            selectedView.setSelected(true);
            fillDettaglioPunto(selectedView,punto,-1,-1,false);
            isModifying = false;
            ((PeriziaActivity)getActivity()).setPagerStatus(true);
        }
    }

    /**
     * Reads the form, shows a dialog and returns null at the first missing value in the order
     * position, type, severity; the description may be empty. A new point is built with the tap
     * percentages, while an existing one is updated in place and keeps its coordinates.
     */
    private Punto validateAndGetPointIfValid(Punto punto, double percX, double percY)
    {
        if (getView() != null)
        {
            TextView rifTextView = getView().findViewById(R.id.rif_textview);
            // Reference number from the label set in fillDettaglioPunto; the text must be "Rif. "
            // followed by digits, otherwise parseInt throws NumberFormatException.
            int numeroRiferimento = Integer.parseInt(rifTextView.getText().toString().replace("Rif. ",""));

            Spinner posizioneSpinner = getView().findViewById(R.id.posizione_danno_spinner);
            PosizioneDanno posizioneDanno = ((PosizioneDannoDto)posizioneSpinner.getSelectedItem()).getItem();
            if (posizioneDanno.equals(fakePosizioneDanno))
            {
                MercuryDialogHelper.showDialog(getActivity(),getString(R.string.posizione_danno_non_presente), null);
                return null;
            }

            Spinner tipologiaSpinner = getView().findViewById(R.id.tipologia_danno_spinner);
            TipoDanno tipoDanno = ((TipoDannoDto)tipologiaSpinner.getSelectedItem()).getItem();
            if (tipoDanno.equals(fakeTipoDanno))
            {
                MercuryDialogHelper.showDialog(getActivity(),getString(R.string.tipo_danno_non_presente),null);
                return null;
            }

            EditText descrizioneEditText = getView().findViewById(R.id.descrizione_edittext);
            String descrizione;
            if (descrizioneEditText.getText() == null)
            {
                descrizione = null;
            }
            else
            {
                descrizione = descrizioneEditText.getText().toString();
            }

            final ImageView gravitaBasssaImageView = getView().findViewById(R.id.gravita_bassa_imageview);
            final ImageView gravitaMediaImageView = getView().findViewById(R.id.gravita_media_imageview);
            final ImageView gravitaAltaImageView = getView().findViewById(R.id.gravita_alta_imageview);
            if (!gravitaBasssaImageView.isSelected() && !gravitaMediaImageView.isSelected() && !gravitaAltaImageView.isSelected())
            {
                MercuryDialogHelper.showDialog(getActivity(),getString(R.string.gravità_danno_non_presente),null);
                return null;
            }

            // A severity button is selected at this point, so the lookup uses one of the three
            // templates.
            ImportanzaDanno importanzaDanno = getImportanzaDanno();

            if (punto==null)
            {
                punto = new Punto(numeroRiferimento,
                        posizioneDanno.getIdPosizioneDanno(),
                        posizioneDanno.getCodicePosizione(),
                        posizioneDanno.getDescrizione(),
                        tipoDanno.getIdTipoDanno(),
                        null,
                        tipoDanno.getDescrizione(),
                        descrizione,
                        importanzaDanno.getIdImportanzaDanno(),
                        importanzaDanno.getCodice(),
                        importanzaDanno.getRgb(),
                        importanzaDanno.getDescrizione(),
                        photo_1_gallery,
                        photo_2_gallery,
                        photo_3_gallery,
                        percX,percY);
            }
            else
            {
                // A point not already marked NEW or JUST_ADDED becomes EDITED; new points keep
                // their status.
                if (punto.getSyncStatus() != Punto.SYNC_STATUS.NEW && punto.getSyncStatus() != Punto.SYNC_STATUS.JUST_ADDED)
                {
                    // se gia' esiste il punto e non è appena stato aggiunto
                    punto.setSyncStatus(Punto.SYNC_STATUS.EDITED);
                }

                punto.setIdPosizioneDanno(posizioneDanno.getIdPosizioneDanno());
                punto.setCodicePosizioneDanno(posizioneDanno.getCodicePosizione());
                punto.setPosizioneDanno(posizioneDanno.getDescrizione());
                punto.setIdTipologiaDanno(tipoDanno.getIdTipoDanno());
                // The type code is set to null here, as in the constructor call for a new point.
                punto.setCodiceTipologiaDanno(null);
                punto.setTipologiaDanno(tipoDanno.getDescrizione());
                punto.setIdImportanzaDanno(importanzaDanno.getIdImportanzaDanno());
                punto.setCodiceImportanzaDanno(importanzaDanno.getCodice());
                punto.setRgbImportanzaDanno(importanzaDanno.getRgb());
                punto.setImportanza(importanzaDanno.getDescrizione());
                punto.setDescrizione(descrizione);
                punto.setCodiceFotografia_1(photo_1_gallery);
                punto.setCodiceFotografia_2(photo_2_gallery);
                punto.setCodiceFotografia_3(photo_3_gallery);
            }

            return punto;
        }
        else
        {
            return null;
        }
    }

    /**
     * Maps the selected severity button to the matching template from ListHelper; returns null
     * with no view or no selection.
     */
    private ImportanzaDanno getImportanzaDanno()
    {
        ImportanzaDanno importanzaDanno = null;
        if (getView()!=null) {
            final ImageView gravitaBasssaImageView = getView().findViewById(R.id.gravita_bassa_imageview);
            final ImageView gravitaMediaImageView = getView().findViewById(R.id.gravita_media_imageview);
            final ImageView gravitaAltaImageView = getView().findViewById(R.id.gravita_alta_imageview);

            if (gravitaBasssaImageView.isSelected())
            {
                importanzaDanno = ListHelper.getTemplateDannoBassaImportanzaInLista(getActivity());
            }
            else if (gravitaMediaImageView.isSelected())
            {
                importanzaDanno = ListHelper.getTemplateDannoMediaImportanzaInLista(getActivity());
            }
            else if (gravitaAltaImageView.isSelected())
            {
                importanzaDanno = ListHelper.getTemplateDannoAltaImportanzaInLista(getActivity());
            }
        }
        return importanzaDanno;
    }

    /**
     * Draws the grey temporary marker for a new point in its own frame, so it never mixes with
     * listaViewPunti. Margins use this frame's current size rather than the stored one.
     * removeAllViews keeps at most one temporary marker.
     */
    private void addTemporaryPointToImageView( double percX, double percY)
    {
        if (getView() != null)
        {
            FrameLayout imageFrameLayout = getView().findViewById(R.id.immagini_temporanee_framelayout);
            View pointView = getActivity().getLayoutInflater().inflate(R.layout.view_punto, null);
            TextView puntoTextView = pointView.findViewById(R.id.numero_punto_textview);
            fillPointView(getNumeroRiferimentoNuovoPunto(),null,puntoTextView);
            // fillPointView has no severity id and colours the marker green; grey is set
            // afterwards to show that it is unsaved.
            puntoTextView.setBackgroundResource(R.drawable.dot_grey_small_normal);

            int pointViewDimenInPixel = (int) getResources().getDimension(R.dimen.point_view_size_in_dp);
            Log.d(TAG,"pointViewDimenInPixel: " + pointViewDimenInPixel);
            double midPointViewDimenInPixel = pointViewDimenInPixel/2;
            double marginLeft = (imageFrameLayout.getWidth()*percX)/100;
            double marginTop = (imageFrameLayout.getHeight()*percY)/100;

            imageFrameLayout.removeAllViews();
            imageFrameLayout.addView(pointView);

            FrameLayout.LayoutParams pointLayoutParams = (FrameLayout.LayoutParams)pointView.getLayoutParams();
            pointLayoutParams.setMargins((int)marginLeft - (int)midPointViewDimenInPixel, (int)marginTop - (int)midPointViewDimenInPixel, 0, 0);
            pointView.setLayoutParams(pointLayoutParams);
        }
    }

    private void clearTemporaryView()
    {
        if (getView()!=null)
        {
            FrameLayout imageFrameLayout = getView().findViewById(R.id.immagini_temporanee_framelayout);
            imageFrameLayout.removeAllViews();
        }
    }

    /**
     * Recolours a marker from the severity currently selected in the panel, before anything is
     * saved.
     */
    private void updateViewColor(TextView selectedView)
    {
        ImportanzaDanno importanzaDanno = getImportanzaDanno();
        setPointBackgroundRelatedToImportanzaDanno(selectedView,importanzaDanno);
    }

    /**
     * Deletes the point's photo files first, then has the Perizia drop the point.
     */
    private void rimuoviDanno( Punto punto)
    {
        rimuoviImmaginiDaPunto(punto);
        perizia.eliminaDanno(punto);
    }

    /**
     * Photo 1 is removed when hasFoto reports true, photos 2 and 3 when their path is non-null,
     * each through the stored path.
     */
    private void rimuoviImmaginiDaPunto( Punto punto)
    {
        if (punto.hasFoto())
        {
            GalleryHelper.removePhotoFromGallery(getActivity(), punto.getCodiceFotografia_1());
        }
        if (punto.getCodiceFotografia_2() != null)
        {
            GalleryHelper.removePhotoFromGallery(getActivity(), punto.getCodiceFotografia_2());
        }
        if (punto.getCodiceFotografia_3() != null)
        {
            GalleryHelper.removePhotoFromGallery(getActivity(), punto.getCodiceFotografia_3());
        }
    }

    /**
     * When the page is left, the unsaved point and its photos are discarded and the panel closed;
     * only saved points are in the Perizia that is then stored.
     */
    @Override
    public void onPauseFragment()
    {
        removeTemporaryPoint();
        hideDettaglioPunto();
        storePerizia();
    }

    private void storePerizia()
    {
        storageManager.storePerizia(perizia);
    }

    /**
     * Refreshes toolbar, Perizia, markers and list each time the page becomes active, since
     * another page may have stored changes.
     */
    @Override
    public void onResumeFragment()
    {
        setUpActionBar();
        loadPerizia();
        addDanniOnImage();
        fillListaDanni();
    }

    /**
     * Clears the selected point and the selected look of every drawn marker.
     */
    private void deselectSelectedPoint()
    {
        puntoSelezionato = null;
        for (View pointView: listaViewPunti)
        {
            TextView puntoTextView = pointView.findViewById(R.id.numero_punto_textview);
            puntoTextView.setSelected(false);
        }
    }

    /**
     * Makes the three severity buttons exclusive and recolours viewToUpdate on each click; calling
     * it again replaces the previous listeners, so only the latest marker is updated.
     */
    private void setUpImportanzaDannoButtons(final TextView viewToUpdate)
    {
        if (getView() != null)
        {
            final ImageView gravitaBasssaImageView = getView().findViewById(R.id.gravita_bassa_imageview);
            final ImageView gravitaMediaImageView = getView().findViewById(R.id.gravita_media_imageview);
            final ImageView gravitaAltaImageView = getView().findViewById(R.id.gravita_alta_imageview);

            gravitaBasssaImageView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    gravitaBasssaImageView.setSelected(true);
                    gravitaMediaImageView.setSelected(false);
                    gravitaAltaImageView.setSelected(false);
                    updateViewColor(viewToUpdate);
                }
            });
            gravitaMediaImageView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    gravitaBasssaImageView.setSelected(false);
                    gravitaMediaImageView.setSelected(true);
                    gravitaAltaImageView.setSelected(false);
                    updateViewColor(viewToUpdate);
                }
            });
            gravitaAltaImageView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    gravitaBasssaImageView.setSelected(false);
                    gravitaMediaImageView.setSelected(false);
                    gravitaAltaImageView.setSelected(true);
                    updateViewColor(viewToUpdate);
                }
            });
        }
    }

    /**
     * Finds a drawn marker by comparing its text with the point's reference number; null when no
     * marker shows that number.
     */
    private TextView getSelectedView(Punto punto)
    {
        for (View pointView: listaViewPunti)
        {
            TextView pointTextView = pointView.findViewById(R.id.numero_punto_textview);
            if (pointTextView.getText().toString().equals(Integer.toString(punto.getNumeroRiferimento())))
            {
                return pointTextView;
            }
        }
        return null;
    }

    /**
     * Opens the photo viewer with slot paths when punto is null, otherwise with the point's stored
     * paths; image 1 is always put, images 2 and 3 only when non-null.
     */
    private void openVisualizzaFotoActivity(Punto punto)
    {
        if (punto == null)
        {
            Intent visualizzaFotografieIntent = new Intent(getActivity(),VisualizzaFotografieActivity.class);
            visualizzaFotografieIntent.putExtra("extra_immagine_1",photo_1_gallery);
            if (photo_2_gallery!=null)
            {
                visualizzaFotografieIntent.putExtra("extra_immagine_2",photo_2_gallery);
            }
            if (photo_3_gallery!=null)
            {
                visualizzaFotografieIntent.putExtra("extra_immagine_3",photo_3_gallery);
            }
            startActivity(visualizzaFotografieIntent);
        }
        else
        {
            Intent visualizzaFotografieIntent = new Intent(getActivity(), VisualizzaFotografieActivity.class);
            visualizzaFotografieIntent.putExtra("extra_immagine_1", punto.getCodiceFotografia_1());
            if (punto.getCodiceFotografia_2() != null)
            {
                visualizzaFotografieIntent.putExtra("extra_immagine_2", punto.getCodiceFotografia_2());
            }
            if (punto.getCodiceFotografia_3() != null)
            {
                visualizzaFotografieIntent.putExtra("extra_immagine_3", punto.getCodiceFotografia_3());
            }
            startActivity(visualizzaFotografieIntent);
        }
    }

    /**
     * For punto null, the new or edited point, photo limits and viewing come from the slots; for
     * an existing point they come from the point, where canAddPhoto decides whether another photo
     * fits. In both cases the take-photo button's enabled state follows enabled.
     */
    private void updatePhotoButton(final Punto punto, boolean enabled)
    {
        if (getView() != null)
        {
            TextView scattaFotoButton = getView().findViewById(R.id.scatta_foto_button);
            TextView visualizzaFotografieTextView = getView().findViewById(R.id.visualizza_fotografie_textview);

            scattaFotoButton.setEnabled(enabled);

            if (punto == null)
            {
                // scatta foto per un nuovo punto
                scattaFotoButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Three filled slots mean no free name, so a dialog is shown instead of
                        // launching the camera.
                        if (photo_1_gallery != null && photo_2_gallery != null && photo_3_gallery != null)
                        {
                            MercuryDialogHelper.showDialog(getActivity(),
                                    getString(R.string.punto_con_tre_foto_gia_presenti),
                                    null);
                        }
                        else
                        {
                            startCameraIntentWithContentResolver();
                        }
                    }
                });

                // Viewing is possible only once slot 1 holds a photo.
                if (photo_1_gallery != null)
                {
                    visualizzaFotografieTextView.setEnabled(true);
                    visualizzaFotografieTextView.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            openVisualizzaFotoActivity(null);
                        }
                    });
                }
                else
                {
                    visualizzaFotografieTextView.setEnabled(false);
                    visualizzaFotografieTextView.setOnClickListener(null);
                }
            }
            else
            {
                visualizzaFotografieTextView.setEnabled(punto.hasFoto());
                visualizzaFotografieTextView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openVisualizzaFotoActivity(punto);
                    }
                });
                scattaFotoButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (punto.canAddPhoto())
                        {
                            startCameraIntentWithContentResolver();
                        }
                        else
                        {
                            MercuryDialogHelper.showDialog(getActivity(),
                                    getString(R.string.punto_con_tre_foto_gia_presenti),
                                    null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Makes sure the image directory exists, computes the path of the next free slot and passes a
     * FileProvider content Uri as EXTRA_OUTPUT, so the camera writes the full image to that file.
     * The authority string must match a FileProvider declared by the app. The result arrives in
     * onActivityResult under REQUEST_CODE_TAKE_PICTURE.
     */
    private void startCameraIntentWithContentResolver()
    {
        GalleryHelper.createFilePathIfNotExists(PhotoHelper.getImagePath(getActivity()));

        String fullPathAndFileName = getProperPhotoPath();

        File file = new File(fullPathAndFileName);

        Uri photoUri = FileProvider.getUriForFile(getActivity(), "com.codermine.mercury.fileprovider", file);
        Intent pictureTakingIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        pictureTakingIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);

        startActivityForResult(pictureTakingIntent, REQUEST_CODE_TAKE_PICTURE);
    }

    /**
     * Photos of a point never saved are deleted when the fragment is destroyed.
     */
    @Override
    public void onDestroy()
    {
        removeTemporaryPhotos();
        super.onDestroy();
    }

    /**
     * Rebuilds the damage list below the image, one inflated row per non-deleted point in
     * reference-number order; it stays empty when there is no Perizia or no points.
     */
    private void fillListaDanni()
    {
        View parentView = getView();
        if (parentView!=null)
        {
            listaPuntiLinearLayout = parentView.findViewById(R.id.danni_linearlayout);
            listaPuntiLinearLayout.removeAllViews();
            if (perizia != null && perizia.hasPunti())
            {
                for (Punto punto: getListaPuntiNonEliminatiOrdinata())
                {
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dettaglioPuntoView = inflater.inflate(R.layout.dto_punto_item,null);
                    PuntoViewHelper.fillView(dettaglioPuntoView, punto);
                    listaPuntiLinearLayout.addView(dettaglioPuntoView);
                }
            }
        }
    }

    /**
     * Sorts ascending by reference number with a subtraction comparator, which fits these small
     * positive numbers. Example: 3, 1, 2 becomes 1, 2, 3.
     */
    private List<Punto> getListaPuntiNonEliminatiOrdinata()
    {
        List<Punto> listaPunti = perizia.getPuntiNonEliminati();
        Collections.sort(listaPunti, new Comparator<Punto>()
        {
            @Override
            public int compare(Punto punto1, Punto punto2)
            {
                return punto1.getNumeroRiferimento() - punto2.getNumeroRiferimento();
            }
        });
        return listaPunti;
    }

    /**
     * listaPuntiLinearLayout is assigned by fillListaDanni, so this depends on that having run
     * from onViewCreated first.
     */
    private void hidePointListLinearLayout()
    {
        listaPuntiLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Warns that changes must be saved before swiping; the flag prevents a second dialog and is
     * cleared when the dialog is answered.
     */
    public void showSwipeNotAllowedDialog()
    {
        if (isSwipeDialogShowed) return;

        isSwipeDialogShowed = true;

        DialogHelper.showDialog(getActivity(), getString(R.string.warn_save_changes_before_swipe_page), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                isSwipeDialogShowed = false;
            }
        });
    }
}
