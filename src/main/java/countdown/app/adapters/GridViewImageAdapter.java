/*
 * Shows an event's photos in a grid, loading each image file with Glide and highlighting the cell
 * whose path matches the background image of the event held in the static
 * EditEventActivity.sEventModel. Tapping a cell opens a dialog that can make that photo the
 * background or delete it from the database and the list. Both actions change the shared event
 * model or the list, then call notifyDataSetChanged so getView redraws every cell and moves the
 * highlight. The list given to the constructor is kept by reference, so updateImageList and
 * deletions here change the caller's list too.
 */
package countdown.app.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import countdown.app.EditEventActivity;
import countdown.app.R;
import countdown.app.models.EventPhotoModel;
import countdown.app.utils.CountDownUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridViewImageAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Same list object the caller passed in, not a copy.
     */
    private List<EventPhotoModel> mImageList = null;
    private LayoutInflater mInflater;
    private View mSelectedView = null;

    public GridViewImageAdapter(Context lContext, List<EventPhotoModel> lImageList) {
        mContext = lContext;
        mImageList = lImageList;
        mInflater = (LayoutInflater) lContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends to the shared list and triggers a redraw so the new photo appears as the last cell.
     */
    public void updateImageList(EventPhotoModel photoModel) {
        mImageList.add(photoModel);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class Holder {
        ImageView imageView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder = new Holder();
        // A fresh view is inflated on every call instead of reusing convertView, so each cell's
        // click listener captures its own position and root view.
        final View rootView = mInflater.inflate(R.layout.custom_grid_item, null);
        holder.imageView = (ImageView) rootView.findViewById(R.id.event_imageview);

        EventPhotoModel photoModel = mImageList.get(position);

        // The path comparison ignores case, and a matching cell gets the highlight color.
        if (photoModel.getPhotoName().equalsIgnoreCase(EditEventActivity.sEventModel.getEventBGImage())) {
            mSelectedView = rootView;
            rootView.setBackgroundColor(Color.parseColor("#ff99cc00"));
        } else {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        }
        // The photo name is used as a file path; DiskCacheStrategy.ALL makes Glide cache both the
        // source image and the resized result.
        Glide.with(mContext).load(new File(photoModel.getPhotoName()))
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imageView);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPhotoEventDialog(position, rootView);
            }
        });
        return rootView;
    }

    private void createPhotoEventDialog(final int position, final View rootView) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_photo_choose_dialog);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Touching outside does not close the dialog, so only Cancel, set-background or remove
        // dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Hide the Remove Button if there is only one photo in the imageList
        final LinearLayout removePhotoLL = (LinearLayout) dialog.findViewById(R.id.remove_photo_linearlayout);
        // Hiding remove when one photo is left keeps the list non-empty after any deletion, which
        // the get(0) in the remove handler relies on.
        if (mImageList.size() == 1) {
            removePhotoLL.setVisibility(View.GONE);
        } else {
            removePhotoLL.setVisibility(View.VISIBLE);
        }

        final LinearLayout setBgPhotoLL = (LinearLayout) dialog.findViewById(R.id.set_photo_linearlayout);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_button);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // set the selected image as background
        setBgPhotoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this cell was drawn.
                EventPhotoModel photoModel = mImageList.get(position);
                EditEventActivity.sEventModel.setEventBGImage(photoModel.getPhotoName());
                mSelectedView = rootView;
                // Redrawing makes getView compare every cell with the new background path, so the
                // highlight moves to this photo.
                notifyDataSetChanged();

                // The map lookup only copies the event's stored photo list and logs the name at
                // the same position; it changes no state.
                final Map<Integer, List<EventPhotoModel>> eventPhotoMap = CountDownUtils.getEventPhotoMap();
                if (eventPhotoMap != null) {
                    CountDownUtils.v("Event Id : " + EditEventActivity.sEventModel.getEventId());
                    List<EventPhotoModel> imageList = new ArrayList<>();
                    if (eventPhotoMap.containsKey(EditEventActivity.sEventModel.getEventId())) {
                        List<EventPhotoModel> tempList = eventPhotoMap.get(EditEventActivity.sEventModel.getEventId());
                        imageList.addAll(tempList);
                    }
                    if (imageList != null && position < imageList.size()) {
                        EventPhotoModel model = imageList.get(position);
                        if (model != null) {
                            CountDownUtils.v("Photo Name : " + model.getPhotoName());
                        }
                    }
                }
                dialog.dismiss();
            }
        });

        // Delete the selected image from the database and remove it from the gridview
        removePhotoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventPhotoModel photoModel = mImageList.get(position);

                // If no database helper is available, nothing is deleted and the dialog simply
                // closes.
                if (CountDownUtils.getDataBaseHelper() != null) {
                    int deletedRow = CountDownUtils.getDataBaseHelper().deleteEventPhoto(photoModel);
                    // The list changes only when the database reports at least one deleted row.
                    if (deletedRow > 0) {
                        // Removes by object rather than by index.
                        mImageList.remove(photoModel);
                        // Removing the background photo makes the first image the background
                        if (photoModel.getPhotoName().equals(EditEventActivity.sEventModel.getEventBGImage())) {
                            // For example, with photos [a, b, c] and b as background, removing b
                            // leaves [a, c] and a becomes the background.
                            EventPhotoModel model = mImageList.get(0);
                            EditEventActivity.sEventModel.setEventBGImage(model.getPhotoName());
                        }
                        notifyDataSetChanged();
                    }
                }
                dialog.dismiss();
            }
        });
    }

}
