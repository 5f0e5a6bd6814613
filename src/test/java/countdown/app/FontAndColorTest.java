/*
 * Robolectric tests for the font and colour screen reached from the event editor: the main
 * screen's Edit menu opens the editor, and the editor's font row opens the screen. Each test first
 * restyles the first event through styledEvent(), which also stores the main screen's controller.
 * It then calls openFontScreen(), which relies on that controller and keeps the editor for the
 * later save. Edits made on the screen land in EditEventActivity.sFontModel and the live preview.
 * They reach the stored event only when the editor's update button is pressed, and only then do
 * the main page and drawer show them.
 */
package countdown.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import countdown.app.fragments.BGColorFragment;
import countdown.app.fragments.FontColorFragment;
import countdown.app.models.CountDownEventModel;
import countdown.app.utils.CountDownUtils;

@RunWith(RobolectricTestRunner.class)
public class FontAndColorTest {

    /**
     * Set only by styledEvent(); openFontScreen() reads it, so every test must call styledEvent()
     * first.
     */
    private ActivityController<MainActivity> main;
    /**
     * Set by openFontScreen() so a test can press the editor's update button after leaving the
     * font screen.
     */
    private EditEventActivity editor;

    /** The first event, styled, with a date 2 days 3 hours 30 minutes ahead. */
    private CountDownEventModel styledEvent() {
        // Starting the main screen first makes sure the event list is loaded before get(0) is
        // read.
        main = AppStart.mainScreen();
        CountDownEventModel model = CountDownUtils.getEventList().get(0);
        // Colour strings are alpha-red-green-blue joined by dashes: "255-255-0-0" is opaque red
        // and "255-0-0-255" is opaque blue, which is what Job 1 checks.
        model.setEventFontStyle("serif");
        model.setEventFontColor("255-255-0-0");
        model.setEventBGColor("255-0-0-255");
        // The offset is ((2 × 24 + 3) × 60 + 30) minutes × 60000 = 3090 × 60000 = 185,400,000 ms,
        // so the first tick shows 2 days and 3 hours. The extra 30 minutes keep the hours figure
        // at 3 while the test runs.
        model.setEventDate(String.valueOf(System.currentTimeMillis() + ((2 * 24 + 3) * 60 + 30) * 60000L));
        return model;
    }

    /** Main screen menu "Edit", then the editor's font row. */
    private FontAndColorActivity openFontScreen() {
        // Both started intents are taken from the shadows and built by hand, because Robolectric
        // records startActivity calls but never launches the activity.
        shadowOf(main.get()).clickMenuItem(R.id.edit_event);
        Intent edit = shadowOf(main.get()).getNextStartedActivity();
        editor = Robolectric.buildActivity(EditEventActivity.class, edit).setup().get();
        // Idling the main looper lets the editor's posted work finish before its font row is
        // clicked.
        AppStart.idle();
        editor.findViewById(R.id.font_linearlayout).performClick();
        Intent font = shadowOf(editor).getNextStartedActivity();
        // Checks that the font row opens FontAndColorActivity before that activity is built from
        // the same intent.
        assertEquals(FontAndColorActivity.class.getName(), font.getComponent().getClassName());
        FontAndColorActivity screen = Robolectric.buildActivity(FontAndColorActivity.class, font).setup().get();
        AppStart.idle();
        return screen;
    }

    private static TextView text(View root, int id) {
        // The cast assumes the id belongs to a TextView; a wrong id fails with ClassCastException
        // rather than an assertion.
        return (TextView) root.findViewById(id);
    }

    private static int background(Activity activity) {
        // The timer box's background must be a ColorDrawable, which holds when the event has a
        // plain colour background as set in styledEvent().
        return ((ColorDrawable) activity.findViewById(R.id.timer_relativelayout).getBackground()).getColor();
    }

