/*
 * Checks that the join-team and comment forms refuse a submit with a missing field and report only
 * the first one. submitAndReadDialog clicks submit, reads the message of the latest alert dialog
 * at once and dismisses it, so each later check sees the dialog raised by its own click. Fields
 * are filled between submits so that the first empty field moves forward.
 */
package com.beltatra.beltatra;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import com.beltatra.beltatra.model.PostModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FormValidationTest extends AppTest {

    /**
     * There is no waiting here. Validation must show its dialog during the click itself; otherwise
     * getLatestAlertDialog could return null or an older dialog.
     */
    private static String submitAndReadDialog(Activity activity) {
        activity.findViewById(R.id.btn_submit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void joinTeamReportsTheFirstEmptyField() {
        JoinTeamActivity activity = Robolectric.buildActivity(JoinTeamActivity.class).setup().get();
        assertEquals("Please enter your name", submitAndReadDialog(activity));
        type(activity, R.id.name, "Asha");
        // Phone is filled as well, so the email message below shows that email is the first field
        // still empty.
        type(activity, R.id.phone, "555 0100");
        assertEquals("Please enter your email id", submitAndReadDialog(activity));
        type(activity, R.id.email, "asha@example.org");
        // A value of only spaces is still reported as missing, so the check treats blank text as
        // empty.
        type(activity, R.id.constituency, "   ");
        assertEquals("Please enter your constituency details", submitAndReadDialog(activity));
    }

    @Test
    public void commentFormReportsTheFirstEmptyField() {
        PostModel post = new PostModel();
        post.setId("1001");
        post.setPost_title("Founding rally remembered");
        post.setPost_date("2026-12-01");
        post.setPost_img("2026/12/golden_era-1.png");
        post.setPost_content("<p>Text</p>");
        post.setPost_name("founding-rally-remembered");
        GoldenEraDetailsActivity.postModel = post;
        GoldenEraDetailsActivity activity = Robolectric.buildActivity(GoldenEraDetailsActivity.class).setup().get();
        // Email is filled while name is not, so the name message shows that name is checked before
        // email.
        type(activity, R.id.email, "asha@example.org");
        assertEquals("Please enter your name", submitAndReadDialog(activity));
        type(activity, R.id.name, "Asha");
        assertEquals("Please enter your comment", submitAndReadDialog(activity));
    }
}
