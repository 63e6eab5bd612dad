package com.weltatro.locationdetector.advanced.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.weltatro.locationdetector.advanced.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void showsNineTabsInOrderAndRedIndicatorWithoutFix() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        int[] names = {R.string.gotoDetectorScreen, R.string.gotoLocationList, R.string.gotoFavoritesList,
                R.string.gotoSightseeingList, R.string.gotoMap, R.string.goto_add_location,
                R.string.gotoCompass, R.string.gotoConfig, R.string.gotoHelp};
        ActionBar actionBar = activity.getActionBar();
        assertEquals(names.length, actionBar.getTabCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(activity.getString(names[i]), actionBar.getTabAt(i).getText());
        }
        ColorDrawable indicator = (ColorDrawable) activity.findViewById(R.id.gpsIndicator).getBackground();
        assertEquals(Color.RED, indicator.getColor());
    }
}
