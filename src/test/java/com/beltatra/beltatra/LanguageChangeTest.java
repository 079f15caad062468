/*
 * Checks that LaunguageChangeActivity ticks the stored language by showing img1, img2 or img3, and
 * that tapping a row stores that row's code and starts HomeActivity. A second activity is built
 * after code 2 is stored, because the tick is set when the screen is set up.
 */
package com.beltatra.beltatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.beltatra.beltatra.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LanguageChangeTest extends AppTest {

    @Test
    public void storedLanguageIsTickedAndATapStoresAnother() {
        LaunguageChangeActivity activity = Robolectric.buildActivity(LaunguageChangeActivity.class).setup().get();
        // Nothing stored yet: no tick.
        assertEquals(View.GONE, activity.findViewById(R.id.img1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img3).getVisibility());

        new Preferences(activity).storeStringPreference(activity, Preferences.LANG, "2");
        activity = Robolectric.buildActivity(LaunguageChangeActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.img1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img3).getVisibility());

        // rel3 is the third language row. The tap stores code 3 and opens the home screen.
        activity.findViewById(R.id.rel3).performClick();
        assertEquals("3", new Preferences(activity).getStringPreference(activity, Preferences.LANG));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
