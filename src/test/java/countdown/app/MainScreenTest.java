/*
 * Robolectric tests for the main screen: the event pages, the drawer list, dragging the timer box,
 * adding an event, the share dialog and its targets, the interstitial visit count and the rate
 * prompt. Events are stored in the database the way the editor stores them and the cached list is
 * reloaded before AppStart starts a main screen. Position 0 is always the event that exists before
 * a test adds its own, so added events start at position 1. Time-driven behaviour is driven by
 * advancing the main looper's clock. Share tests fake installed packages, media store streams and
 * resolve info through Robolectric shadows.
 */
package countdown.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.widget.ShareDialog;

import countdown.app.fragments.FragmentDrawer;
import countdown.app.models.CountDownEventModel;
import countdown.app.utils.CountDownUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Stores an event as the editor does; units: letters of y m w d h i s b(heartbeat). */
    private static void saveEvent(DateTime date, String phrase, String units) {
        // Uses the test application as context because no activity exists yet when events are
        // saved.
        Context context = RuntimeEnvironment.getApplication();
        int id = CountDownUtils.createNewCountdownEvent(context, CountDownUtils.getDataBaseHelper()).getEventId();
        // Each unit flag becomes 1 or 0 depending on whether its letter appears in units; the
        // event date is passed in milliseconds.
        CountDownUtils.getDataBaseHelper().updateEventDetails(id, null, null, null, phrase, null, 0,
                on(units, 'y'), on(units, 'm'), on(units, 'w'), on(units, 'd'), on(units, 'h'), on(units, 'i'),
                on(units, 's'), on(units, 'b'), null, date.getMillis(), null, null, null, 70, 0, 0);
        // Reloading the list is required; otherwise a main screen started afterwards would not
        // page to the new event.
        CountDownUtils.loadEventList(context);
    }

    private static int on(String units, char unit) {
        // For example, units "dh" switch on days and hours and leave the other flags at 0.
        return units.indexOf(unit) >= 0 ? 1 : 0;
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Pages to an event and returns its page once its timer has ticked. */
    private static View page(MainActivity activity, int position) {
        // Jumps without animation, then advances 1100 ms so at least one one-second tick has
        // filled the figures.
        pager(activity).setCurrentItem(position, false);
        advance(1100);
        // FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + item id,
        // so the page's fragment is found by rebuilding that tag.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vpPager + ":"
                        + ((FragmentPagerAdapter) pager(activity).getAdapter()).getItemId(position)).getView();
    }

    private static View drawerRow(MainActivity activity, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.drawerList);
        // Returns null-based failure if the row at that position is not laid out, since
        // findViewHolderForAdapterPosition only sees bound rows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Lets the media store take the first few images it is given, as a device's does. */
    private static List<ByteArrayOutputStream> galleryTakesImages() {
        List<ByteArrayOutputStream> images = new ArrayList<ByteArrayOutputStream>();
        // Registers streams for media ids 1 to 4. A share test maps the returned URI back to its
        // stream by its last path segment minus one.
        for (int id = 1; id <= 4; id++) {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                    .registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id), image);
            images.add(image);
        }
        return images;
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registers a package as installed so the app's installed-package checks succeed for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Shows the action bar if it is hidden (by tapping the page), then picks Share. */
    private static Dialog openShare(MainActivity activity) {
        // The Share item is picked only with the action bar showing, so a hidden bar is first
        // restored with a tap on the page.
        if (!activity.getSupportActionBar().isShowing()) {
            page(activity, 0).findViewById(R.id.main_layout).performClick();
            advance(700);
        }
        shadowOf(activity).clickMenuItem(R.id.share_event);
        // The dialog is read after the clock moves on, so delayed work started by the click has
        // run.
        advance(700);
        return ShadowDialog.getLatestDialog();
    }

    /** A load asked for fails (there is no ad service) and MainActivity logs the error code. */
    private static boolean touchAsksForAnInterstitial(Activity activity) {
        // Clears earlier logs so only messages caused by this touch are matched.
        ShadowLog.clear();
        long t = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) is the touch that counts as an interaction.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        AppStart.idle();
        return ShadowLog.getLogsForTag("CountDown").stream().anyMatch(l -> l.msg.equals("Error Code : 3"));
    }

    private static void visits(int count) {
        // Sets a known visit count; for example, visits(3) leaves getPageCount() at 3, as the
        // interstitial test checks.
        CountDownUtils.setPageCount(false);
        for (int i = 0; i < count; i++) {
            CountDownUtils.setPageCount(true);
        }
    }

    private static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.vpPager);
    }

    private static int eventsInDatabase() {
        return CountDownUtils.getDataBaseHelper().getNumberOfEvents();
    }

    @Test
    public void pagesSplitTheTimeOverVisibleUnitsAndSayUntilOrSince() {
        DateTime now = new DateTime(Calendar.getInstance().getTimeInMillis());
        // Trip is 1 year, 2 months, 3 days and 2 hours ahead with only years, months and days
        // shown, so the hours fall outside the displayed figures.
        saveEvent(now.plusYears(1).plusMonths(2).plusDays(3).plusHours(2), "Trip", "ymd");
        // Wedding lies 2 days, 5 hours and 30 minutes in the past with days and hours shown, so
        // the page counts up and says "since".
        saveEvent(now.minusDays(2).minusHours(5).minusMinutes(30), "Wedding", "dh");
        MainActivity activity = AppStart.mainScreen().get();

        // The pager has one page for each stored event.
        assertEquals(eventsInDatabase(), pager(activity).getAdapter().getCount());
        View trip = page(activity, 1);
        assertEquals("1", text(trip, R.id.unit_year_textview));
        assertEquals("2", text(trip, R.id.unit_month_textview));
        assertEquals("3", text(trip, R.id.unit_days_textview));
        // The phrase is shown lowercased after "until" for a future event.
        assertEquals("until trip", text(trip, R.id.event_phrase_textview));
        View wedding = page(activity, 2);
        assertEquals("2", text(wedding, R.id.unit_days_textview));
        assertEquals("5", text(wedding, R.id.unit_hours_textview));
        assertEquals("since wedding", text(wedding, R.id.event_phrase_textview));
    }

    // A row bound again before its earlier image arrived shows the image of the event it shows now
    @Test
    public void recycledDrawerRowKeepsItsNewEventsImage() throws Exception {
        saveEvent(new DateTime().plusDays(3), "Trip", "d");
        MainActivity activity = AppStart.mainScreen().get();
        ImageView image = (ImageView) drawerRow(activity, 0).findViewById(R.id.event_imageview);
        // Waits up to 200 × 10 ms for the row's first image, so the loads that follow start from a
        // settled row.
        for (int i = 0; i < 200 && image.getBackground() == null; i++) {
            Thread.sleep(10);
            AppStart.idle();
        }
        // The second event gets a picture that no row has loaded yet
        File other = new File(CountDownUtils.getPictureFolder(), "other.png");
        try (FileOutputStream out = new FileOutputStream(other)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Gives event 1 a picture that no row has loaded yet, so binding to it starts a load that
        // is still running at the rebind.
        CountDownUtils.getEventList().get(1).setEventBGImage(other.getPath());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.drawerList);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        // Binding to event 1 and straight back to event 0 reproduces a recycled row whose earlier
        // load has not arrived yet.
        list.getAdapter().bindViewHolder(holder, 1);
        list.getAdapter().bindViewHolder(holder, 0);
        Drawable shown = image.getBackground();
        // Waits about a second for the late load of event 1's image; it must not replace the
        // drawable now shown for event 0.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            AppStart.idle();
        }
        assertSame(shown, image.getBackground());
    }

    @Test
    public void drawerListsEventsWithTheirFiguresAndTappingOnePagesToIt() {
        DateTime now = new DateTime(Calendar.getInstance().getTimeInMillis());
        saveEvent(now.plusYears(1).plusMonths(2).plusDays(3).plusHours(2), "Trip", "ymd");
        MainActivity activity = AppStart.mainScreen().get();

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.drawerList);
        // The drawer has one row for each stored event.
        assertEquals(eventsInDatabase(), list.getAdapter().getItemCount());
        View row = drawerRow(activity, 1);
        assertEquals("1", text(row, R.id.unit_year_textview));
        assertEquals("2", text(row, R.id.unit_month_textview));
        assertEquals("3", text(row, R.id.unit_days_textview));
        assertEquals("until trip", text(row, R.id.event_phrase_textview));

        // Tapping row 1 must move the pager to page 1.
        row.performClick();
        AppStart.idle();
        assertEquals(1, pager(activity).getCurrentItem());
    }

    @Test
    public void drawerRowShowsTheSameHeartbeatFigureAsThePageForAPastEvent() {
        // An hour-old past event with only the heartbeat unit shown.
        saveEvent(new DateTime(Calendar.getInstance().getTimeInMillis()).minusHours(1), "Exam", "b");
        MainActivity activity = AppStart.mainScreen().get();
        View exam = page(activity, 1);
        // Forces the drawer to recompute its rows so they are compared at about the same moment as
        // the page.
        FragmentDrawer.updateDrawer();
        AppStart.idle();

        // 70 a minute over the hour and the wall-clock seconds the run takes
        long onPage = Long.parseLong(text(exam, R.id.unit_heartbeat_textview).replace(",", ""));
        long inRow = Long.parseLong(text(drawerRow(activity, 1), R.id.unit_heartbeat_textview).replace(",", ""));
        // 60 minutes × 70 = 4200 at minimum; the upper bound of 4270 allows under a minute of run
        // time.
        assertTrue(onPage >= 4200 && onPage < 4270);
        // Row and page may read the clock a second or two apart, hence the tolerance of 2.
        assertTrue(Math.abs(inRow - onPage) <= 2);
    }

    @Test
    public void droppedTimerBoxIsStoredAndReopensThereAndTappingThePageTogglesTheActionBar() {
        MainActivity activity = AppStart.mainScreen().get();
        View box = page(activity, 0).findViewById(R.id.timer_relativelayout);
        RelativeLayout.LayoutParams start = (RelativeLayout.LayoutParams) box.getLayoutParams();
        // The drag below moves the finger from (100, 100) to (130, 160), so the box should end 30
        // right and 60 down from its start margins.
        int x = start.leftMargin + 30;
        int y = start.topMargin + 60;
        long t = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 130, 160, 0));
        box.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 130, 160, 0));

        Context context = RuntimeEnvironment.getApplication();
        // Drop position is stored as the portrait X and Y of the first event.
        CountDownEventModel stored = CountDownUtils.getDataBaseHelper().getEventList(false, context).get(0);
        assertEquals(x, stored.getX_Portrait());
        assertEquals(y, stored.getY_Portrait());
        // Reloading the list and opening a new main screen proves the box reopens at the stored
        // margins.
        CountDownUtils.loadEventList(context);
        View reopened = page(AppStart.mainScreen().get(), 0).findViewById(R.id.timer_relativelayout);
        assertEquals(x, ((RelativeLayout.LayoutParams) reopened.getLayoutParams()).leftMargin);
        assertEquals(y, ((RelativeLayout.LayoutParams) reopened.getLayoutParams()).topMargin);

        View pageView = page(activity, 0).findViewById(R.id.main_layout);
        // Taps on the page toggle the action bar. The first tap hides it and the second shows it,
        // each after a 700 ms advance.
        pageView.performClick();
        advance(700);
        assertFalse(activity.getSupportActionBar().isShowing());
        pageView.performClick();
        advance(700);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void manualEventIsStoredAppendedAndOpenedInTheEditor() {
        MainActivity activity = AppStart.mainScreen().get();
        int before = eventsInDatabase();
        shadowOf(activity).clickMenuItem(R.id.add_event);
        // The add menu opens a dialog; the manual option creates the event at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.manual_event_linearlayout).performClick();
        AppStart.idle();

        assertEquals(before + 1, eventsInDatabase());
        assertEquals(before + 1, pager(activity).getAdapter().getCount());
        assertEquals(EditEventActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The editor must get the very object appended at index before, the new last entry, so
        // edits there change the listed event.
        assertSame(CountDownUtils.getEventList().get(before), EditEventActivity.sEventModel);
    }

    @Test
    public void shareTargetsGetTheSavedScreenshotOrTheStorePage() {
        install("com.twitter.android");
        List<ByteArrayOutputStream> gallery = galleryTakesImages();
        MainActivity activity = AppStart.mainScreen().get();
        Dialog dialog = openShare(activity);
        Bitmap shot = MainActivity.mSSBitmap;
        // The screenshot is 100 pixels shorter than the window's decor view.
        assertEquals(activity.getWindow().getDecorView().getHeight() - 100, shot.getHeight());
        assertSame(shot, ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.share_imageview)).getDrawable()).getBitmap());

        dialog.findViewById(R.id.twitter_imageview).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.android", tweet.getPackage());
        Uri tweeted = tweet.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI's id points at one of the registered streams, and that stream must hold
        // bytes, so the screenshot was actually written to the gallery.
        assertTrue(gallery.get(Integer.parseInt(tweeted.getLastPathSegment()) - 1).size() > 0);

        // This target's package is not installed, so the click opens its store page instead.
        openShare(activity).findViewById(R.id.instagram_imageview).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"),
                shadowOf(activity).getNextStartedActivity().getData());

        openShare(activity).findViewById(R.id.email_imageview).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The e-mail intent is an ACTION_SEND with a selector whose data uses the mailto scheme.
        assertEquals("mailto", email.getSelector().getData().getScheme());
        assertNotNull(email.getParcelableExtra(Intent.EXTRA_STREAM));

        openShare(activity).findViewById(R.id.gallery_imageview).performClick();
        assertEquals("Save to gallery successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void lowDensityScreenShowsTheTimerBox() {
        View box = page(AppStart.mainScreen().get(), 0).findViewById(R.id.timer_relativelayout);
        // On an ldpi screen, the timer box is laid out 400 pixels wide.
        assertEquals(400, box.getLayoutParams().width);
    }

    @Test
    public void shareWhenTheGalleryRefusesTheScreenshotStartsNothing() {
        install("com.twitter.android");
        // Makes that target's launcher resolvable, so its branch is reached and only the missing
        // image can stop it.
        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android"), instagram);
        // A media store that stores no image
        Robolectric.setupContentProvider(PhotoSongTest.Songs.class, "media");
        MainActivity activity = AppStart.mainScreen().get();
        for (int target : new int[] {R.id.twitter_imageview, R.id.instagram_imageview, R.id.email_imageview}) {
            openShare(activity).findViewById(target).performClick();
            // With nothing stored in the gallery, none of the three targets may start an activity.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void facebookShareLogsInThenSharesTheScreenshotAndShowsSuccess() {
        install("com.facebook.katana");
        MainActivity activity = AppStart.mainScreen().get();
        openShare(activity).findViewById(R.id.facebook_imageview).performClick();

        IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), login.requestCode);
        // Answering the login request with RESULT_OK lets the app move on to the share request.
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent());

        IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), share.requestCode);
        // The share request carries the same screenshot bitmap object kept in
        // MainActivity.mSSBitmap.
        assertSame(MainActivity.mSSBitmap, share.intent.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTOS).get(0));
        shadowOf(activity).receiveResult(share.intent, Activity.RESULT_OK, new Intent());
        // A successful share result shows an alert with the success message.
        assertEquals(activity.getString(R.string.facebook_share_success_alert),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void enoughInteractionsAskForAnInterstitialAndResetTheVisitCount() {
        MainActivity activity = AppStart.mainScreen().get();
        // Straight from the splash screen, three visits are enough once
        visits(3);
        assertTrue(touchAsksForAnInterstitial(activity));
        assertFalse(CountDownUtils.sFromSplashActivty);
        assertEquals(3, CountDownUtils.getPageCount());

        visits(10);
        assertTrue(touchAsksForAnInterstitial(activity));
        // The later request, after ten visits, resets the count to 0.
        assertEquals(0, CountDownUtils.getPageCount());
    }

    @Test
    public void ratePromptComesOnTheThirdLaunchAndRateNowOpensTheStorePageOnce() {
        AppStart.mainScreen();
        AppStart.mainScreen();
        // No prompt appears on the first two launches.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity third = AppStart.mainScreen().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=countdown.app"),
                shadowOf(third).getNextStartedActivity().getData());

        ShadowAlertDialog.reset();
        // After the positive button was used, a fourth launch shows no prompt.
        AppStart.mainScreen();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
