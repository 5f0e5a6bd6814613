/*
 * Plain holder for one calendar event; the full constructor sets every field except the font
 * family, which only setFontFamily changes. CountDownEventModel reads its date, name, id, calendar
 * id and reminder to build a countdown.
 */
package countdown.app.models;

public class CalendarEventModel{

	/**
	 * Each text field stays null when the no-argument constructor is used.
	 */
	private String mEventId = null, mEventName = null, mEventStartDate = null, mEventEndDate = null, mRemiderTime = null;
	private int mFontFamily = 0;
	/**
	 * -1 marks an unset calendar id and date.
	 */
	private long mCalendarId = -1;
	private long mEventDate = -1;

	public CalendarEventModel() { 
	}

	public CalendarEventModel(String eventId, String eventName, long eventDate, String eventStartDate, 
			String eventEndDate, long calendarId, String eventReminder){
		this.mEventId = eventId;
		this.mEventName = eventName;
		this.mEventDate = eventDate;
		this.mEventStartDate = eventStartDate;
		this.mEventEndDate = eventEndDate;
		this.mCalendarId = calendarId;
		this.mRemiderTime = eventReminder;
	}

	/**
	 * CountDownEventModel passes this to Integer.parseInt, so an id that is null or not a whole
	 * number throws NumberFormatException there.
	 */
	public String getEventId(){
		return mEventId;
	}

	public String getEventName() {
		return mEventName;
	}

	public long getEventDate() {
		return mEventDate;
	}

	public String getEventStartDate() {
		return mEventStartDate;
	}

	public String getEventEndDate() {
		return mEventEndDate;
	}

	public void setFontFamily(int fontFamily){
		this.mFontFamily = fontFamily;
	}

	public int getFontFamily(){
		return mFontFamily;
	}

	public long getCalendarId(){
		return mCalendarId;
	}

	public String getRemiderTime() {
		return mRemiderTime;
	}
}
