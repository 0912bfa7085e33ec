/*
 * Full-screen dialog that only creates a new appointment, using the same kinds of fields, pickers
 * and cancel prompt as the edit dialog. Tapping confirm calls confirm(), which reads the pickers
 * into start and end dates, checks that the start is not after the end and that the subject is
 * non-empty, and fills a new Appuntamento. Only when confirm() returns true does the listener
 * receive that object, after which the dialog closes.
 */
package it.app3.mercury.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.models.Appuntamento;

import java.util.Calendar;
import java.util.Date;

public class CreaAppuntamentoDialogFragment extends DialogFragment {

    public final static String TAG = "CreaAppuntamentoDialogFragment";

    private EditText mSubjectEditText;
    private EditText mLocationEditText;
    private EditText mDescriptionEditText;

    private DatePicker mStartDatePicker;
    private TimePicker mStartTimePicker;

    private DatePicker mEndDatePicker;
    private TimePicker mEndTimePicker;

    private OnConfirmListener mListener;

    private Appuntamento mAppuntamento;

    /**
     * No appointment can be passed in; mAppuntamento is built only inside confirm().
     */
    public static CreaAppuntamentoDialogFragment getInstance(OnConfirmListener listener) {
        CreaAppuntamentoDialogFragment dialogFragment = new CreaAppuntamentoDialogFragment();
        dialogFragment.setListener(listener);

        return dialogFragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AppThemeWhite);
    }

    @Override public View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.crea_appunamento_dialog, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSubjectEditText = view.findViewById(R.id.titolo_edittext);
        mLocationEditText = view.findViewById(R.id.luogo_edittext);
        mDescriptionEditText = view.findViewById(R.id.description_edittext);

        mStartDatePicker = view.findViewById(R.id.start_date_picker);
        mStartTimePicker = view.findViewById(R.id.start_time_picker);
        mStartTimePicker.setIs24HourView(true);

        mEndDatePicker = view.findViewById(R.id.end_date_picker);
        mEndTimePicker = view.findViewById(R.id.end_time_picker);
        mEndTimePicker.setIs24HourView(true);

        // Only a BUTTON_POSITIVE answer to the prompt calls cancelButton and dismisses. Any other
        // answer keeps the form open.
        view.findViewById(R.id.cancel_appuntamento).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                DialogHelper.showDialog(getActivity(), getString(R.string.cancel_modifiche_appuntamento),
                        getString(R.string.si), getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        if(i == DialogInterface.BUTTON_POSITIVE) {
                            if(mListener != null) {
                                mListener.cancelButton();
                            }

                            dismiss();
                        }

                    }
                });
            }
        });
        view.findViewById(R.id.confirm_appuntamento).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // The && short-circuits: with no listener set, confirm() never runs and the dialog
                // stays open. A false result, shown with its toast, also keeps the dialog open.
                if(mListener != null && confirm()) {
                    mListener.confirmButton(mAppuntamento);
                    dismiss();
                }
            }
        });
    }

    private boolean confirm() {
        // A new object is made on every tap, even one that then fails validation, so a rejected
        // attempt leaves an unfilled Appuntamento in the field. It reaches the listener only after
        // both checks pass.
        mAppuntamento = new Appuntamento();

        // One Calendar, taken at the current time, serves both dates. SECOND and MILLISECOND are
        // never set, so both dates share them, and equal picker values give equal dates, which the
        // after test accepts. For example, at 10:15:42.318, choosing 09:30 for both start and end
        // yields two dates of 09:30:42.318.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mStartDatePicker.getYear());
        calendar.set(Calendar.MONTH, mStartDatePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, mStartDatePicker.getDayOfMonth());
        calendar.set(Calendar.HOUR_OF_DAY, mStartTimePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, mStartTimePicker.getCurrentMinute());
        Date startDate = calendar.getTime();

        // getTime above returned its own Date, so resetting the calendar's fields here leaves
        // startDate as it was.
        calendar.set(Calendar.YEAR, mEndDatePicker.getYear());
        calendar.set(Calendar.MONTH, mEndDatePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, mEndDatePicker.getDayOfMonth());
        calendar.set(Calendar.HOUR_OF_DAY, mEndTimePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, mEndTimePicker.getCurrentMinute());
        Date endDate = calendar.getTime();

        if(startDate.after(endDate)) {
            Toast.makeText(getActivity(), R.string.date_value_error, Toast.LENGTH_SHORT).show();
            return false;
        }

        String subject = mSubjectEditText.getText().toString();
        // This is a length-only check: a subject of spaces alone passes and is stored untrimmed.
        if(TextUtils.isEmpty(subject)) {
            Toast.makeText(getActivity(), R.string.missing_fields_error, Toast.LENGTH_SHORT).show();
            return false;
        }

        mAppuntamento.setStartDate(startDate);
        mAppuntamento.setEndDate(endDate);
        mAppuntamento.setSubject(subject);

        // Description and location are set only when non-empty. The description is trimmed after
        // the check, so one made of spaces alone is stored as an empty string, while the location
        // is stored untrimmed.
        if(!TextUtils.isEmpty(mDescriptionEditText.getText().toString())) {
            mAppuntamento.setDescrizione(mDescriptionEditText.getText().toString().trim());
        }

        if(!TextUtils.isEmpty(mLocationEditText.getText().toString())) {
            mAppuntamento.setLocation(mLocationEditText.getText().toString());
        }

        return true;
    }


    public void setListener(OnConfirmListener listener) {
        mListener = listener;
    }

    public interface OnConfirmListener {
        void confirmButton(Appuntamento appuntamento);
        void cancelButton();
    }
}
