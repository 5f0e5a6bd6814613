/*
 * Holds one Facebook event; CountDownEventModel reads its name and long date to build a countdown.
 * There are no setters.
 */
package countdown.app.models;

public class FacebookEventModel{

	private String mEventId = null, mEventName = null, mEventStartDate = null;
	/**
	 * Without the full constructor this is 0, unlike the -1 default in CalendarEventModel.
	 */
	private long mEventDate; 
	
	public FacebookEventModel() { 
	}

	public FacebookEventModel(String eventId, String eventName, String eventStartDate, long eventDate){
		this.mEventId = eventId;
		this.mEventName = eventName;
		this.mEventStartDate = eventStartDate;
		this.mEventDate = eventDate;
	}

	public String getEventId(){
		return mEventId;
	}

	public String getEventName() {
		return mEventName;
	}

	public String getEventStartDate() {
		return mEventStartDate;
	}
	
	public long getEventDate() {
		return mEventDate;
	}

}
