package countdown.app.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import countdown.app.fragments.FirstFragment;
import countdown.app.models.CountDownEventModel;
import countdown.app.utils.CountDownUtils;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // Each page is built from the event list as it is at the time of the call.
        List<CountDownEventModel> modelList = CountDownUtils.getEventList();

        return modelList != null ?
            FirstFragment.newInstance(modelList.get(position)) : null;
    }

    /**
     * Pages are kept under their event's id, so a page that moves or is removed is not reused for
     * another event.
     */
    @Override
    public long getItemId(int position) {
        return CountDownUtils.getEventList().get(position).getEventId();
    }

    /**
     * A page kept from before shows its event as loaded now, so data loaded again (a restore from
     * Drive) shows on it.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FirstFragment fragment = (FirstFragment) super.instantiateItem(container, position);
        fragment.mEventModel = CountDownUtils.getEventList().get(position);
        return fragment;
    }

    /**
     * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so edited
     * or removed events show up.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return CountDownUtils.getEventList().size();
    }
}
