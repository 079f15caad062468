/*
 * Shows one post's title, date and image, all read from the static postModel field that the caller
 * fills before launching this screen. Two actions are built on the post's name: the floating
 * button shares a link to the post, and the txt view opens that same link in another app. onCreate
 * reads postModel once to fill the views, but onClick reads it again at each tap, so the field
 * must still hold this post when a button is pressed.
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

public class PostDetails1Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Must be assigned before this activity starts; when it is null, onCreate closes the screen.
     */
    public static PostModel postModel;
    private ImageButton btnImgBack;
    private TextView post_date, post_title, post_content;
    private ImageView postImg;
    private FloatingActionButton fab;
    private Toolbar toolbar;
    private TextView tvToolbarTitle,txt;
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
        setContentView(R.layout.activity_post_details1);

        // ImageLoader is a process-wide singleton, so the configuration given to it here is shared
        // with every other screen that loads images through it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha, so a 1000
        // by 800 image needs about 1.6 MB rather than 3.2 MB; EXIF reading keeps rotated photos
        // upright.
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

        postImg = findViewById(R.id.postImg);
        fab = findViewById(R.id.fab);
        txt=findViewById(R.id.txt);
        // Both buttons and the txt view send their taps to onClick, which tells them apart by view
        // id.
        fab.setOnClickListener(this);
        txt.setOnClickListener(this);

        tvToolbarTitle.setText(postModel.getPost_title());
        post_title.setText(postModel.getPost_title());
        post_date.setText(postModel.getPost_date());


        // The address is IMG_URL with the post's image path appended; a null path would be joined
        // as the text "null".
        imageLoader.displayImage(WebServices.IMG_URL+postModel.getPost_img(), postImg, options);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnImgBack:
                onBackPressed();
                break;
            case R.id.fab:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The link is rebuilt from the post's name on every tap, and the chooser shows the
                // app picker even when a default app exists.
                String referral_string ="http://posts.example/"+postModel.getPost_name();
                sendIntent.putExtra(Intent.EXTRA_TEXT, referral_string);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share your code via"));
                break;
            case R.id.txt:

                // Same address as the share link, handed to whichever app handles viewing web
                // addresses.
                String url = "http://posts.example/"+postModel.getPost_name();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates, so the toolbar back button and the system back key both close the screen
        // the same way.
        super.onBackPressed();
    }

}
