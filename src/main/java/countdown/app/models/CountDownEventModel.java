/*
 * Holds every display and behaviour setting of one countdown: date as text, background, font,
 * position for each orientation, which time units show, and source flags. One constructor takes
 * all values; three others build a fresh countdown from a bare time, a calendar event or a
 * Facebook event, set what belongs to that source, then call commonValues for the shared defaults.
 * Flags are ints, set to 1 by the source constructors and left at 0 otherwise. The remaining
 * methods are plain getters and setters with no checks.
 */
package countdown.app.models;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import countdown.app.R;
import countdown.app.utils.CountDownUtils;

public class CountDownEventModel{

	private String mDate = null, mBGImage = null, mBottomTitle = null, mFontStyle = null;
	/**
	 * Colours are text of four dash-separated numbers, in the same form as the defaults in
	 * commonValues.
	 */
	private String mPhrase = null, mCategory = null, mBGColor = null, mFontColor = null, mReminder = null, mSongName = null, mSongUrl = null;

	/**
	 * -1 marks an event id not yet given; coordinates stay 0 unless a constructor sets them.
	 */
	private int mEventId = -1, X_Portrait = 0, Y_Portrait = 0, X_Landscape = 0, Y_Landscape = 0;
	private int mIsYear = 0, mIsMonth = 0, mIsWeek = 0, mIsDay = 0, mIsHours = 0, mIsMinute = 0, mIsSecond = 0, mIsHeartBeat = 0, mIsRandom = 0;
	/**
	 * mHeartBeat starts at 70, the same value commonValues writes.
	 */
	private int mHeartBeat = 70, mIsSlideShow = 0, mIsManual = 0, mIsCalendar = 0, mIsFacebook = 0, mIsSongPlaying = 0, mCountType = 0;
	/**
	 * -1 marks the calendar ids and the random number as unset.
	 */
	private int mCalendarId = -1, mCalendarEventId = -1, mRandomNumber = -1;

	/**
	 * Constructor for Event Model
	 */
	public CountDownEventModel(int eventID, String bGImage, String bottomTitle, String date, int X_Landscape, int Y_Landscape, int X_Portrait, int Y_Portrait, 
			String fontStyle, String fontColor, String bGColor, int isYear, int isMonth,int isWeek, int isDay, int isHours, int isMinute, int isSecond, 
			int isHearBeat, int isRandom, String phrase, String category, int heartbeat, int slideshow, String passReminder, int isManual, int isCalendar, 
			int isFacebook, int countType, int isSongPlaying, String songName, String songUrl, int calendarId, int calendarEventId){
		// Copies each argument as given, with no checks; the landscape pair comes before the
		// portrait pair in the argument list, and mRandomNumber is not a parameter, so it stays
		// -1.
		this.mEventId = eventID;
		this.mBGImage = bGImage;
		this.mBottomTitle = bottomTitle;
		this.mDate = date;
		this.X_Landscape = X_Landscape;
		this.Y_Landscape = Y_Landscape;
		this.X_Portrait = X_Portrait;
		this.Y_Portrait = Y_Portrait;		
		this.mFontStyle = fontStyle;
		this.mFontColor = fontColor;
		this.mBGColor = bGColor;
		this.mIsYear = isYear;
		this.mIsMonth = isMonth;
		this.mIsWeek = isWeek;
		this.mIsDay = isDay;
		this.mIsHours = isHours;
		this.mIsMinute = isMinute;
		this.mIsSecond = isSecond;
		this.mIsHeartBeat = isHearBeat;
		this.mIsRandom = isRandom;
		this.mPhrase = phrase;
		this.mCategory = category;		
		this.mHeartBeat = heartbeat;
		this.mIsSlideShow = slideshow;
		this.mReminder = passReminder;
		this.mIsManual = isManual;
		this.mIsCalendar = isCalendar;
		this.mIsFacebook = isFacebook;
		this.mCountType = countType;
		this.mIsSongPlaying = isSongPlaying;
		this.mSongName = songName;
		this.mSongUrl = songUrl;
		this.mCalendarId = calendarId;
		this.mCalendarEventId = calendarEventId;
	}

	/**
	 * Constructor for Event
	 * 
	 * @param context
	 * @param mills
	 */
	public CountDownEventModel(final Context context, long mills) {
		// The time is kept as decimal text, so 1000 becomes "1000".
		mDate = String.valueOf(mills);
		// The first entry of the phrase array is the default phrase; an empty array throws
		// ArrayIndexOutOfBoundsException.
		mPhrase = context.getResources().getStringArray(R.array.phrase_array)[0];

		// Fixed default reminder text, the same text the Facebook constructor uses.
		mReminder = "5 Hours";

		// commonValues runs last and does not touch the date, phrase or reminder set above.
		commonValues(context);
	}	


