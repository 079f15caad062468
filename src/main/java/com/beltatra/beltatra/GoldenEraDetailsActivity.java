/*
 * Shows one golden-era post's title, date, HTML body and image, shares a link to it, and submits a
 * comment on it. The post comes only from the static postModel, which GoldenEraActivity assigns
 * before launch. Rendering in onCreate, the share text and the comment's post_id are all read from
 * that field. onCreate fills the views first and creates the dialog helper and queue last, before
 * any click can reach onClick. Submitting runs Validation and then VolleyPostCommentTask, whose
 * listener shows the server's message and clears the form when the status is "1".
 */
package com.beltatra.beltatra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beltatra.beltatra.base.WebServices;
import com.beltatra.beltatra.model.PostModel;
import com.beltatra.beltatra.utils.DialogView;
import com.beltatra.beltatra.utils.Preferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the post held in the static postModel. It must be set before launch; without it onCreate
 * closes the screen.
 */
public class GoldenEraDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Doubles as the request tag that onDestroy cancels by.
     */
    private String TAG = GoldenEraDetailsActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ImageButton btnImgBack;
    Preferences pref;
    DialogView dialogView;
    RequestQueue mQueue;
    private TextView tvToolbarTitle,post_date, post_title;
    private TextView post_content;
    private ImageView postImg;
    /**
     * Being static, the value outlives this screen; nothing in this class clears it, so it keeps
     * the last post shown.
     */
    public static PostModel postModel;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private FloatingActionButton fab;
    private EditText name, email, comment;
    private Button btn_submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the process was killed in the background and this screen is recreated.
        if (postModel == null) {
            finish();
            return;
        }
        // The layout is set only after the null check, so a screen with no post never inflates
        // views.
        setContentView(R.layout.activity_golden_era_details);

        // ImageLoader is a process-wide singleton. It is configured here with default settings
        // before displayImage uses it below.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Images are cached on disk, rotated according to their EXIF data, and decoded as RGB_565.
        // That format uses 2 bytes per pixel instead of 4, so a 1000×800 image takes about 1.6 MB
        // rather than 3.2 MB, with no alpha channel.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnImgBack = findViewById(R.id.btnImgBack);
        btnImgBack.setOnClickListener(this);

        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);

        post_date = findViewById(R.id.post_date);
        post_title = findViewById(R.id.post_title);
        post_content = findViewById(R.id.post_content);
        postImg = findViewById(R.id.postImg);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        // The title fills both the toolbar and the body heading.
        tvToolbarTitle.setText(postModel.getPost_title());
        post_title.setText(postModel.getPost_title());
        post_date.setText(postModel.getPost_date());
        // Html.fromHtml turns the tags in the server's content into styled text, so markup is
        // rendered rather than shown literally.
        post_content.setText(Html.fromHtml(postModel.getPost_content()));

        // Plain concatenation adds no separator, so post_img is appended to IMG_URL exactly as the
        // server sent it.
        imageLoader.displayImage(WebServices.IMG_URL+postModel.getPost_img(),postImg, options);

        name = findViewById(R.id.name);
        email = findViewById(R.id.email);
        comment = findViewById(R.id.comment);
        btn_submit = findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        // These are created after the views but before any user click, and Validation and the
        // comment task rely on dialogView and mQueue.
        pref = new Preferences(this);
        dialogView = new DialogView();
        this.mQueue = Volley.newRequestQueue(this);
    }

    @Override
    public void onClick(View v) {
        // Three controls use this listener: back, the share button and the submit button.
        switch (v.getId())
        {
            case R.id.btnImgBack:
                onBackPressed();
                break;
            case R.id.fab:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is a fixed prefix followed by post_name; for example, post_name
                // "first-match" is appended right after the prefix.
                String referral_string = "http://portal.example/"+postModel.getPost_name();
                sendIntent.putExtra(Intent.EXTRA_TEXT,referral_string);
                sendIntent.setType("text/plain");
                // createChooser shows the app picker every time, even if the user has set a
                // default for plain-text sharing.
                startActivity(Intent.createChooser(sendIntent, "Share your code via"));
                break;
            case R.id.btn_submit:
                // The request is sent only when all three fields pass the checks.
                if(Validation())
                {
                    VolleyPostCommentTask();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back starts the golden-era list again, which reloads the list from the server, and
        // finishes this screen.
        startActivity(new Intent(GoldenEraDetailsActivity.this, GoldenEraActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels a comment still being sent, so no answer reaches this closed screen, and
        // stops the queue's threads. The queue is null when onCreate closed the screen.
        if (mQueue != null) {
            mQueue.cancelAll(TAG);
            mQueue.stop();
        }
        super.onDestroy();
    }

    /**
     * Checks name, then email, then comment, and reports only the first blank one. Trimming makes
     * whitespace-only input count as blank: a name of "   " becomes "", shows "Please enter your
     * name" and returns false. The email's format is not checked. The method returns true only
     * when all three are non-blank.
     */
    public boolean Validation()
    {
        boolean isValid = false;
        if(name.getText().toString().trim().equals(""))
        {
            dialogView.showSingleButtonDialog(GoldenEraDetailsActivity.this, getResources().getString(R.string.app_name),
                    "Please enter your name");
        }
        else if(email.getText().toString().trim().equals(""))
        {
            dialogView.showSingleButtonDialog(GoldenEraDetailsActivity.this, getResources().getString(R.string.app_name),
                    "Please enter your email id");
        }
        else if(comment.getText().toString().trim().equals(""))
        {
            dialogView.showSingleButtonDialog(GoldenEraDetailsActivity.this, getResources().getString(R.string.app_name),
                    "Please enter your comment");
        }
        else
        {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Sends the comment with the post's id as one uncached POST behind the spinner. The server's message is shown
     * either way; the fields are cleared only when the status is "1".
     */
    private void VolleyPostCommentTask() {
        // Read on the main thread, since Volley builds the request body on its own thread.
        final String postId = postModel.getId();
        final String nameText = name.getText().toString().trim();
        final String emailText = email.getText().toString().trim();
        final String commentText = comment.getText().toString().trim();
        // The spinner appears after the values are captured; both listeners dismiss it.
        dialogView.showCustomSpinProgress(GoldenEraDetailsActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, WebServices.URL_POST_COMMENT,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.e("postComment", response);
                        try {
                            // The spinner is dismissed before parsing, so it closes even when
                            // parsing throws.
                            dialogView.dismissCustomSpinProgress();
                            JSONObject json = new JSONObject(response);
                            // The message is read before the status. If the message is missing,
                            // the code jumps to the catch, and the fields are kept even when the
                            // status was "1".
                            dialogView.showSingleButtonDialog(GoldenEraDetailsActivity.this, getResources().getString(R.string.app_name), json.getString("message"));
                            // Any other status keeps the typed text so the user can edit and
                            // resend it.
                            if (json.getString("status").equals("1")) {
                                name.setText("");
                                email.setText("");
                                comment.setText("");
                            }
                        } catch (JSONException e) {
                            // A malformed body shows a fixed maintenance message, and the form
                            // keeps its text.
                            dialogView.showSingleButtonDialog(GoldenEraDetailsActivity.this, getResources().getString(R.string.app_name), "Server under maintenance");
                            dialogView.dismissCustomSpinProgress();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On connection failure, HTTP error or the 60-second timeout, the user
                        // sees the network-error text and the form keeps its text.
                        dialogView.dismissCustomSpinProgress();
                        dialogView.showSingleButtonDialog(GoldenEraDetailsActivity.this, getResources().getString(R.string.app_name),
                                getResources().getString(R.string.network_error));
                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Volley sends this map form-encoded as the POST body. It holds the values
                // captured when the request was created, so edits made after tapping don't change
                // what is sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("post_id", postId);
                params.put("name", nameText);
                params.put("email", emailText);
                params.put("comment", commentText);
                return params;
            }
        };

        // The timeout is 60 s, or 60,000 ms, with zero retries. A timed-out comment is therefore
        // not resent automatically, and the backoff multiplier is never applied.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // No response caching for the comment POST.
        stringRequest.setShouldCache(false);
        stringRequest.setTag(TAG);
        this.mQueue.add(stringRequest);
    }
}
