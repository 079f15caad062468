/*
 * Shows one post passed in through the static postModel field: its title in the toolbar and the
 * body, its date, and an image fetched from WebServices.IMG_URL plus the post's image name. It
 * reuses the media coverage details layout and binds the same view ids. The floating button
 * shares, and the text link opens, an address built from a fixed site and the post's name. Back
 * leads to the gallery screen instead of the previous screen.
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

public class MediaDetailsActivity extends AppCompatActivity implements View.OnClickListener {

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
     * Must be set by the caller before this activity starts; when it is null, onCreate closes the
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
        // This layout is shared with the media coverage details screen, so every id looked up
        // below must exist in it.
        setContentView(R.layout.activity_media_coverage_details);

        imageLoader=ImageLoader.getInstance();
        // Sets up the loader singleton with defaults; it must be ready before displayImage runs.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // Images are cached on disk, turned to match their EXIF data, and decoded at two bytes per
        // pixel to save memory.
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

        // Loads the image asynchronously into postImg. For an image name of "b.png", the address
        // is WebServices.IMG_URL followed by "b.png".
        imageLoader.displayImage(WebServices.IMG_URL+postModel.getPost_img(),postImg,options);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnImgBack:
                // Goes through onBackPressed, so the toolbar button also leads to the gallery.
                onBackPressed();
                break;

            case R.id.fab:
                Intent sendIntent =new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Built on each click from the current post's name and sent as plain text through
                // a chooser.
                String referral_string = "http://news.example/" + postModel.getPost_name();
                sendIntent.putExtra(Intent.EXTRA_TEXT, referral_string);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share your code via"));
                break;

            case R.id.txt:
                String url = "http://news.example/" + postModel.getPost_name();
                // Lets the system choose an app that can show the address.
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

        // Starts the gallery without calling super, and finishes this screen.
        startActivity(new Intent(MediaDetailsActivity.this, GalleryActivity.class));
        finish();
    }
}
