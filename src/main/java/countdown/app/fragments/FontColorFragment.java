/*
 * Lets the user pick the text colour stored in EditEventActivity.sFontModel, using ten preset
 * swatches or four seek bars for transparency, red, green and blue. The bars are the single
 * working copy of the colour, and swatch clicks only move them. Each change reaches
 * onProgressChanged, which reads all four bars. It then saves them as an "alpha-red-green-blue"
 * string in the model and sends the same colour to the text preview in FontAndColorActivity. This
 * mirrors BGColorFragment, apart from the model field and the preview call.
 */
package countdown.app.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;

import countdown.app.EditEventActivity;
import countdown.app.FontAndColorActivity;
import countdown.app.R;

public class FontColorFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Set in initControl and read as a group in onProgressChanged, so all four ids must exist in
     * the inflated layout.
     */
    private SeekBar mTranparencySB = null;
    private SeekBar mRedSB = null;
    private SeekBar mGreenSB = null;
    private SeekBar mBlueSB = null;

    public FontColorFragment() {
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_font_color, container, false);

        // Init controls.
        initControl(rootView);

        return rootView;
    }

    /**
     * Paints the swatches, hooks up the click and seek-bar listeners, and then loads the saved
     * text colour into the bars, in that order.
     */
    private void initControl(View rootView) {

        ImageButton redIB = (ImageButton) rootView.findViewById(R.id.red_imagebutton);
        ImageButton orangeIB = (ImageButton) rootView.findViewById(R.id.orange_imagebutton);
        ImageButton blueIB = (ImageButton) rootView.findViewById(R.id.blue_imagebutton);
        ImageButton greenIB = (ImageButton) rootView.findViewById(R.id.green_imagebutton);
        ImageButton brownIB = (ImageButton) rootView.findViewById(R.id.brown_imagebutton);
        ImageButton pinkIB = (ImageButton) rootView.findViewById(R.id.pink_imagebutton);
        ImageButton lightBlueIB = (ImageButton) rootView.findViewById(R.id.light_blue_imagebutton);
        ImageButton whiteIB = (ImageButton) rootView.findViewById(R.id.white_imagebutton);
        ImageButton blackIB = (ImageButton) rootView.findViewById(R.id.black_imagebutton);
        ImageButton purpleIB = (ImageButton) rootView.findViewById(R.id.purple_imagebutton);

        // Each swatch colour matches the four values its onClick case puts on the bars, so what
        // the user taps is what the text becomes.
        redIB.setBackgroundColor(Color.argb(255, 244, 67, 54));
        orangeIB.setBackgroundColor(Color.argb(255, 255, 152, 0));
        blueIB.setBackgroundColor(Color.argb(255, 94, 94, 255));
        greenIB.setBackgroundColor(Color.argb(255, 76, 175, 80));
        brownIB.setBackgroundColor(Color.argb(255, 62, 16, 16));
        pinkIB.setBackgroundColor(Color.argb(255, 204, 32, 61));
        lightBlueIB.setBackgroundColor(Color.argb(255, 0, 0, 255));
        whiteIB.setBackgroundColor(Color.argb(255, 255, 255, 255));
        blackIB.setBackgroundColor(Color.argb(255, 0, 0, 0));
        purpleIB.setBackgroundColor(Color.argb(255, 156, 39, 176));

        redIB.setOnClickListener(this);
        orangeIB.setOnClickListener(this);
        blueIB.setOnClickListener(this);
        greenIB.setOnClickListener(this);
        brownIB.setOnClickListener(this);
        pinkIB.setOnClickListener(this);
        lightBlueIB.setOnClickListener(this);
        whiteIB.setOnClickListener(this);
        blackIB.setOnClickListener(this);
        purpleIB.setOnClickListener(this);

        mTranparencySB = (SeekBar) rootView.findViewById(R.id.transparency_seekBar);
        mRedSB = (SeekBar) rootView.findViewById(R.id.red_seekBar);
        mGreenSB = (SeekBar) rootView.findViewById(R.id.green_seekBar);
        mBlueSB = (SeekBar) rootView.findViewById(R.id.blue_seekBar);

        // The listeners are attached before the saved colour is loaded. The loading calls below
        // therefore already store the colour again and repaint the preview.
        mTranparencySB.setOnSeekBarChangeListener(this);
        mRedSB.setOnSeekBarChangeListener(this);
        mGreenSB.setOnSeekBarChangeListener(this);
        mBlueSB.setOnSeekBarChangeListener(this);

        String fontcolor = EditEventActivity.sFontModel.getFontColor();

        // With no saved colour the bars stay at their layout positions, and nothing is stored
        // until a bar moves.
        if (fontcolor != null) {
            // Parts are read in order alpha, red, green, blue. For example, "255-0-0-255" gives
            // opaque blue. A string with fewer than four parts throws
            // ArrayIndexOutOfBoundsException, and a part that is not a number throws
            // NumberFormatException.
            String rgbArray[] = fontcolor.split("-");
            if (rgbArray != null) {
                mTranparencySB.setProgress(Integer.parseInt(rgbArray[0]));
                mRedSB.setProgress(Integer.parseInt(rgbArray[1]));
                mGreenSB.setProgress(Integer.parseInt(rgbArray[2]));
                mBlueSB.setProgress(Integer.parseInt(rgbArray[3]));
            }
        }
    }

    /**
     * A swatch only moves the bars. Each setProgress that changes a value calls onProgressChanged,
     * so the model passes through partly updated colours before it ends on the full preset.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_imagebutton:
                // Every preset sets alpha to 255, so choosing one clears any transparency the user
                // had set.
                mTranparencySB.setProgress(255);
                mRedSB.setProgress(244);
                mGreenSB.setProgress(67);
                mBlueSB.setProgress(54);
                break;

            case R.id.orange_imagebutton:
                mTranparencySB.setProgress(255);
                mRedSB.setProgress(255);
                mGreenSB.setProgress(152);
                mBlueSB.setProgress(0);
                break;
            case R.id.blue_imagebutton:
                mTranparencySB.setProgress(255);
                mRedSB.setProgress(94);
                mGreenSB.setProgress(94);
                mBlueSB.setProgress(255);
                break;
            case R.id.green_imagebutton:
                mTranparencySB.setProgress(255);
                mRedSB.setProgress(76);
                mGreenSB.setProgress(175);
                mBlueSB.setProgress(80);
                break;
            case R.id.brown_imagebutton:
                mTranparencySB.setProgress(255);
                mRedSB.setProgress(62);
                mGreenSB.setProgress(16);
                mBlueSB.setProgress(16);
                break;
            case R.id.light_blue_imagebutton:
                mTranparencySB.setProgress(255);
                mRedSB.setProgress(0);
                mGreenSB.setProgress(0);
                mBlueSB.setProgress(255);
                break;
            case R.id.pink_imagebutton:
                mTranparencySB.setProgress(255);
                mRedSB.setProgress(204);
                mGreenSB.setProgress(32);
                mBlueSB.setProgress(61);
                break;
            case R.id.white_imagebutton:
                mTranparencySB.setProgress(255);
                mRedSB.setProgress(255);
                mGreenSB.setProgress(255);
                mBlueSB.setProgress(255);
                break;
            case R.id.black_imagebutton:
                mTranparencySB.setProgress(255);
                mRedSB.setProgress(0);
                mGreenSB.setProgress(0);
                mBlueSB.setProgress(0);
                break;
            case R.id.purple_imagebutton:
                mTranparencySB.setProgress(255);
                mRedSB.setProgress(156);
                mGreenSB.setProgress(39);
                mBlueSB.setProgress(176);
                break;
            // Clicks from views not listed here change nothing.
            default:
                break;
        }
    }

    /**
     * Notification that the progress level has changed. Clients can use the fromUser parameter
     * to distinguish user-initiated changes from those that occurred programmatically.
     *
     * @param seekBar  The SeekBar whose progress has changed
     * @param progress The current progress level. This will be in the range 0..max where max
     *                 was set by #setMax(int). (The default value for max is 100.)
     * @param fromUser True if the progress change was initiated by the user.
     */

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The full colour is rebuilt from all four bars, because the progress argument covers only
        // the one bar that moved.
        int trans = mTranparencySB.getProgress();
        int red = mRedSB.getProgress();
        int green = mGreenSB.getProgress();
        int blue = mBlueSB.getProgress();
        // For example, purple is stored as "255-156-39-176". initControl depends on this exact
        // order and the "-" separator when it reads the value back.
        EditEventActivity.sFontModel.setFontColor(trans + "-" + red + "-" + green + "-" + blue);
        // The preview receives the same four values packed into an ARGB int.
        FontAndColorActivity.updateBottomViewTextColor(Color.argb(trans, red, green, blue));
    }

    /**
     * Notification that the user has started a touch gesture. Clients may want to use this
     * to disable advancing the seekbar.
     *
     * @param seekBar The SeekBar in which the touch gesture began
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // do nothing.
    }

    /**
     * Nothing is saved here, because every progress change has already updated the model and the
     * preview.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Do nothing.
    }
}
