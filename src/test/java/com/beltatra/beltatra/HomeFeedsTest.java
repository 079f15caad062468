/*
 * Exercises the home screen's feed tabs for each language code. Each feed page is awaited until
 * its header title appears. Then the header date, the row count and the first row are compared,
 * and a tap on the header or a row must open the matching details screen with the right title.
 * homeScreen stores the language and returns the controller, so one test can destroy the screen.
 * Other tests check the share intent a details screen builds, that the Golden Era tab is
 * unaffected by other list screens loading first, and that destroyed screens leave no Volley
 * threads alive.
 */
package com.beltatra.beltatra;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltatra.beltatra.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** The home tabs against the stand-in portal: header post, list, and the post a tap opens. */
public class HomeFeedsTest extends AppTest {

    private static HomeActivity home(String lang) {
        return homeScreen(lang).get();
    }

    /**
     * Returns the controller rather than the activity so the caller can drive pause, stop and
     * destroy, as closedScreensStopTheirRequestQueues does.
     */
    static ActivityController<HomeActivity> homeScreen(String lang) {
        new Preferences(RuntimeEnvironment.getApplication())
                .storeStringPreference(RuntimeEnvironment.getApplication(), Preferences.LANG, lang);
        return Robolectric.buildActivity(HomeActivity.class).setup();
    }

    /** Waits for the feed, then checks the header post and the rows. */
    private static void checkFeedPage(View page, String firstTitle, String firstDate, int rows) {
        // The header title is the sign that the feed arrived. The date, count and first row are
        // read only after it, so they are not taken from an empty page.
        waitFor(() -> text(page, R.id.txt1).equals(firstTitle));
        assertEquals(firstDate, text(page, R.id.txt2));
        ListView list = page.findViewById(R.id.post_list);
        assertEquals(rows, list.getAdapter().getCount());
        // getView with a null convertView builds a fresh view for row 0. Its title must match the
        // header, so the header and the list start with the same post.
        assertEquals(firstTitle, text(list.getAdapter().getView(0, null, list), R.id.tvPostTitle));
    }

    @Test
    public void englishFeedTabsShowTheirPostsAndTheHeaderOpensThePost() {
        HomeActivity home = home("1");
        String[] firstTitles = {"Straight answers on the budget", "Statement on flood relief",
                "Interview on evening news", "Founding rally remembered"};
        String[] firstDates = {"2026-12-04", "2026-12-10", "2026-12-07", "2026-12-01"};
        // Aligned by index with firstTitles: tabs 0 and 3 open PostDetailsActivity, and tabs 1 and
        // 2 open PostDetails1Activity.
        Class<?>[] details = {PostDetailsActivity.class, PostDetails1Activity.class,
                PostDetails1Activity.class, PostDetailsActivity.class};
        // Only the first four tabs are feeds checked here; index 4 is the gallery grid, tested
        // below.
        for (int i = 0; i < firstTitles.length; i++) {
            View page = page(home, i);
            checkFeedPage(page, firstTitles[i], firstDates[i], 3);
            // rel1 is the header area, and clicking it must open the details screen of the header
            // post.
            page.findViewById(R.id.rel1).performClick();
            Activity opened = opened(home, details[i].asSubclass(Activity.class));
            assertEquals(firstTitles[i], text(opened, R.id.post_title));
        }
    }

    @Test
    public void galleryTabShowsTheMediaGridAndOpensTheTappedPost() {
        HomeActivity home = home("1");
        View page = page(home, 4);
        AdapterView<?> grid = page.findViewById(R.id.gvGalleries);
        // The grid fills asynchronously, so the tap waits until all three items are present.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        // Position 2 is the third item.
        tap(grid, 2);
        assertEquals("Newspaper feature on youth", text(opened(home, PostDetails1Activity.class), R.id.post_title));
    }

    @Test
    public void teluguTabsShowTheirCategoriesAndShareThePostLink() {
        HomeActivity home = home("2");
        // Tab 1 is left out here, as it is in rowsOpenThePostTheyShow.
        int[] tabs = {0, 2, 3, 4};
        String[] firstTitles = {"Telugu news: district meeting", "Telugu politics: assembly session",
                "Telugu culture: harvest festival", "Telugu youth: sports meet"};
        String[] firstDates = {"2026-12-22", "2026-12-25", "2026-12-28", "2026-12-03"};
        for (int i = 0; i < tabs.length; i++) {
            checkFeedPage(page(home, tabs[i]), firstTitles[i], firstDates[i], 3);
        }
        page(home, 2).findViewById(R.id.rel1).performClick();
        TeleguPostDetailsActivity details = opened(home, TeleguPostDetailsActivity.class);
        assertEquals("Telugu politics: assembly session", text(details, R.id.post_title));
        // The fab starts a share chooser. sharedText unpacks it and returns the post link it
        // carries.
        details.findViewById(R.id.fab).performClick();
        assertEquals("http://posts.example/telugu/?p=1025", sharedText(details));
    }

