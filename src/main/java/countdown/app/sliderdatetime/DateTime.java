/*
 * Copies the Date it is given, so later changes to the caller's Date leave it unchanged. It
 * formats that copy on demand in the default locale; a null date throws in the constructor.
 */
package countdown.app.sliderdatetime;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A moment picked in the date and time dialog, shown in the same pattern the editor uses for the
 * stored event date.
 */
public class DateTime
{
    private static final String DATE_PATTERN = "EEE, MMM dd,yyyy  hh:mm:ss aa";

    private final Date mDate;

    public DateTime(Date date)
    {
        mDate = new Date(date.getTime());
    }

    /**
     * For example "Sat, Mar 14,2026  09:30:00 PM".
     */
    public String getDateString()
    {
        return new SimpleDateFormat(DATE_PATTERN).format(mDate);
    }
}
