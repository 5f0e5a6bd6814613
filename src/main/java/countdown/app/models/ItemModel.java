package countdown.app.models;

/**
 * Immutable pairing of an event id with the name shown for it in a list.
 */
public class ItemModel {

	/**
	 * Constructor
	 * @param eventId
	 * @param mItemName
	 */
	public ItemModel(int eventId, String mItemName){
		mEventId = eventId;
		this.mItemName = mItemName;
	}
	
	/**
	 * Event Id 
	 */
	private int mEventId;
	
	/**
	 * Item Name
	 */
	private String mItemName;
	
	/**
	 * Get the item name
	 * @return the item name
	 */
	public String getItemName(){
		return mItemName;
	}
	
	/**
	 * get the event id
	 * @return event id
	 */
	public int getEventId(){
		return mEventId;
	}
}
