/*
 * Shows one media coverage post chosen on the list screen: its title in the toolbar and the body,
 * its date, and its image loaded by URL. The post arrives through the static postModel field
 * rather than through the intent, so the caller must set that field first. The floating button
 * shares a link, built from a fixed site address and the post's name, as plain text. The text link
 * opens that same address in a viewer, and back simply finishes the screen.
 */
package com.beltatra.beltatra;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beltatra.beltatra.base.WebServices;
import com.beltatra.beltatra.model.PostModel;

public class MediaCoverageDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView tvToolbarTitle;

    private TextView post_date;
    private TextView post_title;
    private TextView post_content;
    private ImageView postImg;

    private FloatingActionButton fab;
    private TextView txt;

    private ImageButton btnImgBack;

    /**
     * Set by the list screen before this activity starts. When it is null, onCreate closes the
     * screen.
     */
    public static PostModel postModel;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the process was killed in the background and this screen is recreated.
        if (postModel == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_media_coverage_details);

        imageLoader=ImageLoader.getInstance();
        // Sets up the shared loader singleton with default settings; this must happen before the
        // displayImage call below.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Images are cached on disk and turned to match their EXIF orientation. RGB_565 decoding
        // uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        btnImgBack = findViewById(R.id.btnImgBack);
        btnImgBack.setOnClickListener(this);

        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        post_date = findViewById(R.id.post_date);
        post_title = findViewById(R.id.post_title);
        postImg = findViewById(R.id.postImg);

        fab = findViewById(R.id.fab);
        txt = findViewById(R.id.txt);
        fab.setOnClickListener(this);
        txt.setOnClickListener(this);

        tvToolbarTitle.setText(postModel.getPost_title());

        post_title.setText(postModel.getPost_title());
        post_date.setText(postModel.getPost_date());

        // The stored image name is relative: a post_img of "a.jpg" is loaded from
        // WebServices.IMG_URL followed by "a.jpg".
        imageLoader.displayImage(WebServices.IMG_URL+postModel.getPost_img(),postImg,options);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnImgBack:
                onBackPressed();
                break;

            case R.id.fab:
                Intent sendIntent =new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String referral_string = "http://news.example/" + postModel.getPost_name();
                sendIntent.putExtra(Intent.EXTRA_TEXT, referral_string);
                sendIntent.setType("text/plain");
                // The chooser lists every app that accepts plain text, even when a default app is
                // set.
                startActivity(Intent.createChooser(sendIntent,"Share your code via"));
                break;

            case R.id.txt:
                String url = "http://news.example/" + postModel.getPost_name();
                // ACTION_VIEW with the parsed address lets the system pick an app that can show
                // it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;

            default:

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A plain finish. The list finished itself when it opened this screen, so back leads to
        // whatever lies below it.
        super.onBackPressed();
    }
}
