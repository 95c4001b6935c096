/*
 * Opens a DatePickerDialog set to the current date from Calendar and passes the chosen date to the
 * listener given through setListener.
 */
package eu.welvilio.ampokitapenak.lib.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker that opens on today. The listener gets the month 1-based (January is 1).
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface DatePickerListener {
        void onDateSet(int year, int month, int day);
    }

    private DatePickerListener mListener;

    public void setListener(DatePickerListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePickerDialog counts months from 0, so 1 is added: picking March arrives here as 2
        // and reaches the listener as 3. mListener must be set before a date is picked.
        mListener.onDateSet(year, month + 1, day);
    }
}
