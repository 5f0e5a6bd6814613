/*
 * Flattens a map from section name to events into one ArrayAdapter list of header rows and event
 * rows for PinnedSectionListView. generateEventList builds the rows, in the map's key iteration
 * order, each header followed by its events. getView colors the headers, and isItemViewTypePinned
 * marks the header type as the one that stays pinned.
 */
package countdown.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import countdown.app.R;
import countdown.app.layouts.PinnedSectionListView;
import countdown.app.models.CalendarEventModel;
import countdown.app.models.CalendarItemModel;
import countdown.app.utils.CountDownUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PinnedSectionListAdapter extends ArrayAdapter<CalendarItemModel> implements PinnedSectionListView.PinnedSectionListAdapter {

    private Map<String, List<CalendarEventModel>> mEventMap = null;
    /**
     * Header background colors, cycled by section index.
     */
    private final int[] COLORS = new int[]{R.color.green_light, R.color.orange_light, R.color.blue_light, R.color.red_light};
    private Context mContext;

    public PinnedSectionListAdapter(Context context, int layoutResource, int textViewResourceId, Map<String, List<CalendarEventModel>> eventMap) {
        super(context, layoutResource, textViewResourceId);
        mEventMap = eventMap;
        mContext = context;
        generateEventList(false);
    }

    /**
     * Only replaces the map; the rows change after generateEventList(true) is called.
     */
    public void setEventMap(Map<String, List<CalendarEventModel>> eventMap) {
        mEventMap = eventMap;
    }

    // Item type 1 is a section header, 0 an event row
    public void generateEventList(boolean clear) {
        // The constructor passes false because the list is still empty then; calling with false
        // later appends a second copy of every row.
        if (clear) {
            clear();
        }
        if (mEventMap != null && mEventMap.size() > 0) {
            // sectionPosition counts keys and listPosition counts all rows. For example,
            // {A:[e1,e2], B:[e3]} gives A(0,0), e1(0,1), e2(0,2), B(1,3), e3(1,4).
            int sectionPosition = 0, listPosition = 0;
            Iterator iterator = mEventMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                CalendarItemModel section = new CalendarItemModel(CalendarItemModel.SECTION, key, null);
                section.sectionPosition = sectionPosition;
                section.listPosition = listPosition++;
                onSectionAdded(section, sectionPosition);
                add(section);
                List<CalendarEventModel> eventList = mEventMap.get(key);
                // A key mapped to null still gets a header row, with no event rows under it.
                if (eventList != null) {
                    Iterator<CalendarEventModel> iterator1 = eventList.iterator();
                    while (iterator1.hasNext()) {
                        CalendarEventModel model = iterator1.next();
                        CalendarItemModel item = new CalendarItemModel(CalendarItemModel.ITEM, model.getEventName(), model);
                        item.sectionPosition = sectionPosition;
                        item.listPosition = listPosition++;
                        add(item);
                    }
                }
                sectionPosition++;
            }
        }
    }

    protected void onSectionAdded(CalendarItemModel section, int sectionPosition) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the root of the row layout to be a TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);

        view.setTextColor(Color.WHITE);
        if (CountDownUtils.isTablet(mContext)) {
            view.setTextSize(22);
        } else {
            view.setTextSize(18);
        }
        view.setTag("" + position);
        CalendarItemModel item = getItem(position);
        view.setText(item.getItemName());
        if (item.getItemType() == CalendarItemModel.SECTION) {
            // For example, section index 5 gives 5 % 4 = 1, the second color. Only headers are
            // colored, and since there are two view types, an event row never reuses a header's
            // view.
            view.setBackgroundColor(ContextCompat.getColor(mContext, (COLORS[item.sectionPosition % COLORS.length])));
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Item types returned by getItemViewType must fall in 0 to 1 for ListView recycling to
        // work.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getItemType();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == CalendarItemModel.SECTION;
    }
}
