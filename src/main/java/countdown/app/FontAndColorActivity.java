/*
 * Shows a live preview of the countdown being edited, with three tabs (font, font color,
 * background color) in a ViewPager above it. The event and font settings come from static models
 * on EditEventActivity. onCreate shows or hides one row per time unit from the event's flags,
 * sizes the text, applies the saved colors and then starts a Runnable that recomputes the
 * countdown once a second on the main Handler. The preview views are kept in static fields so the
 * public static update methods can restyle them, which only works after onCreate has assigned
 * them. A banner ad follows the activity lifecycle, and an interstitial is loaded from
 * onUserInteraction according to the shared page counter in CountDownUtils.
 */
package countdown.app;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import countdown.app.adapters.FontAndColorPagerAdapter;
import countdown.app.fragments.BGColorFragment;
import countdown.app.fragments.FontColorFragment;
import countdown.app.fragments.FontFragment;
import countdown.app.models.CountDownEventModel;
import countdown.app.utils.CountDownUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDateTime;
import org.joda.time.Minutes;
import org.joda.time.Months;
import org.joda.time.Seconds;
import org.joda.time.Weeks;
import org.joda.time.Years;

public class FontAndColorActivity extends AppCompatActivity {

    private TabLayout mTabLayout;
    /**
     * Read once, when the activity instance is constructed, so EditEventActivity.sEventModel must
     * already hold the event; onCreate dereferences it straight away.
     */
    private CountDownEventModel mEventModel = EditEventActivity.sEventModel;
    /**
     * Built on the thread that constructs the activity, which is the main thread, so the runnable
     * posted here may update views directly.
     */
    private Handler mHandler = new Handler();
    /**
     * Assigned in generateTimer before the first tick is posted, which matters because the
     * runnable reads it on every tick.
     */
    private Calendar mEventCalendar = null;
    /**
     * Groups thousands with commas and prints no fraction digits, so the heartbeat total 1234567.8
     * is shown as "1,234,568".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("###,###,###,###,##0");
    /**
     * Static so the static update methods can reach the preview without an activity instance; each
     * onCreate overwrites them with the newest activity's views.
     */
    private static RelativeLayout mTimerRL;
    private static TextView mYearTV = null, mMonthTV = null, mWeekTV = null, mDayTV = null, mHoursTV = null, mMinuteTV = null, mSecondTV = null, mHearbeatTV = null, mEventPhraseTV = null;
    private static TextView mTitleYearTV = null, mTitleMonthTV = null, mTitleWeekTV = null, mTitleDayTV = null, mTitleHoursTV = null, mTitleMinuteTV = null, mTitleSecondTV = null, mTitleHearbeatTV = null;
    private AdView mAdView;
    private InterstitialAd mInterstitial = null;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_fontandcolor );
        // Passes true here and false in onUserInteraction after an interstitial load, to update
        // the counter that onUserInteraction checks against its thresholds.
        CountDownUtils.setPageCount(true);
        Toolbar toolbar = ( Toolbar )findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        getSupportActionBar().setDisplayHomeAsUpEnabled( true );
        // Wrapping the title in a font tag makes it white whatever colour the toolbar theme would
        // give it.
        getSupportActionBar().setTitle(Html.fromHtml("<font color=\"#FFFFFF\"><large>" + getString( R.string.title_font_and_color ) + "</large></font>"));
        getSupportActionBar().setHomeAsUpIndicator( R.mipmap.back );
        getSupportActionBar().setHomeAsUpIndicator( R.mipmap.back );

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        AdRequest adRequest = new AdRequest.Builder().addTestDevice( "" ).build();
        mAdView = ( AdView ) findViewById( R.id.ad_view );
        mAdView.loadAd(adRequest);

        // The banner is hidden when loading fails so that it leaves no empty space, and it is
        // shown again when the ad opens.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                CountDownUtils.v("AD Success");
                mAdView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAdFailedToLoad(int i) {
                CountDownUtils.v("AD Fail");
                mAdView.setVisibility(View.GONE);
            }
        });

        // The interstitial is only set up here and not loaded. onUserInteraction requests it, and
        // onAdLoaded shows it as soon as it arrives.
        mInterstitial = new InterstitialAd( this );
        mInterstitial.setAdUnitId( getString( R.string.interstitial_key ) );
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if( mInterstitial.isLoaded() ) {
                    mInterstitial.show();
                }
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                CountDownUtils.v( "Error Code : " + errorCode );
            }
        });

        ViewPager viewPager = (ViewPager ) findViewById( R.id.viewpager );
        // The adapter must be set before setupWithViewPager so the tabs are built from its three
        // pages; setupTabs later depends on those tabs existing.
        setupViewPager( viewPager );
        mTabLayout = ( TabLayout )findViewById( R.id.tabs );
        mTabLayout.setupWithViewPager(viewPager);
        // The static update methods use this and the text views below, so they fail with a null
        // view if called before this point.
        mTimerRL = ( RelativeLayout ) findViewById(R.id.timer_relativelayout);

        mTitleYearTV = ( TextView ) findViewById( R.id.title_year_textview );
        mTitleMonthTV = ( TextView ) findViewById( R.id.title_month_textview );
        mTitleWeekTV = ( TextView ) findViewById( R.id.title_week_textview );
        mTitleDayTV = ( TextView ) findViewById( R.id.title_days_textview );
        mTitleHoursTV = ( TextView ) findViewById( R.id.title_hours_textview );
        mTitleMinuteTV = ( TextView ) findViewById( R.id.title_minute_textview );
        mTitleSecondTV = ( TextView ) findViewById( R.id.title_second_textview );
        mTitleHearbeatTV = ( TextView ) findViewById( R.id.title_heartbeat_textview );

        mYearTV = ( TextView ) findViewById( R.id.unit_year_textview );
        mMonthTV = ( TextView ) findViewById( R.id.unit_month_textview );
        mWeekTV = ( TextView ) findViewById( R.id.unit_week_textview );
        mDayTV = ( TextView ) findViewById( R.id.unit_days_textview );
        mHoursTV = ( TextView ) findViewById( R.id.unit_hours_textview );
        mMinuteTV = ( TextView ) findViewById( R.id.unit_minute_textview );
        mSecondTV = ( TextView ) findViewById( R.id.unit_second_textview );
        mHearbeatTV = ( TextView ) findViewById( R.id.unit_heartbeat_textview );
        mEventPhraseTV = ( TextView )findViewById( R.id.event_phrase_textview );

        LinearLayout yearLL = ( LinearLayout )findViewById( R.id.year_linearlayout );
        LinearLayout monthLL = ( LinearLayout )findViewById( R.id.month_linearlayout );
        LinearLayout weekLL = ( LinearLayout )findViewById( R.id.week_linearlayout );
        LinearLayout dayLL = ( LinearLayout )findViewById( R.id.day_linearlayout );
        LinearLayout hoursLL = ( LinearLayout )findViewById( R.id.hours_linearlayout );
        LinearLayout minuteLL = ( LinearLayout )findViewById( R.id.minutes_linearlayout );
        LinearLayout secondLL = ( LinearLayout )findViewById( R.id.seconds_linearlayout );
        LinearLayout heartbeatLL = ( LinearLayout )findViewById( R.id.heartbeat_linearlayout );
        // Gets one entry for each visible unit. Only its size is used, to choose the text sizes
        // further down.
        List<Boolean> unitList = new ArrayList<Boolean>();

        // A flag counts as visible only when it equals 1; any other value hides that unit's row.
        if( mEventModel.getIsYearVisible() == 1 ) {
            yearLL.setVisibility(View.VISIBLE);
            unitList.add(true);
        }
        else {
            yearLL.setVisibility(View.GONE);
        }
        if( mEventModel.getIsMonthVisible() == 1 ) {
            monthLL.setVisibility( View.VISIBLE );
            unitList.add(true);
        }
        else {
            monthLL.setVisibility( View.GONE );
        }
        if( mEventModel.getIsWeekVisible() == 1 ) {
            weekLL.setVisibility( View.VISIBLE );
            unitList.add( true );
        }
        else {
            weekLL.setVisibility( View.GONE );
        }
        if( mEventModel.getIsDayVisible() == 1 ) {
            dayLL.setVisibility( View.VISIBLE );
            unitList.add(true);
        }
        else {
            dayLL.setVisibility( View.GONE );
        }
        if( mEventModel.getIsHoursVisible() == 1 ) {
            hoursLL.setVisibility(View.VISIBLE);
            unitList.add( true );
        }
        else {
            hoursLL.setVisibility( View.GONE );
        }
        if( mEventModel.getIsMinuteVisible() == 1 ) {
            minuteLL.setVisibility(View.VISIBLE);
            unitList.add( true );
        }
        else {
            minuteLL.setVisibility( View.GONE );
        }
        if( mEventModel.getIsSecondVisible() == 1 ) {
            secondLL.setVisibility(View.VISIBLE);
            unitList.add( true );
        }
        else {
            secondLL.setVisibility( View.GONE );
        }
        if( mEventModel.getIsHeartBeatVisible() == 1 ) {
            heartbeatLL.setVisibility(View.VISIBLE);
            unitList.add( true );
        }
        else {
            heartbeatLL.setVisibility( View.GONE );
        }

        // Phones always keep 10 for titles and 23 for values. On a tablet, 1–2 visible units give
        // 15/30, 3–4 give 12/26, and 0 or 5 or more fall back to 10/23. For example, a tablet
        // showing years, months and days has size 3 and gets 12/26.
        int titleTextSize = 10 ;
        int unitTextSize = 23 ;
        if( CountDownUtils.isTablet( getApplicationContext() ) ) {
            if( unitList.size() == 1 || unitList.size() == 2 ) {
                titleTextSize = 15 ;
                unitTextSize = 30;
            }
            else if( unitList.size() == 3 || unitList.size() == 4 ) {
                titleTextSize = 12 ;
                unitTextSize = 26;
            }
            else {
                titleTextSize = 10 ;
                unitTextSize = 23 ;
            }
        }

        // The int overload sets the size in sp. It is applied to every value view, hidden ones
        // included.
        mYearTV.setTextSize( unitTextSize );
        mMonthTV.setTextSize( unitTextSize );
        mWeekTV.setTextSize( unitTextSize );
        mDayTV.setTextSize( unitTextSize );
        mHoursTV.setTextSize( unitTextSize );
        mMinuteTV.setTextSize( unitTextSize );
        mSecondTV.setTextSize( unitTextSize );
        mHearbeatTV.setTextSize( unitTextSize );

        mTitleYearTV.setTextSize( titleTextSize );
        mTitleMonthTV.setTextSize( titleTextSize );
        mTitleWeekTV.setTextSize( titleTextSize );
        mTitleDayTV.setTextSize( titleTextSize );
        mTitleHoursTV.setTextSize( titleTextSize );
        mTitleMinuteTV.setTextSize( titleTextSize );
        mTitleSecondTV.setTextSize( titleTextSize );
        mTitleHearbeatTV.setTextSize( titleTextSize );

        // Both colours are stored as four integers joined by "-" and passed to Color.argb in
        // alpha, red, green, blue order, so "255-0-128-255" is an opaque blue-violet. A string
        // with fewer than four parts, or with non-numeric parts, throws here.
        String fontcolor = EditEventActivity.sFontModel.getFontColor();
        String bgColor = EditEventActivity.sEventModel.getEventBGColor();
        if ( bgColor != null ) {
            String[] rgbBgArray = bgColor.split( "-" );
            int argbColor = Color.argb( Integer.parseInt( rgbBgArray[0] ), Integer.parseInt( rgbBgArray[1] ), Integer.parseInt( rgbBgArray[2] ), Integer.parseInt( rgbBgArray[3] ) );
            mTimerRL.setBackgroundColor( argbColor );
        }

        if ( fontcolor != null ) {
            String[] rgbArray = fontcolor.split("-");
            if(rgbArray != null) {
                updateBottomViewTextColor( Color.argb(Integer.parseInt(rgbArray[0]), Integer.parseInt(rgbArray[1]), Integer.parseInt(rgbArray[2]), Integer.parseInt(rgbArray[3])) );
            }
        }

        // The phrase view used by generateTimer and the tabs used by setupTabs are both ready by
        // now.
        generateTimer();
        setupTabs();
    }

    /**
     * Swaps each tab's default view for a TextView inflated from custom_tab. Indexes 0 to 2 must
     * match the three fragments added in setupViewPager, so adding or removing a page means
     * changing this method too.
     */
    private void setupTabs( ) {
        TextView tabOne = (TextView) LayoutInflater.from( this ).inflate( R.layout.custom_tab, null);
        tabOne.setText( getString( R.string.font ));
        mTabLayout.getTabAt( 0 ).setCustomView(tabOne);

        TextView tabTwo = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        tabTwo.setText( getString( R.string.font_color ) );
        mTabLayout.getTabAt( 1 ).setCustomView( tabTwo );

        TextView tabThree = (TextView) LayoutInflater.from( this ).inflate( R.layout.custom_tab, null );
        tabThree.setText( getString( R.string.bg_color ) );
        mTabLayout.getTabAt( 2 ).setCustomView( tabThree );
    }

    /**
     * The order of the addFragment calls sets the tab order, and each title string matches the
     * label that setupTabs gives the same index.
     */
    private void setupViewPager(ViewPager viewPager) {
        FontAndColorPagerAdapter adapter = new FontAndColorPagerAdapter( getSupportFragmentManager() );
        adapter.addFragment( new FontFragment(), getString( R.string.font ) );
        adapter.addFragment( new FontColorFragment(), getString( R.string.font_color ) );
        adapter.addFragment( new BGColorFragment(), getString( R.string.bg_color ) );
        viewPager.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        int id = item.getItemId();
        switch ( id )
        {
            // The toolbar's up arrow goes through onBackPressed so that it gets the same slide-out
            // animation as the hardware back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Called right after the finish so the left_in/left_out animation replaces the default
        // window transition.
        overridePendingTransition( R.anim.left_in, R.anim.left_out );
    }

    /**
     * Sets one colour on all eight title views, all eight value views and the event phrase.
     * onCreate uses it for the saved font colour.
     */
    public static void updateBottomViewTextColor( int argbcolor ) {
        mTitleYearTV.setTextColor( argbcolor );
        mTitleMonthTV.setTextColor( argbcolor );
        mTitleWeekTV.setTextColor( argbcolor );
        mTitleDayTV.setTextColor( argbcolor );
        mTitleHoursTV.setTextColor( argbcolor );
        mTitleMinuteTV.setTextColor( argbcolor );
        mTitleSecondTV.setTextColor( argbcolor );
        mTitleHearbeatTV.setTextColor( argbcolor );
        mEventPhraseTV.setTextColor( argbcolor );

        mYearTV.setTextColor( argbcolor );
        mMonthTV.setTextColor( argbcolor );
        mWeekTV.setTextColor( argbcolor );
        mDayTV.setTextColor( argbcolor );
        mHoursTV.setTextColor( argbcolor );
        mMinuteTV.setTextColor( argbcolor );
        mSecondTV.setTextColor( argbcolor );
        mHearbeatTV.setTextColor( argbcolor );
    }

    /**
     * Changes only the background of the container around the countdown; the text colours stay as
     * they are.
     */
    public static void updateBottomViewBackgroundColor( int argbcolor ) {
        mTimerRL.setBackgroundColor( argbcolor );
    }

    /**
     * Applies the typeface to the same set of views that updateBottomViewTextColor colours, the
     * event phrase included.
     */
    public static void updateBottomViewTextStyle( Typeface typeFace ) {
        mYearTV.setTypeface( typeFace );
        mMonthTV.setTypeface( typeFace );
        mWeekTV.setTypeface( typeFace );
        mDayTV.setTypeface( typeFace );
        mHoursTV.setTypeface( typeFace );
        mMinuteTV.setTypeface( typeFace );
        mSecondTV.setTypeface( typeFace );
        mHearbeatTV.setTypeface( typeFace );
        mEventPhraseTV.setTypeface( typeFace );

        mTitleYearTV.setTypeface( typeFace );
        mTitleMonthTV.setTypeface( typeFace );
        mTitleWeekTV.setTypeface( typeFace );
        mTitleDayTV.setTypeface( typeFace );
        mTitleHoursTV.setTypeface( typeFace );
        mTitleMinuteTV.setTypeface( typeFace );
        mTitleSecondTV.setTypeface( typeFace );
        mTitleHearbeatTV.setTypeface( typeFace );
    }

    @Override
    public void onDestroy() {
        // Destroys the banner before the activity goes away, mirroring the pause and resume calls
        // below.
        if( mAdView != null ) {
            mAdView.destroy();
        }
        super.onDestroy();
        CountDownUtils.v( "FirstFragment OnDestroy Called" );
        // Removing the callbacks stops the self-reposting tick. Without it the runnable would keep
        // running every second and keep this activity reachable.
        mHandler.removeCallbacks(runnable);
    }

    private void generateTimer() {
        mEventCalendar = Calendar.getInstance();
        // The event date is stored as a string of epoch milliseconds, and a non-numeric value
        // throws here. The first tick runs one second later, so until then the value views show
        // the layout's initial text.
        mEventCalendar.setTimeInMillis( Long.parseLong( mEventModel.getEventDate() ) );
        mHandler.postDelayed(runnable, 1000);
        Calendar nowCalendar = Calendar.getInstance();
        // The "until" or "since" wording is chosen only here, by comparing the event with the
        // current time. It does not change if the event passes while the screen is open.
        if( mEventCalendar.after( nowCalendar ) ) {
            mEventPhraseTV.setText(getString( R.string.until_event ) + " " +  mEventModel.getEventPhrase().toLowerCase());
        }
        else {
            mEventPhraseTV.setText(getString( R.string.since_event ) + " " +  mEventModel.getEventPhrase().toLowerCase());
        }
    }

    private Runnable runnable= new Runnable() {
        // Breaks the span from now to the event into the visible units, from years down to
        // seconds. Each unit counts the whole amounts up to the remaining target and subtracts
        // them, so smaller units show only what is left. Hidden units are skipped, and their
        // amount rolls into the next visible smaller unit.
        public void run() {

            boolean isYearVisible = false, isMonthVisible = false, isWeekVisible = false, isDayVisible = false, isHoursVisible = false, isMinuteVisible = false, isSecondsVisible = false, isHeartbeatVisible = false;
            Calendar nowCalendar = Calendar.getInstance();
            // Both instants are rebuilt from their calendar fields in the default time zone
            // through LocalDateTime, then wrapped as DateTime for the Joda between calls.
            LocalDateTime nowLocalDateTime = LocalDateTime.fromCalendarFields( nowCalendar );
            LocalDateTime eventLocalDateTime = LocalDateTime.fromCalendarFields(mEventCalendar);
            Date nowDate = nowLocalDateTime.toDateTime().toDate();
            Date eventDate = eventLocalDateTime.toDateTime().toDate();
            // Every "between" call below measures from now to the event, which is positive before
            // the event and negative after it.
            DateTime eventDateTime = new DateTime( eventDate.getTime() );
            DateTime nowDateTime = new DateTime( nowDate.getTime() );

            // The flags are read again from the model on every tick, while the rows' visibility is
            // set only in onCreate.
            if( mEventModel.getIsYearVisible() == 1) {
                isYearVisible = true;
            }
            if( mEventModel.getIsMonthVisible() == 1) {
                isMonthVisible = true;
            }
            if( mEventModel.getIsWeekVisible() == 1) {
                isWeekVisible = true;
            }
            if( mEventModel.getIsDayVisible() == 1) {
                isDayVisible = true;
            }
            if( mEventModel.getIsHoursVisible() == 1) {
                isHoursVisible = true;
            }
            if( mEventModel.getIsMinuteVisible() == 1) {
                isMinuteVisible = true;
            }
            if( mEventModel.getIsSecondVisible() == 1 ) {
                isSecondsVisible = true;
            }
            if( mEventModel.getIsHeartBeatVisible() == 1 ) {
                isHeartbeatVisible = true;
            }

            int years = 0, months = 0, weeks = 0, days = 0, hours = 0, minutes = 0, seconds = 0;
            // newDate starts at the event and is reduced by each visible unit in turn. Example:
            // now is Jan 1 10:00:00 and the event is Mar 1 12:30:15, with months, hours, minutes
            // and seconds visible. This gives months 2 (target becomes Jan 1 12:30:15), then hours
            // 2, minutes 30 and seconds 15.
            DateTime newDate = eventDateTime;

            if( isYearVisible )
            {
                years = Years.yearsBetween(nowDateTime, newDate).getYears();
                newDate = newDate.minusYears( years );
                // After the event every count is negative, so it is negated and the display shows
                // the elapsed amount without a sign.
                if( years < 0 ) mYearTV.setText( "" + (-years) ); else mYearTV.setText( years + "" );
            }
            if( isMonthVisible )
            {
                months = Months.monthsBetween(nowDateTime, newDate).getMonths();
                newDate = newDate.minusMonths( months );
                if( months < 0 ) mMonthTV.setText( "" + (-months) ); else mMonthTV.setText( months + "" );
            }
            if( isWeekVisible )
            {
                weeks = Weeks.weeksBetween(nowDateTime, newDate).getWeeks();
                newDate = newDate.minusWeeks( weeks );
                if( weeks < 0 ) mWeekTV.setText( "" + (-weeks) ); else mWeekTV.setText( weeks + "" );
            }
            if( isDayVisible )
            {
                days = Days.daysBetween( nowDateTime, newDate).getDays();
                newDate = newDate.minusDays( days );
                if( days < 0 ) mDayTV.setText( "" + (-days) ); else mDayTV.setText( days + "" );
            }
            if( isHoursVisible )
            {
                hours = Hours.hoursBetween( nowDateTime, newDate).getHours();
                newDate = newDate.minusHours( hours );
                if( hours < 0 ) mHoursTV.setText( "" + (-hours) ); else mHoursTV.setText( hours + "" );
            }
            if( isMinuteVisible )
            {
                minutes = Minutes.minutesBetween( nowDateTime, newDate).getMinutes();
                newDate = newDate.minusMinutes( minutes );
                if( minutes < 0 ) mMinuteTV.setText( "" + (-minutes) ); else mMinuteTV.setText( minutes + "" );
            }
            if( isSecondsVisible )
            {
                seconds = Seconds.secondsBetween( nowDateTime, newDate).getSeconds();
                newDate = newDate.minusSeconds( seconds );
                if( seconds < 0 ) mSecondTV.setText( "" + ( -seconds ) ); else mSecondTV.setText( seconds + "" );
            }
            if( isHeartbeatVisible )
            {
                // Measures from now to whatever is left of newDate once the visible units above
                // have been subtracted. With only the heartbeat visible, it covers the whole span:
                // 3600 seconds at 72 beats per minute gives 1.2 × 3600 = 4320, shown as "4,320".
                seconds = Seconds.secondsBetween( nowDateTime, newDate).getSeconds();
                // The stored heartbeat is divided by 60 to turn beats per minute into beats per
                // second; the 60.0 keeps the division in floating point.
                double heart = mEventModel.getEventHeartbeat() / 60.0;
                double totalHeartbeat = seconds * heart;
                if( totalHeartbeat < 0 ) { totalHeartbeat *= -1; }
                String unitValue = mDecimalFormat.format( totalHeartbeat );
                mHearbeatTV.setText( unitValue + "" );
            }
            // Re-posts itself one second after this run finishes. The loop ends only when
            // onDestroy removes the callbacks.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onPause() {
        if( mAdView != null ) {
            // Pausing before super and resuming after super stops the banner from refreshing while
            // the activity is not in the foreground.
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if( mAdView != null ) {
            mAdView.resume();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        int counter = CountDownUtils.getPageCount();
        CountDownUtils.v( "Page Count : " + counter );
        // The first branch fires once a counter above 2 meets the splash flag, and it clears the
        // flag so it cannot fire again. After that, only a counter above 9 loads an ad, followed
        // by setPageCount(false). For example, counter 3 with the flag set loads an ad, but later
        // touches at counter 3 do nothing.
        if( counter > 2 && CountDownUtils.sFromSplashActivty ) {
            CountDownUtils.sFromSplashActivty = false;
            if( mInterstitial != null ) {
                mInterstitial.loadAd( new AdRequest.Builder().build() );
            }
        }
        else if( counter > 9 ) {
            if( mInterstitial != null ) {
                mInterstitial.loadAd( new AdRequest.Builder().build() );
            }
            CountDownUtils.setPageCount(false);
        }
    }
}
