/*
 * Stores countdown events and their categories, photos and phrases in a four-table SQLite
 * database. It keeps the CountDownUtils caches in step with the photo, category and phrase inserts
 * and with every delete. Events are written from a CountDownEventModel and read back by column
 * index, so the column order of the events create statement is part of the read contract. Text
 * such as phrases and categories makes a round trip in which an apostrophe is stored as /-/ and
 * restored on read. Loading the event list also schedules a wake-up alarm for each event whose
 * reminder time is still ahead. Every update method first selects the target row and returns 0
 * rows updated when it is absent.
 */
package countdown.app.database;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import countdown.app.EventBroadcastReceiver;
import countdown.app.R;
import countdown.app.models.CalendarEventModel;
import countdown.app.models.CountDownEventModel;
import countdown.app.models.EventPhotoModel;
import countdown.app.models.ItemModel;
import countdown.app.utils.CountDownUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * SQLiteOpenHelper subclass: the first getReadableDatabase or getWritableDatabase call creates the
 * file through onCreate, and a raised DATABASE_VERSION runs onUpgrade on the next open.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "event_countdown.db";

    // Table Names
    private static final String TABLE_EVENT_CATEGORY = "TableEventCategory";
    /**
     * Holds one row per countdown; its integer Id is the EventId that the other three tables point
     * at, and it is also the suffix of the timer: URI used for that event's reminder alarm.
     */
    private static final String TABLE_EVENTS = "TableEvents";
    /**
     * Child rows in this table and the category and phrase tables link to an event only through a
     * plain EventId column; the schema has no foreign keys, so deleteCountDownEventModel removes
     * them itself.
     */
    private static final String TABLE_EVENT_PHOTO = "TableEventPhoto";
    private static final String TABLE_EVENT_PHRASE = "TableEventPhrase";

    // TableEventCategory Table - column name
    private static final String KEY_CATEGORY_NAME = "Name";
    private static final String KEY_CATEGORY_ID = "Id";
    /**
     * Links a category row to a TableEvents Id; an event can own several category rows, and all of
     * them are removed together when the event is deleted.
     */
    private static final String KEY_CATEGORY_EVENT_ID = "EventId";
    //End TableEventCategory  column name

    // TableEvents Table - column name
    private static final String KEY_EVENT_ID = "Id";
    /**
     * The column order in CREATE_EVENT_TABLE, not the order of these constants, sets the cursor
     * index getEventList reads each field from; in the table, UnitSecond comes before UnitHearBeat
     * and UnitRandom.
     */
    private static final String KEY_EVENT_BGIMAGE = "BgImage";
    private static final String KEY_EVENT_BOTTOM_TITLE = "BottomTitle";
    private static final String KEY_EVENT_DATE = "Date";
    private static final String KEY_EVENT_LANDSCAPE_X = "LandScapeX";
    private static final String KEY_EVENT_LANDSCAPE_Y = "LandScapeY";
    private static final String KEY_EVENT_PORTRAIT_X = "PortraitX";
    private static final String KEY_EVENT_PORTRAIT_Y = "PortraitY";
    private static final String KEY_EVENT_FONTSTYLE = "FontStyle";
    private static final String KEY_EVENT_FONTCOLOR = "FontColor";
    private static final String KEY_EVENT_BGCOLOR = "BGColor";
    /**
     * The Unit* columns are 0/1 flags for the time units an event shows; Year, Month, Day, Hours,
     * Minute and Second default to 1, while Week, HearBeat and Random default to 0.
     */
    private static final String KEY_EVENT_UNIT_YEAR = "UnitYear";
    private static final String KEY_EVENT_UNIT_MONTH = "UnitMonth";
    private static final String KEY_EVENT_UNIT_WEEK = "UnitWeek";
    private static final String KEY_EVENT_UNIT_DAY = "UnitDay";
    private static final String KEY_EVENT_UNIT_HOURS = "UnitHours";
    private static final String KEY_EVENT_UNIT_MINUTE = "UnitMinute";
    private static final String KEY_EVENT_UNIT_HEARTBEAT = "UnitHearBeat";
    /**
     * When this flag is 1, getEventList draws a fresh random unit index for the event every time
     * the list is loaded.
     */
    private static final String KEY_EVENT_UNIT_RANDOM = "UnitRandom";
    private static final String KEY_EVENT_UNIT_SECOND = "UnitSecond";
    private static final String KEY_EVENT_PHRASE = "Phrase";
    private static final String KEY_EVENT_CATEGORY = "Category";
    /**
     * Count used with the heartbeat unit, default 70; updateEventDetails overwrites it only when
     * the heartbeat flag it receives is 1.
     */
    private static final String KEY_EVENT_HEARTBEATS = "HeartBeats";
    private static final String KEY_EVENT_SLIDESHOW = "SlidShow";
    /**
     * Reminder text such as the default '5 Hours': a number, a space and one of Minutes, Hours,
     * Days, Weeks or Months, which getEventList parses to place the alarm before the event.
     */
    private static final String KEY_EVENT_REMINDER = "Remider";
    /**
     * The three Is*Event flags mark an event's source; insertCountdownEvent always leaves exactly
     * one of them at 1, falling back to the manual default when the model sets none.
     */
    private static final String KEY_EVENT_ISMANUAL = "IsManualEvent";
    private static final String KEY_EVENT_ISCALENDAR = "IsCalendarEvent";
    private static final String KEY_EVENT_ISFACEBOOK = "IsFacebookEvent";
    private static final String KEY_EVENT_COUNT_TYPE = "CountType";
    private static final String KEY_EVENT_SONG_PLAYING = "IsSongPlay";
    private static final String KEY_EVENT_SONG_NAME = "SongName";
    private static final String KEY_EVENT_SONG_URL = "SongPath";
    /**
     * A value of -1 in CalendarId and CalendarEventId means the event is not linked to a calendar
     * entry; updateEventSelection resets both to -1.
     */
    private static final String KEY_EVENT_CALENDARID = "CalendarId";
    private static final String KEY_EVENT_CALENDAR_EVENTID = "CalendarEventId";

    //End TableEvents  column name

    // TableEventPhoto Table - column name
    private static final String KEY_PHOTO_ID = "Id";
    private static final String KEY_PHOTO_NAME = "Name";
    private static final String KEY_PHOTO_EVENT_ID = "EventId";
    /**
     * 0/1 column defaulting to 0; insertEventPhoto never sets it, and getEventPhotoMap reads it at
     * cursor index 2.
     */
    private static final String KEY_PHOTO_IS_FIRST = "IsFirst";
    //End TableEventPhoto  column name

    // TableEventPhrase Table - column name
    private static final String KEY_PHRASE_ID = "Id";
    private static final String KEY_PHRASE_NAME = "Name";
    /**
     * EventId of the owning TableEvents row; insertEventPhrase treats each (EventId, Name) pair as
     * unique.
     */
    private static final String KEY_PHARSE_EVENT_ID = "EventId";
    //End TableEventPhrase  column name

    // Table Create Statements
    // Event Category Table create statement
    private static final String CREATE_EVENT_TABLE_CATEGORY = "CREATE TABLE " + TABLE_EVENT_CATEGORY
            + "(" + KEY_CATEGORY_ID + " INTEGER PRIMARY KEY," + KEY_CATEGORY_NAME
            + " TEXT," + KEY_CATEGORY_EVENT_ID + " INTEGER"
            + ")";

    // Event Table create statement
    private static final String CREATE_EVENT_TABLE = "CREATE TABLE " + TABLE_EVENTS
            + "("
            + KEY_EVENT_ID + " INTEGER PRIMARY KEY,"
            + KEY_EVENT_BGIMAGE + " TEXT,"
            + KEY_EVENT_BOTTOM_TITLE + " TEXT DEFAULT 'My Event for Life',"
            + KEY_EVENT_DATE + " TEXT,"
            + KEY_EVENT_LANDSCAPE_X + " INTEGER DEFAULT 0,"
            + KEY_EVENT_LANDSCAPE_Y + " INTEGER DEFAULT 0,"
            + KEY_EVENT_PORTRAIT_X + " INTEGER DEFAULT 0,"
            + KEY_EVENT_PORTRAIT_Y + " INTEGER DEFAULT 0,"
            + KEY_EVENT_FONTSTYLE + " TEXT,"
            + KEY_EVENT_FONTCOLOR + " TEXT,"
            + KEY_EVENT_BGCOLOR + " TEXT,"
            + KEY_EVENT_UNIT_YEAR + " INTEGER DEFAULT 1,"
            + KEY_EVENT_UNIT_MONTH + " INTEGER DEFAULT 1,"
            + KEY_EVENT_UNIT_WEEK + " INTEGER DEFAULT 0,"
            + KEY_EVENT_UNIT_DAY + " INTEGER DEFAULT 1,"
            + KEY_EVENT_UNIT_HOURS + " INTEGER DEFAULT 1,"
            + KEY_EVENT_UNIT_MINUTE + " INTEGER DEFAULT 1,"
            + KEY_EVENT_UNIT_SECOND + " INTEGER DEFAULT 1,"
            + KEY_EVENT_UNIT_HEARTBEAT + " INTEGER DEFAULT 0,"
            + KEY_EVENT_UNIT_RANDOM + " INTEGER DEFAULT 0,"
            + KEY_EVENT_PHRASE + " TEXT,"
            + KEY_EVENT_CATEGORY + " TEXT,"
            + KEY_EVENT_HEARTBEATS + " INTEGER DEFAULT 70,"
            + KEY_EVENT_SLIDESHOW + " INTEGER DEFAULT 0,"
            + KEY_EVENT_REMINDER + " TEXT DEFAULT '5 Hours',"
            + KEY_EVENT_ISMANUAL + " INTEGER DEFAULT 1,"
            + KEY_EVENT_ISCALENDAR + " INTEGER DEFAULT 0,"
            + KEY_EVENT_ISFACEBOOK + " INTEGER DEFAULT 0,"
            + KEY_EVENT_COUNT_TYPE + " INTEGER,"
            + KEY_EVENT_SONG_PLAYING + " INTEGER DEFAULT 0,"
            + KEY_EVENT_SONG_NAME + " TEXT DEFAULT 'NA',"
            + KEY_EVENT_SONG_URL + " TEXT DEFAULT 'NA',"
            + KEY_EVENT_CALENDARID + " INTEGER DEFAULT -1,"
            + KEY_EVENT_CALENDAR_EVENTID + " INTEGER DEFAULT -1"
            + ")";

    /**
     * Column order Id, Name, IsFirst, EventId is what getEventPhotoMap relies on when it reads
     * indexes 1 to 3.
     */
    private static final String CREATE_EVENT_PHOTO_TABLE_TAG = "CREATE TABLE " + TABLE_EVENT_PHOTO
            + "(" + KEY_PHOTO_ID + " INTEGER PRIMARY KEY," + KEY_PHOTO_NAME
            + " TEXT," + KEY_PHOTO_IS_FIRST + " INTEGER DEFAULT 0," + KEY_PHOTO_EVENT_ID + " INTEGER"
            + ")";


    /**
     * Phrase rows carry no uniqueness constraint; duplicates are kept out only by the lookup in
     * insertEventPhrase.
     */
    private static final String CREATE_EVENT_PHRASE_TABLE_TAG = "CREATE TABLE " + TABLE_EVENT_PHRASE
            + "(" + KEY_PHRASE_ID + " INTEGER PRIMARY KEY," + KEY_PHRASE_NAME
            + " TEXT," + KEY_PHARSE_EVENT_ID + " INTEGER"
            + ")";

    /**
     * Passes a null CursorFactory, so queries return the default cursor type; no database is
     * opened or created until the first get*Database call.
     */
    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void close() {
        // Closes the database object shared by all methods of this helper; a later get*Database
        // call opens it again.
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet; the four tables have no foreign
        // keys, so the order they are created in does not matter.
        CountDownUtils.v("DataBaseHelper OnCreate Called");
        db.execSQL(CREATE_EVENT_TABLE_CATEGORY);
        db.execSQL(CREATE_EVENT_TABLE);
        db.execSQL(CREATE_EVENT_PHOTO_TABLE_TAG);
        db.execSQL(CREATE_EVENT_PHRASE_TABLE_TAG);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops all four tables, losing every stored event, photo, category and phrase, and
        // rebuilds the current schema; no data is carried across versions.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT_CATEGORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT_PHOTO);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENT_PHRASE);
        onCreate(db);
    }

    public int getNumberOfEvents() {
        // Counts events by loading every row through SELECT * and reading the cursor size; the
        // cursor is closed before the count is returned.
        String selectQuery = "SELECT * FROM " + TABLE_EVENTS;
        CountDownUtils.v("getNumberOfEvents Query : " + selectQuery);
        Cursor c = this.getReadableDatabase().rawQuery(selectQuery, null);
        int count = c != null ? c.getCount() : 0;
        c.close();
        return count;
    }

    public long insertCountdownEvent(CountDownEventModel eventModel) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_EVENT_DATE, eventModel.getEventDate());
        // Apostrophes are stored as /-/ and turned back on read, so Mom's party is written as
        // Mom/-/s party; phrase and category must be non-null because contains is called on them.
        String phrase = eventModel.getEventPhrase();
        if (phrase.contains("\'")) {
            phrase = phrase.replace("\'", "/-/");
        }
        values.put(KEY_EVENT_PHRASE, phrase);
        values.put(KEY_EVENT_FONTSTYLE, eventModel.getEventFontStyle());
        values.put(KEY_EVENT_BGCOLOR, eventModel.getEventBGColor());
        values.put(KEY_EVENT_FONTCOLOR, eventModel.getEventFontColor());
        String categoryName = eventModel.getEventCategory();
        if (categoryName.contains("\'")) {
            categoryName = categoryName.replace("\'", "/-/");
        }
        values.put(KEY_EVENT_CATEGORY, categoryName);
        values.put(KEY_EVENT_BGIMAGE, eventModel.getEventBGImage());
        // Only these fields come from the model; the week, heartbeat-unit, random, slideshow, song
        // and bottom-title columns keep their CREATE defaults on insert.
        values.put(KEY_EVENT_UNIT_YEAR, eventModel.getIsYearVisible());
        values.put(KEY_EVENT_UNIT_MONTH, eventModel.getIsMonthVisible());
        values.put(KEY_EVENT_UNIT_DAY, eventModel.getIsDayVisible());
        values.put(KEY_EVENT_UNIT_HOURS, eventModel.getIsHoursVisible());
        values.put(KEY_EVENT_UNIT_MINUTE, eventModel.getIsMinuteVisible());
        values.put(KEY_EVENT_UNIT_SECOND, eventModel.getIsSecondVisible());
        values.put(KEY_EVENT_COUNT_TYPE, eventModel.getEventCountType());
        values.put(KEY_EVENT_HEARTBEATS, eventModel.getEventHeartbeat());
        values.put(KEY_EVENT_LANDSCAPE_X, eventModel.getX_Landscape());
        values.put(KEY_EVENT_LANDSCAPE_Y, eventModel.getY_Landscape());
        values.put(KEY_EVENT_PORTRAIT_X, eventModel.getX_Portrait());
        values.put(KEY_EVENT_PORTRAIT_Y, eventModel.getY_Portrait());
        values.put(KEY_EVENT_REMINDER, eventModel.getRemider());

        // The three source checks run in order, so if the model sets more than one flag the last
        // match wins: Facebook over manual over calendar. If none is 1, nothing is written and the
        // defaults make the event manual.
        if (eventModel.getIsCalendar() == 1) {
            values.put(KEY_EVENT_ISCALENDAR, 1);
            values.put(KEY_EVENT_ISMANUAL, 0);
            values.put(KEY_EVENT_ISFACEBOOK, 0);
        }

        if (eventModel.getIsManual() == 1) {
            values.put(KEY_EVENT_ISCALENDAR, 0);
            values.put(KEY_EVENT_ISMANUAL, 1);
            values.put(KEY_EVENT_ISFACEBOOK, 0);
        }

        if (eventModel.getIsFacebook() == 1) {
            values.put(KEY_EVENT_ISCALENDAR, 0);
            values.put(KEY_EVENT_ISMANUAL, 0);
            values.put(KEY_EVENT_ISFACEBOOK, 1);
        }
        // A calendar id of -1 is left out so the column keeps its own -1 default.
        if (eventModel.getCalendarId() != -1) {
            values.put(KEY_EVENT_CALENDARID, eventModel.getCalendarId());
        }

        CountDownUtils.v("Calender Event Id : " + eventModel.getCalendarEventId());
        long rowID = 0;
        // Calendar-imported events are de-duplicated by CalendarEventId: if any stored row already
        // carries the id, nothing is inserted and 0 is returned. Events without a calendar event
        // id are inserted without any check.
        if (eventModel.getCalendarEventId() != -1) {
            values.put(KEY_EVENT_CALENDAR_EVENTID, eventModel.getCalendarEventId());
            String selectQuery = "SELECT  * FROM " + TABLE_EVENTS + " WHERE " + KEY_EVENT_CALENDAR_EVENTID + " = " + eventModel.getCalendarEventId();
            Cursor c = db.rawQuery(selectQuery, null);
            if (c != null && c.getCount() > 0) {
                // Calendar event already stored
            } else {
                // insert returns the new row Id, or -1 on failure, so rowID > 0 marks success.
                rowID = db.insert(TABLE_EVENTS, null, values);
                if (rowID > 0) {
                    CountDownUtils.v("TABLE_EVENTS added sucessfully.");
                }
            }
            c.close();
        } else {
            rowID = db.insert(TABLE_EVENTS, null, values);
            if (rowID > 0) {
                CountDownUtils.v("TABLE_EVENTS added sucessfully.");
            }
        }
        // Returns the new Id, 0 for a skipped calendar duplicate, or -1 when insert fails; the
        // cached event list in CountDownUtils is not updated by this method.
        return rowID;
    }

    public boolean deleteCountDownEventModel(CountDownEventModel eventModel) {
        // Deletes the event row and every child row carrying its Id, and after each table delete
        // that removes rows, drops the matching entries from the CountDownUtils cache for that
        // table.
        int eventId = eventModel.getEventId();
        boolean isDeleted = false;
        SQLiteDatabase db = this.getWritableDatabase();

        int deletedEventRow = db.delete(TABLE_EVENTS, KEY_EVENT_ID + " = ?",
                new String[]{String.valueOf(eventId)});
        CountDownUtils.v("Deleted No of Event : " + deletedEventRow);

        if (deletedEventRow > 0) {
            isDeleted = true;
            List<CountDownEventModel> modelList = CountDownUtils.getEventList();
            if (modelList != null && modelList.size() > 0) {
                // Removal from the cached list uses equals as CountDownEventModel defines it.
                modelList.remove(eventModel);
            }
        }

        // isDeleted becomes true if the event row or any category or photo row was removed; the
        // phrase delete at the end never changes the result.
        int deletedCategoryRow = db.delete(TABLE_EVENT_CATEGORY, KEY_CATEGORY_EVENT_ID + " = ?",
                new String[]{String.valueOf(eventId)});
        CountDownUtils.v("Deleted No of Category : " + deletedCategoryRow);

        if (deletedCategoryRow > 0) {
            isDeleted = true;
            List<ItemModel> categoryList = CountDownUtils.getEventCategoryList();
            if (categoryList != null && categoryList.size() > 0) {
                // Matches are gathered first and removed afterwards, because removing from
                // categoryList inside its own for-each loop would throw
                // ConcurrentModificationException.
                List<ItemModel> deletedModelList = new ArrayList<ItemModel>();
                for (ItemModel model : categoryList) {
                    if (model.getEventId() == eventId) {
                        deletedModelList.add(model);
                    }
                }
                if (deletedModelList.size() > 0) {
                    for (ItemModel model : deletedModelList) {
                        categoryList.remove(model);
                    }
                }

            }
        }
        int deletedPhotoRow = db.delete(TABLE_EVENT_PHOTO, KEY_PHOTO_EVENT_ID + " = ?",
                new String[]{String.valueOf(eventId)});
        CountDownUtils.v("Deleted No of Photo : " + deletedPhotoRow);

        if (deletedPhotoRow > 0) {
            isDeleted = true;
            Map<Integer, List<EventPhotoModel>> photoMap = CountDownUtils.getEventPhotoMap();
            if (photoMap != null && photoMap.size() > 0) {
                // eventId autoboxes to the Integer key, so the event's whole photo list leaves the
                // cache in one call.
                photoMap.remove(eventId);
            }
        }
        // Phrases are deleted last and whether or not the event row existed.
        deletePhrase(eventId);
        return isDeleted;
    }

    /**
     * Removes every phrase row for eventId and the matching entries of the cached phrase list,
     * gathering them before removal for the same reason as the category loop; returns the rows
     * deleted, 0 when none.
     */
    public int deletePhrase(int eventId) {
        SQLiteDatabase db = this.getWritableDatabase();
        int deletedPhraseRow = db.delete(TABLE_EVENT_PHRASE, KEY_PHARSE_EVENT_ID + " = ?",
                new String[]{String.valueOf(eventId)});
        CountDownUtils.v("Deleted No of Phrase : " + deletedPhraseRow);

        if (deletedPhraseRow > 0) {
            List<ItemModel> phraseList = CountDownUtils.getEventPhraseList();
            if (phraseList != null && phraseList.size() > 0) {
                List<ItemModel> deletedModelList = new ArrayList<ItemModel>();
                for (ItemModel model : phraseList) {
                    if (model.getEventId() == eventId) {
                        deletedModelList.add(model);
                    }
                }
                if (deletedModelList.size() > 0) {
                    for (ItemModel model : deletedModelList) {
                        phraseList.remove(model);
                    }
                }

            }
        }
        return deletedPhraseRow;
    }

    /**
     * getting all Event List
     * */
    public List<CountDownEventModel> getEventList(boolean isSortByTime, Context context) {
        // Builds a model for every stored event and, as it goes, schedules each event's reminder
        // alarm. With isSortByTime the rows are ordered by Date; because Date is TEXT, the order
        // is by string, which matches time order only while the stored millisecond values have the
        // same number of digits.
        List<CountDownEventModel> eventList = new ArrayList<CountDownEventModel>();
        String selectQuery;
        if (isSortByTime) {
            selectQuery = "SELECT  * FROM " + TABLE_EVENTS + " ORDER BY " + KEY_EVENT_DATE + " ASC";
        } else {
            selectQuery = "SELECT  * FROM " + TABLE_EVENTS;
        }
        CountDownUtils.v("getEventList Query : " + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        CountDownEventModel eventModel;
        // An empty table leaves moveToFirst false, so an empty list is returned and no alarm is
        // touched.
        if (cursor.moveToFirst()) {
            do {
                // Fields are read by index 0 to 33 in the column order of CREATE_EVENT_TABLE;
                // adding or moving a column there shifts every index after it.
                int eventId = cursor.getInt(0);
                String bgImage = cursor.getString(1);
                String bottomTitle = cursor.getString(2);
                String date = cursor.getString(3);
                int landScapeX = cursor.getInt(4);
                int landScapeY = cursor.getInt(5);
                int PortraitX = cursor.getInt(6);
                int PortraitY = cursor.getInt(7);
                String fontStyle = cursor.getString(8);
                String fontColor = cursor.getString(9);
                String bgColor = cursor.getString(10);
                int isUnitYear = cursor.getInt(11);
                int isUnitMonth = cursor.getInt(12);
                int isUnitWeek = cursor.getInt(13);
                int isUnitDay = cursor.getInt(14);
                int isUnitHours = cursor.getInt(15);
                int isUnitMinute = cursor.getInt(16);
                int isUnitSecond = cursor.getInt(17);
                int isUnitHearbeat = cursor.getInt(18);
                int isUnitRandom = cursor.getInt(19);
                // Phrase, category and reminder are dereferenced below, so every row is expected
                // to hold non-null text in those columns.
                String phrase = cursor.getString(20);
                String category = cursor.getString(21);
                int heartBeat = cursor.getInt(22);
                int isSlideShow = cursor.getInt(23);
                String reminder = cursor.getString(24);
                int isManual = cursor.getInt(25);
                int isCalendar = cursor.getInt(26);
                int isFacebook = cursor.getInt(27);
                int countType = cursor.getInt(28);
                int isSongPlay = cursor.getInt(29);
                String songName = cursor.getString(30);
                String songUrl = cursor.getString(31);
                int calendarId = cursor.getInt(32);
                int calendarEventId = cursor.getInt(33);

                CountDownUtils.v("Category : " + category);
                // Undo the /-/ storage encoding so the model holds the original apostrophes.
                if (phrase.contains("/-/")) {
                    phrase = phrase.replace("/-/", "\'");
                }

                if (category.contains("/-/")) {
                    category = category.replace("/-/", "\'");
                }
                eventModel = new CountDownEventModel(eventId, bgImage, bottomTitle, date, landScapeX,
                        landScapeY, PortraitX, PortraitY, fontStyle, fontColor, bgColor, isUnitYear, isUnitMonth, isUnitWeek
                        , isUnitDay, isUnitHours, isUnitMinute, isUnitSecond, isUnitHearbeat, isUnitRandom, phrase,
                        category, heartBeat, isSlideShow, reminder, isManual, isCalendar, isFacebook, countType,
                        isSongPlay, songName, songUrl, calendarId, calendarEventId);

                // For a random-unit event the first entry of unit_array is dropped and an index
                // into the rest is drawn: with six entries the index falls in 0 to 4. A new draw
                // is made on every load, so the shown unit can change between calls.
                if (isUnitRandom == 1) {
                    String[] unitArray = context.getResources().getStringArray(R.array.unit_array);
                    List<String> unitList = new ArrayList<String>(Arrays.asList(unitArray));
                    unitList.remove(0);
                    int position = new Random().nextInt(unitList.size());
                    eventModel.setRandomNumber(position);
                } // End if unitRandom

                // The model is added before the alarm work, so an event whose alarm time has
                // passed still appears in the list.
                eventList.add(eventModel);

                //          ** set alarm for alert in given time. **
                Intent myIntent = new Intent(context, EventBroadcastReceiver.class);
                // The timer: URI carrying the event Id makes each event's Intent distinct for
                // PendingIntent matching even though every call uses request code 0, so each event
                // keeps its own alarm and a reload replaces that alarm instead of adding a second
                // one.
                myIntent.setData(Uri.parse("timer:" + eventId));
                // The extra carries the phrase re-encoded with /-/, not the decoded text given to
                // the model.
                if (phrase.contains("\'")) {
                    phrase = phrase.replace("\'", "/-/");
                }
                myIntent.putExtra("event_name", phrase);
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // FLAG_UPDATE_CURRENT puts the current event_name into an existing PendingIntent
                // for the same URI.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                // Date holds epoch milliseconds as text; parseLong throws NumberFormatException on
                // any other text, and a value of 0 or less skips the alarm.
                long eventDate = Long.parseLong(date);
                if (eventDate > 0) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(eventDate);
                    String currentRemider = reminder;
                    // The unit word is stripped, the number parsed and subtracted from the event
                    // time, with Minutes checked first. Example: an event at 18:00 with reminder
                    // '5 Hours' gives an alarm at 13:00, and '2 Days' moves it back two days. Text
                    // naming none of the units leaves the alarm at the event time itself.
                    if (reminder.contains("Minutes")) {
                        calendar.add(Calendar.MINUTE, -Integer.parseInt(currentRemider.replace(" Minutes", "").trim()));
                    } else if (reminder.contains("Hours")) {
                        currentRemider = currentRemider.replace(" Hours", "");
                        CountDownUtils.v("Reminder : " + currentRemider);
                        calendar.add(Calendar.HOUR, -Integer.parseInt(currentRemider.trim()));
                    } else if (reminder.contains("Days")) {
                        calendar.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(currentRemider.replace(" Days", "").trim()));
                    } else if (reminder.contains("Weeks")) {
                        calendar.add(Calendar.WEEK_OF_MONTH, -Integer.parseInt(currentRemider.replace(" Weeks", "").trim()));
                    } else if (reminder.contains("Months")) {
                        calendar.add(Calendar.MONTH, -Integer.parseInt(currentRemider.replace(" Months", "").trim()));
                    }

                    Calendar currentCalendar = Calendar.getInstance();
                    // Only alarm times still in the future are set; when the reminder time has
                    // passed nothing is scheduled, even if the event itself is still ahead.
                    if (calendar.getTimeInMillis() > currentCalendar.getTimeInMillis()) {
                        CountDownUtils.v("Event Name : " + phrase);
                        CountDownUtils.v("Calendar Time : " + calendar.getTimeInMillis());
                        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
                    }
                }

            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return eventList;
    }


    /**
     * Writes only the photo name and event id, so IsFirst stays 0; on success the model joins its
     * event's list in the cached photo map, and the first photo of an event creates that list.
     */
    public long insertEventPhoto(EventPhotoModel photoModel) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PHOTO_NAME, photoModel.getPhotoName());
        values.put(KEY_PHOTO_EVENT_ID, photoModel.getEventId());

        long rowID = db.insert(TABLE_EVENT_PHOTO, null, values);
        if (rowID > 0) {
            CountDownUtils.v("TABLE_EVENT_PHOTO added sucessfully.");
            Map<Integer, List<EventPhotoModel>> photoMap = CountDownUtils.getEventPhotoMap();
            if (photoMap != null) {
                if (photoMap.containsKey(photoModel.getEventId())) {
                    List<EventPhotoModel> modelList = photoMap.get(photoModel.getEventId());
                    modelList.add(photoModel);
                } else {
                    List<EventPhotoModel> modelList = new ArrayList<EventPhotoModel>();
                    modelList.add(photoModel);
                    photoMap.put(photoModel.getEventId(), modelList);
                }
            }
        }
        return rowID;
    }


    /**
     * Deletes every photo row with this name and event id, then removes the model from the cached
     * list by EventPhotoModel equality; returns the row count, 0 when nothing matched.
     */
    public int deleteEventPhoto(EventPhotoModel photoModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        String where = KEY_PHOTO_NAME + " = ? AND " + KEY_PHOTO_EVENT_ID + " = ? ";
        String[] whereArgs = new String[]{photoModel.getPhotoName(), photoModel.getEventId() + ""};
        int deletedRow = db.delete(TABLE_EVENT_PHOTO, where, whereArgs);
        if (deletedRow > 0) {
            Map<Integer, List<EventPhotoModel>> photoMap = CountDownUtils.getEventPhotoMap();
            if (photoMap != null && photoMap.containsKey(photoModel.getEventId())) {
                List<EventPhotoModel> modelList = photoMap.get(photoModel.getEventId());
                modelList.remove(photoModel);
            }
        }
        return deletedRow;
    }

    /**
     * Stores the category with the /-/ encoding and appends the decoded name to the cached
     * category list; no duplicate check is made, so the same name can be stored twice for one
     * event.
     */
    public long insertEventCategory(String categoryName, int eventId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        if (categoryName.contains("\'")) {
            categoryName = categoryName.replace("\'", "/-/");
        }
        values.put(KEY_CATEGORY_NAME, categoryName);
        values.put(KEY_CATEGORY_EVENT_ID, eventId);

        long rowID = db.insert(TABLE_EVENT_CATEGORY, null, values);
        if (rowID > 0) {
            CountDownUtils.v("TABLE_EVENT_CATEGORY " + categoryName + " added sucessfully.");
            String s;
            if (categoryName.contains("/-/")) {
                s = categoryName.replace("/-/", "\'");
            } else {
                s = categoryName;
            }
            // The cached category list is used without a null check, so it must already be loaded
            // before this method is called.
            CountDownUtils.getEventCategoryList().add(new ItemModel(eventId, s));
        }
        return rowID;
    }


    /**
     * getting all event photo list from db
     */
    public Map<Integer, List<EventPhotoModel>> getEventPhotoMap() {
        // Groups photo rows by EventId; an event with no photos has no key in the map, and an
        // empty table gives an empty map.
        Map<Integer, List<EventPhotoModel>> photoMap = new HashMap<Integer, List<EventPhotoModel>>();
        String selectQuery = "SELECT  * FROM " + TABLE_EVENT_PHOTO;
        CountDownUtils.v("getEventCategoryList Query : " + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                // Index 0, the row Id, is skipped because the photo model does not keep it.
                String photoPath = c.getString(1);
                int isFirst = c.getInt(2);
                int eventId = c.getInt(3);
                EventPhotoModel model = new EventPhotoModel(photoPath, isFirst, eventId);
                if (photoMap.containsKey(eventId)) {
                    List<EventPhotoModel> list = photoMap.get(eventId);
                    list.add(model);
                } else {
                    List<EventPhotoModel> list = new ArrayList<EventPhotoModel>();
                    list.add(model);
                    photoMap.put(eventId, list);
                }

            } while (c.moveToNext());
        }
        c.close();
        return photoMap;
    }

    /**
     * getting all event category list from db
     */
    public List<ItemModel> getEventCategoryList() {
        // Reads every category row into ItemModel(eventId, name), turning /-/ back into
        // apostrophes; rows come back in whatever order SQLite returns.
        List<ItemModel> categoryList = new ArrayList<ItemModel>();
        String selectQuery = "SELECT  * FROM " + TABLE_EVENT_CATEGORY;
        CountDownUtils.v("getEventCategoryList Query : " + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                String category = c.getString(1);
                int eventId = c.getInt(2);
                if (category.contains("/-/")) {
                    category = category.replace("/-/", "\'");
                }
                ItemModel model = new ItemModel(eventId, category);
                categoryList.add(model);
            } while (c.moveToNext());
        }
        c.close();
        return categoryList;
    }

    /**
     * Adds a phrase for an event unless the same trimmed, encoded text is already stored for that
     * event, in which case 0 is returned and nothing is cached.
     */
    public long insertEventPhrase(String phraseName, int eventId) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        if (phraseName.contains("\'")) {
            phraseName = phraseName.replace("\'", "/-/");
        }
        values.put(KEY_PHRASE_NAME, phraseName.trim());
        values.put(KEY_PHARSE_EVENT_ID, eventId);
        // The name is placed inside a single-quoted SQL literal; because apostrophes were already
        // replaced by /-/, the text cannot close the literal early. Example: Tom's day with a
        // trailing space is compared and stored as Tom/-/s day.
        String selectQuery = "SELECT  * FROM " + TABLE_EVENT_PHRASE + " WHERE " + KEY_PHARSE_EVENT_ID + " = " + eventId +
                " AND " + KEY_PHRASE_NAME + " = " + "'" + phraseName.trim() + "'";
        Cursor c = db.rawQuery(selectQuery, null);
        long rowID = 0;
        if (c.getCount() > 0) {
            // Phrase already stored for this event
        } else {
            rowID = db.insert(TABLE_EVENT_PHRASE, null, values);
            if (rowID > 0) {
                CountDownUtils.v("TABLE_EVENT_PHRASE " + phraseName + " added sucessfully.");
                String s;
                if (phraseName.contains("/-/")) {
                    s = phraseName.replace("/-/", "\'");
                } else {
                    s = phraseName;
                }
                CountDownUtils.getEventPhraseList().add(new ItemModel(eventId, s));
            }
        }
        c.close();
        return rowID;
    }


    /**
     * getting all event phrase list from db
     */
    public List<ItemModel> getEventPhraseList() {
        // Reads every phrase row into ItemModel(eventId, phrase), decoding /-/ the same way as
        // getEventCategoryList.
        List<ItemModel> phraseList = new ArrayList<ItemModel>();
        String selectQuery = "SELECT  * FROM " + TABLE_EVENT_PHRASE;
        CountDownUtils.v("getEventPhraseList Query : " + selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                String phrase = c.getString(1);
                int eventId = c.getInt(2);
                if (phrase.contains("/-/")) {
                    phrase = phrase.replace("/-/", "\'");
                }
                ItemModel model = new ItemModel(eventId, phrase);
                phraseList.add(model);
            } while (c.moveToNext());
        }
        c.close();
        return phraseList;
    }

    /**
     * Saves a position into the portrait columns only; the landscape columns are written only at
     * insert. Returns 1 when the event exists and 0 when the select finds no row with that Id.
     */
    public int updateEventPosition(int eventId, int xPosition, int yPosition) {
        String selectQuery = "SELECT  * FROM " + TABLE_EVENTS + " WHERE " + KEY_EVENT_ID + " = " + eventId;
        CountDownUtils.v("getEventCategoryList Query : " + selectQuery);

        ContentValues values = new ContentValues();
        values.put(KEY_EVENT_PORTRAIT_X, xPosition);
        values.put(KEY_EVENT_PORTRAIT_Y, yPosition);

        // getReadableDatabase normally hands back the writable database, so this same db also
        // carries out the update.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        int updatedRow = 0;
        if (c != null && c.getCount() > 0) {
            updatedRow = db.update(TABLE_EVENTS, values, KEY_EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
        }
        c.close();
        return updatedRow;
    }

    /**
     * Partial update: each String argument left null, and an eventDateTime of 0, keeps the stored
     * value, while the nine unit flags plus the slideshow and music flags are always written.
     * selectedHeartbeat is stored only when isHeartbeat is 1.
     */
    public int updateEventDetails(int eventId, String fontName, String fontColor, String bgColor, String eventPhrase, String eventCategory,
                                  int isRandom, int isYear, int isMonth, int isWeek, int isDays, int isHours, int isMinute, int isSecond, int isHeartbeat, String eventBGImage,
                                  long eventDateTime, String eventRemider, String songName, String songUrl, int selectedHeartbeat, int isSlideShow, int isMusicPlay) {
        String selectQuery = "SELECT  * FROM " + TABLE_EVENTS + " WHERE " + KEY_EVENT_ID + " = " + eventId;
        CountDownUtils.v("getEventCategoryList Query : " + selectQuery);

        ContentValues values = new ContentValues();
        if (fontName != null) {
            values.put(KEY_EVENT_FONTSTYLE, fontName);
        }
        if (fontColor != null) {
            values.put(KEY_EVENT_FONTCOLOR, fontColor);
        }
        if (bgColor != null) {
            values.put(KEY_EVENT_BGCOLOR, bgColor);
        }
        if (eventPhrase != null) {
            if (eventPhrase.contains("\'")) {
                eventPhrase = eventPhrase.replace("\'", "/-/");
            }
            values.put(KEY_EVENT_PHRASE, eventPhrase);
        }
        if (eventCategory != null && eventCategory.contains("\'")) {
            eventCategory = eventCategory.replace("\'", "/-/");
        }
        if (eventCategory != null) {
            values.put(KEY_EVENT_CATEGORY, eventCategory);
        }
        values.put(KEY_EVENT_UNIT_RANDOM, isRandom);
        values.put(KEY_EVENT_UNIT_YEAR, isYear);
        values.put(KEY_EVENT_UNIT_MONTH, isMonth);
        values.put(KEY_EVENT_UNIT_WEEK, isWeek);
        values.put(KEY_EVENT_UNIT_DAY, isDays);
        values.put(KEY_EVENT_UNIT_HOURS, isHours);
        values.put(KEY_EVENT_UNIT_MINUTE, isMinute);
        values.put(KEY_EVENT_UNIT_SECOND, isSecond);
        values.put(KEY_EVENT_UNIT_HEARTBEAT, isHeartbeat);
        values.put(KEY_EVENT_SLIDESHOW, isSlideShow);
        values.put(KEY_EVENT_SONG_PLAYING, isMusicPlay);
        if (isHeartbeat == 1) {
            values.put(KEY_EVENT_HEARTBEATS, selectedHeartbeat);
        }
        if (eventBGImage != null) {
            values.put(KEY_EVENT_BGIMAGE, eventBGImage);
        }
        if (eventDateTime != 0) {
            // Stored as decimal text, the same form getEventList reads back with Long.parseLong.
            values.put(KEY_EVENT_DATE, eventDateTime + "");
        }
        if (eventRemider != null) {
            values.put(KEY_EVENT_REMINDER, eventRemider);
        }
        if (songName != null) {
            values.put(KEY_EVENT_SONG_NAME, songName);
        }
        if (songUrl != null) {
            values.put(KEY_EVENT_SONG_URL, songUrl);
        }
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        int updatedRow = 0;
        if (c != null && c.getCount() > 0) {
            updatedRow = db.update(TABLE_EVENTS, values, KEY_EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
        }
        c.close();
        return updatedRow;
    }

    /**
     * Replaces an existing event's background image; a null image leaves values empty, which
     * update rejects when the event row exists.
     */
    public int updateEventImages(int eventId, String eventBGImage) {
        int updatedRow = 0;
        String selectQuery = "SELECT  * FROM " + TABLE_EVENTS + " WHERE " + KEY_EVENT_ID + " = " + eventId;
        CountDownUtils.v("getEventCategoryList Query : " + selectQuery);

        ContentValues values = new ContentValues();
        if (eventBGImage != null) {
            values.put(KEY_EVENT_BGIMAGE, eventBGImage);
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() > 0) {
            updatedRow = db.update(TABLE_EVENTS, values, KEY_EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
        }
        c.close();
        return updatedRow;
    }

    /**
     * Renames one photo of an event: a bound ? argument finds a row with the old name, then every
     * row with that event id and old name gets newImageName.
     */
    public int updateEventImagesTable(int eventId, String deletedImageName, String newImageName) {
        String selectQuery = "SELECT  * FROM " + TABLE_EVENT_PHOTO + " WHERE " + KEY_PHOTO_EVENT_ID + " = " + eventId +
                " AND " + KEY_PHOTO_NAME + " = ?;";
        CountDownUtils.v("getEventCategoryList Query : " + selectQuery);

        ContentValues values = new ContentValues();
        // A null new name leaves the values empty, which update rejects when a matching photo
        // exists.
        if (newImageName != null) {
            values.put(KEY_PHOTO_NAME, newImageName);
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(deletedImageName)});
        int updatedRow = 0;
        if (c != null && c.getCount() > 0) {
            updatedRow = db.update(TABLE_EVENT_PHOTO, values, KEY_PHOTO_EVENT_ID + " = ? AND "
                    + KEY_PHOTO_NAME + " =? ", new String[]{String.valueOf(eventId), deletedImageName});
            CountDownUtils.v("Updated Row : " + updatedRow);
        }
        c.close();
        return updatedRow;
    }


    /**
     * Writes the date string as given; it must be epoch milliseconds as text, since getEventList
     * parses it with Long.parseLong.
     */
    public int updateEventDate(int eventId, String eventDate) {
        int updatedRow = 0;
        String selectQuery = "SELECT  * FROM " + TABLE_EVENTS + " WHERE " + KEY_EVENT_ID + " = " + eventId;
        CountDownUtils.v("getEventCategoryList Query : " + selectQuery);

        ContentValues values = new ContentValues();
        if (eventDate != null) {
            values.put(KEY_EVENT_DATE, eventDate);
        }

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        if (c != null && c.getCount() > 0) {
            updatedRow = db.update(TABLE_EVENTS, values, KEY_EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
        }
        c.close();
        return updatedRow;
    }


    /**
     * Turns an event back into a manual one: sets IsManualEvent, clears the calendar and Facebook
     * flags and resets both calendar ids to the -1 unlinked value.
     */
    public int updateEventSelection(int eventId) {
        String selectQuery = "SELECT  * FROM " + TABLE_EVENTS + " WHERE " + KEY_EVENT_ID + " = " + eventId;
        CountDownUtils.v("getEventCategoryList Query : " + selectQuery);

        ContentValues values = new ContentValues();
        values.put(KEY_EVENT_ISMANUAL, 1);
        values.put(KEY_EVENT_ISCALENDAR, 0);
        values.put(KEY_EVENT_ISFACEBOOK, 0);
        values.put(KEY_EVENT_CALENDAR_EVENTID, -1);
        values.put(KEY_EVENT_CALENDARID, -1);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        int updatedRow = 0;
        if (c != null && c.getCount() > 0) {
            updatedRow = db.update(TABLE_EVENTS, values, KEY_EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
        }
        c.close();
        return updatedRow;
    }

    /**
     * Sets only CalendarEventId, leaving CalendarId and the three source flags as they are.
     */
    public int updateEventCalendarId(int eventId, int eventCalendarId) {
        String selectQuery = "SELECT  * FROM " + TABLE_EVENTS + " WHERE " + KEY_EVENT_ID + " = " + eventId;
        CountDownUtils.v("getEventCategoryList Query : " + selectQuery);

        ContentValues values = new ContentValues();
        CountDownUtils.v("updateEventCalendarId.eventCalendarId : " + eventCalendarId);
        values.put(KEY_EVENT_CALENDAR_EVENTID, eventCalendarId);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        int updatedRow = 0;
        if (c != null && c.getCount() > 0) {
            updatedRow = db.update(TABLE_EVENTS, values, KEY_EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
        }
        c.close();
        return updatedRow;
    }


    /**
     * Overwrites title and date and marks the event as calendar-sourced, without changing
     * IsFacebookEvent or either calendar id; eventTitle must be non-null because contains is
     * called on it.
     */
    public int updateExistsEventDetails(int eventId, String eventTitle, long eventDate) {
        String selectQuery = "SELECT  * FROM " + TABLE_EVENTS + " WHERE " + KEY_EVENT_ID + " = " + eventId;
        CountDownUtils.v("getEventCategoryList Query : " + selectQuery);

        ContentValues values = new ContentValues();
        if (eventTitle.contains("\'")) {
            eventTitle = eventTitle.replace("\'", "/-/");
        }
        values.put(KEY_EVENT_PHRASE, eventTitle);
        values.put(KEY_EVENT_DATE, eventDate + "");
        values.put(KEY_EVENT_ISMANUAL, 0);
        values.put(KEY_EVENT_ISCALENDAR, 1);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        int updatedRow = 0;
        if (c != null && c.getCount() > 0) {
            updatedRow = db.update(TABLE_EVENTS, values, KEY_EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
        }
        c.close();
        return updatedRow;
    }

    /**
     * Links a stored event to a calendar entry. If any stored event already has this calendar
     * event id and calendar id pair, nothing changes and 0 is returned, so one calendar entry is
     * never linked to two events; otherwise title, date and both ids are copied onto row eventId
     * and its source flips from manual to calendar.
     */
    public int convertManualToCalendarEvent(int eventId, CalendarEventModel model) {
        int updatedRow = 0;
        SQLiteDatabase db = this.getReadableDatabase();
        // model.getEventId() here is the calendar's own event id, kept in CalendarEventId, not a
        // TableEvents Id.
        String calendarQuery = "SELECT  * FROM " + TABLE_EVENTS + " WHERE " + KEY_EVENT_CALENDAR_EVENTID + " = " + model.getEventId() + " AND " + KEY_EVENT_CALENDARID + " = " + model.getCalendarId();
        Cursor calendarCursor = db.rawQuery(calendarQuery, null);
        if (calendarCursor != null && calendarCursor.getCount() > 0) {
            // Calendar event already linked to a stored event
        } else {
            String selectQuery = "SELECT  * FROM " + TABLE_EVENTS + " WHERE " + KEY_EVENT_ID + " = " + eventId;
            CountDownUtils.v("getEventCategoryList Query : " + selectQuery);
            ContentValues values = new ContentValues();
            String eventTitle = model.getEventName();
            if (eventTitle.contains("\'")) {
                eventTitle = eventTitle.replace("\'", "/-/");
            }
            values.put(KEY_EVENT_PHRASE, eventTitle);
            values.put(KEY_EVENT_DATE, model.getEventDate() + "");
            values.put(KEY_EVENT_ISMANUAL, 0);
            values.put(KEY_EVENT_ISCALENDAR, 1);
            values.put(KEY_EVENT_CALENDAR_EVENTID, model.getEventId());
            values.put(KEY_EVENT_CALENDARID, model.getCalendarId());
            Cursor c = db.rawQuery(selectQuery, null);
            if (c != null && c.getCount() > 0) {
                updatedRow = db.update(TABLE_EVENTS, values, KEY_EVENT_ID + " = ?", new String[]{String.valueOf(eventId)});
            }
            c.close();
        }
        calendarCursor.close();
        return updatedRow;
    }

}
