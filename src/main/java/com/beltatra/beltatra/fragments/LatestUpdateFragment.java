/*
 * Shows a feed of posts fetched from WebServices.URL_FETCH_POINT_BLANK as a header card for entry
 * 0 above a list, and opens a tapped post in PostDetailsActivity. onCreateView reuses
 * GlobalVariable.latestUpdateList when it already holds posts. When it is empty, onCreateView
 * starts a Volley GET whose response appends posts to the fragment's list, publishes that list as
 * the global, fills the header and notifies the adapter. Both click paths hand the chosen post
 * over through the static PostDetailsActivity.postModel before starting the activity.
 * onDestroyView cancels the tagged request and stops the queue that this view created.
 */
package com.beltatra.beltatra.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.beltatra.beltatra.PostDetailsActivity;
import com.beltatra.beltatra.R;
import com.beltatra.beltatra.adapter.PostAdapter;
import com.beltatra.beltatra.base.GlobalVariable;
import com.beltatra.beltatra.base.WebServices;
import com.beltatra.beltatra.model.PostModel;
import com.beltatra.beltatra.utils.DialogView;
import com.beltatra.beltatra.utils.Preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LatestUpdateFragment extends Fragment implements View.OnClickListener {

    /**
     * Starts empty and is the list given to the adapter. The reuse branch replaces it with the
     * global, and a fetch appends to it and then assigns it to the global, so either way it ends
     * up as the same object as GlobalVariable.latestUpdateList.
     */
    ArrayList<PostModel> postModelArrayList = new ArrayList<>();
    PostAdapter postAdapter;
    DialogView dialogView;
    Preferences pref;
    private String TAG = "LatestUpdateFragment";

    RequestQueue mQueue;
    private ListView post_list;
    private RelativeLayout rel1;
    private TextView txt1, txt2;
    private ImageView img1;

    ImageLoader imageLoader;
    DisplayImageOptions options;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_latest_update, container, false);
        dialogView = new DialogView();
        // Each created view builds its own queue with its own worker threads, and onDestroyView
        // stops it, so a request queued here does not outlive the view.
        mQueue = Volley.newRequestQueue(getActivity());

        imageLoader = ImageLoader.getInstance();
        // The shared loader must be initialized before displayImage runs, either in the reuse
        // branch below or in the response handler.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        // Images are kept in the disk cache, turned by their EXIF orientation and decoded as
        // RGB_565 at 2 bytes per pixel instead of 4 for ARGB_8888. A 1000×1000 header image
        // therefore takes 2,000,000 bytes rather than 4,000,000.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        post_list = view.findViewById(R.id.post_list);
        rel1 = view.findViewById(R.id.rel1);
        txt1 = view.findViewById(R.id.txt1);
        txt2 = view.findViewById(R.id.txt2);
        img1 = view.findViewById(R.id.img1);

        rel1.setOnClickListener(this);

        // A non-empty global means an earlier fetch already produced at least one post, so nothing
        // is requested. An empty global means it was never filled, the fetch failed, or the server
        // returned zero posts, and in each of these cases a new fetch starts.
        if (GlobalVariable.latestUpdateList.size() > 0) {
            // Reusing the global object keeps row positions and the global's indices identical for
            // the item-click handler below.
            postModelArrayList = GlobalVariable.latestUpdateList;
            postAdapter = new PostAdapter(getActivity(), postModelArrayList);
            post_list.setAdapter(postAdapter);

            txt1.setText(GlobalVariable.latestUpdateList.get(0).getPost_title());
            txt2.setText(GlobalVariable.latestUpdateList.get(0).getPost_date());
            // The URL is WebServices.IMG_URL with the post's post_img value appended unchanged.
            imageLoader.displayImage(WebServices.IMG_URL + GlobalVariable.latestUpdateList.get(0).getPost_img(), img1, options);
        } else {
            // The adapter gets the still-empty list now. The response handler fills that same list
            // and then calls notifyDataSetChanged.
            postAdapter = new PostAdapter(getActivity(), postModelArrayList);
            post_list.setAdapter(postAdapter);

            VolleyFetchPointBlankTask();
        }

        post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position p opens shared entry p, the post the row shows. Entry 0 is also
                // opened from the header card in onClick. PostDetailsActivity reads its
                // post from this static field, so the field must be set before startActivity.
                PostDetailsActivity.postModel = GlobalVariable.latestUpdateList.get(position);
                startActivity(new Intent(getActivity(), PostDetailsActivity.class));
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        return view;
    }

    /**
     * Queues one GET for the feed. Volley delivers both callbacks on the main thread, which is why
     * they can set the header views directly.
     */
    private void VolleyFetchPointBlankTask() {
        StringRequest strReq = new StringRequest(Request.Method.GET, WebServices.URL_FETCH_POINT_BLANK,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("fetchHomeData", response);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Only status "1" counts as success. Any other status leaves the list,
                            // the global and the header untouched and shows no dialog. A missing
                            // status key throws and lands in the catch.
                            if (json.getString("status").equals("1")) {

                                JSONArray postArr = json.getJSONArray("point_blank");
                                // With an empty array nothing is appended, yet the empty list is
                                // still published as the global below, so the next created view
                                // fetches again.
                                if (postArr.length() > 0) {
                                    for (int i = 0; i < postArr.length(); i++) {
                                        JSONObject postObj = postArr.getJSONObject(i);
                                        PostModel postModel = new PostModel();
                                        // getString throws when a key is absent, so a single post
                                        // lacking any of these six fields aborts the whole parse.
                                        postModel.setId(postObj.getString("id"));
                                        postModel.setPost_title(postObj.getString("post_title"));
                                        postModel.setPost_date(postObj.getString("post_date"));
                                        postModel.setPost_img(postObj.getString("post_img"));
                                        postModel.setPost_content(postObj.getString("post_content"));
                                        postModel.setPost_name(postObj.getString("post_name"));
                                        postModelArrayList.add(postModel);
                                    }
                                }

                                // From here on the global is the very list the adapter was given.
                                // That is what lets item clicks index the global by row position.
                                GlobalVariable.latestUpdateList = postModelArrayList;

                                // The header shows entry 0. With zero posts, its texts and image
                                // are left unchanged.
                                if (GlobalVariable.latestUpdateList.size() > 0) {
                                    txt1.setText(GlobalVariable.latestUpdateList.get(0).getPost_title());
                                    txt2.setText(GlobalVariable.latestUpdateList.get(0).getPost_date());
                                    imageLoader.displayImage(WebServices.IMG_URL + GlobalVariable.latestUpdateList.get(0).getPost_img(), img1, options);
                                }

                                // Runs even for an empty result, so the adapter rereads its list
                                // after every successful status.
                                postAdapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key ends parsing here. Entries already
                            // appended by the loop are dropped, so a later fetch does not repeat
                            // them, and the global is not reassigned.
                            postModelArrayList.clear();
                            dialogView.showSingleButtonDialog(getActivity(), getResources().getString(R.string.app_name), "Server under maintenance");
                            dialogView.dismissCustomSpinProgress();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on a connection failure, a non-success HTTP status or the 60-second
                // timeout. The list and the global stay empty, so the next created view retries.
                dialogView.dismissCustomSpinProgress();
                dialogView.showSingleButtonDialog(getActivity(), getResources().getString(R.string.app_name), getResources().getString(R.string.network_error));
                System.out.println("Something went wrong!");
                error.printStackTrace();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // No parameters are added to the request.
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };
        // 60 seconds becomes 60000 ms for the timeout. With 0 retries there is a single attempt,
        // so the backoff multiplier, which only scales retries, never applies.
        strReq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Responses are not kept in Volley's cache, so every fetch goes to the network.
        strReq.setShouldCache(false);
        // cancelAll(TAG) in onDestroyView matches this tag, so the request is dropped together
        // with the view.
        strReq.setTag(TAG);
        mQueue.add(strReq);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel1:
                if (GlobalVariable.latestUpdateList.size() == 0) {
                    // Nothing is loaded yet, or the feed was empty: there is no post to open.
                    break;
                }
                PostDetailsActivity.postModel = GlobalVariable.latestUpdateList.get(0);
                startActivity(new Intent(getActivity(), PostDetailsActivity.class));
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels this view's requests, so no answer reaches the fragment once it is detached, and
        // stops the queue's threads. The next view fetches again while the list is empty.
        mQueue.cancelAll(TAG);
        mQueue.stop();
        super.onDestroyView();
    }
}
