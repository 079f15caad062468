/*
 * Walks each list screen reachable from the menu. loaded waits until the adapter holds the
 * expected number of rows. A tap then opens the details screen, whose title, date, content, image
 * and share or browser link are checked, and back must start the parent list again. The last two
 * tests set each details screen's public static postModel through reflection: a null post makes
 * setup finish the screen, and a set post lets back start the parent and finish the screen.
 */
package com.beltatra.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The list screens reached from the menu, their detail screens, share links and back. */
public class ListScreensTest extends AppTest {

    /**
     * Every list here fills asynchronously, so a tap made before the count matches could hit a
     * missing row.
     */
    private static <T extends android.app.Activity> AdapterView<?> loaded(T activity, int listId, int rows) {
        AdapterView<?> list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return list;
    }

    @Test
    public void goldenEraListOpensTheTappedPostWithItsContentAndImage() {
        GoldenEraActivity list = Robolectric.buildActivity(GoldenEraActivity.class).setup().get();
        // Position 1 is the second post, and the details screen must show that post's title.
        tap(loaded(list, R.id.post_list, 3), 1);
        GoldenEraDetailsActivity details = opened(list, GoldenEraDetailsActivity.class);
        // The toolbar and the body both show the post title.
        assertEquals("The first manifesto", text(details, R.id.tvToolbarTitle));
        assertEquals("The first manifesto", text(details, R.id.post_title));
        assertEquals("2026-12-02", text(details, R.id.post_date));
        String content = text(details, R.id.post_content);
        // The HTML content is shown as plain text: it starts with the post text and keeps no
        // paragraph tags.
        assertTrue(content, content.startsWith("The first manifesto. Report 1002"));
        assertFalse(content, content.contains("<p>"));
        ImageView image = details.findViewById(R.id.postImg);
        // The post image loads asynchronously, so the test waits until the ImageView has a
        // drawable.
        waitFor(() -> image.getDrawable() != null);

        details.findViewById(R.id.fab).performClick();
        assertEquals("http://portal.example/the-first-manifesto", HomeFeedsTest.sharedText(details));
        // Back from a details screen starts its list screen again rather than only closing.
        details.onBackPressed();
        opened(details, GoldenEraActivity.class);
    }

    @Test
    public void pointBlankListOpensTheTappedPost() {
        PointBlankActivity list = Robolectric.buildActivity(PointBlankActivity.class).setup().get();
        tap(loaded(list, R.id.post_list, 3), 2);
        PointBlankDetailsActivity details = opened(list, PointBlankDetailsActivity.class);
        assertEquals("Why the bridge was delayed", text(details, R.id.post_title));
        details.findViewById(R.id.fab).performClick();
        assertEquals("http://news.example/why-the-bridge-was-delayed", HomeFeedsTest.sharedText(details));
        details.onBackPressed();
        opened(details, PointBlankActivity.class);
    }

    @Test
    public void mediaCoverageDetailsOpenThePostLinkInTheBrowser() {
        MediaCoverageActivity list = Robolectric.buildActivity(MediaCoverageActivity.class).setup().get();
        tap(loaded(list, R.id.post_list, 3), 0);
        MediaCoverageDetailsActivity details = opened(list, MediaCoverageDetailsActivity.class);
        assertEquals("Interview on evening news", text(details, R.id.post_title));
        // txt opens the post link in a browser through ACTION_VIEW instead of a share chooser.
        details.findViewById(R.id.txt).performClick();
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://news.example/interview-on-evening-news", view.getDataString());
        details.onBackPressed();
        // Here back is only checked to finish the screen; no started parent is asserted.
        assertTrue(details.isFinishing());
    }

