/*
 * Links one photo path to an event id, with an int flag for first place; the empty constructor
 * leaves the path null, the flag 0 and the id -1.
 */
package countdown.app.models;

public class EventPhotoModel {
	private String mPhotoPath = null;
	private int mIsPhotoFirst = 0, mEventId = -1; 
	
	public EventPhotoModel(){
		
	}
	
	public EventPhotoModel(String photoPath, int isPhotoFirst, int eventId){
		this.mPhotoPath = photoPath;
		this.mIsPhotoFirst = isPhotoFirst;
		this.mEventId = eventId;
	}
	
	/**
	 * Returns the stored path as given, with nothing stripped away.
	 */
	public String getPhotoName(){
		return mPhotoPath;
	}
	
	public int getIsPhotoFirst(){
		return mIsPhotoFirst;
	}
	
	public int getEventId(){
		return mEventId;
	}
}
