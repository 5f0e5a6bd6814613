/*
 * Runs one start of the app under Robolectric, from the launcher to a finished frame. First the
 * launcher intent is resolved through the package manager. Then the main screen comes from
 * AppStart.mainScreen, and its pager, current item and default image are checked against what
 * CountDownUtils reports. After that, the main looper's clock is moved on and the test waits for
 * the background bitmap. Finally the window is measured, laid out and drawn at a fixed 1080×1920
 * and written out as a PNG.
 */
package countdown.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import countdown.app.utils.CountDownUtils;

/**
 * The app's start: the launcher from the manifest opens the main screen with the saved events.
 * Also the README's start command: it saves a screenshot of the main screen (system property
 * "screenshot", by default main-screen.png in the build folder).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithTheSavedEvents() throws Exception {
        // setPackage limits the query to this app's own activities. get(0) below needs at least
        // one match and would throw IndexOutOfBoundsException with none.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);

        // A fresh install holds the one event created at first start.
        assertEquals(1, CountDownUtils.getDataBaseHelper().getNumberOfEvents());
        // Opened only after the event count is checked, so the pager and current item below must
        // both reflect that single first-start event.
        MainActivity main = AppStart.mainScreen().get();

        ViewPager pager = main.findViewById(R.id.vpPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(CountDownUtils.getEventList().get(0).getEventId(), main.getCurrentItem().getEventId());
        // isFile is false for a directory or a missing path, so a regular file must exist at the
        // default image path.
        assertTrue(new File(CountDownUtils.getDefaultImage()).isFile());

        // The page's figures tick once a second; Glide loads the background on its own threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View page = main.findViewById(R.id.main_layout);
        // Polls at most 100 times, 50 ms apart, so roughly 5 seconds. If the background never
        // becomes a BitmapDrawable, the loop simply ends and the frame is drawn with whatever
        // background is set.
        for (int i = 0; i < 100 && !(page.getBackground() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        View screen = main.getWindow().getDecorView();
        // EXACTLY specs force the decor view to 1080×1920 whatever its content asks for. Measure
        // must precede layout, and layout must precede draw, or the views have no size to draw
        // into.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        // Same size as the laid-out view, so every pixel of the screen lands in the bitmap, with 8
        // bits each for alpha, red, green and blue.
        Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File(System.getProperty("screenshot"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect. Try-with-resources closes
            // the stream even if compress throws.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