    private static <T extends Fragment> T page(FontAndColorActivity screen, Class<T> type) {
        // Returns the first attached fragment of the type. A page the ViewPager has not created
        // yet is missing from the list, so the helper fails with an AssertionError naming the
        // type.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void tick() {
        // Advances the main looper's clock by one second, which runs the countdown's delayed
        // callbacks due in that time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    // Job 1
    @Test
    public void screenShowsTheEventsStyleAndALiveCountdown() {
        styledEvent();
        FontAndColorActivity screen = openFontScreen();
        View root = screen.getWindow().getDecorView();

        // Blue and red come from the ARGB strings set in styledEvent(), so background and font
        // colour are read from the event and not from defaults.
        assertEquals(Color.BLUE, background(screen));
        assertEquals(Color.RED, text(root, R.id.unit_days_textview).getCurrentTextColor());
        assertEquals(Color.RED, text(root, R.id.event_phrase_textview).getCurrentTextColor());
        assertEquals(Typeface.create("serif", Typeface.NORMAL), text(root, R.id.unit_hours_textview).getTypeface());
        assertEquals("until my event", text(root, R.id.event_phrase_textview).getText().toString());
        // No weeks unit is switched on for this event, so the weeks block is hidden entirely.
        assertEquals(View.GONE, screen.findViewById(R.id.week_linearlayout).getVisibility());

        // The font list checks the event's font.
        RecyclerView fonts = (RecyclerView) screen.findViewById(R.id.font_recyclerview);
        // Adapter position 1 in the font list holds "serif", and its radio button must start
        // checked because that is the event's font.
        View serifRow = fonts.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("serif", text(serifRow, R.id.font_name_textview).getText().toString());
        assertTrue(((RadioButton) serifRow.findViewById(R.id.radio)).isChecked());

        // The first tick fills the figures; each later second writes them again.
        tick();
        // The figures are read only after a tick, because the first tick is what fills them.
        assertEquals("2", text(root, R.id.unit_days_textview).getText().toString());
        assertEquals("3", text(root, R.id.unit_hours_textview).getText().toString());
        int seconds = Integer.parseInt(text(root, R.id.unit_second_textview).getText().toString());
        // Clearing the seconds figure proves the next tick writes it again; if it were not
        // rewritten, parseInt("") would throw.
        text(root, R.id.unit_second_textview).setText("");
        tick();
        int later = Integer.parseInt(text(root, R.id.unit_second_textview).getText().toString());
        // One second later the seconds figure is either unchanged, if the clock had not yet
        // crossed a boundary, or one lower, wrapping 0 to 59. For example, with 0 first, (0 + 59)
        // % 60 = 59.
        assertTrue(later == seconds || later == (seconds + 59) % 60);
    }

    // Job 2
    @Test
    public void fontBarsAndPresetsChangePreviewAndFontModel() {
        styledEvent();
        FontAndColorActivity screen = openFontScreen();
        View root = screen.getWindow().getDecorView();

        RecyclerView fonts = (RecyclerView) screen.findViewById(R.id.font_recyclerview);
        // Position 2 is "monospace". Clicking it must update sFontModel and the preview typeface,
        // and must uncheck the serif row.
        fonts.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppStart.idle();
        assertEquals("monospace", EditEventActivity.sFontModel.getFontName());
        assertEquals(Typeface.create("monospace", Typeface.NORMAL), text(root, R.id.title_year_textview).getTypeface());
        assertFalse(((RadioButton) fonts.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.radio)).isChecked());

        View fontColorPage = page(screen, FontColorFragment.class).getView();
        ((SeekBar) fontColorPage.findViewById(R.id.green_seekBar)).setProgress(128);
        // Only the green part changes: the red font "255-255-0-0" becomes "255-255-128-0", and the
        // preview shows rgb(255, 128, 0).
        assertEquals("255-255-128-0", EditEventActivity.sFontModel.getFontColor());
        assertEquals(Color.rgb(255, 128, 0), text(root, R.id.unit_second_textview).getCurrentTextColor());

        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
        AppStart.idle();
        page(screen, BGColorFragment.class).getView().findViewById(R.id.purple_imagebutton).performClick();
        // The purple button stores "255-156-39-176", and the preview background becomes rgb(156,
        // 39, 176).
        assertEquals("255-156-39-176", EditEventActivity.sFontModel.getFontBGColor());
        assertEquals(Color.rgb(156, 39, 176), background(screen));
        // The event itself changes only when the editor saves.
        assertEquals("serif", EditEventActivity.sEventModel.getEventFontStyle());
    }

