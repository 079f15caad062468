/*
 * Shows media coverage posts in a grid and opens a detail screen when an item is tapped. On view
 * creation it reuses GlobalVariable.mediaCoverageList if that holds items; otherwise it binds the
 * adapter to an empty list and issues a GET whose response fills that same list in place and then
 * publishes it to the shared field. The item click reads from the shared field, so a tap only
 * resolves once the list has been published. onDestroyView cancels the tagged request and stops
 * the queue created for this view.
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
import com.beltatra.beltatra.PostDetails1Activity;
import com.beltatra.beltatra.R;
import com.beltatra.beltatra.adapter.GalleryAdapter;
import com.beltatra.beltatra.base.GlobalVariable;
import com.beltatra.beltatra.base.WebServices;
import com.beltatra.beltatra.customView.ExpandableHeightGridView;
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

/**
 * Holds its own queue, loader and adapter for each created view; only the post list outlives the
 * view, through GlobalVariable.
 */
public class GalleryFragment extends Fragment {
    /**
     * Tags every request so onDestroyView can cancel exactly this fragment's requests.
     */
    private String TAG = "GalleryFragment";

    DialogView dialogView;
    RequestQueue mQueue;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    Preferences pref;
    /**
     * The adapter holds this object; the response adds to it and notifyDataSetChanged redraws, so
     * replacing it with a new list would leave the grid showing the old one.
     */
    ArrayList<PostModel> postModelArrayList = new ArrayList<>();
    GalleryAdapter galleryAdapter;

    private ExpandableHeightGridView gvGalleries;

    public GalleryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        dialogView = new DialogView();
        // A fresh queue per view; it is stopped in onDestroyView, so it must not be reused after
        // that.
        mQueue = Volley.newRequestQueue(getActivity());
        imageLoader = ImageLoader.getInstance();
        // The loader singleton is initialised on each view creation with the default
        // configuration.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        gvGalleries = view.findViewById(R.id.gvGalleries);

        // Any cached item skips the network; for example three cached posts show at once with no
        // spinner.
        if (GlobalVariable.mediaCoverageList.size() > 0) {
            postModelArrayList = GlobalVariable.mediaCoverageList;
            galleryAdapter = new GalleryAdapter(getActivity(), postModelArrayList);
            gvGalleries.setAdapter(galleryAdapter);
        } else {
            galleryAdapter = new GalleryAdapter(getActivity(), postModelArrayList);
            gvGalleries.setAdapter(galleryAdapter);
            VolleyMediaCoverageTask();
        }

        gvGalleries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the shared list, which after a fetch is the same object as the
                // adapter's list, so tapping item n opens post n.
                PostDetails1Activity.postModel = GlobalVariable.mediaCoverageList.get(position);
                startActivity(new Intent(getActivity(), PostDetails1Activity.class));
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        return view;
    }

    private void VolleyMediaCoverageTask() {
        dialogView.showCustomSpinProgress(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, WebServices.URL_FETCH_MEDIA_COVERAGE,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the full raw response at error level on every fetch.
                        Log.e("fetchHomeData", response);
                        try {
                            // The spinner is dismissed before parsing so it disappears whether
                            // parsing succeeds or throws.
                            dialogView.dismissCustomSpinProgress();
                            JSONObject json = new JSONObject(response);
                            // Any status other than "1" leaves the list empty and shows nothing;
                            // the spinner is already gone, so the grid stays blank until the view
                            // is recreated.
                            if (json.getString("status").equals("1")) {
                                JSONArray postArr = json.getJSONArray("media");
                                if (postArr.length() > 0) {
                                    for (int i = 0; i < postArr.length(); i++) {
                                        JSONObject postObj = postArr.getJSONObject(i);
                                        PostModel postModel = new PostModel();
                                        postModel.setId(postObj.getString("id"));
                                        postModel.setPost_title(postObj.getString("post_title"));
                                        postModel.setPost_date(postObj.getString("post_date"));
                                        postModel.setPost_img(postObj.getString("post_img"));
                                        // Content is set to an empty string instead of being read
                                        // from the item.
                                        postModel.setPost_content("");
                                        postModel.setPost_name(postObj.getString("post_name"));

                                        postModelArrayList.add(postModel);
                                    }
                                }
                                // A missing field throws before this line, so the cache keeps its
                                // old empty list, and the catch drops the items parsed before the
                                // failure. An empty array also leaves the cache empty.
                                GlobalVariable.mediaCoverageList = postModelArrayList;
                                galleryAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // Empties the adapter's list of partly parsed items before telling the
                            // user.
                            postModelArrayList.clear();
                            dialogView.showSingleButtonDialog(
                                    getActivity(),
                                    getResources().getString(R.string.app_name),
                                    "Server under maintenance");
                            dialogView.dismissCustomSpinProgress();
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialogView.dismissCustomSpinProgress();
                dialogView.showSingleButtonDialog(
                        getActivity(),
                        getResources().getString(R.string.app_name),
                        getResources().getString(R.string.network_error));
                System.out.println("Something went wrong!");
                error.printStackTrace();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // No parameters are sent; the request is a GET.
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        // A 60-second timeout and zero retries, so one slow or failed attempt goes straight to
        // onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Skips Volley's response cache, so each fetch reaches the server.
        stringRequest.setShouldCache(false);
        stringRequest.setTag(TAG);
        mQueue.add(stringRequest);
    }

    @Override
    public void onDestroyView() {
        // Cancels this view's requests, so no answer reaches the fragment once it is detached, and
        // stops the queue's threads. The next view fetches again while the list is empty.
        mQueue.cancelAll(TAG);
        mQueue.stop();
        dialogView.dismissCustomSpinProgress();
        super.onDestroyView();
    }
}
