/*
 * Shows one countdown event as a page: a background image or photo slideshow, a draggable box of
 * time-unit counters, and a phrase saying whether the event is ahead or behind. The event model is
 * set through newInstance or restored from JSON in the saved state. updateView then styles and
 * sizes the views from it, and generateTimer starts a one-second tick that recomputes each shown
 * unit from the current time. With slideshow on, onResume starts a five-second photo cycle on a
 * second handler. Dragging the box moves it, and releasing it stores the new position through the
 * database helper.
 */
package countdown.app.fragments;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;

import countdown.app.MainActivity;
import countdown.app.R;
import countdown.app.models.CountDownEventModel;
import countdown.app.models.EventPhotoModel;
import countdown.app.utils.CountDownUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Weeks;
import org.joda.time.Years;

public class FirstFragment extends Fragment implements View.OnTouchListener{
	/**
	 * Static, so one player is shared by every instance of this fragment; onDestroy releases it
	 * only when it is playing.
	 */
	private static MediaPlayer mMediaPlayer=null;
	/**
	 * Public and set directly by newInstance rather than through fragment arguments, so after the
	 * fragment is recreated the only source is the "saved_event" JSON in the saved state.
	 */
	public CountDownEventModel mEventModel;
	/**
	 * Static, so it holds the slide index from whichever instance ticked last; mTimer writes it on
	 * every five-second step.
	 */
	public static int mAnimationSelectedItemPosition=-1;
	/**
	 * Drives the one-second counter tick (runnable); onDestroy removes its callbacks so the tick
	 * stops.
	 */
	private Handler mHandler=new Handler();
	private Calendar mEventCalendar=null;
	/**
	 * Offset between the finger's raw screen position and the box's left margin, captured on
	 * ACTION_DOWN and kept constant during the drag.
	 */
	private int _xDelta;
	private int _yDelta;
	/**
	 * Number of slideshow steps taken; mTimer uses it to pick the next frame index.
	 */
	int count=0;
    /**
     * The model must be non-null before onCreateView runs, since updateView reads it without a
     * null check.
     */
    public static FirstFragment newInstance(CountDownEventModel eventModel) {
    	FirstFragment fragmentFirst = new FirstFragment();
    	fragmentFirst.mEventModel=eventModel;
        return fragmentFirst;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// A saved state takes priority over the field set by newInstance, because the JSON
    	// reflects the model as it stood when the fragment was torn down.
    	if(savedInstanceState!=null)
    	{
    		String eventModel=savedInstanceState.getString("saved_event");
    		mEventModel=new Gson().fromJson(eventModel,CountDownEventModel.class);
    	}
		 if(mEventModel!=null)
		 {
			 // Publishes this page's event as the current model in the shared utility state each
			 // time the fragment is created.
			 CountDownUtils.setCurrentCountDownModel(mEventModel);
			 CountDownUtils.v("Event Id : "+mEventModel.getEventId());
		 }
		 else
			 CountDownUtils.v("Event is NULL");
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	CountDownUtils.v("onSaveInstanceState Called");
    	// Gson turns a null model into the JSON literal null, which restores back to null.
    	outState.putString("saved_event", new Gson().toJson(mEventModel));
    }
	/**
	 * Inflates the fragment layout, restoring the event model if it was saved.
	 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view=inflater.inflate(R.layout.fragment_first, container, false);
       // Restores again here as well as in onCreate, so updateView sees the saved model even if
       // the field was changed in between.
       if(savedInstanceState!=null)
       {
    	   String eventModel=savedInstanceState.getString("saved_event");
    	   mEventModel=new Gson().fromJson(eventModel,CountDownEventModel.class);
       }
       updateView(view);
       return view;
    }
    /**
     * Lays out and styles the counter box from the event model, then starts the counter by calling
     * generateTimer at the end. The order matters: the unit TextView fields must be looked up
     * before generateTimer and the tick write to them.
     */
    private void updateView(View view)
    {
    	mTimerRL=(RelativeLayout)view.findViewById(R.id.timer_relativelayout);
		mMainRL=(RelativeLayout)view.findViewById(R.id.main_layout);
		LinearLayout timeLL=(LinearLayout)view.findViewById(R.id.time_linearlayout);
		// Box sizes below are raw pixels chosen per density bucket: below 2, 2 to below 3, and 3
		// or more.
		float scale = getActivity().getApplicationContext().getResources().getDisplayMetrics().density;
		RelativeLayout.LayoutParams layoutParams=null;
		// DisplayMetrics.density is about 1.5 on hdpi, 2.0 on xhdpi and 3.0 on xxhdpi screens. For
		// example, a 2.0 phone gets a 490 by 150 px box, and only the below-2 bucket tells tablets
		// apart.
		if (scale < 2) {
			if(CountDownUtils.isTablet(getActivity()))
				layoutParams = new RelativeLayout.LayoutParams(500, 120);
			else
			 layoutParams = new RelativeLayout.LayoutParams(400, 110);
		}
		 else if (scale >= 2 && scale < 3)
			 layoutParams = new RelativeLayout.LayoutParams(490, 150);
		 else if(scale >= 3)
		 {
			 timeLL.setMinimumHeight(70);
			 layoutParams = new RelativeLayout.LayoutParams(810, 280);
		 }
		 
		// The saved position is kept separately for each orientation, and the chosen pair becomes
		// the box's left and top margins inside the main layout.
		int orientation=this.getActivity().getResources().getConfiguration().orientation;
		 if(orientation==Configuration.ORIENTATION_PORTRAIT)
			 layoutParams.setMargins(mEventModel.getX_Portrait(),mEventModel.getY_Portrait(),0,0);
		 else
		  layoutParams.setMargins(mEventModel.getX_Landscape(),mEventModel.getY_Landscape(), 0, 0);
		
		mTimerRL.setLayoutParams(layoutParams);
		 // Touch on the box drives dragging (onTouch), while a click on the surrounding layout
		 // toggles the activity's action bar.
		 mTimerRL.setOnTouchListener(this);
		mMainRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).setActionBarVisibility();
			}
		});
		String imageName=mEventModel.getEventBGImage();
		CountDownUtils.v("Id : "+mEventModel.getEventId()+"\n Image Name : "+imageName);
		// Glide loads the image asynchronously; the background is set only on API 16 and later,
		// the first level that has View.setBackground.
		Glide.with(getActivity()).load(imageName).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onResourceReady(Bitmap resource,GlideAnimation<? super Bitmap> glideAnimation) {
				Drawable drawable=new BitmapDrawable(resource);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					mMainRL.setBackground(drawable);					
			}
		});		
		String[] rgbArray=null;
		// Colours are stored as four dash-separated integers in alpha-red-green-blue order. For
		// example, "255-0-0-0" becomes opaque black through Color.argb.
		String fontColor=mEventModel.getEventFontColor();
		if(fontColor!=null)
		 rgbArray=fontColor.split("-");
		 String bgColor=mEventModel.getEventBGColor();
		 if(bgColor!=null)
		 {
			 String[] rgbBgArray=bgColor.split("-");
			 // Each part is parsed with Integer.parseInt, so a non-numeric part throws
			 // NumberFormatException and fewer than four parts throw
			 // ArrayIndexOutOfBoundsException.
			 int argbColor=Color.argb(Integer.parseInt(rgbBgArray[0]),Integer.parseInt(rgbBgArray[1]),
					 Integer.parseInt(rgbBgArray[2]),Integer.parseInt(rgbBgArray[3]));
			 mTimerRL.setBackgroundColor(argbColor);
		 }
		 
		TextView yearTitleTV=(TextView)view.findViewById(R.id.title_year_textview);
	    TextView monthTitleTV=(TextView)view.findViewById(R.id.title_month_textview);
		TextView weekTitleTV=(TextView)view.findViewById(R.id.title_week_textview);
		TextView dayTitleTV=(TextView)view.findViewById(R.id.title_days_textview);
		TextView hoursTitleTV=(TextView)view.findViewById(R.id.title_hours_textview);
		TextView minuteTitleTV=(TextView)view.findViewById(R.id.title_minute_textview);
		TextView secondTitleTV=(TextView)view.findViewById(R.id.title_second_textview);
		TextView heartbeatTitleTV=(TextView)view.findViewById(R.id.title_heartbeat_textview);	

		mYearTV=(TextView)view.findViewById(R.id.unit_year_textview);
		mMonthTV=(TextView)view.findViewById(R.id.unit_month_textview);
		mWeekTV=(TextView)view.findViewById(R.id.unit_week_textview);
		mDayTV=(TextView)view.findViewById(R.id.unit_days_textview);
		mHoursTV=(TextView)view.findViewById(R.id.unit_hours_textview);
		mMinuteTV=(TextView)view.findViewById(R.id.unit_minute_textview);
		mSecondTV=(TextView)view.findViewById(R.id.unit_second_textview);
		mHearbeatTV=(TextView)view.findViewById(R.id.unit_heartbeat_textview);
		mEventPhraseTV=(TextView)view.findViewById(R.id.event_phrase_textview);
		 
		if(rgbArray!=null)
		{
		 int argbColor=Color.argb(Integer.parseInt(rgbArray[0]),Integer.parseInt(rgbArray[1]),
			 Integer.parseInt(rgbArray[2]),Integer.parseInt(rgbArray[3]));
		 yearTitleTV.setTextColor(argbColor);
		 monthTitleTV.setTextColor(argbColor);
		 weekTitleTV.setTextColor(argbColor);
		 dayTitleTV.setTextColor(argbColor);
		 hoursTitleTV.setTextColor(argbColor);
		 minuteTitleTV.setTextColor(argbColor);
		 secondTitleTV.setTextColor(argbColor);
		 heartbeatTitleTV.setTextColor(argbColor);
		 mEventPhraseTV.setTextColor(argbColor);
		 mYearTV.setTextColor(argbColor);
		 mMonthTV.setTextColor(argbColor);
		 mWeekTV.setTextColor(argbColor);
		 mDayTV.setTextColor(argbColor);
		 mHoursTV.setTextColor(argbColor);
		 mMinuteTV.setTextColor(argbColor);
		 mSecondTV.setTextColor(argbColor);
		 mHearbeatTV.setTextColor(argbColor);
		 }
		
		LinearLayout yearLL=(LinearLayout)view.findViewById(R.id.year_linearlayout);
		LinearLayout monthLL=(LinearLayout)view.findViewById(R.id.month_linearlayout);
		LinearLayout weekLL=(LinearLayout)view.findViewById(R.id.week_linearlayout);
		LinearLayout dayLL=(LinearLayout)view.findViewById(R.id.day_linearlayout);
		LinearLayout hoursLL=(LinearLayout)view.findViewById(R.id.hours_linearlayout);
		LinearLayout minuteLL=(LinearLayout)view.findViewById(R.id.minutes_linearlayout);
		LinearLayout secondLL=(LinearLayout)view.findViewById(R.id.seconds_linearlayout);
		LinearLayout heartbeatLL=(LinearLayout)view.findViewById(R.id.heartbeat_linearlayout);
		
		// When the utility returns no typeface, the layout's default fonts stay in place.
		Typeface typeface=CountDownUtils.getTextTypeface(getActivity(), mEventModel.getEventFontStyle());
		if(typeface!=null)
		{
			mYearTV.setTypeface(typeface);
			mMonthTV.setTypeface(typeface);	 
			mWeekTV.setTypeface(typeface);
			mDayTV.setTypeface(typeface);
			mHoursTV.setTypeface(typeface);
			mMinuteTV.setTypeface(typeface);
			mSecondTV.setTypeface(typeface);
			mHearbeatTV.setTypeface(typeface);
			mEventPhraseTV.setTypeface(typeface);
			
			yearTitleTV.setTypeface(typeface);
			monthTitleTV.setTypeface(typeface);
			weekTitleTV.setTypeface(typeface);
			dayTitleTV.setTypeface(typeface);
			hoursTitleTV.setTypeface(typeface);
			minuteTitleTV.setTypeface(typeface);
			secondTitleTV.setTypeface(typeface);
			heartbeatTitleTV.setTypeface(typeface);
			}
		// Counts the unit rows that are switched on. Only its size is used later, to choose the
		// text sizes, so the stored values do not matter.
		List<Boolean> unitList=new ArrayList<Boolean>();
		 if(mEventModel.getIsYearVisible()==1)
		 {
			 yearLL.setVisibility(View.VISIBLE);
			 unitList.add(true);
		 }
		 else 
			 yearLL.setVisibility(View.GONE);
		 if(mEventModel.getIsMonthVisible()==1)
		 {
			 monthLL.setVisibility(View.VISIBLE);
			 unitList.add(true);
	     }
		 else
			monthLL.setVisibility(View.GONE);
		 if(mEventModel.getIsWeekVisible()==1)
		 {
			 weekLL.setVisibility(View.VISIBLE);
			 unitList.add(true);
		 }
		 else
			 weekLL.setVisibility(View.GONE);
		 
		 if(mEventModel.getIsDayVisible()==1)
		 {
			 dayLL.setVisibility(View.VISIBLE);
			 unitList.add(true);
		 }
		 else
			 dayLL.setVisibility(View.GONE);
		 if(mEventModel.getIsHoursVisible()==1)
		 {
			 hoursLL.setVisibility(View.VISIBLE);
			 unitList.add(true);
		 }
		 else
			 hoursLL.setVisibility(View.GONE);
		 
		 if(mEventModel.getIsMinuteVisible()==1)
		 {
			 minuteLL.setVisibility(View.VISIBLE); 	
			 unitList.add(true);
	     }
		 else
			 minuteLL.setVisibility(View.GONE);
		 if(mEventModel.getIsSecondVisible()==1)
		 {
			 secondLL.setVisibility(View.VISIBLE);	
			 unitList.add(true);
	     }
		 else
			 secondLL.setVisibility(View.GONE);
		 if(mEventModel.getIsHeartBeatVisible()==1)
		 {
			 heartbeatLL.setVisibility(View.VISIBLE);
			 unitList.add(true);
	     }
		 else
			 heartbeatLL.setVisibility(View.GONE);
		 
		 // Random mode shows exactly one unit named by the model. It overrides the per-unit flags
		 // above, but those flags still count in unitList, so the size is the number of checked
		 // units plus one.
		 if(mEventModel.getIsRandomVisible()==1)
		 {
			String[] unitArray=this.getResources().getStringArray(R.array.unit_array);
			List<String> randomUnitList=new ArrayList<String>(Arrays.asList(unitArray));
			// Drops the first entry of the unit resource array, so getRandomNumber indexes the
			// remaining entries from zero. For example, index 0 selects the array's second item.
			randomUnitList.remove(0);
			if(randomUnitList!=null)
			{				
				int randomNumber=mEventModel.getRandomNumber();
				String value=randomUnitList.get(randomNumber);
				unitList.add(true);
				
				// The matching ignores case, so the array entries must spell these words, such as
				// "Years" or "Heartbeats", for a row to appear; an unmatched value hides every
				// row.
				if(value.equalsIgnoreCase("Years"))
					yearLL.setVisibility(View.VISIBLE);
				else
					yearLL.setVisibility(View.GONE);
				if(value.equalsIgnoreCase("Months"))
					monthLL.setVisibility(View.VISIBLE);
				else
					monthLL.setVisibility(View.GONE);
				if(value.equalsIgnoreCase("Weeks"))
					weekLL.setVisibility(View.VISIBLE);
				else
					weekLL.setVisibility(View.GONE);
				
				if(value.equalsIgnoreCase("Days"))
					dayLL.setVisibility(View.VISIBLE);
				else
					dayLL.setVisibility(View.GONE);
				
				if(value.equalsIgnoreCase("Hours"))
					hoursLL.setVisibility(View.VISIBLE);
				else
					hoursLL.setVisibility(View.GONE);
				
				if(value.equalsIgnoreCase("Minutes"))
					minuteLL.setVisibility(View.VISIBLE);
				else
					minuteLL.setVisibility(View.GONE);
			
				if(value.equalsIgnoreCase("Seconds"))
					secondLL.setVisibility(View.VISIBLE);
				else
					secondLL.setVisibility(View.GONE);
				
				if(value.equalsIgnoreCase("Heartbeats"))
					heartbeatLL.setVisibility(View.VISIBLE);
				else
					heartbeatLL.setVisibility(View.GONE);
			}
		 }
		 
		 // Fewer shown units get larger text, in three tiers: one or two units, three or four, and
		 // anything else (including zero). For example, a phone showing five units gets 15 sp
		 // values and 9 sp titles, while a tablet showing two gets 34 and 17.
		 int titleTextSize=10;
		 int textSize=12;
		 if(CountDownUtils.isTablet(this.getActivity().getApplicationContext()))
		 {
		   if(unitList.size()==1||unitList.size()==2)
		   {
			 textSize=34;	 
			 titleTextSize=17;
		   }
		   else
		   if(unitList.size()==3||unitList.size()==4)
		   {
			 textSize=30;
			 titleTextSize=15;			 
		   }
		   else
		   {
			 textSize=26;
			 titleTextSize=12;			 
		   }
		 }
		 else
		 {
		  if(unitList.size()==1||unitList.size()==2)
		  {
			 textSize=22;
			 titleTextSize=10;
		  }
		  else
		  if(unitList.size()==3||unitList.size()==4)
		  {
			 textSize=19;
			 titleTextSize=10;	
		   }
		  else
		  {
			 textSize=15;
			 titleTextSize=9;	
		   }
		 
		 }
		// TextView.setTextSize(float) takes scaled pixels, so these sizes also follow the user's
		// font scale.
		mYearTV.setTextSize(textSize);
		mMonthTV.setTextSize(textSize);
		mWeekTV.setTextSize(textSize);
		mDayTV.setTextSize(textSize);
		mHoursTV.setTextSize(textSize);
		mMinuteTV.setTextSize(textSize);
		mSecondTV.setTextSize(textSize);
		mHearbeatTV.setTextSize(textSize);
		yearTitleTV.setTextSize(titleTextSize);
		monthTitleTV.setTextSize(titleTextSize);
		weekTitleTV.setTextSize(titleTextSize);
		dayTitleTV.setTextSize(titleTextSize);
		hoursTitleTV.setTextSize(titleTextSize);
		minuteTitleTV.setTextSize(titleTextSize);
		secondTitleTV.setTextSize(titleTextSize);
		heartbeatTitleTV.setTextSize(titleTextSize);
	     generateTimer();
    }
	/**
	 * Starts the photo slideshow when it is enabled for this event. Otherwise it clears any view
	 * animation and pending handler messages.
	 */
	@Override
	public void onResume() {
		super.onResume();
		int isSlideShow=mEventModel.getIsSlideShow();
		 CountDownUtils.v("Slide Show : "+isSlideShow);
		 if(isSlideShow==1)
		 {		 
			List<EventPhotoModel> imageList=new ArrayList<EventPhotoModel>();
			// Photos are grouped by event id in a shared map; an event with no entry leaves the
			// list empty and no slideshow starts.
			Map<Integer,List<EventPhotoModel>> photoMap=CountDownUtils.getEventPhotoMap();
			if(photoMap!=null&&photoMap.containsKey(mEventModel.getEventId()))
			{
				List<EventPhotoModel> modelList=photoMap.get(mEventModel.getEventId());
				imageList.addAll(modelList);
			}
			
			if(imageList!=null&&imageList.size()>0)
			{
				 mAnimationDrawable=new AnimationDrawable();
				 
				   // Each photo loads asynchronously and is appended as a five-second frame when
				   // ready, so the frame order follows load completion and the frame count can
				   // still grow after the cycle starts.
				   for(EventPhotoModel model:imageList)
				   {					
					   Glide.with(getActivity()).load(model.getPhotoName()).asBitmap().into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(Bitmap resource,GlideAnimation<? super Bitmap> glideAnimation) {
							Drawable drawable=new BitmapDrawable(resource);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
							  mAnimationDrawable.addFrame(drawable, 5000);
						}
					});
				   }
				
			    mAnimationDrawable.setOneShot(false);
				mMainRL.setBackground(mAnimationDrawable);
				// Posting defers start() until the layout's message queue runs it, after the view
				// has been attached.
				mMainRL.post(new Starter());
				// Replaces the animation with a plain first frame, so the visible switching comes
				// from mTimer stepping through the frames, not from the drawable itself.
				mMainRL.setBackground(mAnimationDrawable.getFrame(0));
				mMainRL.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.default_animation));
				// Removing before posting stops repeated resumes from stacking several five-second
				// cycles.
				mTimeHandler.removeCallbacks(mTimer);
				mTimeHandler.postDelayed(mTimer, 5000);
			}
		 }
		 else
		 {
		    mMainRL.clearAnimation();
		    mTimeHandler.removeMessages(0);			 
		 }
	}
	/**
	 * The event date is stored as a string of epoch milliseconds, so a non-numeric value throws
	 * NumberFormatException here. The first tick is posted one second out, and the phrase is set
	 * right away from the current time.
	 */
	private void generateTimer()
	{
		mEventCalendar = Calendar.getInstance();
		mEventCalendar.setTimeInMillis(Long.parseLong(mEventModel.getEventDate()));
		mHandler.postDelayed(runnable,1000);
		
		Calendar currentCalendar=Calendar.getInstance();
		if(mEventCalendar.after(currentCalendar))
		{
		  // The phrase is lowercased and placed after the localized "until" or "since" prefix,
		  // depending on which side of now the event falls.
		  mEventPhraseTV.setText(getString(R.string.until_event)+" "+mEventModel.getEventPhrase().toLowerCase());
		}
		else
		{
		    mEventPhraseTV.setText(getString(R.string.since_event)+" "+mEventModel.getEventPhrase().toLowerCase());
		}
	}

	/**
	 * One-second tick that recomputes each shown unit and reposts itself at the end. It keeps
	 * running until onDestroy removes it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

		   int year=0,months=0,days=0,
		 	   hours=0,minutes=0,seconds=0;
		   Calendar localCalendar=Calendar.getInstance();
		   // Both instants are rebuilt from local calendar fields in the default time zone before
		   // the differences are taken.
		   LocalDateTime nowLocalDateTime = LocalDateTime.fromCalendarFields(localCalendar);
		   LocalDateTime eventLocalDateTime = LocalDateTime.fromCalendarFields(mEventCalendar);
		
		   Date nowDate = nowLocalDateTime.toDateTime().toDate();
		   Date eventDate = eventLocalDateTime.toDateTime().toDate();		
		   DateTime eventDateTime=new DateTime(eventDate.getTime());
		   DateTime nowDateTime = new DateTime(nowDate.getTime());
		   
		   boolean isYear=false;
		   boolean isMonth=false;
		   boolean isWeeks=false;
		   boolean isDays=false;
		   boolean isHours=false;
		   boolean isMinutes=false;
		   boolean isSecond=false;
		   boolean isHeartbeat=false;
		   
		 if(mEventModel.getIsYearVisible()==1)
			 isYear=true;
		 if(mEventModel.getIsMonthVisible()==1)
			 isMonth=true;
		 if(mEventModel.getIsWeekVisible()==1)
			 isWeeks=true;
		 if(mEventModel.getIsDayVisible()==1)
			 isDays=true;
		 if(mEventModel.getIsHoursVisible()==1)
			 isHours=true;
		 if(mEventModel.getIsMinuteVisible()==1)
			 isMinutes=true;
		 if(mEventModel.getIsSecondVisible()==1)
			 isSecond=true;
		 if(mEventModel.getIsHeartBeatVisible()==1)
			 isHeartbeat=true;
		 if(mEventModel.getIsRandomVisible()==1)
		 {		
			  // Only the random unit is shown, so it alone is counted and holds the whole amount
			  isYear=isMonth=isWeeks=isDays=isHours=isMinutes=isSecond=isHeartbeat=false;
			  String[] unitArray=FirstFragment.this.getResources().getStringArray(R.array.unit_array);
			  List<String> randomUnitList=new ArrayList<String>(Arrays.asList(unitArray));
				randomUnitList.remove(0);
			    if(randomUnitList!=null)
				{				
				  int randomNumber=mEventModel.getRandomNumber();
				  String value=randomUnitList.get(randomNumber);
				
				 if(value.equalsIgnoreCase("Years"))
					isYear=true;
					if(value.equalsIgnoreCase("Months"))
						isMonth=true;
					if(value.equalsIgnoreCase("Weeks"))
						isWeeks=true;
					if(value.equalsIgnoreCase("Days"))
						isDays=true;
					if(value.equalsIgnoreCase("Hours"))
						isHours=true;
					if(value.equalsIgnoreCase("Minutes"))
						isMinutes=true;
					if(value.equalsIgnoreCase("Seconds"))
						isSecond=true;
					if(value.equalsIgnoreCase("Heartbeats"))
						isHeartbeat=true;
				}
		 }
		 
		 
		// Units are peeled off from largest to smallest: each count is subtracted from
		// eventDateTime, so smaller units show only the remainder. For example, from 1 Jan 00:00
		// to 15 Mar 06:30 with months, days and hours shown, that gives months 2 (leaving 15 Jan
		// 06:30), days 14 (leaving 1 Jan 06:30) and hours 6.
		if(isYear)
		{
		 year=Years.yearsBetween(nowDateTime,eventDateTime).getYears();
		 eventDateTime=eventDateTime.minusYears(year);
		 // For a past event the count is negative; subtracting it moves eventDateTime forward
		 // toward now, and only the magnitude is shown.
		 if(year<0)
	     mYearTV.setText(""+(-year));
		 else
		 mYearTV.setText(""+year);
		}
		if(isMonth)
		{
		 months=Months.monthsBetween(nowDateTime,eventDateTime).getMonths();
		 eventDateTime=eventDateTime.minusMonths(months);		
		 if(months<0)
		 mMonthTV.setText(""+(-months));
		 else
			 mMonthTV.setText(""+months); 
		}
		
		if(isWeeks)
		{
			int week=Weeks.weeksBetween(nowDateTime,eventDateTime).getWeeks();
		    eventDateTime=eventDateTime.minusWeeks(week);
		    if(week<0)
		      mWeekTV.setText(""+(-week));
		    else
			  mWeekTV.setText(""+week);		
		}
		
		 if(isDays)
		 {
		    days=Days.daysBetween(nowDateTime,eventDateTime).getDays();	
		    eventDateTime=eventDateTime.minusDays(days);
		    if(days<0)
		       mDayTV.setText(""+(-days));
		    else
			  mDayTV.setText(""+days);			 
		 }
		 
		 if(isHours)
		 {
		    hours=Hours.hoursBetween(nowDateTime,eventDateTime).getHours();	
            eventDateTime=eventDateTime.minusHours(hours);
            if(hours<0)
               mHoursTV.setText(""+(-hours));
            else
            mHoursTV.setText(""+hours);	 
		  }
		
		 if(isMinutes)
		 {
		    minutes=Minutes.minutesBetween(nowDateTime,eventDateTime).getMinutes();
		    eventDateTime=eventDateTime.minusMinutes(minutes);
		    if(minutes<0)
		         mMinuteTV.setText(""+(-minutes));
		    else
			   mMinuteTV.setText(""+minutes);		 
		 }
		 if(isSecond)
		 {
		   seconds=Seconds.secondsBetween(nowDateTime,eventDateTime).getSeconds();
		   eventDateTime=eventDateTime.minusSeconds(seconds);
		   if(seconds<0)
		      mSecondTV.setText(""+(-seconds));
		   else
		    mSecondTV.setText(""+seconds);			 
		}
		
		 // Heartbeats use the remaining seconds times the per-minute rate divided by 60. For
		 // example, 72 bpm over 100 seconds gives 1.2 × 100 = 120.
		 if(isHeartbeat)
		 {
			// This overwrites seconds, so the zero check below also sees the heartbeat's remaining
			// seconds.
			seconds=Seconds.secondsBetween(nowDateTime,eventDateTime).getSeconds();			
			double heart= (double)mEventModel.getEventHeartbeat()/60;	
		    double totalHeartbeat= (double)seconds*heart;
			if(totalHeartbeat<0)
		      totalHeartbeat=totalHeartbeat*-1;
			String unitValue=mDecimalFormat.format(totalHeartbeat);
			mHearbeatTV.setText(""+unitValue);	
		}
		
		// Weeks are not part of this check. The phrase is re-evaluated only when each of these
		// counts is zero, which also holds when none of them was computed, so crossing the event
		// time switches "until" to "since".
		if(year==0&&months==0&&days==0&&
			  hours==0&&minutes==0&&seconds==0)
		{
		 if(mEventCalendar.after(localCalendar))
		 {
		  mEventPhraseTV.setText(getString(R.string.until_event)+" "+mEventModel.getEventPhrase().toLowerCase());
		 }
		 else
		 {
		    mEventPhraseTV.setText(getString(R.string.since_event)+" "+mEventModel.getEventPhrase().toLowerCase());
		 }
		}
		mHandler.postDelayed(this, 1000);
		}  
	};
	
 /**
  * Drags the counter box by moving its margins. Returning true consumes every event, so the box
  * receives the whole gesture sequence.
  */
 @Override
	public boolean onTouch(View view, MotionEvent event) {
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
			_xDelta = X - lParams.leftMargin;
			_yDelta = Y - lParams.topMargin;
		 break;
		case MotionEvent.ACTION_UP:
			  RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			  CountDownUtils.v("Last X and Y is : "+layoutParams.leftMargin+"\t"+layoutParams.topMargin);
			  if(CountDownUtils.getDataBaseHelper()!=null)
			  {
				 // On release the margins are written to storage as this event's position. The
				 // in-memory model is updated only when the update reports at least one changed
				 // row, and only its portrait fields are set.
				 int updatedRow= CountDownUtils.getDataBaseHelper().updateEventPosition(mEventModel.getEventId(),layoutParams.leftMargin,layoutParams.topMargin);
				 if(updatedRow>0)
			     {
				  mEventModel.setX_Portrait(layoutParams.leftMargin);
				  mEventModel.setY_Portrait(layoutParams.topMargin);
				 }
			  }
			  break;
		case MotionEvent.ACTION_MOVE:
			RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) view
				.getLayoutParams();
			// Keeping the ACTION_DOWN offset means the box moves with the finger instead of
			// jumping its corner to the touch point.
			layoutParams1.leftMargin = X - _xDelta;
			layoutParams1.topMargin = Y - _yDelta;
			// Negative right and bottom margins let RelativeLayout keep the box's full size when
			// it is dragged partly past the parent's edges.
			layoutParams1.rightMargin = -250;
			layoutParams1.bottomMargin = -250;
			view.setLayoutParams(layoutParams1);
			CountDownUtils.v("Current X and Y is : "+layoutParams1.leftMargin+"\t"+layoutParams1.topMargin);
	        break;
		}
		mTimerRL.invalidate();
		return true;
		}
	
	/**
	 * Groups digits in threes and drops any fractional part. For example, 1234567.8 formats as
	 * "1,234,568" under the default rounding, with separators taken from the default locale.
	 */
	private DecimalFormat mDecimalFormat=new DecimalFormat("###,###,###,###,##0");
	/**
	 * Runnable wrapper so that AnimationDrawable.start() can be posted to the main layout's queue.
	 */
	class Starter implements Runnable {
		@Override
		public void run() {
			mAnimationDrawable.start();
		}
	}
	
	/**
	 * Five-second slideshow step that reposts itself. The next index is (count + 1) modulo the
	 * frame count, so with three frames the first ticks show frames 1, 2, 0, 1.
	 */
	private Runnable mTimer=new Runnable(){
     public void run(){		
		if(mAnimationDrawable.getNumberOfFrames()>0)
		{
			 // Setting frame 0 and then the chosen frame means only the second call is seen on
			 // screen.
			 mMainRL.setBackground(mAnimationDrawable.getFrame(0));	 
			 int index=(count+1)%mAnimationDrawable.getNumberOfFrames();
			 mMainRL.setBackground(mAnimationDrawable.getFrame(index));	
			 mAnimationSelectedItemPosition=index;
			 count++;
			 mTimeHandler.postDelayed(mTimer, 5000);
		}
		else
		{
			 mMainRL.setBackground(mAnimationDrawable.getFrame(0));	 
			 mMainRL.setBackground(mAnimationDrawable.getFrame(0));	
			 mAnimationSelectedItemPosition=0;
			 count++;
			 mTimeHandler.postDelayed(mTimer, 5000);	
		}
   }
  };
  private RelativeLayout mMainRL=null;
  private AnimationDrawable mAnimationDrawable = null;
  /**
   * Separate from mHandler, so the slideshow and the counter tick can be stopped independently.
   */
  private Handler mTimeHandler=new Handler();	
  private RelativeLayout mTimerRL=null;
  private TextView mYearTV=null;
  private TextView mMonthTV=null;
  private TextView mWeekTV=null;
  private TextView mDayTV=null;
  private TextView mHoursTV=null;
  private TextView mMinuteTV=null;
  private TextView mSecondTV=null;
  private TextView mHearbeatTV=null;
  private TextView mEventPhraseTV=null;
  @Override
  public void onDestroy() {
  	super.onDestroy();
  	 CountDownUtils.v("FirstFragment OnDestroy Called");
  	 mHandler.removeCallbacks(runnable);
  	 if(mMediaPlayer!=null&&mMediaPlayer.isPlaying())
	   mMediaPlayer.release();
	
	  if(mTimeHandler!=null)
         mTimeHandler.removeCallbacks(mTimer);
 }
}
