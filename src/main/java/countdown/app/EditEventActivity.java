/*
 * Edits one countdown event held in the static sEventModel, which must be set before this activity
 * starts. initControl copies the model into labels, switches and the fields mEventDateTime,
 * mUnitList, mSelectedHeartbeat and sFontModel. Taps open dialogs that change only those labels
 * and fields, or start other screens, and onResume re-reads the background image and song name
 * from the model when the activity comes back. updateEvent, run by the update button and by back,
 * reads the labels back, writes the database row, copies the values into sEventModel, schedules
 * the reminder alarm and redraws any widget stored with this event's id. deleteEvent removes the
 * row, cancels the alarm and points affected widgets at a randomly chosen event.
 */
package countdown.app;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;

import countdown.app.fragments.FragmentDrawer;
import countdown.app.models.CountDownEventModel;
import countdown.app.models.ItemModel;
import countdown.app.sliderdatetime.DateTime;
import countdown.app.sliderdatetime.DateTimePickerDialog;
import countdown.app.sliderdatetime.SimpleDateTimePicker;
import countdown.app.utils.CountDownUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Acts as the single click listener for every editable row, so onClick routes each tap by view id.
 * It is also the date-picker callback target, so a picked date arrives in DateTimeSet.
 */
public class EditEventActivity extends AppCompatActivity implements View.OnClickListener, DateTimePickerDialog
        .OnDateTimeSetListener
{
    /**
     * The event being edited, shared as a static field. Nothing here copies it: updateEvent writes
     * the saved values back into this same object and then passes it on to CountDownUtils and the
     * widgets.
     */
    public static CountDownEventModel sEventModel = null;
    /**
     * Built by initControl from the model's font name, font color and background color.
     * updateEvent saves the font values from this object, not from sEventModel, so a font change
     * must be written here to be kept.
     */
    public static FontModel           sFontModel  = null;
    /**
     * Read and cleared in onResume. When it is true on resume, the calendar-or-manual layout is
     * applied again and the calendar event's phrase and date are taken from the model.
     */
    public static boolean             mConvertedManualToCalendar = false;
    
    /**
     * These labels also hold edit state: updateEvent reads the phrase, category and reminder back
     * from their trimmed text, so whatever they show is what gets saved.
     */
    private TextView mPhraseTV    = null;
    private TextView mCategoryTV  = null;
    private TextView mUnitTV      = null;
    private TextView mDateTimeTV  = null;
    /**
     * Holds text of the form "<number> <unit word>"; generateRemiderDialog splits it on a space to
     * prefill its inputs, and updateEvent looks for the unit word to work out when the alarm
     * fires.
     */
    private TextView mRemiderTV   = null;
    private TextView mMusicTV     = null;
    private TextView mSelectFromTV = null;

    private ImageView mBGIV = null;
    
    /**
     * Their checked states become the 1/0 slide-show and music-play flags that updateEvent saves.
     */
    private Switch mSlideShowSwitch = null;
    private Switch mMusicPlaySwitch = null;
    
    /**
     * Only one of mSelectFromLL and mCalendarEventLL is shown at a time: the calendar section for
     * a calendar-linked event, and the select-from section otherwise or after unlinking.
     */
    private LinearLayout mSelectFromLL   = null;
    private LinearLayout mCalendarEventLL = null;
    private LinearLayout mPhraseLL        = null;
    private View         mPhraseView = null;
    
    /**
     * Event time in epoch milliseconds. It comes from the model's date string, the date picker or
     * a converted calendar event, and updateEvent saves it. It stays 0 when the model has no date,
     * and then no alarm is scheduled.
     */
    private long         mEventDateTime = 0;
    /**
     * Display names of the chosen units, taken from unit_array. updateEvent turns them back into
     * the per-unit flags by comparing names, so an entry must match one of the array's strings to
     * count.
     */
    private List<String> mUnitList = null;
    /**
     * Heartbeat value saved with the event. It is -1 until initControl reads the model and is
     * changed only by a pick in generateHeartbeatDialog.
     */
    private int          mSelectedHeartbeat = -1;
    /**
     * Set to true by the unlink dialog. It lets the date row open the picker, and after a
     * successful save it makes updateEvent clear the calendar and Facebook flags.
     */
    private boolean      mUnlinkEvent = false;
    /**
     * Created in initControl but only requested in onUserInteraction; its listener shows the ad as
     * soon as it has loaded.
     */
    private InterstitialAd mInterstitial = null;
    /**
     * Passes true to CountDownUtils.setPageCount; the count it keeps is what onUserInteraction
     * checks before requesting an ad. initControl then builds the screen from sEventModel.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event);
        CountDownUtils.setPageCount(true);
        initControl();
    }

    /**
     * Binds all views and fills them from sEventModel. Everything except the slide-show listener,
     * including every row's click listener, is inside the null check, so with no model the screen
     * shows its layout defaults and taps do nothing.
     */
    private void initControl()
    {
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(getString(R.string.interstitial_key));
        // onAdLoaded shows the interstitial at once, so a load request in onUserInteraction leads
        // straight to the ad appearing. A failed load is only logged.
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                // Checks again that the ad reports itself loaded before calling show.
                if (mInterstitial.isLoaded()) {
                    mInterstitial.show();
                }
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                CountDownUtils.v("Error Code : " + errorCode);
            }
        });
        mDateTimeTV   = (TextView) findViewById(R.id.date_time_textview);
        mPhraseTV   = (TextView) findViewById(R.id.phrase_textview);
        mCategoryTV = (TextView) findViewById(R.id.category_textview);
        mUnitTV     = (TextView) findViewById(R.id.unit_textview);
        mBGIV       = (ImageView) findViewById(R.id.event_bg_imageview);
        mRemiderTV  =(TextView)findViewById(R.id.reminder_textview);
        mMusicTV    = (TextView) findViewById(R.id.music_textview);
        mSlideShowSwitch = (Switch) findViewById(R.id.slide_show_switch);
        mMusicPlaySwitch = (Switch) findViewById(R.id.music_play_switch);
        mSelectFromLL   = (LinearLayout) findViewById(R.id.select_from_linearlayout);
        mCalendarEventLL = (LinearLayout) findViewById(R.id.calender_event_linearlayout);
        LinearLayout dateTimeLL = (LinearLayout) findViewById(R.id.date_time_linearlayout);
        LinearLayout fontLL     = (LinearLayout) findViewById(R.id.font_linearlayout);
        mPhraseLL               = (LinearLayout) findViewById(R.id.phrase_linearlayout);
        LinearLayout categoryLL = (LinearLayout) findViewById(R.id.category_linearlayout);
        LinearLayout unitLL     = (LinearLayout) findViewById(R.id.unit_linearlayout);
        RelativeLayout photoRL  = (RelativeLayout) findViewById(R.id.photo_relativelayout);
        LinearLayout reminderLL = (LinearLayout) findViewById(R.id.reminder_linearlaoyut);
        LinearLayout musicLL    = (LinearLayout) findViewById(R.id.music_linearlayout);
        ImageView convertCalendarEventIV = (ImageView) findViewById(R.id.calender_event_imageview);
        Button updateEventBtn = (Button) findViewById(R.id.update_event_button);
        Button deleteEventBtn = (Button) findViewById(R.id.delete_event_button);
        mSelectFromTV = (TextView) findViewById(R.id.selected_item_textview);
        mPhraseView = findViewById(R.id.phrase_view);

        if (sEventModel != null)
        {
            // A calendar-linked event (flag 1) hides the phrase row and its divider and shows the
            // phrase in the select-from label instead; any other value shows the manual
            // select-from section.
            if (sEventModel.getIsCalendar() == 1)
            {
                mSelectFromLL.setVisibility(View.GONE);
                mCalendarEventLL.setVisibility(View.VISIBLE);
                mPhraseView.setVisibility(View.GONE);
                mPhraseLL.setVisibility(View.GONE);
                mSelectFromTV.setText(sEventModel.getEventPhrase());
            }
            else
            {
                mSelectFromLL.setVisibility(View.VISIBLE);
                mCalendarEventLL.setVisibility(View.GONE);
            }
            // The date is stored as a string of epoch milliseconds. A null string leaves
            // mEventDateTime at 0 and the date label unchanged; a non-numeric string makes
            // Long.parseLong throw.
            String eventDate = sEventModel.getEventDate();
            if (eventDate != null)
            {
                mEventDateTime = Long.parseLong(eventDate);
                // Formats with the default locale: short weekday, short month, day, four-digit
                // year, two spaces, then 12-hour time with seconds and an AM/PM marker.
                // DateTimeSet uses DateTime.getDateString instead, so a picked date may be shown
                // differently.
                SimpleDateFormat df2 = new SimpleDateFormat("EEE, MMM dd,yyyy  hh:mm:ss aa");
                String dateTime = df2.format(new Date(mEventDateTime));
                mDateTimeTV.setText(dateTime);
            }
            String phrase = sEventModel.getEventPhrase();
            mPhraseTV.setText(phrase);
           
            String category = sEventModel.getEventCategory();
            mCategoryTV.setText(category);
            String reminder = sEventModel.getRemider();
            mRemiderTV.setText(reminder);
            
            // The model keeps switch states as int flags; only the value 1 counts as on.
            if (sEventModel.getIsSlideShow() == 1)
            {
                mSlideShowSwitch.setChecked(true);
            }
            else
            {
                mSlideShowSwitch.setChecked(false);
            }
            
            if (sEventModel.getIsSongPlaying() == 1)
            {
                mMusicPlaySwitch.setChecked(true);
            }
            else
            {
                mMusicPlaySwitch.setChecked(false);
            }
            // Each unit flag is 1 when that unit is shown. They are turned into display names
            // below and rebuilt from names in updateEvent.
            int isRandom = sEventModel.getIsRandomVisible();
            int isYear = sEventModel.getIsYearVisible();
            int isMonth = sEventModel.getIsMonthVisible();
            int isWeek = sEventModel.getIsWeekVisible();
            int isDays = sEventModel.getIsDayVisible();
            int isHours= sEventModel.getIsHoursVisible();
            int isMinute = sEventModel.getIsMinuteVisible();
            int isSecond = sEventModel.getIsSecondVisible();
            int isHeartbeat = sEventModel.getIsHeartBeatVisible();
            // This code pairs unit_array entries by index: 0 random, 1 year, 2 month, 3 week, 4
            // days, 5 hours, 6 minute, 7 second, 8 heartbeat. updateEvent and generateUnitDialog
            // use the same positions, so the array order must keep to this.
            String[] unitArray = getResources().getStringArray(R.array.unit_array);
            StringBuilder unitBuilder = new StringBuilder();
            mUnitList = new ArrayList<>();
            // When random is set it is the only unit listed, whatever the other flags hold.
            if (isRandom == 1)
            {
                unitBuilder.append(unitArray[0].toString());
                mUnitList.add(unitArray[0].toString());
            }
            else
            {
                if (isYear == 1)
                {
                    // Every unit from year to second is appended with a trailing ", " separator;
                    // heartbeat, the last, is appended without one.
                    unitBuilder.append(unitArray[1].toString() + ", ");
                    mUnitList.add(unitArray[1].toString());
                }
                if (isMonth == 1)
                {
                    unitBuilder.append(unitArray[2].toString() + ", ");
                    mUnitList.add(unitArray[2].toString());
                }
                if (isWeek == 1)
                {
                    unitBuilder.append(unitArray[3].toString() + ", ");
                    mUnitList.add(unitArray[3].toString());
                }
                if (isDays == 1)
                {
                    unitBuilder.append(unitArray[4].toString() + ", ");
                    mUnitList.add(unitArray[4].toString());
                }
                if (isHours == 1)
                {
                    unitBuilder.append(unitArray[5].toString() + ", ");
                    mUnitList.add(unitArray[5].toString());
                }
                if (isMinute == 1)
                {
                    unitBuilder.append(unitArray[6].toString() + ", ");
                    mUnitList.add(unitArray[6].toString());
                }
                if (isSecond == 1)
                {
                    unitBuilder.append(unitArray[7].toString() + ", ");
                    mUnitList.add(unitArray[7].toString());
                }
                if (isHeartbeat == 1)
                {
                    unitBuilder.append(unitArray[8].toString());
                    mUnitList.add(unitArray[8].toString());
                }
            }

            // When a separator is present, the last two characters are cut. Example: flags for
            // indices 1 and 4 build "U1, U4, ", which becomes "U1, U4". Random alone or heartbeat
            // alone has no comma and is shown as built; no flags give an empty label.
            if (unitBuilder.toString().contains(","))
            {
                String unit = unitBuilder.toString().substring(0,unitBuilder.length() - 2);
                mUnitTV.setText(unit);
            }
            else
            {
                String unit = unitBuilder.toString();
                mUnitTV.setText(unit);
            }
            // Kept apart from the model so that a cancelled or unsaved heartbeat pick does not
            // change sEventModel until updateEvent runs.
            mSelectedHeartbeat = sEventModel.getEventHeartbeat();
            // A new FontModel replaces any earlier one each time initControl runs, filled from the
            // event's font style, font color and background color.
            sFontModel = new FontModel();
            sFontModel.setFontName(sEventModel.getEventFontStyle());
            sFontModel.setFontColor(sEventModel.getEventFontColor());
            sFontModel.setFontBGColor(sEventModel.getEventBGColor());

            // Listeners are attached only inside the model check, so every handler reached through
            // onClick can read sEventModel without a null check.
            mCalendarEventLL.setOnClickListener(this);
            fontLL.setOnClickListener(this);
            mPhraseLL.setOnClickListener(this);
            categoryLL.setOnClickListener(this);
            unitLL.setOnClickListener(this);
            updateEventBtn.setOnClickListener(this);
            deleteEventBtn.setOnClickListener(this);
            photoRL.setOnClickListener(this);
            dateTimeLL.setOnClickListener(this);
            reminderLL.setOnClickListener(this);
            musicLL.setOnClickListener(this);
            convertCalendarEventIV.setOnClickListener(this);
            // When CountDownUtils.getEventList() holds exactly one entry, the delete button and
            // the blank spacer next to it are hidden.
            if (CountDownUtils.getEventList().size() == 1)
            {
                deleteEventBtn.setVisibility(View.GONE);
                findViewById(R.id.blank_view).setVisibility(View.GONE);
            }
        }
        
        // Sets the switch to the state it already has; the value matters only when updateEvent
        // reads isChecked.
        mSlideShowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                mSlideShowSwitch.setChecked(isChecked);
            }
        });
    }

    /**
     * Shows a no-title, transparent-background dialog that cannot be closed by touching outside.
     * The purchase button dismisses it and starts the given intent; the cancel button only
     * dismisses.
     */
    private void generatePurchaseDialog(final Intent intent)
    {
        final Dialog dialog = new Dialog(EditEventActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_inapppurchase_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Button purchaseBtn = (Button) dialog.findViewById(R.id.purchase_button);
        purchaseBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                startActivity(intent);

            }
        });
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Runs on every return to the screen, so the background and song label reflect the model after
     * another screen has been open.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // mBGIV and mMusicTV are only set once initControl has run, so this check keeps the image
        // load from running without views.
        if (sEventModel != null && mBGIV != null && mMusicTV != null)
        {
            // Loads the background image file named by the model as a Bitmap. The application
            // context ties the load to the application's lifetime rather than to this activity.
            Glide.with(getApplicationContext()).load(new File(sEventModel.getEventBGImage())).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    Drawable drawable = new BitmapDrawable(resource);
                    // View.setBackground exists only from API 16; on older devices the loaded
                    // bitmap is not applied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                    {
                        mBGIV.setBackground(drawable);
                    }
                }
            });
            // A null song name keeps whatever the label already shows.
            if (sEventModel.getSongName() != null)
            {
                mMusicTV.setText(sEventModel.getSongName());
            }
        }
        // Applies the same visibility rules as initControl, copies the phrase into both labels and,
        // for a calendar event, takes its date.
        // The flag is then reset so later resumes skip this.
        if (mConvertedManualToCalendar)
        {
            if (sEventModel.getIsCalendar() == 1)
            {
                mSelectFromLL.setVisibility(View.GONE);
                mCalendarEventLL.setVisibility(View.VISIBLE);
                mPhraseView.setVisibility(View.GONE);
                mPhraseLL.setVisibility(View.GONE);
                mSelectFromTV.setText(sEventModel.getEventPhrase());
                mPhraseTV.setText(sEventModel.getEventPhrase());
                // The calendar event's date, which updateEvent saves
                mEventDateTime = Long.parseLong(sEventModel.getEventDate());
                mDateTimeTV.setText(new SimpleDateFormat("EEE, MMM dd,yyyy  hh:mm:ss aa").format(new Date(mEventDateTime)));
            }
            else
            {
                mSelectFromLL.setVisibility(View.VISIBLE);
                mCalendarEventLL.setVisibility(View.GONE);
            }
            mConvertedManualToCalendar = false;
        }
    }

    /**
     * Back saves instead of discarding; updateEvent finishes the activity itself, and with no
     * model it falls back to the normal back handling.
     */
    @Override
    public void onBackPressed()
    {
        updateEvent();
    }

    /**
     * Dispatches by view id. The row handlers only open dialogs or other screens; nothing is
     * written until the update button or back runs updateEvent.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Tapping the calendar section offers to unlink the event from its calendar entry.
            case R.id.calender_event_linearlayout:
                generateUnlinkDialog();
                break;

            // Opens the calendar event picker and tags the intent with fromClass set to this
            // activity's name; no result is requested, and the change is picked up in onResume
            // through the static model and mConvertedManualToCalendar.
            case R.id.calender_event_imageview:
            {
                Intent intent = new Intent(this, CalendarEventActivity.class);
                intent.putExtra("fromClass", "EditEventActivity");
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
            }

            case R.id.date_time_linearlayout:
            {
                // The date of a calendar- or Facebook-linked event cannot be edited directly. The
                // user is first offered to unlink it, unless it was unlinked in this session.
                if (!mUnlinkEvent && (sEventModel.getIsCalendar() == 1 || sEventModel.getIsFacebook() == 1))
                {
                    generateUnlinkDialog();
                }
                else
                {
                    // Opens the picker at the current mEventDateTime; with a value of 0 it opens
                    // at the epoch. The chosen date comes back through DateTimeSet.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(mEventDateTime);
                    Date date = c.getTime();
    
                    SimpleDateTimePicker simpleDateTimePicker = SimpleDateTimePicker.make(
                        "Set Date & Time",
                        date,
                        this,
                        getSupportFragmentManager());
    
                    simpleDateTimePicker.show();
                }
                break;
            }

            // Phrase and category dialogs change only their labels; updateEvent saves the label
            // text.
            case R.id.phrase_linearlayout:
                generatePhraseDialog();
                break;

            case R.id.category_linearlayout:
                generateCategoryDialog();
                break;

            // Photo, song and font screens are started without extras and without a result; this
            // activity only sees their changes through sEventModel in onResume and through
            // sFontModel in updateEvent.
            case R.id.photo_relativelayout:
            {
                Intent intent = new Intent(this, EventPhotoActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
            }

            case R.id.unit_linearlayout:
                generateUnitDialog();
                break;
                
            case R.id.reminder_linearlaoyut:
                generateRemiderDialog();
                break;
                
            case R.id.music_linearlayout:
            {
                Intent intent = new Intent(this, EventSongListActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
            }

            case R.id.font_linearlayout:
            {
                Intent intent = new Intent(this, FontAndColorActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                break;
            }

            // Delete asks for confirmation first; update saves and closes, the same as back.
            case R.id.delete_event_button:
                deleteEvent();
                break;

            case R.id.update_event_button:
                updateEvent();
                break;
        }
    }

    /**
     * Picker callback. It updates the label and mEventDateTime only; the model and database change
     * when updateEvent runs.
     */
    @Override
    public void DateTimeSet(Date date)
    {
        DateTime dateTime = new DateTime(date);
        CountDownUtils.v("Date and Time selected: " + dateTime.getDateString());
        mDateTimeTV.setText(dateTime.getDateString());
        mEventDateTime = date.getTime();
    }

    /**
     * Saves the edits. It rebuilds the unit and switch flags, writes the row through the database
     * helper, and only when at least one row was updated does it copy the values into sEventModel,
     * schedule the reminder, refresh the drawer and widgets, and finish. A failed update finishes
     * without touching the model.
     */
    private void updateEvent()
    {
        if (sEventModel != null)
        {
            int eventId         = sEventModel.getEventId();
            // sFontModel is built in the same branch of initControl that requires sEventModel, so
            // it is set whenever this branch runs after initControl.
            String fontName     = sFontModel.getFontName();
            String fontColor    = sFontModel.getFontColor();
            String bgColor      = sFontModel.getFontBGColor();
            // Phrase, category and reminder are read from the labels, trimmed, so the dialogs'
            // last choices are what get stored.
            String eventPhrase  = mPhraseTV.getText().toString().trim();
            String eventCategory= mCategoryTV.getText().toString().trim();
            String eventRemider = mRemiderTV.getText().toString().trim();
            int isRandom        = 0;
            int isYear          = 0;
            int isMonth         = 0;
            int isWeek          = 0;
            int isDays          = 0;
            int isHours         = 0;
            int isMinute        = 0;
            int isSecond        = 0;
            int isHeartbeat     = 0;
            // Each chosen name is compared without case to the array entries. A name matching none
            // of them sets no flag, so an empty or unknown mUnitList saves every unit flag as 0.
            String[] unitArray = getResources().getStringArray(R.array.unit_array);
            if (mUnitList != null)
            {
                for (int i = 0; i < mUnitList.size(); i++)
                {
                    String selectedUnit = mUnitList.get(i).toString();
                    if (selectedUnit.equalsIgnoreCase(unitArray[1].toString()))
                    {
                        isYear = 1;
                    }
                    else if (selectedUnit.equalsIgnoreCase(unitArray[2].toString()))
                    {
                        isMonth = 1;
                    }
                    else if (selectedUnit.equalsIgnoreCase(unitArray[3].toString()))
                    {
                        isWeek = 1;
                    }
                    else if (selectedUnit.equalsIgnoreCase(unitArray[4].toString()))
                    {
                        isDays = 1;
                    }
                    else if (selectedUnit.equalsIgnoreCase(unitArray[5].toString()))
                    {
                        isHours = 1;
                    }
                    else if (selectedUnit.equalsIgnoreCase(unitArray[6].toString()))
                    {
                        isMinute = 1;
                    }
                    else if (selectedUnit.equalsIgnoreCase(unitArray[7].toString()))
                    {
                        isSecond = 1;
                    }
                    else if (selectedUnit.equalsIgnoreCase(unitArray[0].toString()))
                    {
                        isRandom = 1;
                    }
                    else if (selectedUnit.equalsIgnoreCase(unitArray[8].toString()))
                    {
                        isHeartbeat = 1;
                    }
                }
            }
            // Switch states become 1/0 ints for the database and the model.
            int isSlideShow = 0;
            if(mSlideShowSwitch.isChecked())
            {
                isSlideShow = 1;
            }
            
            int isMusicPlay = 0;
            if (mMusicPlaySwitch.isChecked())
            {
                isMusicPlay = 1;
            }
            // The helper's returned count decides success: above zero runs the full save path
            // below, otherwise the screen just closes.
            int updatedRow = CountDownUtils.getDataBaseHelper()
                    .updateEventDetails(eventId,
                    fontName,
                    fontColor,
                    bgColor,
                    eventPhrase,
                    eventCategory,
                    isRandom,
                    isYear,
                    isMonth,
                    isWeek,
                    isDays,
                    isHours,
                    isMinute,
                    isSecond,
                    isHeartbeat,
                    sEventModel.getEventBGImage(),
                    mEventDateTime,
                    eventRemider,
                    sEventModel.getSongName(),
                    sEventModel.getSongUrl(),
                    mSelectedHeartbeat,
                    isSlideShow,
                    isMusicPlay);

            if (updatedRow > 0)
            {
                // The unlink is written only after the main update has succeeded, and the model's
                // link flags change only if updateEventSelection also reports an affected row.
                if (mUnlinkEvent)
                {
                    int effectedRow = CountDownUtils.getDataBaseHelper().updateEventSelection(eventId);
                    if (effectedRow > 0)
                    {
                        sEventModel.setIsCalendar(0);
                        sEventModel.setIsManual(1);
                        sEventModel.setIsFacebook(0);
                    }
                }

                // Picks which unit the random display uses: entry 0 (random itself) is removed
                // first, so with the nine entries used in this class the list holds eight and
                // position is 0 to 7. The value is set on the model only, not in the row written
                // above.
                if (isRandom == 1)
                {
                    List<String> unitList = new ArrayList<>(Arrays.asList(unitArray));
                    unitList.remove(0);
                    Random randomGenerator = new Random();
                    int position = randomGenerator.nextInt(unitList.size());
                    sEventModel.setRandomNumber(position);
                }
                // Copies every saved value into the shared model so screens that read sEventModel
                // or CountDownUtils see the edits without reloading.
                sEventModel.setEventBGColor(bgColor);
                sEventModel.setEventFontColor(fontColor);
                sEventModel.setEventFontStyle(fontName);
                sEventModel.setEventCategory(eventCategory);
                sEventModel.setEventPhrase(eventPhrase);

                sEventModel.setIsRandomVisible(isRandom);
                sEventModel.setIsYearVisible(isYear);
                sEventModel.setIsMonthVisible(isMonth);
                sEventModel.setIsWeekVisible(isWeek);
                sEventModel.setIsDayVisible(isDays);
                sEventModel.setIsHoursVisible(isHours);
                sEventModel.setIsMinuteVisible(isMinute);
                sEventModel.setIsSecondVisible(isSecond);
                sEventModel.setIsHearBeatVisible(isHeartbeat);

                sEventModel.setSlideShow(isSlideShow);
                sEventModel.setIsSongPlaying(isMusicPlay);
                // Stored back as a millisecond string, the same form initControl parses.
                sEventModel.setEventDate(String.valueOf(mEventDateTime));
                sEventModel.setRemider(eventRemider);
                // The model's heartbeat changes only when the heartbeat unit is chosen, although
                // the database row always gets mSelectedHeartbeat.
                if (isHeartbeat == 1)
                {
                    sEventModel.setEventHeartbeat(mSelectedHeartbeat);
                }
                // The data URI "timer:<eventId>" keeps each event's PendingIntent distinct, since
                // request code 0 is shared and extras do not count toward Intent equality.
                // deleteEvent builds the same URI to find and cancel this alarm.
                Intent myIntent = new Intent(getApplicationContext(), EventBroadcastReceiver.class);
                myIntent.setData(Uri.parse("timer:" + eventId));
                myIntent.putExtra("event_name", sEventModel.getEventPhrase());
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // FLAG_UPDATE_CURRENT puts the new name into an existing PendingIntent for this event.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Reads back the value just stored from mEventDateTime; 0 means the event has no
                // date and no alarm is set.
                long eventDate = Long.parseLong(sEventModel.getEventDate());
                String reminder = sEventModel.getRemider();
                if (eventDate > 0)
                {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(eventDate);
                    // The reminder text is "<n> <Unit>". Example: "30 Minutes" has " Minutes"
                    // removed, leaving "30", so the alarm moves 30 minutes before the event. Text
                    // matching none of the words leaves the alarm at the event time itself, and a
                    // numeric part that is not an integer makes parseInt throw.
                    if (reminder.contains("Minutes"))
                    {
                        String eventRemder = reminder.replace(" Minutes", "");
                        calendar.add(Calendar.MINUTE, -Integer.parseInt(eventRemder.trim()));
                    }
                    else if (reminder.contains("Hours"))
                    {
                        String eventRemder = reminder.replace(" Hours", "");
                        CountDownUtils.v("Reminder : " + eventRemder);
                        calendar.add(Calendar.HOUR, -Integer.parseInt(eventRemder.trim()));
                    }
                    else if (reminder.contains("Days"))
                    {
                        String eventRemder = reminder.replace(" Days", "");
                        calendar.add(Calendar.DATE, -Integer.parseInt(eventRemder.trim()));
                    }
                    else if (reminder.contains("Weeks"))
                    {
                        String eventRemder = reminder.replace(" Weeks", "");
                        // Adding to WEEK_OF_MONTH moves the time by whole weeks, so "2 Weeks" sets
                        // the alarm 14 days earlier.
                        calendar.add(Calendar.WEEK_OF_MONTH, -Integer.parseInt(eventRemder.trim()));
                    }
                    else if (reminder.contains("Months"))
                    {
                        String eventRemder = reminder.replace(" Months", "");
                        calendar.add(Calendar.MONTH, -Integer.parseInt(eventRemder.trim()));
                    }

                    Calendar currentCalendar = Calendar.getInstance();
                    // Only a reminder time still in the future is scheduled; one already past is
                    // not set.
                    if (calendar.getTimeInMillis() > currentCalendar.getTimeInMillis())
                    {
                        CountDownUtils.v("Event Name : " + sEventModel.getEventPhrase());
                        CountDownUtils.v("Calendar Time : " + calendar.getTimeInMillis());
                        // RTC_WAKEUP wakes the device at that wall-clock time. Setting with an
                        // equal PendingIntent replaces the earlier alarm for this event.
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    }
                }
                // Publishes the edited model, flags MainActivity for a refresh and redraws the
                // drawer.
                CountDownUtils.setCurrentCountDownModel(sEventModel);
                MainActivity.isUpdateRequired = true;
                FragmentDrawer.updateDrawer();
                // Widget selections are stored in this preference file as keys of the form
                // "widget_<widget id>" whose values are event JSON. Each entry holding this
                // event's id is rewritten and its widget redrawn.
                SharedPreferences settings = getSharedPreferences("CountDownPreference", MODE_PRIVATE);
                Map<String, ?> m = settings.getAll();
                for (Map.Entry<String, ?> entry : m.entrySet())
                {
                    CountDownUtils.v("Key : " + entry.getKey());
                    Object result = entry.getValue();
                    String value = null;
                    // Only string values are parsed as event JSON; booleans and other types leave
                    // value null and are skipped.
                    if (result instanceof Boolean)
                    {
                        value = null;
                    }
                    else if (result instanceof String)
                    {
                        value = result.toString();
                    }

                    if (value != null)
                    {
                        Gson gson = new Gson();
                        CountDownEventModel model = gson.fromJson(value, CountDownEventModel.class);
                        if (model != null)
                        {
                            CountDownUtils.v("Model Event Id : " + model.getEventId());
                            // Only widgets showing this event are touched, matched by event id
                            // rather than by key.
                            if (model.getEventId() == sEventModel.getEventId())
                            {
                                // The entry is overwritten with the updated model's JSON; commit
                                // writes it synchronously before the widget is redrawn.
                                SharedPreferences.Editor editor = settings.edit();
                                String json = gson.toJson(sEventModel);
                                editor.putString(entry.getKey(), json);
                                editor.commit();
                                // Takes the widget id from the key, so "widget_42" gives 42; a key
                                // whose remainder is not an integer makes parseInt throw.
                                int selectedWidgetId = Integer.parseInt(entry.getKey().replace("widget_", ""));
                                final ComponentName thisWidget = new ComponentName(getApplicationContext(), WidgetProvider.class);
                                AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
                                // A widget is redrawn only if its id is still among the installed
                                // WidgetProvider widgets; a stored key for a removed widget is
                                // updated in preferences but not drawn.
                                int ids[] = manager.getAppWidgetIds(thisWidget);
                                if (ids != null)
                                {
                                    CountDownUtils.v("Widget Length : " + ids.length);
                                    for (int i = 0; i < ids.length; i++)
                                    {
                                        CountDownUtils.v("Id : " + ids[i]);
                                        if (ids[i] == selectedWidgetId)
                                        {
                                            // A fresh RemoteViews from widget_layout is filled
                                            // with the event's timer, given its tap action and
                                            // pushed to that one widget.
                                            final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
                                            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                                            CountDownUtils.updateTimer(sEventModel, remoteViews, getApplicationContext());
                                            WidgetProvider.setTap(selectedWidgetId, remoteViews, getApplicationContext());
                                            CountDownUtils.v("Selected WidgetId : " + selectedWidgetId);
                                            appWidgetManager.updateAppWidget(selectedWidgetId, remoteViews);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Both outcomes close the screen with the same slide animation; on this branch the
                // model and widgets were already updated.
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish();
            }
            else
            {
                overridePendingTransition(R.anim.left_in, R.anim.left_out);
                finish();
            }
        }
        else
        {
            // With no event loaded, back behaves as the default back press.
            super.onBackPressed();
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by back or by touching outside.
     * "Yes" deletes the row and, only on success, cancels the event's alarm, reassigns widgets
     * that showed it, refreshes the drawer and MainActivity, and finishes.
     */
    private void deleteEvent()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_event_alert))
            .setCancelable(false)
            .setPositiveButton("Yes",
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // If the delete fails nothing else runs and the screen stays open.
                        boolean isDeleted = CountDownUtils.getDataBaseHelper()
                                .deleteCountDownEventModel(sEventModel);
                        if (isDeleted)
                        {
                            // Rebuilds the same "timer:<eventId>" intent that updateEvent used so
                            // the existing PendingIntent matches.
                            Intent myIntent = new Intent(getApplicationContext(), EventBroadcastReceiver.class);
                            myIntent.setData(Uri.parse("timer:" + sEventModel.getEventId()));
                            myIntent.putExtra("event_name", sEventModel.getEventPhrase());
                            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                            // FLAG_NO_CREATE returns null instead of creating one when no matching
                            // PendingIntent exists, so an event that never had an alarm is
                            // skipped. When one exists, both the PendingIntent and the alarm are
                            // cancelled.
                            PendingIntent displayIntent = PendingIntent.getBroadcast(EditEventActivity.this,
                                    0, myIntent, PendingIntent.FLAG_NO_CREATE);
                            if (displayIntent != null)
                            {
                                displayIntent.cancel();
                                alarmManager.cancel(displayIntent);
                            }

                            SharedPreferences settings = getSharedPreferences("CountDownPreference", MODE_PRIVATE);
                            Map<String, ?> m = settings.getAll();
                            for (Map.Entry<String, ?> entry : m.entrySet())
                            {
                                CountDownUtils.v("Key : " + entry.getKey());
                                // Non-string values are skipped, as in updateEvent.
                                String value = entry.getValue() instanceof String ? (String) entry.getValue() : null;

                                if (value != null)
                                {
                                    Gson gson = new Gson();
                                    CountDownEventModel model = gson.fromJson(value, CountDownEventModel.class);
                                    if (model != null && model.getEventId() == sEventModel.getEventId())
                                    {
                                        // The widget's replacement event is picked at random from
                                        // CountDownUtils.getEventList(); Random.nextInt throws
                                        // IllegalArgumentException if that list is empty.
                                        List<CountDownEventModel> modelList = CountDownUtils.getEventList();
                                        Random randomGenerator = new Random();
                                        int index = randomGenerator.nextInt(modelList.size());
                                        CountDownEventModel randomModel = modelList.get(index);

                                        // The widget's entry is overwritten with the replacement's
                                        // JSON and committed before the widget is redrawn.
                                        SharedPreferences.Editor editor = settings.edit();
                                        String json = gson.toJson(randomModel);
                                        editor.putString(entry.getKey(), json);
                                        editor.commit();

                                        // Same key-to-widget-id parsing as in updateEvent; the
                                        // redraw uses the replacement event.
                                        int selectedWidgetId = Integer.parseInt(entry.getKey().replace("widget_", ""));
                                        final ComponentName thisWidget = new ComponentName(getApplicationContext(), WidgetProvider.class);
                                        AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());
                                        int ids[] = manager.getAppWidgetIds(thisWidget);
                                        if (ids != null)
                                        {
                                            CountDownUtils.v("Widget Length : " + ids.length);
                                            for (int i = 0; i < ids.length; i++)
                                            {
                                                CountDownUtils.v("Id : " + ids[i]);
                                                if (ids[i] == selectedWidgetId)
                                                {
                                                    final RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.widget_layout);
                                                    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplicationContext());
                                                    CountDownUtils.updateTimer(randomModel, remoteViews, getApplicationContext());
                                                    WidgetProvider.setTap(selectedWidgetId, remoteViews, getApplicationContext());
                                                    CountDownUtils.v("Selected WidgetId : " + selectedWidgetId);
                                                    appWidgetManager.updateAppWidget(selectedWidgetId, remoteViews);
                                                } 
                                            }
                                        }
                                    }
                                }
                            }
                            // Runs only after a successful delete, whether or not any widget
                            // matched.
                            FragmentDrawer.updateDrawer();
                            MainActivity.isUpdateRequired = true;
                            overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            finish();
                        }
                    }
                })
            .setNegativeButton("No",
                new DialogInterface.OnClickListener()
                {
                    // "No" only closes the dialog; the event is left as it was.
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    //When calendar or facebook event want to make manual event
    private void generateUnlinkDialog()
    {
        // Shows the unlink dialog. The title and message are replaced only for calendar events;
        // for other linked events the layout's own text is shown. Unlinking changes only the views
        // and mUnlinkEvent, and the database and model change when updateEvent saves.
        final Dialog dialog = new Dialog(EditEventActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_unlink_calendar_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView titleTv = (TextView) dialog.findViewById(R.id.title_textview);
        TextView alertMessageTV = (TextView) dialog.findViewById(R.id.alert_message_textview);
        if (sEventModel.getIsCalendar() == 1)
        {
            titleTv.setText(getString(R.string.unlink_calendar_event));
            alertMessageTV.setText(getString(R.string.unlink_calendar_message));
        }
        Button unlinkBtn = (Button) dialog.findViewById(R.id.unlink_button);
        unlinkBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
                // From here the date row opens the picker directly, and updateEvent clears the
                // link flags after saving.
                mUnlinkEvent = true;
                // Shows the manual phrase row and its divider again and hides the calendar
                // section.
                mCalendarEventLL.setVisibility(View.GONE);
                mSelectFromLL.setVisibility(View.VISIBLE);
                mPhraseLL.setVisibility(View.VISIBLE);
                mPhraseView.setVisibility(View.VISIBLE);
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    //Show dialog to set Phrase
    private void generatePhraseDialog()
    {
        // Builds the choices from phrase_array plus the custom phrases stored for this event id,
        // then checks the current phrase. When that phrase is in neither, indexOf gives -1 and no
        // row is checked.
        String[] phraseArray = getResources().getStringArray(R.array.phrase_array);
        final String eventPhrase = mPhraseTV.getText().toString().trim();
        final List<String> phraseList = new ArrayList<>(Arrays.asList(phraseArray));
        int selectedIndex = 0;
        if (phraseList != null && phraseList.size() > 0)
        {
            // Only custom phrases whose event id equals this event's are added, so phrases added
            // for other events are not offered.
            List<ItemModel> phraseModelList = CountDownUtils.getEventPhraseList();
            if (phraseModelList != null)
            {
                for (ItemModel model : phraseModelList)
                {
                    int eventId = model.getEventId();
                    if (eventId == sEventModel.getEventId())
                    {
                        phraseList.add(model.getItemName());
                    }
                }
            }
            selectedIndex = phraseList.indexOf(eventPhrase);
        }
        final Dialog dialog = new Dialog(EditEventActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_phrase_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final EditText phraseET = (EditText) dialog.findViewById(R.id.phrase_edittext);
        phraseET.clearFocus();
        final ListView phraseLV = (ListView) dialog.findViewById(R.id.item_listview);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, phraseList);
        phraseLV.setAdapter(adapter);
        phraseLV.setItemChecked(selectedIndex, true);
        final Button addBtn = (Button) dialog.findViewById(R.id.add_button);
        addBtn.setOnClickListener(new View.OnClickListener()
        {   
            @Override
            public void onClick(View v)
            {
                String newPhrase = phraseET.getText().toString().trim();
                // A new phrase must be non-empty and not already listed. It is inserted into the
                // database at once, unlike other edits that wait for updateEvent; if the insert
                // returns no positive row id the dialog stays open with the text.
                if (!newPhrase.equals("") && !phraseList.contains(newPhrase))
                {
                    long rowId = CountDownUtils.getDataBaseHelper()
                            .insertEventPhrase(newPhrase, sEventModel.getEventId());
                    if (rowId > 0)
                    {
                        phraseET.setText("");
                        phraseList.add(newPhrase);
                        phraseLV.setItemChecked(phraseList.size() -1, true);
                        mPhraseTV.setText(newPhrase);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        // Picking a listed phrase changes only the label and closes the dialog.
        phraseLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String selectedItem = phraseList.get(position).toString();
                CountDownUtils.v("Selected Phrase : " + selectedItem);
                mPhraseTV.setText(selectedItem);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Works like the phrase dialog but with event_category and the custom categories for this
     * event. It reuses the phrase layout with a category title and hint; a new category is
     * inserted into the database at once, and a pick only changes the label.
     */
    private void generateCategoryDialog()
    {
        String[] categoryArray = getResources().getStringArray(R.array.event_category);
        final String eventCategory = mCategoryTV.getText().toString().trim();
        final List<String> categoryList = new ArrayList<>(Arrays.asList(categoryArray));
        int selectedIndex = 0;
        if (categoryList != null && categoryList.size() > 0)
        {
            List<ItemModel> categoryModelList = CountDownUtils.getEventCategoryList();
            if (categoryModelList != null)
            {
                for (ItemModel model : categoryModelList)
                {
                    int eventId = model.getEventId();
                    if (eventId == sEventModel.getEventId())
                    {
                        categoryList.add(model.getItemName());
                    }
                }
            }
            selectedIndex = categoryList.indexOf(eventCategory);
        }

        final Dialog dialog = new Dialog(EditEventActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_phrase_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView titleTV = (TextView) dialog.findViewById(R.id.title_textview);
        titleTV.setText(getResources().getString(R.string.select_category));
        final EditText categoryET = (EditText) dialog.findViewById(R.id.phrase_edittext);
        categoryET.setHint(getResources().getString(R.string.add_category));
        categoryET.clearFocus();
        final ListView categoryLV = (ListView) dialog.findViewById(R.id.item_listview);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, categoryList);
        categoryLV.setAdapter(adapter);
        categoryLV.setItemChecked(selectedIndex, true);
        Button addBtn = (Button) dialog.findViewById(R.id.add_button);
        addBtn.setOnClickListener(new View.OnClickListener()
        {   
            @Override
            public void onClick(View v)
            {
                String newCategory = categoryET.getText().toString().trim();
                if (!newCategory.equals("") && !categoryList.contains(newCategory))
                {
                    long rowId = CountDownUtils.getDataBaseHelper()
                            .insertEventCategory(newCategory, sEventModel.getEventId());
                    if (rowId > 0)
                    {
                        categoryET.setText("");
                        categoryList.add(newCategory);
                        adapter.notifyDataSetChanged();
                        categoryLV.setItemChecked(categoryList.size() -1, true);
                        mCategoryTV.setText(newCategory);
                        dialog.dismiss();
                    }
                }
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        categoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                String selectedItem = categoryList.get(position).toString();
                CountDownUtils.v("Selected Phrase : " + selectedItem);
                mCategoryTV.setText(selectedItem);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Shows a multiple-choice list over unit_array with the units in mUnitList checked. OK copies
     * the checked names into mUnitList and the label; cancel leaves both unchanged.
     */
    private void generateUnitDialog()
    {
        final String[] unitArray = getResources().getStringArray(R.array.unit_array);
        final List<String> unitList = new ArrayList<String>(Arrays.asList(unitArray));
        final Dialog dialog = new Dialog(EditEventActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_unit_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final ListView unitLV = (ListView) dialog.findViewById(R.id.item_listview);
        final ArrayAdapter adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_multiple_choice,
                unitArray);
        unitLV.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        unitLV.setAdapter(adapter);
        // Names in mUnitList that are no longer in unit_array are skipped instead of checked.
        if (mUnitList != null)
        {
            for (int i = 0; i < mUnitList.size(); i++)
            {
                String selectedUnit = mUnitList.get(i).toString();
                if(unitList.contains(selectedUnit))
                {
                    int position = unitList.indexOf(selectedUnit);
                    unitLV.setItemChecked(position, true);
                }
            }
        }
        // Random (first) and heartbeat (last) exclude every other unit
        unitLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tap has already toggled the row, so clearing all choices and checking it
                // again keeps random or heartbeat checked even on a second tap; choosing another
                // unit is the way to leave it. A heartbeat tap also opens the heartbeat picker.
                if (position == 0)
                {
                    unitLV.clearChoices();
                    unitLV.setItemChecked(0, true);
                }
                else if (position == unitArray.length - 1)
                {
                    unitLV.clearChoices();
                    unitLV.setItemChecked(position, true);
                    generateHeartbeatDialog();
                }
                else
                {
                    // Any middle unit unchecks both exclusive entries, so year to second can be
                    // combined with each other only.
                    unitLV.setItemChecked(0, false);
                    unitLV.setItemChecked(unitArray.length - 1, false);
                }
            
            }
        });

        Button okBtn = (Button) dialog.findViewById(R.id.ok_button);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // mUnitList changes only when the selection is not empty, so a refused empty choice
                // keeps the units that the label shows.
                SparseBooleanArray checked = unitLV.getCheckedItemPositions();
                ArrayList<String> selectedStrings = new ArrayList<String>();

                // getCheckedItemPositions can keep entries for rows that were unchecked, so only
                // entries whose value is true are used. Names are joined in list order: rows 1 and
                // 4 give "U1, U4".
                for (int i = 0; i < checked.size(); i++)
                {
                    // Item position in adapter
                    int position = checked.keyAt(i);
                    if (checked.valueAt(i)) selectedStrings.add(unitArray[position].toString());
                }
                StringBuilder unitBuilder = new StringBuilder();
                for (int i = 0; i < selectedStrings.size(); i++)
                {
                    if (i == selectedStrings.size() - 1)
                    {
                        unitBuilder.append(selectedStrings.get(i).toString());
                    }
                    else
                    {
                        unitBuilder.append(selectedStrings.get(i).toString() + ", ");
                    }
                }
                CountDownUtils.v("Selected Units : " + unitBuilder.toString());
                // An empty selection is refused with an alert and the dialog stays open.
                if (selectedStrings.size() == 0)
                {
                    CountDownUtils.showAlertDialog(EditEventActivity.this, 
                        getString(R.string.select_one_unit));
                }
                else
                {
                    // mUnitList is cleared and refilled in place, so it keeps being the same list
                    // that updateEvent reads.
                    mUnitList.clear();
                    mUnitList.addAll(selectedStrings);
                    mUnitTV.setText(unitBuilder.toString());
                    dialog.dismiss();
                }
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers heartbeat values 20 to 148 (129 entries). A stored value of 0 in the model preselects
     * 70, which is index 50; otherwise mSelectedHeartbeat is looked up, and a value outside the
     * range gives -1 and no checked row. A pick sets mSelectedHeartbeat; cancel keeps the earlier
     * value.
     */
    private void generateHeartbeatDialog()
    {
        final List<Integer> heartbeatList = new ArrayList<Integer>();
        for (int i = 20; i < 149; i++)
        {
            heartbeatList.add(i);
        }
        int selectedIndex = -1;
        if (sEventModel.getEventHeartbeat() == 0)
        {
            selectedIndex = heartbeatList.indexOf(70);
        }
        else
        {
            selectedIndex = heartbeatList.indexOf(mSelectedHeartbeat);
        }
        
        final Dialog dialog = new Dialog(EditEventActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_phrase_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        TextView titleTV = (TextView) dialog.findViewById(R.id.title_textview);
        titleTV.setText(getResources().getString(R.string.select_heartbeat));
        // The phrase layout is reused, with its add-phrase row hidden because heartbeat values
        // cannot be added.
        LinearLayout addPhraseLL = (LinearLayout) dialog.findViewById(R.id.add_phrase_layout);
        addPhraseLL.setVisibility(View.GONE);
        final ListView heartbeatLV = (ListView) dialog.findViewById(R.id.item_listview);
        final ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_list_item_single_choice, heartbeatList);
        heartbeatLV.setAdapter(adapter);
        heartbeatLV.setItemChecked(selectedIndex, true);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        heartbeatLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                int selectedItem = heartbeatList.get(position);
                CountDownUtils.v("Selected Heartbeat : " + selectedItem);
                mSelectedHeartbeat = selectedItem;
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    /**
     * Edits the reminder as a number plus a unit. The label text is split on a space to prefill
     * them, for example "15 Minutes" gives 15 and the unit whose string matches "Minutes". Weeks
     * are capped at 4 and days at 28; minutes and hours are not capped.
     */
    private void generateRemiderDialog()
    {
        final String eventRemider = mRemiderTV.getText().toString().trim();
        final Dialog dialog = new Dialog(EditEventActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_reminder_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        final EditText durationET = (EditText) dialog.findViewById(R.id.duration_edittext);
        final RadioGroup reminderRG  =(RadioGroup) dialog.findViewById(R.id.reminder_radiogroup);
        final RadioButton minuteRB  =(RadioButton) dialog.findViewById(R.id.minute_radiobutton);
        final RadioButton hoursRB  =(RadioButton) dialog.findViewById(R.id.hours_radiobutton);
        final RadioButton daysRB  =(RadioButton) dialog.findViewById(R.id.day_radiobutton);
        final RadioButton weeksRB  =(RadioButton) dialog.findViewById(R.id.week_radiobutton);
        
        // Only text containing a space is parsed, so an empty reminder leaves the number field
        // blank and no unit checked.
        if (eventRemider != null && eventRemider.contains(" "))
        {
            String selectedReminderArray[] = eventRemider.split(" ");
            if (selectedReminderArray != null)
            {
                durationET.setText(selectedReminderArray[0].toString());
                durationET.setSelection(selectedReminderArray[0].toString().length());
                String reminderType = selectedReminderArray[1].toString().trim();
                // Unit words are compared without case to the same string resources that OK uses
                // when writing the label.
                if (reminderType.equalsIgnoreCase(getString(R.string.reminder_minute)))
                {
                    reminderRG.check(minuteRB.getId());
                }
                else if (reminderType.equalsIgnoreCase(getString(R.string.reminder_hours)))
                {
                    reminderRG.check(hoursRB.getId());
                }
                else if (reminderType.equalsIgnoreCase(getString(R.string.reminder_days)))
                {
                    reminderRG.check(daysRB.getId());
                }
                else if (reminderType.equalsIgnoreCase(getString(R.string.reminder_week)))
                {
                    reminderRG.check(weeksRB.getId());
                }
            }
        }
        // Switching unit caps a number already typed. Example: 10 typed, then weeks checked,
        // changes it to 4 and moves the cursor to the end.
        reminderRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                String value = durationET.getText().toString().trim();
                if (value.length() > 0)
                {
                    int duration = Integer.parseInt(value);
                    if (checkedId == R.id.week_radiobutton)
                    {
                        if (duration > 4)
                        {
                            value = "4";
                            durationET.setText(value);
                            durationET.setSelection(value.length());
                        }
                    }
                    else if (checkedId == R.id.day_radiobutton)
                    {
                        if (duration > 28)
                        {
                            value = "28";
                            durationET.setText(value);
                            durationET.setSelection(value.length());
                        }
                    }
                }
            }
        });
        
        // Applies the same caps while typing. Setting the text inside afterTextChanged calls this
        // watcher again, but the capped value is within the limit, so it stops after one pass.
        durationET.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
              
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
               
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {

                if (s.length() != 0)
                {
                    int duration = Integer.parseInt(s.toString());
                    if (reminderRG.getCheckedRadioButtonId() == R.id.week_radiobutton)
                    {
                        if (duration > 4)
                        {
                            durationET.setText("4");
                        }
                    }
                    else if (reminderRG.getCheckedRadioButtonId() == R.id.day_radiobutton)
                    {
                        if (duration > 28)
                        {
                            durationET.setText("28");
                        }
                    }
                }
            }
        });

        Button okBtn = (Button) dialog.findViewById(R.id.ok_button);
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Writes "<number> <unit string>" into the label. If no unit is checked the label
                // stays unchanged but the dialog still closes; an empty number shows a toast and
                // keeps it open.
                int selectedId = reminderRG.getCheckedRadioButtonId();
                String value = durationET.getText().toString().trim();
                if (value.length() > 0)
                {
                    if (selectedId == R.id.minute_radiobutton)
                    {
                        mRemiderTV.setText(value + " " + getString(R.string.reminder_minute));
                    }
                    else if (selectedId == R.id.hours_radiobutton)
                    {
                        mRemiderTV.setText(value + " " + getString(R.string.reminder_hours));
                    }
                    else if (selectedId == R.id.week_radiobutton)
                    {
                        mRemiderTV.setText(value + " " + getString(R.string.reminder_week));
                    }
                    else if (selectedId == R.id.day_radiobutton)
                    {
                        mRemiderTV.setText(value + " " + getString(R.string.reminder_days));
                    }
                    dialog.dismiss();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Please enter valid time", Toast.LENGTH_LONG).show();
                }
            }
        });
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);
        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Plain holder for the font name, font color and background color. initControl fills it from
     * the model and updateEvent saves from it.
     */
    public class FontModel
    {
        String fontName    = null;
        String fontColor   = null;
        String fontBGColor = null;
        public void setFontName(String name)
        {
            fontName = name;
        }
        public String getFontName()
        {
            return fontName;
        }
        public void setFontColor(String color)
        {
            fontColor = color;
        }
        public String getFontColor()
        {
            return fontColor;
        }
        public void setFontBGColor(String bgcolor)
        {
            fontBGColor = bgcolor;
        }

        public String getFontBGColor()
        {
            return fontBGColor;
        }

    }
    /**
     * Called on every touch or key event. It requests an interstitial when the count is above 2
     * and the splash flag is set, clearing the flag so this happens once, or when the count is
     * above 9, after which it passes false to setPageCount. Example: a count of 10 without the
     * flag loads an ad, and the listener shows it once loaded.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        int counter = CountDownUtils.getPageCount();
        CountDownUtils.v("Page Count : " + counter);
        if (counter > 2 && CountDownUtils.sFromSplashActivty )
        {
            CountDownUtils.sFromSplashActivty = false;
            if (mInterstitial != null) {
                mInterstitial.loadAd(new AdRequest.Builder().build());
            }
        }
        else if (counter > 9)
        {
            if (mInterstitial != null) {
                mInterstitial.loadAd(new AdRequest.Builder().build());
            }
            CountDownUtils.setPageCount(false);
        }
    }
}
