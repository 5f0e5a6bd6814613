/*
 * newInstance stores the title and the start moment as fragment arguments, which survive
 * re-creation, but keeps the listener in a plain field, which does not. onCreateDialog reads the
 * arguments back and sets a DatePicker and a TimePicker from the layout to that moment. The time
 * picker uses the device's 12- or 24-hour style. The positive button builds a Calendar from both
 * pickers and passes its Date to the listener. onAttach takes the host activity as the listener
 * when the field is empty.
 */
package countdown.app.sliderdatetime;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import countdown.app.R;

/**
 * Lets the user pick a date and a time on one dialog. "Set" hands the picked moment (seconds
 * cleared) to the listener; "Cancel" only closes the dialog.
 */
public class DateTimePickerDialog extends DialogFragment
{
    private static final String ARG_TITLE = "title";
    private static final String ARG_INITIAL_DATE = "initial_date";

    /**
     * Receives the moment picked in the dialog.
     */
    public interface OnDateTimeSetListener
    {
        /**
         * Called once per tap on Set, with seconds and milliseconds both at 0.
         */
        void DateTimeSet(Date date);
    }

    private OnDateTimeSetListener mListener = null;

    public static DateTimePickerDialog newInstance(String title, Date initialDate, OnDateTimeSetListener listener)
    {
        DateTimePickerDialog dialog = new DateTimePickerDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        // Kept as epoch milliseconds, a long the Bundle can store; a null initialDate throws here.
        args.putLong(ARG_INITIAL_DATE, initialDate.getTime());
        dialog.setArguments(args);
        // Not part of the arguments, so it is gone after the system re-creates the dialog;
        // onAttach fills it in then.
        dialog.mListener = listener;
        return dialog;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // A dialog re-created by the system has lost its listener; the activity that opened it is
        // the listener then.
        if (mListener == null && context instanceof OnDateTimeSetListener)
        {
            mListener = (OnDateTimeSetListener) context;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance uses the default time zone, so the pickers show the moment in local
        // time.
        calendar.setTimeInMillis(args.getLong(ARG_INITIAL_DATE));

        View view = getActivity().getLayoutInflater().inflate(R.layout.date_time_picker_dialog, null);
        final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
        final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // Only the display follows the device setting; setCurrentHour always takes 0 to 23.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(ARG_TITLE))
                .setView(view)
                .setPositiveButton(R.string.date_time_set, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Calendar picked = Calendar.getInstance();
                        // clear() zeroes every field, milliseconds included, which set() below
                        // leaves alone. Without it the result would keep the current milliseconds.
                        picked.clear();
                        // DatePicker months are 0-based, like Calendar.MONTH, so they pass through
                        // unchanged; the time is read in the default time zone.
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
                        if (mListener != null)
                        {
                            mListener.DateTimeSet(picked.getTime());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
