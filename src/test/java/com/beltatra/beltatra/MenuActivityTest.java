package com.beltatra.beltatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuActivityTest extends AppTest {

    @Test
    public void eachEntryStartsItsScreen() {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        int[] ids = {R.id.tvHome, R.id.tvGoldenEra, R.id.tvPointBlank, R.id.tvMediaCoverage,
                R.id.tvGallery, R.id.tvIssues, R.id.tvJoinTeam, R.id.tvLanguage};
        Class<?>[] screens = {HomeActivity.class, GoldenEraActivity.class, PointBlankActivity.class,
                MediaCoverageActivity.class, GalleryActivity.class, IssueActivity.class,
                JoinTeamActivity.class, LaunguageChangeActivity.class};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        activity.findViewById(R.id.btnImgBack).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
