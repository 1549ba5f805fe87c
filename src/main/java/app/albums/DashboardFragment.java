/*
 * Hosts a bottom space navigation bar and swaps the screen above it, in the fragment_dash
 * container, between home, categories and latest lists. Every swap goes through showFragment. A
 * search title hides the current fragment and adds the new one with a back-stack entry, while any
 * other title replaces the content without one. Each call also sets the action bar title.
 * onCreateView builds the bar, shows HomeFragment first, and maps taps, reselections and the
 * centre button to new fragment instances.
 */
package app.albums;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.irfaan008.irbottomnavigation.SpaceNavigationView;
import com.irfaan008.irbottomnavigation.SpaceItem;
import com.irfaan008.irbottomnavigation.SpaceOnClickListener;
import com.evnolia.ringtone22.MainActivity;
import com.evnolia.ringtone22.R;
import com.evnolia.utils.ApiHelper;

public class DashboardFragment extends Fragment {

    /**
     * Static, so it holds the bar of the most recently created instance and is shared by all
     * instances.
     */
    static SpaceNavigationView navigationView;
    private FragmentManager fragmentManager;
    ApiHelper apiHelper;

    /**
     * Needs fragmentManager, set in onCreateView, and a MainActivity host for the title. For the
     * search title, it hides the fragment at the list index equal to the back-stack depth and adds
     * the new one, so Back returns to it. Any other title replaces the content and discards the
     * previous screen.
     */
    public void showFragment(Fragment fragment, String title) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        if (title.equals(getString(R.string.search))) {
            ft.hide(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount()));
            ft.add(R.id.fragment_dash, fragment, title);
            ft.addToBackStack(title);
        } else {
            ft.replace(R.id.fragment_dash, fragment, title);
        }
        ft.commit();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        setHasOptionsMenu(true);
        fragmentManager = getParentFragmentManager();
        apiHelper = new ApiHelper(getActivity());
        navigationView = (SpaceNavigationView) view.findViewById(R.id.space);
        // Restores the bar's saved selection before items are added.
        navigationView.initWithSaveInstanceState(savedInstanceState);
        // Two items are added, at indexes 0 and 1; the centre button is handled separately through
        // onCentreButtonClick.
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.home), R.mipmap.ic_home_bottom));
        navigationView.addSpaceItem(new SpaceItem(getString(R.string.categories), R.mipmap.ic_categories));
        // When ApiHelper's shouldHideView returns true, view1 is removed from the layout.
        if (apiHelper.shouldHideView()) {
            view.findViewById(R.id.view1).setVisibility(View.GONE);
        }
        // Home is shown on every creation of the view, before any bar callback runs.
        showFragment(new HomeFragment(), getString(R.string.home));
        navigationView.setSpaceOnClickListener(
                new SpaceOnClickListener() {
                    @Override
                    public void onItemClick(int index, String title) {
                        Fragment fragment = null;
                        String nm = null;
                        switch (index) {
                            case 0:
                                fragment = new HomeFragment();
                                nm = getString(R.string.home);
                                break;

                            case 1:
                                fragment = new CategoryFragment();
                                nm = getString(R.string.categories);
                                break;

                            // Any index other than 0, 1 or 3 returns without changing the screen.
                            case 3:
                                fragment = new LatestFragment();
                                nm = getString(R.string.latest);
                                break;

                            default:
                                return;
                        }
                        showFragment(fragment, nm);
                    }

                    @Override
                    public void onCentreButtonClick() {
                        // The centre button always opens a new LatestFragment under the latest
                        // title.
                        Fragment fragment = new LatestFragment();
                        showFragment(fragment, getString(R.string.latest));
                    }

                    @Override
                    public void onItemReselected(int index, String title) {
                        // Same mapping as onItemClick, so both callbacks build a fresh fragment rather
                        // than reusing the shown one.
                        Fragment fragment = null;
                        String nm = null;
                        switch (index) {
                            case 0:
                                fragment = new HomeFragment();
                                nm = getString(R.string.home);
                                break;
                            case 1:
                                fragment = new CategoryFragment();
                                nm = getString(R.string.categories);
                                break;
                            case 3:
                                fragment = new LatestFragment();
                                nm = getString(R.string.latest);
                                break;
                            default:
                                return;
                        }
                        showFragment(fragment, nm);
                    }
                });
        return view;
    }
}
