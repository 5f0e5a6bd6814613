/*
 * Previews grayscale, sepia and negative versions of the current event's background photo and can
 * save one of them. onCreate decodes the photo once at a size that fits memory and finishes at
 * once when there is none. Each list tap rebuilds mFilteredBitmap from mOriginalBitmap.
 * saveFilteredPhoto writes that bitmap and swaps the new path in for the old one through
 * DataBaseHelper and the in-memory photo map. The chosen effect survives recreation through the
 * saved state.
 */
package countdown.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import countdown.app.imagefilter.Constants;
import countdown.app.imagefilter.MemoryManagement;
import countdown.app.models.CountDownEventModel;
import countdown.app.models.EventPhotoModel;
import countdown.app.utils.CountDownUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Applies a colour effect to the background photo of the current event
 * (CountDownUtils.getCurrentCountDownModel). Save stores the result as a new JPEG that takes the
 * old photo's place; cancel or back leaves everything as it was.
 */
public class ImageFilterActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    // Positions in R.array.effect_array
    private static final int EFFECT_ORIGINAL = 0;
    private static final int EFFECT_GRAYSCALE = 1;
    private static final int EFFECT_SEPIA = 2;
    private static final int EFFECT_NEGATIVE = 3;

    private CountDownEventModel mEventModel = null;
    private ImageView mPreviewIV = null;
    /**
     * The photo as decoded; every effect starts from it.
     */
    private Bitmap mOriginalBitmap = null;
    /**
     * What the preview shows and what save writes; for the original effect it is the same object
     * as mOriginalBitmap.
     */
    private Bitmap mFilteredBitmap = null;
    /**
     * A list position, restored after recreation and used to check that row again.
     */
    private int mSelectedEffect = EFFECT_ORIGINAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_filter);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.image_filter_title);
        }
        mEventModel = CountDownUtils.getCurrentCountDownModel();
        if (mEventModel != null) {
            mOriginalBitmap = decodePhoto(mEventModel.getEventBGImage());
        }
        // Returning right after finish skips all view setup, so no listener is wired up without a
        // bitmap.
        if (mOriginalBitmap == null) {
            CountDownUtils.v("No photo to filter");
            finish();
            return;
        }
        mPreviewIV = (ImageView) findViewById(R.id.filter_imageview);

        ListView effectLV = (ListView) findViewById(R.id.effect_listview);
        effectLV.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.effect_array)));
        effectLV.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        effectLV.setOnItemClickListener(this);

        ((Button) findViewById(R.id.save_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.cancel_button)).setOnClickListener(this);

        if (savedInstanceState != null) {
            mSelectedEffect = savedInstanceState.getInt(Constants.EXTRA_KEY_EFFECT, EFFECT_ORIGINAL);
        }
        // Checking the row and applying the effect here make a recreated screen match the state it
        // had before.
        effectLV.setItemChecked(mSelectedEffect, true);
        applyEffect(mSelectedEffect);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(Constants.EXTRA_KEY_EFFECT, mSelectedEffect);
    }

    /**
     * Decodes the photo at the largest power-of-two reduction whose original and filtered copies
     * (4 bytes a pixel each) fit in the memory MemoryManagement.free reports.
     */
    private Bitmap decodePhoto(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        try (InputStream in = new FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        // The reported free amount is treated as megabytes and converted to bytes.
        long freeBytes = (long) (MemoryManagement.free(this) * 1024 * 1024);
        int sampleSize = 1;
        // Example: a 4000 x 3000 photo with 64 MB free (67,108,864 bytes) needs 4000*3000*4*2 =
        // 96,000,000 bytes at size 1, which is too much. At size 2 it needs 2000*1500*8 =
        // 24,000,000 bytes, which fits, so it decodes at 2000 x 1500. The long cast keeps the
        // product from overflowing int.
        while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) * 4 * 2 > freeBytes) {
            sampleSize *= 2;
        }
        // The second pass decodes for real from a fresh stream, since the first stream has been
        // read and closed.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mSelectedEffect = position;
        applyEffect(position);
    }

    private void applyEffect(int effect) {
        if (effect == EFFECT_ORIGINAL) {
            // No copy is made for the original effect, so selecting it costs no extra memory.
            mFilteredBitmap = mOriginalBitmap;
        } else {
            ColorMatrix matrix = new ColorMatrix();
            if (effect == EFFECT_GRAYSCALE) {
                matrix.setSaturation(0);
            } else if (effect == EFFECT_SEPIA) {
                matrix.setSaturation(0);
                ColorMatrix tint = new ColorMatrix();
                // Sepia is grayscale followed by scaling green by 0.95 and blue by 0.82, so a grey
                // of 200 becomes red 200, green 190, blue 164.
                tint.setScale(1f, 0.95f, 0.82f, 1f);
                matrix.postConcat(tint);
            } else if (effect == EFFECT_NEGATIVE) {
                // Each colour channel becomes 255 minus itself while alpha is kept, so red 30
                // becomes 225.
                matrix.set(new float[]{
                        -1, 0, 0, 0, 255,
                        0, -1, 0, 0, 255,
                        0, 0, -1, 0, 255,
                        0, 0, 0, 1, 0});
            }
            // A fresh bitmap on each tap leaves mOriginalBitmap untouched, so effects never stack.
            Bitmap bitmap = Bitmap.createBitmap(mOriginalBitmap.getWidth(), mOriginalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(bitmap).drawBitmap(mOriginalBitmap, 0, 0, paint);
            mFilteredBitmap = bitmap;
        }
        mPreviewIV.setImageBitmap(mFilteredBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_button:
                saveFilteredPhoto();
                break;
            case R.id.cancel_button:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Writes the preview as a new JPEG in the picture folder and puts it in place of the old
     * background, in the photo table, the photo map, the event row and the model.
     */
    private void saveFilteredPhoto() {
        File folder = CountDownUtils.getPictureFolder();
        folder.mkdirs();
        // The time in the name gives each save a new file; the old image file is not deleted here.
        File file = new File(folder, "filter_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            mFilteredBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            CountDownUtils.v("Filtered photo not saved : " + e.getMessage());
            // On a write failure nothing else changes and the screen stays open.
            return;
        }
        int eventId = mEventModel.getEventId();
        String oldImage = mEventModel.getEventBGImage();
        String newImage = file.getAbsolutePath();

        // The table rows change first, then the cached list. This method edits that list directly,
        // so screens reading CountDownUtils.getEventPhotoMap see the new path without a reload;
        // every entry with the old path is swapped and keeps its getIsPhotoFirst value.
        CountDownUtils.getDataBaseHelper().updateEventImagesTable(eventId, oldImage, newImage);
        List<EventPhotoModel> photoList = CountDownUtils.getEventPhotoMap().get(eventId);
        if (photoList != null) {
            for (int i = 0; i < photoList.size(); i++) {
                EventPhotoModel photo = photoList.get(i);
                if (oldImage.equals(photo.getPhotoName())) {
                    photoList.set(i, new EventPhotoModel(newImage, photo.getIsPhotoFirst(), eventId));
                }
            }
        }
        // The event's own background column and the model follow, and the flag makes MainActivity
        // refresh its pager.
        CountDownUtils.getDataBaseHelper().updateEventImages(eventId, newImage);
        mEventModel.setEventBGImage(newImage);
        MainActivity.isUpdateRequired = true;
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
