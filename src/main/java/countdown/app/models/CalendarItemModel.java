/*
 * One row of a sectioned calendar list: type ITEM or SECTION, a label and an event the constructor
 * does not check.
 */
package countdown.app.models;

public class CalendarItemModel {

	/**
	 * The constructor never sets these public positions, so they start at 0.
	 */
	public int sectionPosition;
	public int listPosition;

	public static final int ITEM = 0;
	public static final int SECTION = 1;

	private int mItemType;
	private String mItemName;
	private CalendarEventModel mEventModel;

	public CalendarItemModel(int itemType, String itemName, CalendarEventModel eventModel){
		mItemType = itemType;
		mItemName = itemName;
		mEventModel = eventModel;
	}	

	public CalendarEventModel getEventModel(){
		return mEventModel;
	}

	public String getItemName(){
		return mItemName;
	}

	public int getItemType(){
		return mItemType;
	}
}
