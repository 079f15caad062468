/*
 * Checks that HomeActivity chooses its tabs from the language code stored under Preferences.LANG,
 * and that the menu button starts MenuActivity. homeWithLanguage stores the code before building
 * the activity, because the tabs are created during setup. tabTitles joins the tab texts with a
 * bar so that a whole set can be compared in one assertion.
 */
package com.beltatra.beltatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;

import com.beltatra.beltatra.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class HomeActivityTest extends AppTest {

    private static String tabTitles(HomeActivity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // A bar goes before every title except the first: tabs A, B and C give "A|B|C".
            sb.append(i == 0 ? "" : "|").append(tabs.getTabAt(i).getText());
        }
        return sb.toString();
    }

    private static HomeActivity homeWithLanguage(String lang) {
        new Preferences(RuntimeEnvironment.getApplication())
                .storeStringPreference(RuntimeEnvironment.getApplication(), Preferences.LANG, lang);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void tabsFollowTheStoredLanguage() {
        // This activity is built before the test stores any code, and it shows the same tabs as
        // code 1 below.
        assertEquals("Latest Update|Press Release|Media Coverage|Golden Era|Gallery",
                tabTitles(Robolectric.buildActivity(HomeActivity.class).setup().get()));
        assertEquals("Telugu 1|Telugu 2|Telugu 3|Telugu 4|Telugu 5", tabTitles(homeWithLanguage("2")));
        // Code 3 gives a single tab.
        assertEquals("Urdu", tabTitles(homeWithLanguage("3")));
        assertEquals("Latest Update|Press Release|Media Coverage|Golden Era|Gallery", tabTitles(homeWithLanguage("1")));
    }

    @Test
    public void menuButtonOpensMenu() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        activity.findViewById(R.id.btnImgMenu).performClick();
        assertEquals(MenuActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
