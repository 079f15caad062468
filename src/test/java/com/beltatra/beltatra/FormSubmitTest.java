/*
 * Drives the comment forms of four post details screens and the join-team form from typing to the
 * server's answer. submit fills each EditText with the value at the same index, clicks btn_submit,
 * waits for an alert dialog and returns its message. commentIsAccepted then reads the last map
 * recorded by stub and checks the action, the post id and each field value, and checks that every
 * field was emptied. Each test sets the screen's static postModel before building the activity,
 * because setup reads it. The refused case checks that no request was recorded and that the typed
 * text is still there.
 */
package com.beltatra.beltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.beltatra.beltatra.model.PostModel;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Filled forms reach the stand-in portal; its answer shows in a dialog. */
public class FormSubmitTest extends AppTest {

    /**
     * ids and values are paired by index, so values must be at least as long as ids; a shorter
     * array throws ArrayIndexOutOfBoundsException.
     */
    private static String submit(Activity activity, int[] ids, String[] values) {
        for (int i = 0; i < ids.length; i++) {
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        }
        activity.findViewById(R.id.btn_submit).performClick();
        // The answer arrives asynchronously. Until a dialog exists, getLatestAlertDialog returns
        // null and the shadowOf call below would fail.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * COMMENT_IDS and COMMENT line up by position: the first value goes into the name field, the
     * second into email and the third into comment.
     */
    private static final int[] COMMENT_IDS = {R.id.name, R.id.email, R.id.comment};
    private static final String[] COMMENT = {"Asha", "asha@example.org", "Well written."};

    /**
     * Only the id varies, and the title and post name are built from it: id 1002 gives the title
     * "Post 1002" and the name "post-1002". The method is package-private so HomeFeedsTest and
     * ListScreensTest can preload their details screens with it.
     */
    static PostModel post(String id) {
        PostModel post = new PostModel();
        post.setId(id);
        post.setPost_title("Post " + id);
        post.setPost_date("2026-12-01");
        post.setPost_img("2026/12/golden_era-1.png");
        post.setPost_content("<p>Text</p>");
        post.setPost_name("post-" + id);
        return post;
    }

    private static void commentIsAccepted(Activity activity, String postId) {
        String message = submit(activity, COMMENT_IDS, COMMENT);
        assertTrue(message, message.startsWith("Thank you"));
        // The last entry of stub.received() is the most recent request, read as field name to
        // value.
        Map<String, String> received = stub.received().get(stub.received().size() - 1);
        assertEquals("add_comment", received.get("action"));
        assertEquals(postId, received.get("post_id"));
        assertEquals("Asha", received.get("name"));
        assertEquals("asha@example.org", received.get("email"));
        assertEquals("Well written.", received.get("comment"));
        // After an accepted comment every field must be empty, unlike the refused case below.
        for (int id : COMMENT_IDS) {
            assertEquals("", text(activity, id));
        }
    }

    @Test
    public void goldenEraComment() {
        // This is assigned before the activity is built, because the screen takes its post from
        // this static field during setup.
        GoldenEraDetailsActivity.postModel = post("1002");
        commentIsAccepted(Robolectric.buildActivity(GoldenEraDetailsActivity.class).setup().get(), "1002");
    }

    @Test
    public void pointBlankComment() {
        PointBlankDetailsActivity.postModel = post("1005");
        commentIsAccepted(Robolectric.buildActivity(PointBlankDetailsActivity.class).setup().get(), "1005");
    }

    @Test
    public void issuePostComment() {
        IssuePostDetailsActivity.postModel = post("1017");
        commentIsAccepted(Robolectric.buildActivity(IssuePostDetailsActivity.class).setup().get(), "1017");
    }

    @Test
    public void homePostComment() {
        HomePostDetailsActivity.postModel = post("1013");
        commentIsAccepted(Robolectric.buildActivity(HomePostDetailsActivity.class).setup().get(), "1013");
    }

    @Test
    public void refusedCommentKeepsTheFields() {
        GoldenEraDetailsActivity.postModel = post("999");
        GoldenEraDetailsActivity activity = Robolectric.buildActivity(GoldenEraDetailsActivity.class).setup().get();
        // Counting before the submit lets the test show that the refused comment added no recorded
        // request.
        int before = stub.received().size();
        assertEquals("No post with id 999.", submit(activity, COMMENT_IDS, COMMENT));
        assertEquals(before, stub.received().size());
        // On refusal the typed comment stays in its field, so the user can send it again.
        assertEquals("Well written.", text(activity, R.id.comment));
    }

    @Test
    public void joinTeam() {
        JoinTeamActivity activity = Robolectric.buildActivity(JoinTeamActivity.class).setup().get();
        int[] ids = {R.id.name, R.id.email, R.id.phone, R.id.constituency, R.id.message};
        String message = submit(activity, ids,
                new String[] {"Ravi", "ravi@example.org", "555 0101", "North Ward", "Weekends only"});
        // The thank-you message repeats the value typed into the name field.
        assertEquals("Thank you, Ravi. We will contact you soon.", message);
        Map<String, String> received = stub.received().get(stub.received().size() - 1);
        assertEquals("join_team", received.get("action"));
        assertEquals("North Ward", received.get("constituency"));
        assertEquals("Weekends only", received.get("message"));
        // As with comments, an accepted join request clears all five fields.
        for (int id : ids) {
            assertEquals("", text(activity, id));
        }
    }
}