	/**
	 *  Constructor for CalendarEvent
	 * @param context
	 * @param mEventModel
	 */
	public CountDownEventModel(Context context, CalendarEventModel mEventModel){
		// The calendar event's long date is stored as text, so an unset -1 becomes "-1".
		mDate = String.valueOf(mEventModel.getEventDate());
		context.getResources();
		mPhrase = mEventModel.getEventName();
		// Throws NumberFormatException when the calendar event id is null, not a whole number, or
		// outside int range.
		mCalendarEventId = Integer.parseInt(mEventModel.getEventId());
		// The cast keeps only the low 32 bits of the long calendar id.
		mCalendarId = (int) mEventModel.getCalendarId();
		// Marks the countdown as coming from a calendar; mIsFacebook stays 0.
		mIsCalendar = 1;

		// Comes straight from the calendar event, so it is null if that model was built with the
		// empty constructor.
		mReminder = mEventModel.getRemiderTime();

		commonValues(context);
	}

	/**
	 * Constructor for Facebook
	 * @param context
	 * @param mFacebookModel
	 */
	public CountDownEventModel(Context context, FacebookEventModel mFacebookModel){
		// The long date is stored as its decimal text, as in the other source constructors.
		mDate = String.valueOf(mFacebookModel.getEventDate());
		mPhrase = mFacebookModel.getEventName();
		// Marks the countdown as coming from Facebook; mIsCalendar stays 0.
		mIsFacebook = 1;

		mReminder = "5 Hours";

		commonValues(context);
	}