    @Test
    public void galleryGridOpensMediaDetailsAndBackLeadsToTheGallery() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        tap(loaded(gallery, R.id.gvGalleries, 3), 1);
        MediaDetailsActivity details = opened(gallery, MediaDetailsActivity.class);
        assertEquals("Radio talk on farming", text(details, R.id.post_title));
        details.onBackPressed();
        opened(details, GalleryActivity.class);
    }

    @Test
    public void menuListsTheHomeIssuePostsAndOpensTheTappedOne() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        tap(loaded(menu, R.id.post_list, 3), 1);
        HomePostDetailsActivity details = opened(menu, HomePostDetailsActivity.class);
        assertEquals("Roads before the monsoon", text(details, R.id.post_title));
        details.onBackPressed();
        opened(details, MenuActivity.class);
    }

    @Test
    public void issuesShowOneTabPerCategoryWithItsPosts() {
        IssueActivity issues = Robolectric.buildActivity(IssueActivity.class).setup().get();
        android.support.design.widget.TabLayout tabs = issues.findViewById(R.id.tabs);
        // Tabs come from the fetched categories, so their count is awaited. The two categories
        // appear as two tabs, in the order asserted below.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Water", tabs.getTabAt(0).getText().toString());
        assertEquals("Roads", tabs.getTabAt(1).getText().toString());
        AdapterView<?> roads = page(issues, 1).findViewById(R.id.post_list);
        // There is no wait here: the Roads page is expected to have its rows once the tabs exist.
        assertEquals(3, roads.getAdapter().getCount());
        tap(roads, 2);
        IssuePostDetailsActivity details = opened(issues, IssuePostDetailsActivity.class);
        assertEquals("Footpaths near schools", text(details, R.id.post_title));
    }

    /** A detail screen recreated after the process was killed in the background has no post: it closes. */
    @Test
    public void detailScreensWithoutTheirPostClose() throws Exception {
        for (Class<?> screen : new Class<?>[] {GoldenEraDetailsActivity.class, HomePostDetailsActivity.class,
                IssuePostDetailsActivity.class, MediaCoverageDetailsActivity.class, MediaDetailsActivity.class,
                PointBlankDetailsActivity.class, PostDetails1Activity.class, PostDetailsActivity.class,
                TeleguPostDetailsActivity.class, UrduPostDetailsActivity.class}) {
            // The static field is cleared through reflection so that one loop covers all ten
            // classes.
            screen.getField("postModel").set(null, null);
            Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
            // The simple name labels a failing assertion with the screen that stayed open.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }

    /** Back opens the screen's parent and closes the screen, so repeated back presses leave the app. */
    @Test
    public void backOpensTheParentAndClosesTheScreen() throws Exception {
        // Each pair holds a screen and the activity its back press must start.
        Class<?>[][] screens = {
                {GoldenEraDetailsActivity.class, GoldenEraActivity.class},
                {PointBlankDetailsActivity.class, PointBlankActivity.class},
                {HomePostDetailsActivity.class, MenuActivity.class},
                {IssuePostDetailsActivity.class, IssueActivity.class},
                {MediaDetailsActivity.class, GalleryActivity.class},
                {GoldenEraActivity.class, MenuActivity.class}, {PointBlankActivity.class, MenuActivity.class},
                {MediaCoverageActivity.class, MenuActivity.class}, {GalleryActivity.class, MenuActivity.class},
                {IssueActivity.class, MenuActivity.class}, {JoinTeamActivity.class, MenuActivity.class},
                {LaunguageChangeActivity.class, HomeActivity.class}, {MenuActivity.class, HomeActivity.class}};
        for (Class<?>[] pair : screens) {
            // Only details screens get a post, because without one they finish during setup before
            // back can be pressed.
            if (pair[0].getSimpleName().endsWith("DetailsActivity")) {
                pair[0].getField("postModel").set(null, FormSubmitTest.post("1002"));
            }
            Activity screen = Robolectric.buildActivity(pair[0].asSubclass(Activity.class)).setup().get();
            screen.onBackPressed();
            // The next started intent is the one the back press started, and its component must be
            // the parent.
            assertEquals(pair[1].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(pair[0].getSimpleName(), screen.isFinishing());
        }
    }
}
