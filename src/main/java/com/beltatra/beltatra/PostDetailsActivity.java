/*
 * Shows a full post (title, date, HTML body and image) from the static postModel field, which must
 * be set before launch, and lets the user share a link built from the post's name. onCreate fills
 * every view from postModel, then creates the preferences object, dialog helper and a Volley
 * request queue. Those three are made only after the null check and layout setup, so when the
 * screen closes early they stay null, which is why onDestroy checks the queue before stopping it.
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

public class PostDetailsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Must be set before the activity starts; when it is null, onCreate closes the screen.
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
    private String TAG = PostDetailsActivity.class.getSimpleName();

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
        // The loader is a shared singleton, so this configuration applies to every screen that
        // uses it.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // Disk caching avoids downloading the same image twice; RGB_565 halves bitmap memory
        // against ARGB_8888 (2 bytes per pixel instead of 4) at the cost of transparency.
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

        postImg = findViewById(R.id.postImg);
        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this);

        tvToolbarTitle.setText(postModel.getPost_title());
        post_title.setText(postModel.getPost_title());
        post_date.setText(postModel.getPost_date());
        // Html.fromHtml turns the stored markup into styled text, so a body of "<b>Hi</b>" shows
        // "Hi" in bold rather than the raw tags.
        post_content.setText(Html.fromHtml(postModel.getPost_content()));


        // The image address is IMG_URL followed by the post's image path; a null path is joined as
        // the text "null".
        imageLoader.displayImage(WebServices.IMG_URL+postModel.getPost_img(), postImg, options);

        pref = new Preferences(this);
        dialogView = new DialogView();
        // Volley.newRequestQueue builds and starts a queue with its own worker threads, which
        // onDestroy stops.
        mQueue = Volley.newRequestQueue(this);

    }

    @Override
    public void onClick(View view) {
        // Only the back button and the floating button are wired to this listener; any other id
        // falls through and does nothing.
        switch (view.getId()) {
            case R.id.btnImgBack:
                onBackPressed();
                break;
            case R.id.fab:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is a link ending in the post's name, read from postModel at the
                // moment of the tap.
                String referral_string ="http://posts.example/"+postModel.getPost_name();
                sendIntent.putExtra(Intent.EXTRA_TEXT, referral_string);
                sendIntent.setType("text/plain");
                // createChooser makes the system show the app picker every time, even when the
                // user has a default app for plain text.
                startActivity(Intent.createChooser(sendIntent, "Share your code via"));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates, so the toolbar back button behaves exactly like the system back key.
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
