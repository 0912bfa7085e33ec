/*
 * Full-screen dialog that creates a new appointment or edits an existing one, depending on whether
 * getInstance receives an Appuntamento. onViewCreated binds the subject, location and description
 * fields and the start and end date and time pickers, then fillAppointmentDetail copies any
 * existing appointment into them. Confirm runs validate, then updateAppointment writes the widget
 * values into mAppuntamento, and the listener receives that object before the dialog closes.
 * Cancel asks for confirmation first. The appointment and listener are held only in fields set
 * through getInstance or the setters.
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import it.app3.android.ut.helper.DialogHelper;
import it.app3.mercury.R;
import it.app3.mercury.models.Appuntamento;

import java.util.Calendar;
import java.util.Date;

public class AppuntamentoDialogFragment extends DialogFragment {

    public final static String TAG = "AppuntamentoDialogFragment";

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
     * A null calendarEvent leaves mAppuntamento null, which the view code treats as create mode:
     * the title shows crea_impegno, the widgets keep their layout defaults, and updateAppointment
     * builds a fresh Appuntamento on confirm.
     */
    public static AppuntamentoDialogFragment getInstance(Appuntamento calendarEvent,
                                                         OnConfirmListener listener) {
        AppuntamentoDialogFragment dialogFragment = new AppuntamentoDialogFragment();
        if(calendarEvent != null) {
            dialogFragment.setAppuntamento(calendarEvent);
        }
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
        View view = inflater.inflate(R.layout.modifica_appuntamento_dialog_layout, container, false);
        // The no-title feature is requested while the view is still being created, before the
        // dialog's content is set, because a window feature must be requested before content is
        // added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleTextView = view.findViewById(R.id.title_dialog_appuntamento);
        titleTextView.setText(getString(mAppuntamento == null ? R.string.crea_impegno : R.string.modifica_impegno));

        mSubjectEditText = view.findViewById(R.id.titolo_edittext);
        mLocationEditText = view.findViewById(R.id.luogo_edittext);
        mDescriptionEditText = view.findViewById(R.id.description_edittext);

        mStartDatePicker = view.findViewById(R.id.start_date_picker);
        mStartTimePicker = view.findViewById(R.id.start_time_picker);
        mStartTimePicker.setIs24HourView(true);

        mEndDatePicker = view.findViewById(R.id.end_date_picker);
        mEndTimePicker = view.findViewById(R.id.end_time_picker);
        mEndTimePicker.setIs24HourView(true);

        // Cancel does not close at once: it opens a yes/no prompt, and only a BUTTON_POSITIVE
        // answer notifies the listener and dismisses; any other answer leaves the editing dialog
        // open.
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
        // A failed validate keeps the dialog open behind its toast. updateAppointment must run
        // before confirmButton so the listener gets the object holding the edited values; the
        // dialog is dismissed even when no listener is set.
        view.findViewById(R.id.confirm_appuntamento).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(validate()) {
                    updateAppointment();
                    if (mListener != null) {
                        mListener.confirmButton(mAppuntamento);
                    }
                    dismiss();
                }
            }
        });

        fillAppointmentDetail();
    }

    private void fillAppointmentDetail() {
        if(mAppuntamento != null) {
            if(mAppuntamento.hasSubject()) {
                mSubjectEditText.setText(mAppuntamento.getSubject());
            }

            if(mAppuntamento.hasLocation()) {
                mLocationEditText.setText(mAppuntamento.getLocation());
            }

            if(mAppuntamento.hasDescrizione()) {
                mDescriptionEditText.setText(mAppuntamento.getDescrizione());
            }

            // One Calendar serves both dates, and the second setTime replaces all its fields.
            // Calendar.MONTH is zero-based like DatePicker's month, so it passes unchanged: a
            // March start gives MONTH 2 and updateDate(year, 2, day). Seconds are dropped because
            // the pickers stop at minutes.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mAppuntamento.getStartDate());
            mStartDatePicker.updateDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            mStartTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            mStartTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

            calendar.setTime(mAppuntamento.getEndDate());
            mEndDatePicker.updateDate(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            mEndTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            mEndTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }
    }

    private void updateAppointment() {
        // In edit mode the setters below change the same Appuntamento object that was passed to
        // getInstance, so the caller's reference already holds the new values when confirmButton
        // receives it.
        if(mAppuntamento == null) {
            mAppuntamento = new Appuntamento();
        }

        // The dates are rebuilt from the pickers rather than reused from validate, so their
        // seconds and milliseconds come from this call's clock reading.
        mAppuntamento.setStartDate(getStartDateFromPicker());
        mAppuntamento.setEndDate(getEndDateFromPicker());

        // The subject is stored untrimmed, while description and location are trimmed.
        String subject = mSubjectEditText.getText().toString();
        mAppuntamento.setSubject(subject);

        if(mDescriptionEditText.getText() != null) {
            mAppuntamento.setDescrizione(mDescriptionEditText.getText().toString().trim());
        }

        if(mLocationEditText.getText() != null) {
            mAppuntamento.setLocation(mLocationEditText.getText().toString().trim());
        }
    }

    private boolean validate() {
        Date startDate = getStartDateFromPicker();
        Date endDate = getEndDateFromPicker();

        // Only a start strictly after the end is rejected, so equal dates pass. The date check
        // runs first, so at most one toast appears per tap.
        if (startDate.after(endDate)) {
            Toast.makeText(getActivity(), R.string.date_value_error, Toast.LENGTH_SHORT).show();
            return false;
        } else {
            String subject = mSubjectEditText.getText().toString();
            // TextUtils.isEmpty tests only for zero length, so a subject made of spaces alone
            // passes.
            if(TextUtils.isEmpty(subject)) {
                Toast.makeText(getActivity(), R.string.missing_fields_error, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
    }

    private Date getStartDateFromPicker() {
        // The Calendar starts at the current time and only year, month, day, hour and minute are
        // overwritten, so SECOND and MILLISECOND keep the current values. For example, picking
        // 09:30 at 10:15:42.318 gives 09:30:42.318 on the chosen day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mStartDatePicker.getYear());
        calendar.set(Calendar.MONTH, mStartDatePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, mStartDatePicker.getDayOfMonth());
        calendar.set(Calendar.HOUR_OF_DAY, mStartTimePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, mStartTimePicker.getCurrentMinute());
        return calendar.getTime();
    }

    /**
     * This is built the same way from the end pickers. Each call reads the clock anew, so start
     * and end may differ in seconds and milliseconds even when the pickers show the same values.
     */
    private Date getEndDateFromPicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, mEndDatePicker.getYear());
        calendar.set(Calendar.MONTH, mEndDatePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, mEndDatePicker.getDayOfMonth());
        calendar.set(Calendar.HOUR_OF_DAY, mEndTimePicker.getCurrentHour());
        calendar.set(Calendar.MINUTE, mEndTimePicker.getCurrentMinute());
        return calendar.getTime();
    }

    /**
     * The value reaches the widgets only if it is set before onViewCreated, the one place where
     * fillAppointmentDetail runs.
     */
    public void setAppuntamento(Appuntamento calendarEvent) {
        mAppuntamento = calendarEvent;
    }

    public void setListener(OnConfirmListener listener) {
        mListener = listener;
    }

    /**
     * confirmButton receives the validated, updated appointment. cancelButton runs only after the
     * user accepts the discard prompt.
     */
    public interface OnConfirmListener {
        void confirmButton(Appuntamento calendarEvent);
        void cancelButton();
    }
}
