/*
 * Builds the drawer list from the shared event list and reports taps by adapter position. A single
 * click listener is put on each row when it attaches and taken off when it detaches. setUp must
 * run after the fragment's view exists, because it finds the container in the activity and links
 * the toggle to the DrawerLayout. Until setUp runs, a tap is still reported but does not close the
 * drawer. The static sAdapter lets other screens refresh the rows through updateDrawer, and
 * onDestroyView clears it only while it still points to this fragment's adapter.
 */
package countdown.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import countdown.app.R;
import countdown.app.adapters.NavigationDrawerAdapter;
import countdown.app.utils.CountDownUtils;

/**
 * The navigation drawer of the main screen: one row per saved event, showing its countdown. A
 * tapped row closes the drawer and is reported to the FragmentDrawerListener.
 */
public class FragmentDrawer extends Fragment {

    /**
     * The adapter of the drawer on screen, so updateDrawer can reach it from any screen; null
     * while no drawer exists.
     */
    private static NavigationDrawerAdapter sAdapter;

    /**
     * Kept so the click listener can turn a tapped row view into its adapter position.
     */
    private RecyclerView mRecyclerView;
    private NavigationDrawerAdapter mAdapter;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mContainerView;
    /**
     * Null until setDrawerListener is called; taps are then ignored after the drawer closes.
     */
    private FragmentDrawerListener mDrawerListener;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    /**
     * Rebinds the drawer rows to the current event list; does nothing while no drawer exists.
     */
    public static void updateDrawer() {
        if (sAdapter != null) {
            sAdapter.updateNavigationDrawer(CountDownUtils.getEventList());
        }
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        mDrawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mRecyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);
        mAdapter = new NavigationDrawerAdapter(getActivity(), CountDownUtils.getEventList());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(mAdapter);
        // Listeners are set as rows attach, not in the adapter, so recycled rows always carry
        // mRowClickListener and lose it once they leave the window.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(mRowClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
        // The newest drawer's adapter is published here, replacing any older one.
        sAdapter = mAdapter;
        return layout;
    }

    private final View.OnClickListener mRowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // NO_POSITION comes back for a row that is being removed or whose data changed before
            // the next layout; such taps are dropped.
            int position = mRecyclerView.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // mDrawerLayout stays null until setUp runs.
            if (mDrawerLayout != null) {
                mDrawerLayout.closeDrawer(mContainerView);
            }
            if (mDrawerListener != null) {
                mDrawerListener.onDrawerItemSelected(view, position);
            }
        }
    };

    /**
     * Ties the drawer to the toolbar: its navigation button opens and closes the drawer, and the
     * rows are rebound whenever the drawer opens so their figures are current.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        mContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebinding on every open refreshes the countdown figures, which change over time
                // even when the list does not.
                mAdapter.notifyDataSetChanged();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState is posted so that it runs after the DrawerLayout has laid out and restored its
        // open or closed state, which keeps the toggle icon in step.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The check keeps a newer drawer's adapter published when an older view is destroyed after
        // the newer one was created.
        if (sAdapter == mAdapter) {
            sAdapter = null;
        }
        // Removes the toggle, which holds this fragment's activity and toolbar, from a
        // DrawerLayout that may outlive this view.
        if (mDrawerLayout != null && mDrawerToggle != null) {
            mDrawerLayout.removeDrawerListener(mDrawerToggle);
        }
    }
}
