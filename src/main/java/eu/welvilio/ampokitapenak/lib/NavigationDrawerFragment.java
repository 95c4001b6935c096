/*
 * Builds the drawer's list in code and turns each pick, from a tap or from setUp, into a call on
 * the hosting activity with a DrawerMenu constant. The list position is used as the constant's
 * index, so the adapter's rows must follow DrawerMenu's declaration order. setUp has to run after
 * onAttach and onCreateView, because it uses getActivity() and sends the stored position through
 * mCallbacks.
 */
package eu.welvilio.ampokitapenak.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.welvilio.ampokitapenak.lib.menu.DrawerAdapter;
import eu.welvilio.ampokitapenak.lib.menu.DrawerMenu;

/**
 * The drawer of MainActivity. It lists the DrawerMenu items and hands the chosen one to the
 * activity; the first item is chosen when the drawer is set up, so the trips list shows.
 */
public class NavigationDrawerFragment extends Fragment {

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(DrawerMenu menu);
    }

    private NavigationDrawerCallbacks mCallbacks;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;
    /**
     * Kept between picks so that setUp re-sends the last chosen item; it starts at 0, the first
     * DrawerMenu constant.
     */
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDrawerListView = new ListView(getActivity());
        mDrawerListView.setBackgroundColor(Color.WHITE);
        mDrawerListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mDrawerListView.setAdapter(new DrawerAdapter(getActivity()));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        selectItem(mCurrentSelectedPosition);
    }

    public boolean isDrawerOpen() {
        // False until setUp has supplied a DrawerLayout.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void selectItem(int position) {
        mCurrentSelectedPosition = position;
        // These null checks let selectItem run before the list or the drawer exists; the callback
        // below still fires.
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        // A position outside DrawerMenu's range throws ArrayIndexOutOfBoundsException here, after
        // the fields above have already changed.
        mCallbacks.onNavigationDrawerItemSelected(DrawerMenu.values()[position]);
    }
}
