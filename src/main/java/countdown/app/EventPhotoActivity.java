/*
 * Shows the edited event's photos in a grid and adds new ones from the system picker. onCreate
 * copies the event's list into the adapter. The add button starts ACTION_GET_CONTENT for images,
 * and onActivityResult copies the picked content into a new file, inserts a row through
 * DataBaseHelper and appends it to the grid. The event comes from EditEventActivity.sEventModel,
 * which must be set before this screen opens.
 */
package countdown.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import countdown.app.adapters.GridViewImageAdapter;
import countdown.app.imagefilter.Constants;
import countdown.app.models.EventPhotoModel;
import countdown.app.utils.CountDownUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The photos of the event held in EditEventActivity.sEventModel. The grid shows a copy of the
 * event's list from CountDownUtils.getEventPhotoMap(): DataBaseHelper changes the map's list and
 * the adapter changes its own. A photo picked from the gallery is copied into the app's picture
 * folder before it is stored, so backups of that folder hold it.
 */
public class EventPhotoActivity extends AppCompatActivity implements View.OnClickListener
{
    private GridViewImageAdapter mAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_photo);
        CountDownUtils.setPageCount(true);
        setTitle(R.string.photo_title_event_photos);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        List<EventPhotoModel> imageList = new ArrayList<EventPhotoModel>();
        Map<Integer, List<EventPhotoModel>> photoMap = CountDownUtils.getEventPhotoMap();
        // Throws if EditEventActivity.sEventModel is null; an event with no entry in the map
        // starts with an empty grid.
        int eventId = EditEventActivity.sEventModel.getEventId();
        if (photoMap != null && photoMap.containsKey(eventId))
        {
            imageList.addAll(photoMap.get(eventId));
        }
        mAdapter = new GridViewImageAdapter(this, imageList);
        GridView photoGV = (GridView) findViewById(R.id.photo_gridview);
        photoGV.setAdapter(mAdapter);

        Button addPhotoBtn = (Button) findViewById(R.id.add_photo_button);
        addPhotoBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.add_photo_button)
        {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The type filter limits the picker to images; the request code is matched again in
            // onActivityResult.
            startActivityForResult(intent, Constants.REQUEST_GALLERY);
        }
    }

    /**
     * Copies the picked image into the picture folder, stores it for the event and appends it to
     * the grid. A cancelled pick changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != Constants.REQUEST_GALLERY || resultCode != RESULT_OK
                || data == null || data.getData() == null)
        {
            return;
        }
        File photoFile = null;
        try
        {
            File folder = CountDownUtils.getPictureFolder();
            folder.mkdirs();
            // createTempFile picks a name that starts with photo_, ends with .jpg and has a unique
            // middle, so earlier copies are never overwritten.
            photoFile = File.createTempFile("photo_", ".jpg", folder);
            // Try-with-resources closes the picked content's stream whether or not the copy
            // succeeds.
            try (InputStream in = getContentResolver().openInputStream(data.getData()))
            {
                CountDownUtils.copyToFile(in, photoFile);
            }
        }
        catch (Exception e)
        {
            CountDownUtils.v("Photo not copied : " + e.getMessage());
            if (photoFile != null)
            {
                // A failed copy removes the partial file, so no broken image is left in the
                // folder.
                photoFile.delete();
            }
            Toast.makeText(this, R.string.photo_not_added, Toast.LENGTH_LONG).show();
            return;
        }

        EventPhotoModel photoModel = new EventPhotoModel(photoFile.getAbsolutePath(), 0,
                EditEventActivity.sEventModel.getEventId());
        // Only a row id above 0 adds the photo to the grid; otherwise the copied file stays in the
        // folder without a row.
        if (CountDownUtils.getDataBaseHelper().insertEventPhoto(photoModel) > 0)
        {
            mAdapter.updateImageList(photoModel);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
