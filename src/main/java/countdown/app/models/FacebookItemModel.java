/*
 * One row of a sectioned Facebook event list: type ITEM or SECTION, a label, and an event the
 * constructor does not check.
 */
package countdown.app.models;

public class FacebookItemModel {

	/**
	 * The constructor never sets these public positions, so they start at 0.
	 */
	public int sectionPosition;
	public int listPosition;
	
	public static final int ITEM = 0;
	public static final int SECTION = 1;
	
	private int mItemType;
	private String mItemName;
	private FacebookEventModel mEventModel;
	
	public FacebookItemModel(int itemType, String itemName, FacebookEventModel eventModel){
		this.mItemType = itemType;
		this.mItemName = itemName;
		this.mEventModel = eventModel;
	}	
	
	public FacebookEventModel getEventModel(){
		return mEventModel;
	}
	
	public String getItemName(){
		return mItemName;
	}
	
	public int getItemType(){
		return mItemType;
	}
}