	/**
	 * Fills in the default options of a newly created model
	 */
	private void commonValues(final Context context){		
		final Resources res = context.getResources();

		// The first font name in the array is the default font.
		mFontStyle =res.getStringArray(R.array.font_name_array)[0];
		// Index 4 of the category array is the default, so the array needs at least five entries.
		mCategory = res.getStringArray(R.array.event_category)[4];
		mBGImage = CountDownUtils.getDefaultImage();		
		// Default colours in the four-number dash form that getEventBGColor and getEventFontColor
		// hand back.
		mBGColor = "255-0-0-0";
		mFontColor = "255-255-255-255";

		// Week, heart beat and random are not set here, so on a fresh object they stay 0 while the
		// six units above show.
		this.mIsYear = 1; this.mIsMonth = 1; this.mIsDay = 1; this.mIsHours = 1; this.mIsMinute = 1; this.mIsSecond = 1;

		this.mCountType = 0;	

		this.mHeartBeat = 70;

		// The current orientation decides which screen measure counts as width for each layout, so
		// both stored positions fit their layouts whichever way the device is held now.
		int orientation = context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait now: x is 5% of width and y is 70% of height, so a 1080x1920 screen gives
			// 54 and 1344.
			this.X_Portrait = (int)(CountDownUtils.getScreenResolutionWidth(context)*0.05);
			this.Y_Portrait = (int)(CountDownUtils.getScreenResolutionHeight(context)*0.70);

			// The measures swap for the other layout: x is 5% of height and y is 60% of width,
			// which gives 96 and 648 for 1080x1920.
			this.X_Landscape = (int)(CountDownUtils.getScreenResolutionHeight(context)*0.05);
			this.Y_Landscape = (int)(CountDownUtils.getScreenResolutionWidth(context)*0.60);
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			// Landscape now: with 1920x1080, x is 96 and y is 648, which matches the landscape
			// values from the portrait branch.
			this.X_Landscape = (int)(CountDownUtils.getScreenResolutionWidth(context)*0.05);
			this.Y_Landscape = (int)(CountDownUtils.getScreenResolutionHeight(context)*0.60);

			// Portrait values use the swapped measures: 1920x1080 gives x 54 and y 1344, the same
			// as the portrait branch.
			this.X_Portrait = (int)(CountDownUtils.getScreenResolutionHeight(context)*0.05);
			this.Y_Portrait = (int)(CountDownUtils.getScreenResolutionWidth(context)*0.70);
		}
	}

	public void setEventId(int mEventId){
		this.mEventId = mEventId;
	}

	public int getEventId(){
		return mEventId;
	}

	/**
	 * To set the event date
	 * @param mDate
	 */
	public void setEventDate(String mDate){
		this.mDate = mDate;
	}

	/**
	 * To get the event mills
	 * @return
	 */
	public String getEventDate() {
		return mDate;
	}

	/**
	 * To get the Bottom Title
	 * @return
	 */
	public String getEventBottomTitle(){
		return mBottomTitle;
	}

	/**
	 * To set the phrase for the event
	 * @param phrase
	 */
	public void setEventPhrase(final String phrase){		
		this.mPhrase = phrase;
	}

	/**
	 * To get the phrase for the event
	 * @return
	 */
	public String getEventPhrase() {
		return mPhrase;
	}	

	public void setEventFontStyle(final String fontStyle){		
		this.mFontStyle = fontStyle;
	}

	public String getEventFontStyle(){
		return mFontStyle;
	}

	public void setEventBGColor(String mBgColor){
		this.mBGColor = mBgColor;
	}

	public String getEventBGColor(){
		return mBGColor;
	}

	public String getEventBGImage(){
		return mBGImage;
	}

	public void setEventBGImage(String mBgImagePath){
		this.mBGImage = mBgImagePath;
	}

	public void setEventFontColor(String mFontColor){
		this.mFontColor = mFontColor;
	}

	public String getEventFontColor(){
		return this.mFontColor;
	}

	public void setEventCategory(final String category){
		this.mCategory = category;
	}

	public String getEventCategory() {
		return mCategory;
	}

	/**
	 * Event Values	
	 */
	public void setIsYearVisible(int isVisible){
		this.mIsYear = isVisible;
	}

	public int getIsYearVisible(){
		return mIsYear;
	}

	public void setIsMonthVisible(int isVisible){
		this.mIsMonth = isVisible;
	}

	public int getIsMonthVisible(){
		return mIsMonth;
	}

	public void setIsWeekVisible(int isVisible){
		this.mIsWeek = isVisible;
	}	

	public int getIsWeekVisible(){
		return mIsWeek;
	}

	public void setIsDayVisible(int isVisible){
		this.mIsDay = isVisible;
	}	

	public int getIsDayVisible(){
		return mIsDay;
	}

	public void setIsHoursVisible(int isVisible){
		this.mIsHours = isVisible;
	}	

	public int getIsHoursVisible(){
		return mIsHours;
	}

	public void setIsMinuteVisible(int isVisible){
		this.mIsMinute = isVisible;
	}	

	public int getIsMinuteVisible(){
		return mIsMinute;
	}

	public void setIsSecondVisible(int isVisible){
		this.mIsSecond = isVisible;
	}	

	public int getIsSecondVisible(){
		return mIsSecond;
	}

	public void setIsHearBeatVisible(int isVisible){
		this.mIsHeartBeat = isVisible;
	}	

	public int getIsHeartBeatVisible(){
		return mIsHeartBeat;
	}

	public void setIsRandomVisible(int isVisible){
		this.mIsRandom = isVisible;
	}	

	public int getIsRandomVisible(){
		return mIsRandom;
	}

	public void setSlideShow(int isSlideShow){
		this.mIsSlideShow = isSlideShow;
	}

	public int getIsSlideShow(){
		return this.mIsSlideShow;
	}

	public void setRemider(String reminder){
		this.mReminder = reminder;
	}

	public String getRemider(){
		return this.mReminder;
	}

	public void setIsManual(int flag){
		this.mIsManual = flag;
	}

	public int getIsManual(){
		return this.mIsManual;
	}

	public void setIsCalendar(int flag){
		this.mIsCalendar = flag;
	}

	public int getIsCalendar(){
		return this.mIsCalendar;
	}

	public void setIsFacebook(int flag){
		this.mIsFacebook = flag;
	}

	public int getIsFacebook(){
		return this.mIsFacebook;
	}

	/**
	 * Count type has no setter, so it comes only from the full constructor or the 0 written by
	 * commonValues.
	 */
	public int getEventCountType(){
		return mCountType;
	}

	public int getEventHeartbeat(){
		return mHeartBeat;
	}

	public void setEventHeartbeat(int mHeartBeat){
		this.mHeartBeat = mHeartBeat;
	}

	/**
	 * The landscape coordinates have no setters and change only through constructors, while the
	 * portrait ones also have setters below.
	 */
	public int getX_Landscape() {
		return X_Landscape;
	}

	public int getY_Landscape() {
		return Y_Landscape;
	}	

	public int getX_Portrait(){
		return X_Portrait;
	}

	public int getY_Portrait(){
		return Y_Portrait;
	}

	public void setX_Portrait(int x_portrait){
		this.X_Portrait = x_portrait;
	}

	public void setY_Portrait(int y_portrait){
		this.Y_Portrait = y_portrait;
	}

	public void setIsSongPlaying(int flag){
		this.mIsSongPlaying = flag;
	}

	public int getIsSongPlaying(){
		return this.mIsSongPlaying;
	}

	public void setSongName(String songName){
		this.mSongName = songName;
	}

	public String getSongName(){
		return this.mSongName;
	}
	
	public void setSongUrl(String songUrl){
		this.mSongUrl = songUrl;
	}

	public String getSongUrl(){
		return this.mSongUrl;
	}

	/**
	 * The calendar ids stay -1 unless the calendar constructor, the full constructor or these
	 * setters assign them.
	 */
	public void setCalendarId(int id){
		this.mCalendarId = id;
	}

	public int getCalendarId(){
		return this.mCalendarId;
	}
	
	public void setCalendarEventId(int id){
		this.mCalendarEventId = id;
	}

	public int getCalendarEventId(){
		return this.mCalendarEventId;
	}
	
	/**
	 * The only way to change mRandomNumber, since no constructor sets it and it starts at -1.
	 */
	public void setRandomNumber(int number){
		this.mRandomNumber = number;
	}
	
	public int getRandomNumber(){
		return this.mRandomNumber;
	}
}
