package com.weltatro.locationdetector.lib.listeners;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

/**
 * Shows the tab's fragment in the activity's fragment container while the tab is selected. The
 * fragment is created on first selection, tagged with the tab text, and later only attached and
 * detached, so it keeps its state between selections.
 */
public class CommonTabListener<T extends Fragment> implements ActionBar.TabListener {

    private final Activity activity;
    private final String tabText;
    private final Class<T> clazz;
    private Fragment fragment;

    public CommonTabListener(Activity activity, String tabText, Class<T> clazz) {
        this.activity = activity;
        this.tabText = tabText;
        this.clazz = clazz;

        // A re-created activity may already hold this tab's fragment, restored attached. It is
        // detached here so that only the selected tab's fragment shows.
        fragment = activity.getFragmentManager().findFragmentByTag(tabText);
        if (fragment != null && !fragment.isDetached()) {
            activity.getFragmentManager().beginTransaction().detach(fragment).commit();
        }
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment == null) {
            fragment = Fragment.instantiate(activity, clazz.getName());
            ft.add(R.id.fragmentContainer, fragment, tabText);
        } else {
            ft.attach(fragment);
        }
        ActionBarTabManager.getInstance().onTabSelected(tabText);
        ActionBarTabManager.getInstance().removeOtherTemporary(tabText);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        if (fragment != null) {
            // Detached at once: in the tab's transaction the next fragment would start first,
            // while this view still holds the ids that both layouts share (tipText and others).
            activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