    @Test
    public void urduTabShowsItsPostsAndSharesThePostLink() {
        HomeActivity home = home("3");
        View page = page(home, 0);
        checkFeedPage(page, "Urdu news: city council", "2026-12-06", 3);
        page.findViewById(R.id.rel1).performClick();
        UrduPostDetailsActivity details = opened(home, UrduPostDetailsActivity.class);
        details.findViewById(R.id.fab).performClick();
        assertEquals("http://posts.example/urdu/?p=1034", sharedText(details));
    }

    /** Taps the first and the last row of each home feed tab; each opens the post it shows. */
    @Test
    public void rowsOpenThePostTheyShow() {
        // Each row holds the language code, the tab index, the expected details class, the first
        // row's title and the third row's title.
        Object[][] tabs = {
                {"1", 0, PostDetailsActivity.class, "Straight answers on the budget", "Why the bridge was delayed"},
                {"1", 1, PostDetails1Activity.class, "Statement on flood relief", "Response to the census report"},
                {"1", 2, PostDetails1Activity.class, "Interview on evening news", "Newspaper feature on youth"},
                {"1", 3, PostDetailsActivity.class, "Founding rally remembered", "Veterans share old letters"},
                {"2", 0, TeleguPostDetailsActivity.class, "Telugu news: district meeting", "Telugu news: health camp"},
                {"2", 2, TeleguPostDetailsActivity.class, "Telugu politics: assembly session", "Telugu politics: town hall"},
                {"2", 3, TeleguPostDetailsActivity.class, "Telugu culture: harvest festival", "Telugu culture: book fair"},
                {"2", 4, TeleguPostDetailsActivity.class, "Telugu youth: sports meet", "Telugu youth: debate finals"},
                {"3", 0, UrduPostDetailsActivity.class, "Urdu news: city council", "Urdu news: school results"},
        };
        for (Object[] tab : tabs) {
            // A fresh home screen is built for each row, because the stored language decides which
            // tabs exist.
            HomeActivity home = home((String) tab[0]);
            Class<? extends Activity> details = ((Class<?>) tab[2]).asSubclass(Activity.class);
            ListView list = page(home, (Integer) tab[1]).findViewById(R.id.post_list);
            // Both taps rely on exactly three rows, so position 2 is the last row.
            waitFor(() -> list.getAdapter().getCount() == 3);
            tap(list, 0);
            assertEquals(tab[3], text(opened(home, details), R.id.post_title));
            tap(list, 2);
            assertEquals(tab[4], text(opened(home, details), R.id.post_title));
        }
    }

    @Test
    public void goldenEraTabStillShowsGoldenEraPostsAfterTheListScreensLoaded() {
        // Each list screen is fully loaded before the home screen is built, so tab 3 must still
        // show Golden Era posts after the other feeds were fetched.
        for (Class<? extends Activity> screen : new Class[] {GalleryActivity.class, MediaCoverageActivity.class, PointBlankActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // GalleryActivity shows a grid under gvGalleries; the other screens use post_list.
            AdapterView<?> list = activity.findViewById(screen == GalleryActivity.class ? R.id.gvGalleries : R.id.post_list);
            waitFor(() -> list.getAdapter().getCount() == 3);
        }
        View page = page(home("1"), 3);
        checkFeedPage(page, "Founding rally remembered", "2026-12-01", 3);
    }

    /**
     * Counts live threads whose class is in the com.android.volley package. A Volley request queue
     * runs its dispatchers on such threads.
     */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getClass().getName().startsWith("com.android.volley.")).count();
    }

    /** Closed feed tabs and detail screens leave none of their request queues' threads running. */
    @Test
    public void closedScreensStopTheirRequestQueues() throws Exception {
        // The baseline is taken first, so threads left by earlier tests do not count against this
        // one.
        long before = volleyThreads();
        ActivityController<HomeActivity> home = homeScreen("2");
        // Every one of the five tab pages is opened before the home screen is destroyed.
        for (int i = 0; i < 5; i++) {
            page(home.get(), i);
        }
        home.pause().stop().destroy();
        for (Class<?> screen : new Class<?>[] {PostDetailsActivity.class, TeleguPostDetailsActivity.class, UrduPostDetailsActivity.class}) {
            // postModel is a public static field on each details screen. Reflection lets one loop
            // serve all three classes, and without a post the screen would finish during setup.
            screen.getField("postModel").set(null, FormSubmitTest.post("1004"));
            Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().pause().stop().destroy();
        }
        // Threads end asynchronously after destroy, so the count is polled until it is back at or
        // below the baseline.
        waitFor(() -> volleyThreads() <= before);
    }

    /**
     * Expects the next started intent to be an ACTION_CHOOSER wrapping an ACTION_SEND intent, and
     * returns that intent's EXTRA_TEXT. ListScreensTest uses it as well.
     */
    static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
