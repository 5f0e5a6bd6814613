/*
 * Checks event photos, the slideshow and the event song end to end under Robolectric, always
 * starting from the main screen's edit menu item. Each test builds the editor from the intent that
 * click started, then opens the photo or song screen the same way from one of the editor's rows. A
 * gallery pick is simulated by serving a raw resource at a fresh content uri and delivering it as
 * the activity result. Results are read back through the database helper, the grid adapter and the
 * static fields EditEventActivity.sEventModel, FirstFragment.mAnimationSelectedItemPosition and
 * MainActivity's mMediaPlayer. Saving clicks the update button and resumes the main screen so it
 * shows the saved state.
 */
package countdown.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import countdown.app.fragments.FirstFragment;
import countdown.app.models.CountDownEventModel;
import countdown.app.models.EventPhotoModel;
import countdown.app.utils.CountDownUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** Event photos, slideshow and song (issue 7), each reached from the main menu's edit item. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSongTest {

    /**
     * Set by openEditor and reused by save, so save only works after openEditor has run in the
     * same test.
     */
    private ActivityController<MainActivity> main;

    /** Stands in for the device's media store: two songs. */
    public static class Songs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, projection, selection and sort, so every query gets both rows in the
         * same order: id 7 at list position 0 and id 42 (Song B) at position 1.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE});
            c.addRow(new Object[] {7L, "Song A"});
            c.addRow(new Object[] {42L, "Song B"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The main screen is paused before the editor is built, so the later main.resume() in save
     * runs its resume path as a return from the editor.
     */
    private ActivityController<EditEventActivity> openEditor() {
        main = AppStart.mainScreen();
        shadowOf(main.get()).clickMenuItem(R.id.edit_event);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause();
        return Robolectric.buildActivity(EditEventActivity.class, intent).setup();
    }

    /**
     * The click on the row must start an activity for the given screen, because that started
     * intent is what the screen is built from.
     */
    private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
        from.findViewById(row).performClick();
        return Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The user picks a gallery picture, served by the test at a content uri. */
    private static void pick(EventPhotoActivity photos, int result) {
        photos.findViewById(R.id.add_photo_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(photos).getNextStartedActivityForResult();
        // nanoTime makes every uri distinct, so two picks in one test register two separate
        // streams.
        Uri uri = Uri.parse("content://gallery.test/images/" + System.nanoTime());
        // The stream is registered before the result is delivered, so the picture's bytes can be
        // read when the activity handles the result.
        shadowOf(photos.getContentResolver()).registerInputStream(uri,
                photos.getResources().openRawResource(R.raw.default_background));
        // The data intent goes along even with RESULT_CANCELED, so cancelledPickAddsNothing
        // depends on the result code alone.
        shadowOf(photos).receiveResult(request.intent, result, new Intent().setData(uri));
    }

    private static Dialog tap(EventPhotoActivity photos, int cell) {
        // Idling first lets the grid lay out its cells; getChildAt only sees cells that have been
        // laid out.
        AppStart.idle();
        ((GridView) photos.findViewById(R.id.photo_gridview)).getChildAt(cell).performClick();
        // The dialog the cell click just showed.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Names come from the database in stored order for the event open in the editor. Index 0 is
     * the one photo every event starts with, so the tests match index n to grid cell n.
     */
    private static List<String> storedPhotos() {
        List<String> names = new ArrayList<>();
        int id = EditEventActivity.sEventModel.getEventId();
        for (EventPhotoModel m : CountDownUtils.getDataBaseHelper().getEventPhotoMap().get(id)) {
            names.add(m.getPhotoName());
        }
        return names;
    }

    private static int gridCount(EventPhotoActivity photos) {
        // Counts adapter items, not laid-out children, so every photo is counted whether it is on
        // screen or not.
        return ((GridView) photos.findViewById(R.id.photo_gridview)).getAdapter().getCount();
    }

    private void save(ActivityController<EditEventActivity> edit) {
        edit.get().findViewById(R.id.update_event_button).performClick();
        main.resume();
        AppStart.idle();
    }

    @Test
    public void addedPhotoIsCopiedStoredAndShown() {
        // The event starts with one photo, so one pick gives two: the new copy is index 1 and must
        // be a non-empty file in the picture folder. The grid and the map cached in CountDownUtils
        // must agree on the count.
        EventPhotoActivity photos = open(openEditor().get(), R.id.photo_relativelayout, EventPhotoActivity.class);
        pick(photos, Activity.RESULT_OK);

        List<String> stored = storedPhotos();
        assertEquals(2, stored.size());
        File copy = new File(stored.get(1));
        assertEquals(CountDownUtils.getPictureFolder(), copy.getParentFile());
        assertTrue(copy.length() > 0);
        assertEquals(2, gridCount(photos));
        assertEquals(2, CountDownUtils.getEventPhotoMap().get(EditEventActivity.sEventModel.getEventId()).size());
    }

    @Test
    public void removedPhotoGoesAndChosenBackgroundIsSaved() {
        ActivityController<EditEventActivity> edit = openEditor();
        EventPhotoActivity photos = open(edit.get(), R.id.photo_relativelayout, EventPhotoActivity.class);
        // After two picks the stored list is [initial, first pick, second pick].
        pick(photos, Activity.RESULT_OK);
        pick(photos, Activity.RESULT_OK);
        List<String> before = storedPhotos();

        // Cell 2, the second pick, is set as the background before cell 1 is removed, so the
        // chosen photo's index is still 2 when it is picked.
        tap(photos, 2).findViewById(R.id.set_photo_linearlayout).performClick();
        tap(photos, 1).findViewById(R.id.remove_photo_linearlayout).performClick();
        assertEquals(2, gridCount(photos));
        // Removing cell 1 leaves [initial, second pick], and the grid shrinks from 3 to 2.
        assertEquals(List.of(before.get(0), before.get(2)), storedPhotos());
        // The photo screen is closed before saving so the editor is again the screen in front.
        photos.finish();
        save(edit);

        // Reloads from the database so the check reads the saved background and not an in-memory
        // value.
        CountDownUtils.loadEventList(main.get());
        assertEquals(before.get(2), main.get().getCurrentItem().getEventBGImage());
    }

    @Test
    public void lastPhotoCannotBeRemoved() {
        EventPhotoActivity photos = open(openEditor().get(), R.id.photo_relativelayout, EventPhotoActivity.class);
        // With only its starting photo, the event's dialog hides the remove row, so an event can
        // never be left without a photo.
        assertEquals(View.GONE, tap(photos, 0).findViewById(R.id.remove_photo_linearlayout).getVisibility());
    }

    @Test
    public void cancelledPickAddsNothing() {
        EventPhotoActivity photos = open(openEditor().get(), R.id.photo_relativelayout, EventPhotoActivity.class);
        // A cancelled pick still carries a uri, yet both the database and the grid stay at the
        // single starting photo.
        pick(photos, Activity.RESULT_CANCELED);
        assertEquals(1, storedPhotos().size());
        assertEquals(1, gridCount(photos));
    }

    @Test
    public void slideshowCyclesTheEventPhotos() throws Exception {
        ActivityController<EditEventActivity> edit = openEditor();
        EventPhotoActivity photos = open(edit.get(), R.id.photo_relativelayout, EventPhotoActivity.class);
        // The starting photo plus this pick give the slideshow two frames.
        pick(photos, Activity.RESULT_OK);
        photos.finish();
        ((Switch) edit.get().findViewById(R.id.slide_show_switch)).setChecked(true);
        // The position is a static field that outlives a single screen, so it is reset to -1 to
        // make the count after saving start from a known value.
        FirstFragment.mAnimationSelectedItemPosition = -1;
        save(edit);

        FirstFragment page = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            // Only the resumed page is kept, because the fragment manager can also hold pages next
            // to the current one.
            if (f instanceof FirstFragment && f.isResumed()) page = (FirstFragment) f;
        }
        AnimationDrawable frames = ReflectionHelpers.getField(page, "mAnimationDrawable");
        // Frames are filled in while the looper is idled, so the loop polls up to 500 times at 20
        // ms, about 10 seconds, until both frames are present.
        for (int i = 0; i < 500 && frames.getNumberOfFrames() < 2; i++) {
            Thread.sleep(20);
            AppStart.idle();
        }
        assertEquals(2, frames.getNumberOfFrames());
        // Each 5-second idle must advance exactly one frame: with two frames the position goes -1,
        // 1, 0.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, FirstFragment.mAnimationSelectedItemPosition);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(0, FirstFragment.mAnimationSelectedItemPosition);
        // Coming back to the page keeps one frame change per interval
        main.pause().resume();
        // After pause and resume one more interval gives 1 and not 0, so the resume must not have
        // started a second timer that moves the position twice.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(1, FirstFragment.mAnimationSelectedItemPosition);
    }

    /**
     * Media store uri for id 42, the id Songs serves for Song B.
     */
    private static final Uri SONG = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 42);

    /** Picks Song B for the first event in the editor, turns playing on and saves. */
    private MediaPlayer playSongB() {
        // Registers Songs under the "media" authority, so the song list's media store queries
        // reach it.
        Robolectric.setupContentProvider(Songs.class, "media");
        // Gives the shadow player a 60000 ms song at this data source that prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), SONG),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Clears the static player so a player left from an earlier test is not mistaken for a new
        // one.
        ReflectionHelpers.setStaticField(MainActivity.class, "mMediaPlayer", null);
        ActivityController<EditEventActivity> edit = openEditor();
        EventSongListActivity songs = open(edit.get(), R.id.music_linearlayout, EventSongListActivity.class);

        ListView list = (ListView) songs.findViewById(R.id.song_listview);
        // Position 1 is Song B in the order Songs returns.
        list.performItemClick(null, 1, 0);
        assertTrue(songs.isFinishing());
        // Pausing and resuming the editor makes it show the song chosen on the list screen.
        edit.pause().resume();
        assertEquals("Song B", ((TextView) edit.get().findViewById(R.id.music_textview)).getText().toString());
        ((Switch) edit.get().findViewById(R.id.music_play_switch)).setChecked(true);
        save(edit);
        return player();
    }

    private static MediaPlayer player() {
        // The player is private and static, so it is read by reflection.
        return ReflectionHelpers.getStaticField(MainActivity.class, "mMediaPlayer");
    }

    @Test
    public void chosenSongIsSavedAndPlaysOnTheMainPage() {
        MediaPlayer player = playSongB();
        assertEquals(DataSource.toDataSource(main.get(), SONG), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        CountDownUtils.loadEventList(main.get());
        // The song is stored by its media id, "42", and not by the full uri.
        assertEquals("42", main.get().getCurrentItem().getSongUrl());
        assertEquals("Song B", main.get().getCurrentItem().getSongName());
    }

    @Test
    public void playerIsReleasedForAnotherSongAndAFailedSongIsNotRetried() {
        playSongB();
        // Adds a second event through the add menu's manual entry, giving the pager a page 1.
        shadowOf(main.get()).clickMenuItem(R.id.add_event);
        AppStart.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.manual_event_linearlayout).performClick();
        CountDownEventModel second = CountDownUtils.getEventList().get(1);
        // The second event gets the same song with playing turned on, so moving to its page builds
        // a new player.
        second.setSongUrl("42");
        second.setSongName("Song B");
        second.setIsSongPlaying(1);
        ViewPager pager = (ViewPager) main.get().findViewById(R.id.vpPager);
        pager.setCurrentItem(1);
        AppStart.idle();
        MediaPlayer onSecond = player();
        pager.setCurrentItem(0);
        // Going back to page 0 must release the player built for page 1, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(onSecond).getState());

        AppStart.idle();
        MediaPlayer playing = player();
        // A playback error on the current player must leave it IDLE after the looper runs, with no
        // second start.
        shadowOf(playing).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AppStart.idle();
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(playing).getState());
    }

    @Test
    public void eventWithoutSongPlaysNothing() {
        ReflectionHelpers.setStaticField(MainActivity.class, "mMediaPlayer", null);
        ActivityController<EditEventActivity> edit = openEditor();
        // A new event's song url is "NA", meaning no song has been chosen.
        assertEquals("NA", EditEventActivity.sEventModel.getSongUrl());
        ((Switch) edit.get().findViewById(R.id.music_play_switch)).setChecked(true);
        save(edit);
        // Playing is saved as on (1), yet with no song no player is ever created.
        assertEquals(1, main.get().getCurrentItem().getIsSongPlaying());
        assertNull(ReflectionHelpers.getStaticField(MainActivity.class, "mMediaPlayer"));
    }
}
