/*
 * Holds the title, start moment, listener and FragmentManager until show. show builds a new
 * DateTimePickerDialog on each call and adds it under a fixed tag. Because the dialog is committed
 * through the FragmentManager, show must be called before the host saves its state.
 */
package countdown.app.sliderdatetime;

import android.support.v4.app.FragmentManager;

import java.util.Date;

/**
 * Opens a DateTimePickerDialog at a given moment:
 * SimpleDateTimePicker.make(title, date, listener, fragmentManager).show().
 */
public class SimpleDateTimePicker
{
    /**
     * Tag under which the dialog fragment is added, so findFragmentByTag can find it.
     */
    private static final String TAG = "SimpleDateTimePicker";

    private final String mTitle;
    private final Date mInitialDate;
    private final DateTimePickerDialog.OnDateTimeSetListener mListener;
    private final FragmentManager mFragmentManager;

    private SimpleDateTimePicker(String title, Date initialDate,
                                 DateTimePickerDialog.OnDateTimeSetListener listener, FragmentManager fm)
    {
        mTitle = title;
        mInitialDate = initialDate;
        mListener = listener;
        mFragmentManager = fm;
    }

    public static SimpleDateTimePicker make(String title, Date initialDate,
                                            DateTimePickerDialog.OnDateTimeSetListener listener, FragmentManager fm)
    {
        return new SimpleDateTimePicker(title, initialDate, listener, fm);
    }

    public void show()
    {
        DateTimePickerDialog.newInstance(mTitle, mInitialDate, mListener).show(mFragmentManager, TAG);
    }
}
