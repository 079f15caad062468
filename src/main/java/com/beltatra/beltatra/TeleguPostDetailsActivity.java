/*
 * Shows a full post, with title, date, HTML body and image, from the static postModel field, which
 * must be set before launch, and lets the user share a link to it. It reuses the same layout as
 * PostDetailsActivity, but its share link is built from the post's numeric id under a telugu path,
 * and its chooser title is a fixed escaped-Unicode literal. A Volley request queue, preferences
 * object and dialog helper are created at the end of onCreate, after the early exit, so onDestroy
 * must check the queue for null before stopping it.
 */
package com.beltatra.beltatra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beltatra.beltatra.base.WebServices;
import com.beltatra.beltatra.model.PostModel;
import com.beltatra.beltatra.utils.DialogView;
import com.beltatra.beltatra.utils.Preferences;

public class TeleguPostDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set this before starting the activity; when it is null, onCreate closes the screen.
     */
    public static PostModel postModel;
    private ImageButton btnImgBack;
    private TextView post_date, post_title, post_content;
    private ImageView postImg;
    private FloatingActionButton fab;
    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    Preferences pref;
    DialogView dialogView;
    RequestQueue mQueue;
    private String TAG = TeleguPostDetailsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the process was killed in the background and this screen is recreated.
        if (postModel == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_post_details);

        imageLoader = ImageLoader.getInstance();
        // ImageLoader is one instance for the whole process, so this configuration is shared with
        // other screens.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Disk caching avoids a second download; RGB_565 needs 2 bytes per pixel against 4 for
        // ARGB_8888, so an 800 by 600 image takes about 0.96 MB instead of 1.92 MB.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        toolbar = findViewById(R.id.toolbar);
        // Makes the layout's toolbar act as this activity's action bar.
        setSupportActionBar(toolbar);
        btnImgBack = findViewById(R.id.btnImgBack);
        btnImgBack.setOnClickListener(this);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);

        post_date = findViewById(R.id.post_date);
        post_title = findViewById(R.id.post_title);
        post_content = findViewById(R.id.post_content);

        postImg =  findViewById(R.id.postImg);
        fab =  findViewById(R.id.fab);
        fab.setOnClickListener(this);

        tvToolbarTitle.setText(postModel.getPost_title());
        post_title.setText(postModel.getPost_title());
        post_date.setText(postModel.getPost_date());
        // Html.fromHtml renders the stored markup as styled text; tags such as <i> become italics
        // instead of appearing literally.
        post_content.setText(Html.fromHtml(postModel.getPost_content()));


        // IMG_URL is joined with the post's image path; a null path is joined as the text "null".
        imageLoader.displayImage(WebServices.IMG_URL+postModel.getPost_img(), postImg, options);

        pref = new Preferences(this);
        dialogView = new DialogView();
        // Volley.newRequestQueue starts worker threads right away; onDestroy stops them.
        mQueue = Volley.newRequestQueue(this);

    }

    @Override
    public void onClick(View view) {
        // Taps come from the back button and the floating button; any other id does nothing.
        switch (view.getId()) {
            case R.id.btnImgBack:
                onBackPressed();
                break;
            case R.id.fab:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The link carries the post id as the p query parameter, so an id of 42 gives a
                // link ending in /telugu/?p=42; postModel is read at tap time.
                String referral_string ="http://posts.example/telugu/?p="+postModel.getId();
                sendIntent.putExtra(Intent.EXTRA_TEXT, referral_string);
                sendIntent.setType("text/plain");
                // The chooser always shows the app picker, even when the user has set a default
                // app for plain text.
                startActivity(Intent.createChooser(sendIntent, "\u0c2e\u0c40 \u0c2a\u0c4b\u0c38\u0c4d\u0c1f\u0c4d \u0c26\u0c4d\u0c35\u0c3e\u0c30\u0c3e \u0c2d\u0c3e\u0c17\u0c38\u0c4d\u0c35\u0c3e\u0c2e\u0c4d\u0c2f\u0c02 \u0c1a\u0c47\u0c2f\u0c02\u0c21\u0c3f"));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates, so the toolbar back button and the system back key close the screen the
        // same way.
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's threads. The queue is null when onCreate closed the screen.
        if (mQueue != null) {
            mQueue.stop();
        }
        // The queue is stopped before the framework's own teardown runs.
        super.onDestroy();
    }
}
