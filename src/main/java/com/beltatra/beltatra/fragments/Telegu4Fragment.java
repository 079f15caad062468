/*
 * Lists the posts of one category with the first one repeated in a header, cached across views in
 * the shared GlobalVariable.telegu2List. When that list is empty, onCreateView binds an empty
 * adapter and calls VolleyFetchTeleguPostTask. That call shows a progress spinner, then parses the
 * JSON reply, publishes the posts to the shared list and fills the header. Row and header taps put
 * the chosen post into the static TeleguPostDetailsActivity.postModel and then start that
 * activity. onDestroyView cancels this fragment's tagged requests, stops its queue and closes the
 * spinner.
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
import com.beltatra.beltatra.R;
import com.beltatra.beltatra.TeleguPostDetailsActivity;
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

public class Telegu4Fragment extends Fragment implements View.OnClickListener {
    /**
     * Request tag matched by cancelAll in onDestroyView.
     */
    private String TAG = Telegu4Fragment.class.getSimpleName();
    DialogView dialogView;
    private ListView post_list;
    PostAdapter postAdapter;
    /**
     * Adapter data. It is a fresh empty list that the fetch fills, or the shared telegu2List
     * object itself when posts were cached earlier.
     */
    ArrayList<PostModel> postModelArrayList = new ArrayList<>();
    /**
     * Header block; txt1, txt2 and img1 below show the first post's title, date and image, and
     * rel1's clicks reach onClick.
     */
    private RelativeLayout rel1;
    private TextView txt1;
    private TextView txt2;
    private ImageView img1;
    /**
     * One queue per view: built in onCreateView, stopped in onDestroyView.
     */
    RequestQueue mQueue;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    Preferences pref;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_telegu4, container, false);
        dialogView = new DialogView();
        mQueue = Volley.newRequestQueue(getActivity());
        imageLoader = ImageLoader.getInstance();
        // Initialises the shared ImageLoader singleton with default settings before any
        // displayImage call.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // Disk caching, EXIF-aware rotation and RGB_565 decoding, which needs 2 bytes per pixel
        // instead of the 4 of ARGB_8888.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        post_list = view.findViewById(R.id.post_list);
        rel1 = view.findViewById(R.id.rel1);
        txt1 = view.findViewById(R.id.txt1);
        txt2 = view.findViewById(R.id.txt2);
        img1 = view.findViewById(R.id.img1);
        rel1.setOnClickListener(this);
        // Reuses posts already in the shared list, so returning to this screen shows them without
        // a request; index 0 is safe after the size check.
        if (GlobalVariable.telegu2List.size() > 0) {
            postModelArrayList = GlobalVariable.telegu2List;
            postAdapter = new PostAdapter(getActivity(), postModelArrayList);
            post_list.setAdapter(postAdapter);
            txt1.setText(GlobalVariable.telegu2List.get(0).getPost_title());
            txt2.setText(GlobalVariable.telegu2List.get(0).getPost_date());
            imageLoader.displayImage(WebServices.IMG_URL + GlobalVariable.telegu2List.get(0).getPost_img(), img1, options);
        } else {
            // No cached posts: binds the empty list so the fetch can fill it in place, then
            // requests it.
            postAdapter = new PostAdapter(getActivity(), postModelArrayList);
            post_list.setAdapter(postAdapter);
            VolleyFetchTeleguPostTask();
        }

        post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the shared list, which holds the same rows as the adapter. The
                // post is stored before startActivity because the details activity reads it from
                // the static field.
                TeleguPostDetailsActivity.postModel = GlobalVariable.telegu2List.get(position);
                startActivity(new Intent(getActivity(), TeleguPostDetailsActivity.class));
                // Slide animation for this launch; it must come right after startActivity.
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        return view;
    }

    private void VolleyFetchTeleguPostTask() {
        // The spinner opened here is closed by whichever listener runs, or by onDestroyView when
        // the request is cancelled first.
        dialogView.showCustomSpinProgress(getActivity());
        // GET for one category, with its cat_id appended to the base fetch URL as an extra '&'
        // parameter.
        StringRequest stringRequest = new StringRequest(Request.Method.GET,
                WebServices.URL_FETCH_TELEGU_POST + "&cat_id=7",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("fetchHomeData", response);
                        try {
                            // Closing first means any delivered response removes the spinner,
                            // including one with another status or broken JSON.
                            dialogView.dismissCustomSpinProgress();
                            JSONObject json = new JSONObject(response);
                            // Any status other than "1" is ignored silently, and nothing on screen
                            // changes.
                            if (json.getString("status").equals("1")) {
                                JSONArray postArr = json.getJSONArray("posts");
                                if (postArr.length() > 0) {
                                    // All five keys must be present in each entry, since getString
                                    // throws on a missing key and control goes to the catch.
                                    // post_name is always set to an empty string.
                                    for (int i = 0; i < postArr.length(); i++) {
                                        JSONObject postObj = postArr.getJSONObject(i);
                                        PostModel postModel = new PostModel();
                                        postModel.setId(postObj.getString("id"));
                                        postModel.setPost_title(postObj.getString("post_title"));
                                        postModel.setPost_date(postObj.getString("post_date"));
                                        postModel.setPost_img(postObj.getString("post_img"));
                                        postModel.setPost_content(postObj.getString("post_content"));
                                        postModel.setPost_name("");
                                        postModelArrayList.add(postModel);
                                    }
                                }

                                // Makes the parsed list the shared cache used by later views and
                                // by the row click handler. An empty result leaves it empty, so
                                // the next view fetches again.
                                GlobalVariable.telegu2List = postModelArrayList;
                                // A status-1 reply can still hold zero posts, hence the check. The
                                // image URL is IMG_URL with post_img appended, so "b.png" yields
                                // IMG_URL + "b.png".
                                if (GlobalVariable.telegu2List.size() > 0) {
                                    txt1.setText(GlobalVariable.telegu2List.get(0).getPost_title());
                                    txt2.setText(GlobalVariable.telegu2List.get(0).getPost_date());
                                    imageLoader.displayImage(WebServices.IMG_URL + GlobalVariable.telegu2List.get(0).getPost_img(), img1, options);
                                }
                                // Tells the list view to redraw its rows now that entries were
                                // appended.
                                postAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A missing key or non-JSON body ends parsing here. Posts appended
                            // before the bad entry are dropped and not published to the global
                            // list.
                            postModelArrayList.clear();
                            dialogView.showSingleButtonDialog(getActivity(), getResources().getString(R.string.app_name), "Server under maintenance");
                            dialogView.dismissCustomSpinProgress();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Runs on timeouts and network failures. With nothing parsed, the shared
                        // list stays empty and the next view tries again.
                        dialogView.dismissCustomSpinProgress();
                        dialogView.showSingleButtonDialog(getActivity(), getResources().getString(R.string.app_name), getResources().getString(R.string.network_error));
                        System.out.println("Something went wrong!");
                        error.printStackTrace();
                    }
                }) {
            // Empty map: no form parameters are sent; cat_id rides in the URL.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Timeout of 60 s, or 60 000 ms, with 0 retries, so a request is sent once and the backoff
        // multiplier is never applied.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Each fetch skips Volley's cache and hits the network.
        stringRequest.setShouldCache(false);
        stringRequest.setTag(TAG);
        mQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rel1:
                if (GlobalVariable.telegu2List.size() == 0) {
                    // Nothing is loaded yet, or the feed was empty: there is no post to open.
                    break;
                }
                // The header opens post 0 through the same static handoff used for row taps.
                TeleguPostDetailsActivity.postModel = GlobalVariable.telegu2List.get(0);
                startActivity(new Intent(getActivity(), TeleguPostDetailsActivity.class));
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
        // Cancelled requests reach neither listener, so a spinner left open by a cut-short fetch
        // is closed here.
        dialogView.dismissCustomSpinProgress();
        super.onDestroyView();
    }
}
