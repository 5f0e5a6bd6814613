/*
 * Robolectric tests for the image filter screen opened from the main menu. They use native
 * graphics so bitmaps hold real pixels. Each test writes a solid-coloured PNG into the picture
 * folder and records it as the first event's background and photo. It then opens the filter screen
 * through the main activity's menu intent and checks the preview, what save or cancel leaves on
 * disk and in the database, and how large a photo is decoded for the memory available. The saved
 * result is followed through the database, the cached photo map, the update flag and finally the
 * main page's background.
 */
package countdown.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import countdown.app.database.DataBaseHelper;
import countdown.app.models.CountDownEventModel;
import countdown.app.utils.CountDownUtils;

/**
 * Issue 8: the main menu's filter on the current event's background.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFilterTest {

    /** Makes a coloured PNG the first event's background and photo; returns its path. */
    private static String colouredBackground(int width, int height) throws Exception {
        // The file name is fixed, so each test overwrites the same picture file.
        File file = new File(CountDownUtils.getPictureFolder(), "coloured.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A colour with clearly unequal channels, so any pixel that comes out gray shows the
        // filter ran.
        bitmap.eraseColor(Color.rgb(200, 40, 90));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        DataBaseHelper db = CountDownUtils.getDataBaseHelper();
        int eventId = CountDownUtils.getEventList().get(0).getEventId();
        // Both the event's background column and its photo table row are changed from the default
        // image to the new file, because the filter screen and the checks read both.
        db.updateEventImages(eventId, file.getPath());
        db.updateEventImagesTable(eventId, CountDownUtils.getDefaultImage(), file.getPath());
        // Reloading the cached data makes CountDownUtils' event list and photo map see the new
        // path before the main screen starts.
        CountDownUtils.loadData(RuntimeEnvironment.getApplication());
        return file.getPath();
    }

    private static ImageFilterActivity openFilter(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.filter_event);
        // Builds the filter activity from the intent the menu click recorded, since Robolectric
        // does not start it on its own.
        return Robolectric.buildActivity(ImageFilterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Bitmap preview(ImageFilterActivity filter) {
        // The preview is read as a BitmapDrawable, so the activity must set a bitmap on the image
        // view.
        return ((BitmapDrawable) ((ImageView) filter.findViewById(R.id.filter_imageview)).getDrawable()).getBitmap();
    }

    private static boolean isGray(int pixel) {
        // A tolerance of 0 demands exact equality of red, green and blue.
        return isGray(pixel, 0);
    }

    private static boolean isGray(int pixel, int tolerance) {
        // A pixel counts as gray when red is within the tolerance of green and green within it of
        // blue. For example, (120, 124, 127) passes with a tolerance of 8.
        return Math.abs(Color.red(pixel) - Color.green(pixel)) <= tolerance
                && Math.abs(Color.green(pixel) - Color.blue(pixel)) <= tolerance;
    }

    /** A pixel of the main page's background once Glide has set it, else red. */
    private static int pageColour(View page) {
        // Red is returned until Glide sets a bitmap. Red is never gray, so the waiting loop keeps
        // going.
        return page.getBackground() instanceof BitmapDrawable
                ? ((BitmapDrawable) page.getBackground()).getBitmap().getPixel(5, 5) : Color.RED;
    }

    @Test
    public void grayscaleSavedBecomesTheBackground() throws Exception {
        String coloured = colouredBackground(40, 30);
        ActivityController<MainActivity> controller = AppStart.mainScreen();
        ImageFilterActivity filter = openFilter(controller.get());
        // Before any effect is chosen, the preview shows the coloured image unchanged.
        assertFalse(isGray(preview(filter).getPixel(5, 5)));

        // Effect position 1 in the list must turn the preview gray.
        shadowOf((ListView) filter.findViewById(R.id.effect_listview)).performItemClick(1);
        assertTrue(isGray(preview(filter).getPixel(5, 5)));
        filter.findViewById(R.id.save_button).performClick();
        assertTrue(filter.isFinishing());

        CountDownEventModel event = CountDownUtils.getEventList().get(0);
        String saved = event.getEventBGImage();
        // Saving writes a new file in the picture folder instead of overwriting the original.
        assertNotEquals(coloured, saved);
        assertEquals(CountDownUtils.getPictureFolder(), new File(saved).getParentFile());
        Bitmap file;
        try (FileInputStream in = new FileInputStream(saved)) {
            file = BitmapFactory.decodeStream(in);
        }
        assertEquals(40, file.getWidth());
        // Samples every third pixel in both directions. Each must be gray, and with red above 50
        // it must not have gone black.
        for (int x = 0; x < 40; x += 3) {
            for (int y = 0; y < 30; y += 3) {
                assertTrue(isGray(file.getPixel(x, y)));
                assertTrue(Color.red(file.getPixel(x, y)) > 50);
            }
        }
        DataBaseHelper db = CountDownUtils.getDataBaseHelper();
        // The new path has to reach the events table, the photo table and the cached photo map,
        // and the main screen must be flagged for an update.
        assertEquals(saved, db.getEventList(false, filter).get(0).getEventBGImage());
        assertEquals(saved, db.getEventPhotoMap().get(event.getEventId()).get(0).getPhotoName());
        assertEquals(saved, CountDownUtils.getEventPhotoMap().get(event.getEventId()).get(0).getPhotoName());
        assertTrue(MainActivity.isUpdateRequired);

        // The main page shows the event with the new background
        controller.pause().resume();
        AppStart.idle();
        // Resuming the main screen consumes the flag and picks up the new background.
        assertFalse(MainActivity.isUpdateRequired);
        assertEquals(saved, controller.get().getCurrentItem().getEventBGImage());
        // Glide decodes the page's background as RGB 565, so gray comes back within a few steps
        View page = controller.get().findViewById(R.id.main_layout);
        // Waits up to 200 × 50 ms = 10 s for Glide's background load, idling the main looper each
        // time so its result can be delivered.
        for (int i = 0; i < 200 && !isGray(pageColour(page), 8); i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        assertTrue(isGray(pageColour(page), 8));
    }

    @Test
    public void cancelLeavesTheBackground() throws Exception {
        String coloured = colouredBackground(40, 30);
        ImageFilterActivity filter = openFilter(AppStart.mainScreen().get());
        // An effect is chosen first, so cancel is tested after a filtered preview exists.
        shadowOf((ListView) filter.findViewById(R.id.effect_listview)).performItemClick(3);
        // The file count is taken after the effect is applied, so the later check shows that
        // cancel wrote no file.
        int files = CountDownUtils.getPictureFolder().list().length;
        filter.findViewById(R.id.cancel_button).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(coloured, CountDownUtils.getEventList().get(0).getEventBGImage());
        assertEquals(coloured, CountDownUtils.getDataBaseHelper().getEventList(false, filter).get(0).getEventBGImage());
        assertEquals(files, CountDownUtils.getPictureFolder().list().length);
        // Cancel leaves the update flag unset, so the main screen does not reload.
        assertFalse(MainActivity.isUpdateRequired);
    }

    @Test
    public void photoIsDecodedSmallEnoughForFreeMemory() throws Exception {
        // A full-size ARGB copy of 2048 × 1024 takes 2048 × 1024 × 4 bytes = 8 MiB, so two do not
        // fit. Halved to 1024 × 512, each copy takes 2 MiB.
        colouredBackground(2048, 1024);
        ActivityManager manager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // 32 - 24 = 8 MB free: two 4-byte copies fit at half size
        shadowOf(manager).setMemoryClass(32);
        ImageFilterActivity filter = openFilter(AppStart.mainScreen().get());
        // The preview must be exactly half the photo in both directions.
        assertEquals(1024, preview(filter).getWidth());
        assertEquals(512, preview(filter).getHeight());
    }
}