    // Job 3
    @Test
    public void savingStoresTheStyleForMainPageAndDrawer() {
        // The model is kept only for its id, which is used to find the saved row in the database
        // afterwards.
        CountDownEventModel model = styledEvent();
        FontAndColorActivity screen = openFontScreen();
        ((RecyclerView) screen.findViewById(R.id.font_recyclerview)).findViewHolderForAdapterPosition(2).itemView.performClick();
        AppStart.idle();
        ((SeekBar) page(screen, FontColorFragment.class).getView().findViewById(R.id.blue_seekBar)).setProgress(200);
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
        AppStart.idle();
        // The green button's colour is stored as "255-76-175-80".
        page(screen, BGColorFragment.class).getView().findViewById(R.id.green_imagebutton).performClick();
        // Going back returns to the editor, whose update button writes sFontModel into the event
        // and stores it.
        screen.onBackPressed();
        editor.findViewById(R.id.update_event_button).performClick();
        AppStart.idle();

        CountDownEventModel stored = null;
        // Reads straight from the database, so the check covers what was persisted and not only
        // the in-memory list.
        for (CountDownEventModel m : CountDownUtils.getDataBaseHelper().getEventList(false, RuntimeEnvironment.getApplication())) {
            if (m.getEventId() == model.getEventId()) stored = m;
        }
        assertNotNull(stored);
        assertEquals("monospace", stored.getEventFontStyle());
        assertEquals("255-255-0-200", stored.getEventFontColor());
        assertEquals("255-76-175-80", stored.getEventBGColor());

        // Pausing and resuming the main screen makes it redraw its page and drawer from the saved
        // event.
        main.pause().resume();
        AppStart.idle();
        int fontColor = Color.argb(255, 255, 0, 200);
        // Child 0 of the main pager is taken as the first event's page.
        View page = ((ViewPager) main.get().findViewById(R.id.vpPager)).getChildAt(0);
        assertEquals(fontColor, text(page, R.id.unit_days_textview).getCurrentTextColor());
        assertEquals(Typeface.create("monospace", Typeface.NORMAL), text(page, R.id.unit_days_textview).getTypeface());
        View row = ((RecyclerView) main.get().findViewById(R.id.drawerList)).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(fontColor, text(row, R.id.event_phrase_textview).getCurrentTextColor());
        assertEquals(Typeface.create("monospace", Typeface.NORMAL), text(row, R.id.unit_hours_textview).getTypeface());
        // The drawer row's timer box takes the event's background colour as well as its font and
        // font colour.
        assertEquals(Color.rgb(76, 175, 80), ((ColorDrawable) row.findViewById(R.id.timer_relativelayout).getBackground()).getColor());
    }

    // The bars stop at 255, the top of a colour channel, so the stored colour stays parseable.
    @Test
    public void colourBarsStopAt255() {
        styledEvent();
        FontAndColorActivity screen = openFontScreen();
        // Colour bars live on the FontColorFragment page, which exists from the start because it
        // is next to page 0.
        SeekBar red = (SeekBar) page(screen, FontColorFragment.class).getView().findViewById(R.id.red_seekBar);
        // Moving to 0 first makes the later call an actual change; the bar already sits at 255 for
        // red, and a clamped 400 would otherwise change nothing.
        red.setProgress(0);
        red.setProgress(400);
        // Progress 400 is clamped to the bar's maximum, so red goes back to 255 and the string
        // keeps three-digit parts at most.
        assertEquals("255-255-0-0", EditEventActivity.sFontModel.getFontColor());
    }
}
