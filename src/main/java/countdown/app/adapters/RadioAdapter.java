/*
 * Shows a list of font names as radio-button rows and keeps the chosen one in step with the shared
 * EditEventActivity.sFontModel. The selected row index lives in mSelectedItem. It starts from the
 * model's current font name and changes when a row or its radio button is clicked. A click stores
 * the new name in the model and rebinds every row. Binding the selected row paints its text green
 * and sends that font's typeface to the preview in FontAndColorActivity.
 */
package countdown.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import countdown.app.EditEventActivity;
import countdown.app.FontAndColorActivity;
import countdown.app.R;
import countdown.app.utils.CountDownUtils;

import java.util.List;

public abstract class RadioAdapter <T> extends RecyclerView.Adapter<RadioAdapter.ViewHolder> {

    private Context mContext;

    public List<String> mItems;

    public int mSelectedItem = -1;

    public RadioAdapter(Context context, List<String> items) {
        mContext = context;
        mItems = items;
        // indexOf gives -1 when the model's font name is not in the list, so no row is checked at
        // first.
        mSelectedItem = mItems.indexOf(EditEventActivity.sFontModel.getFontName());
    }

    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        viewHolder.mRadio.setChecked(i == mSelectedItem);
        if (i == mSelectedItem) {
            viewHolder.mText.setTextColor(Color.GREEN);
            // The preview typeface is set during binding, so it is set again each time the
            // selected row is rebound, not only on click.
            FontAndColorActivity.updateBottomViewTextStyle(CountDownUtils.getTextTypeface(mContext, mItems.get(i)));
        }
        else {
            viewHolder.mText.setTextColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.font_list_row, viewGroup, false);

        return new ViewHolder(view);

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RadioButton  mRadio;
        public TextView mText;

        public ViewHolder(View v) {
            super(v);
            mText = (TextView) v.findViewById(R.id.font_name_textview);
            mRadio = (RadioButton) v.findViewById(R.id.radio);

            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedItem = getAdapterPosition();
                    // Every row is rebound, not just the clicked one, so the row that was checked
                    // before is unchecked and turns white again.
                    notifyItemRangeChanged(0, mItems.size());
                    EditEventActivity.sFontModel.setFontName(mItems.get(mSelectedItem));
                }
            };

            itemView.setOnClickListener (l);
            mRadio.setOnClickListener(l);
        }

    }

}
