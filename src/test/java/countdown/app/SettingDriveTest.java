/*
 * Runs Drive backup, restore and the date-sort setting through the settings screen, with Drive
 * served by a local DriveServer. startDrive starts that server with a byte quota, registers a
 * Google account holding a Drive-file token, and stores the server's root url in default
 * preferences under GoogleDriveActivity.PREF_DRIVE_ROOT_URL. runDrive opens settings from the main
 * menu, taps a row, builds GoogleDriveActivity, answers any account picker and polls until the
 * activity finishes, returning the latest toast. Results are checked against the server's file
 * list, the picture folder, the database file and the phrases shown in the pager and the drawer.
 */
package countdown.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.api.services.drive.DriveScopes;

import countdown.app.models.CountDownEventModel;
import countdown.app.utils.CountDownUtils;
import countdown.drive.DriveServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingDriveTest {

    /**
     * The same name is handed back to the account picker in runDrive.
     */
    private static final String ACCOUNT = "user@example.com";
    /**
     * Written as a photo and compared byte for byte after backup and restore.
     */
    private static final byte[] PHOTO = {1, 2, 3, 4, 5};
    /**
     * Stays null in tests that never call startDrive, which is why stopServer checks it.
     */
    private DriveServer mServer;

    @After
    public void stopServer() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    /** The replacement server, a Google account holding a Drive token, the app pointed at it. */
    private void startDrive(long quotaBytes) throws Exception {
        // Port 0 lets the server pick a free port. Tests pass -1 where every upload must succeed
        // and 0 where Drive must refuse the backup.
        mServer = new DriveServer(0, quotaBytes);
        Context app = RuntimeEnvironment.getApplication();
        Account account = new Account(ACCOUNT, "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, "oauth2:" + DriveScopes.DRIVE_FILE, "token-1");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(GoogleDriveActivity.PREF_DRIVE_ROOT_URL, mServer.getRootUrl()).commit();
    }

    private static SettingActivity openSetting(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.setting);
        return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps a Drive row, answers the account picker if it shows, and waits for the run to end. */
    private static String runDrive(MainActivity main, int row) throws Exception {
        SettingActivity setting = openSetting(main);
        setting.findViewById(row).performClick();
        GoogleDriveActivity drive = Robolectric.buildActivity(GoogleDriveActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        // Drains every activity started for a result but only answers the account picker; once the
        // account is remembered no picker is started and the loop ends at once.
        for (IntentForResult started; (started = shadowOf(drive).getNextStartedActivityForResult()) != null; ) {
            if (started.requestCode == GoogleDriveActivity.REQUEST_ACCOUNT_PICKER) {
                shadowOf(drive).receiveResult(started.intent, Activity.RESULT_OK,
                        new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
            }
        }
        // The Drive calls finish while the looper is idled, so this polls every 20 ms for up to 30
        // seconds before the assertion below fails.
        for (long end = System.currentTimeMillis() + 30000; !drive.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            AppStart.idle();
        }
        assertTrue("the Drive run did not end", drive.isFinishing());
        // The toast holds the success or failure message that each test compares.
        return ShadowToast.getTextOfLatestToast();
    }

    private static File photo(String name) {
        return new File(CountDownUtils.getPictureFolder(), name);
    }

    private static File database() {
        return RuntimeEnvironment.getApplication().getDatabasePath("event_countdown.db");
    }

    private List<DriveServer.Entry> backupFolders() {
        List<DriveServer.Entry> folders = new ArrayList<DriveServer.Entry>();
        for (DriveServer.Entry entry : mServer.files()) {
            // Keeps only folder entries named CountdownBackup, so uploaded files with other names
            // or types are skipped.
            if (entry.name.equals("CountdownBackup") && entry.mimeType.equals(DriveServer.FOLDER_MIME_TYPE)) {
                folders.add(entry);
            }
        }
        return folders;
    }

    private DriveServer.Entry backedUp(String name) {
        // Looks only inside the first backup folder, so a file with the same name elsewhere on the
        // server is not matched.
        String folder = backupFolders().get(0).id;
        for (DriveServer.Entry entry : mServer.files()) {
            if (entry.name.equals(name) && entry.parents.contains(folder)) {
                return entry;
            }
        }
        // Fails the test with the missing file's name.
        throw new AssertionError(name + " is not in the backup folder");
    }

    @Test
    public void backupPutsDatabaseAndPhotosInOneFreshFolder() throws Exception {
        startDrive(-1);
        MainActivity main = AppStart.mainScreen().get();
        Files.write(photo("trip.jpg").toPath(), PHOTO);

        // The second run must delete the first folder and create a new one, so one folder remains
        // with a new id.
        assertEquals("Backup Successfully", runDrive(main, R.id.backup_textview));
        String firstFolder = backupFolders().get(0).id;
        // The account is remembered, so the second run goes straight to Drive and replaces the first folder.
        assertEquals("Backup Successfully", runDrive(main, R.id.backup_textview));

        assertEquals(1, backupFolders().size());
        assertNotEquals(firstFolder, backupFolders().get(0).id);
        assertArrayEquals(PHOTO, backedUp("trip.jpg").content);
        assertArrayEquals(Files.readAllBytes(new File(CountDownUtils.getDefaultImage()).toPath()),
                backedUp("default_background.png").content);
        assertArrayEquals(Files.readAllBytes(database().toPath()), backedUp("event_countdown.db").content);
        // One folder plus three files: the database, the default background and trip.jpg.
        assertEquals(4, mServer.files().size());
    }

    @Test
    public void backupRefusedByDriveShowsTheFailureToast() throws Exception {
        startDrive(0);
        MainActivity main = AppStart.mainScreen().get();

        assertEquals("Something went wrong, please try again later", runDrive(main, R.id.backup_textview));
        // With a quota of 0 no entry on the server holds any uploaded content.
        assertTrue(mServer.files().stream().allMatch(e -> e.content == null));
    }

    @Test
    public void failedBackupKeepsThePreviousBackup() throws Exception {
        // The main screen is opened first so the database file exists before its length is
        // measured.
        MainActivity main = AppStart.mainScreen().get();
        // The quota fits the database and default image plus 4096 bytes, so the first backup
        // succeeds and the second, with an extra 8192-byte photo, goes over.
        startDrive(database().length() + new File(CountDownUtils.getDefaultImage()).length() + 4096);
        assertEquals("Backup Successfully", runDrive(main, R.id.backup_textview));
        byte[] backedUpDatabase = backedUp("event_countdown.db").content;

        // Drive is nearly full, so the next backup with a new photo is refused part way
        Files.write(photo("trip.jpg").toPath(), new byte[8192]);
        assertEquals("Something went wrong, please try again later", runDrive(main, R.id.backup_textview));
        // The failed run must leave the earlier backup's database untouched.
        assertArrayEquals(backedUpDatabase, backedUp("event_countdown.db").content);
    }

    @Test
    public void restoreBringsBackDatabaseAndPhotosAndShowsTheEvents() throws Exception {
        startDrive(-1);
        // Adds a second event, "Party", so there is an event to delete later.
        saveEvent(System.currentTimeMillis() + 3600000L, "Party");
        CountDownUtils.loadData(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = AppStart.mainScreen();
        MainActivity main = controller.get();
        Files.write(photo("trip.jpg").toPath(), PHOTO);
        assertEquals("Backup Successfully", runDrive(main, R.id.backup_textview));
        byte[] backedUpDatabase = backedUp("event_countdown.db").content;
        List<String> backedUpPhrases = pagerPhrases(main);

        // Rename the first event and delete the second, as the editor does
        CountDownEventModel renamed = CountDownUtils.getEventList().get(0);
        CountDownEventModel deleted = CountDownUtils.getEventList().get(1);
        renamed.setEventPhrase("Renamed");
        CountDownUtils.getDataBaseHelper().updateExistsEventDetails(renamed.getEventId(), "Renamed", Long.parseLong(renamed.getEventDate()));
        CountDownUtils.getDataBaseHelper().deleteCountDownEventModel(deleted);
        // Tells the main screen to reload its events on the next resume.
        MainActivity.isUpdateRequired = true;
        assertTrue(photo("trip.jpg").delete());
        controller.pause().resume();
        AppStart.idle();
        // Only the renamed event is left, shown lower-cased after "until".
        assertEquals(List.of("until renamed"), pagerPhrases(main));

        // The main screen is paused during the restore so its resume afterwards reloads the
        // restored events.
        controller.pause();
        assertEquals("Restore Successfully", runDrive(main, R.id.restore_textview));
        controller.resume();
        AppStart.idle();
        assertArrayEquals(PHOTO, Files.readAllBytes(photo("trip.jpg").toPath()));
        assertArrayEquals(backedUpDatabase, Files.readAllBytes(database().toPath()));
        assertEquals(backedUpPhrases, pagerPhrases(main));
        assertEquals(backedUpPhrases, drawerPhrases(main));
        // After restore the deleted event's first photo is the default image again.
        assertEquals(CountDownUtils.getDefaultImage(),
                CountDownUtils.getEventPhotoMap().get(deleted.getEventId()).get(0).getPhotoName());
    }

    private static void saveEvent(long date, String phrase) {
        // Creates an event, then writes only its phrase and date through updateEventDetails.
        Context context = RuntimeEnvironment.getApplication();
        int id = CountDownUtils.createNewCountdownEvent(context, CountDownUtils.getDataBaseHelper()).getEventId();
        CountDownUtils.getDataBaseHelper().updateEventDetails(id, null, null, null, phrase, null, 0,
                0, 0, 0, 1, 0, 0, 0, 0, null, date, null, null, null, 70, 0, 0);
    }

    private static List<String> pagerPhrases(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.vpPager);
        List<String> phrases = new ArrayList<String>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Each page is made current so the adapter creates its fragment, which is then found
            // by its "android:switcher:<pager id>:<item id>" tag.
            pager.setCurrentItem(i, false);
            // Lets the page change and the fragment's view settle before it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            phrases.add(((TextView) main.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.vpPager + ":" + ((FragmentPagerAdapter) pager.getAdapter()).getItemId(i)).getView()
                    .findViewById(R.id.event_phrase_textview)).getText().toString());
        }
        return phrases;
    }

    private static List<String> drawerPhrases(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.drawerList);
        List<String> phrases = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads bound rows only, so every drawer row must be laid out for this to find its
            // view holder.
            phrases.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.event_phrase_textview)).getText().toString());
        }
        return phrases;
    }

    @Test
    public void sortByDateReordersPagerAndDrawer() throws Exception {
        long now = System.currentTimeMillis();
        // Later is saved before Sooner, so in saved order the starting event comes first, then
        // later, then sooner.
        saveEvent(now + 30L * 24 * 3600 * 1000, "Later");
        saveEvent(now + 2L * 3600 * 1000, "Sooner");
        CountDownUtils.loadEventList(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> controller = AppStart.mainScreen();
        MainActivity main = controller.get();
        String first = pagerPhrases(main).get(0);
        assertEquals(List.of(first, "until later", "until sooner"), pagerPhrases(main));

        controller.pause();
        // Tapping the switch in settings turns date sorting on while the main screen is paused;
        // the resume then applies the new order.
        openSetting(main).findViewById(R.id.sort_by_date_switch).performClick();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean(CountDownUtils.PREF_SORT_BY_DATE, false));
        // Sorted by date, sooner (2 hours away) comes first and later (30 days away) comes last,
        // which the test expects of the starting event too, in both the drawer and the pager.
        assertEquals(List.of("until sooner", first, "until later"), drawerPhrases(main));
        assertEquals(List.of("until sooner", first, "until later"), pagerPhrases(main));
    }
}
