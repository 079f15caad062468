/*
 * Backs a ListView with one row per post, binding each row's title and date text and loading its
 * image from WebServices.IMG_URL plus the post's relative path. The constructor prepares the
 * shared Universal Image Loader and one set of display options. Every getView call reuses them, so
 * per-row work is only binding. MenuActivity and OneFragment both use it with lists they keep
 * filling.
 */
package com.beltatra.beltatra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beltatra.beltatra.R;
import com.beltatra.beltatra.base.WebServices;
import com.beltatra.beltatra.model.PostModel;

import java.util.ArrayList;

/**
 * One row per post: image, title and date. It keeps the very list object it is given, so callers
 * append to that list and then call notifyDataSetChanged.
 */
public class PostAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The caller's own list, never copied, so appends by the caller appear after
     * notifyDataSetChanged without any new adapter.
     */
    private ArrayList<PostModel> postModelArrayList;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public PostAdapter(Context context, ArrayList<PostModel> postModelArrayList) {
        this.postModelArrayList = postModelArrayList;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // The list screens do not initialise the shared ImageLoader before creating the adapter.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        // Disk caching, EXIF rotation and RGB_565 decoding at two bytes per pixel keep memory use
        // low while the list scrolls through many images.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        return postModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return postModelArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, which is what AppTest.tap passes as the id when it fakes a tap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows skip inflation but still carry the old post's texts, so every view is set
        // again below for this position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_post, parent, false);
        }
        TextView tvPostTitle = convertView.findViewById(R.id.tvPostTitle);
        TextView tvPostDate = convertView.findViewById(R.id.tvPostDate);
        ImageView imgPost = convertView.findViewById(R.id.imgPost);

        PostModel postModel = postModelArrayList.get(position);
        tvPostTitle.setText(postModel.getPost_title());
        tvPostDate.setText(postModel.getPost_date());
        // The image URL is the base joined directly with post_img, so post_img is expected to be a
        // path relative to that base.
        imageLoader.displayImage(WebServices.IMG_URL + postModel.getPost_img(), imgPost, options);
        return convertView;
    }
}
