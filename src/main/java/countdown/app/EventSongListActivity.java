/*
 * Queries the media store for music tracks and fills two lists in the same order, then shows the
 * titles. A tap writes the chosen track straight onto EditEventActivity.sEventModel, so that model
 * must be set when a song is tapped.
 */
package countdown.app;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import countdown.app.utils.CountDownUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's songs from the media store. Choosing one puts its title and media id (as
 * text, which MainActivity.playSong turns back into the track uri) on
 * EditEventActivity.sEventModel and closes; the editor shows the name on resume and its save
 * stores both.
 */
public class EventSongListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    /**
     * Parallel lists: entry i of each belongs to the same track. The adapter shows mSongNameList,
     * so a list position indexes both.
     */
    private final List<String> mSongNameList = new ArrayList<String>();
    private final List<Long>   mSongIdList   = new ArrayList<Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_song_list);
        CountDownUtils.setPageCount(true);
        setTitle(R.string.song_title_select_song);
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        String[] projection = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE};
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE + " ASC");
        // A null cursor leaves both lists empty, and the empty view shows.
        if (cursor != null)
        {
            int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
            int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            while (cursor.moveToNext())
            {
                mSongIdList.add(cursor.getLong(idColumn));
                mSongNameList.add(cursor.getString(titleColumn));
            }
            cursor.close();
        }

        ListView songLV = (ListView) findViewById(R.id.song_listview);
        songLV.setEmptyView(findViewById(R.id.empty_textview));
        songLV.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mSongNameList));
        songLV.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        EditEventActivity.sEventModel.setSongName(mSongNameList.get(position));
        // The id is stored as text, so media id 1234 becomes "1234".
        EditEventActivity.sEventModel.setSongUrl(String.valueOf(mSongIdList.get(position)));
        CountDownUtils.v("Selected Song : " + mSongNameList.get(position));
        // Closing returns to the editor without a result; the change lives only on the shared
        // model until the editor saves.
        finish();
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
