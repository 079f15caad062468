/*
 * Lists golden era posts, with the first post also shown in a header that opens it on tap. On view
 * creation it reuses GlobalVariable.goldenEraList when non-empty and fills the header straight
 * away; otherwise it binds the adapter to an empty list and sends a GET whose response fills that
 * list, publishes it to the shared field and then fills the header. Both the header click and row
 * clicks read from the shared field and pass the chosen post to PostDetailsActivity through its
 * static postModel. onDestroyView cancels the tagged request and stops this view's queue.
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

/**
 * Golden era posts. Entry 0 fills the rel1 header and the list shows every entry. Data
 * is fetched once while GlobalVariable.goldenEraList is empty.
 */
public class GoldenEraFragment extends Fragment implements View.OnClickListener {
    /**
     * Tag applied to each request so onDestroyView cancels only this fragment's requests.
     */
    private String TAG = "GoldenEraFragment";

    DialogView dialogView;
    RequestQueue mQueue;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    Preferences pref;
    /**
     * Shared with the adapter; the response appends here, and it becomes
     * GlobalVariable.goldenEraList, so header, rows and clicks all read the same object.
     */
    ArrayList<PostModel> postModelArrayList = new ArrayList<>();
    PostAdapter postAdapter;

    private RelativeLayout rel1;
    private TextView txt1, txt2;
    private ImageView img1;
    private ListView post_list;

    public GoldenEraFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_golden_era, container, false);

        dialogView = new DialogView();
        // A new queue per view, stopped in onDestroyView.
        mQueue = Volley.newRequestQueue(getActivity());
        imageLoader = ImageLoader.getInstance();
        // The shared loader is initialised each time a view is created, using the default
        // configuration.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // Disk caching, EXIF orientation and the 16-bit RGB_565 format for the header image.
        options = new DisplayImageOptions.Builder().cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        post_list = view.findViewById(R.id.post_list);
        rel1 = view.findViewById(R.id.rel1);
        txt1 = view.findViewById(R.id.txt1);
        txt2 = view.findViewById(R.id.txt2);
        img1 = view.findViewById(R.id.img1);
        rel1.setOnClickListener(this);

        // Cached path: no request and no spinner; the header is filled from entry 0 at once, and
        // entry 0 exists because the size is above zero.
        if (GlobalVariable.goldenEraList.size() > 0) {
            postModelArrayList = GlobalVariable.goldenEraList;
            postAdapter = new PostAdapter(getActivity(), postModelArrayList);
            post_list.setAdapter(postAdapter);
            txt1.setText(GlobalVariable.goldenEraList.get(0).getPost_title());
            txt2.setText(GlobalVariable.goldenEraList.get(0).getPost_date());
            imageLoader.displayImage(WebServices.IMG_URL + GlobalVariable.goldenEraList.get(0).getPost_img(), img1, options);
        } else {
            // The adapter starts on the empty list and shows rows once the response appends to it.
            postAdapter = new PostAdapter(getActivity(), postModelArrayList);
            post_list.setAdapter(postAdapter);

            VolleyGoldenEraTask();
        }


        post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row n shows entry n (the header repeats entry 0), so it opens entry n. The post
                // is handed over through a static field.
                PostDetailsActivity.postModel = GlobalVariable.goldenEraList.get(position);
                startActivity(new Intent(getActivity(),
                        PostDetailsActivity.class));
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        return view;
    }

    /**
     * Fetches golden era posts; the spinner shows until a response or an error arrives.
     */
    private void VolleyGoldenEraTask(){
        dialogView.showCustomSpinProgress(getActivity());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, WebServices.URL_FETCH_GOLDEN_ERA,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Logs the whole raw response at error level.
                        Log.e("fetchHomeData", response);
                        try {
                            // Dismissed before parsing so the spinner goes away on success and on
                            // a parse failure alike.
                            dialogView.dismissCustomSpinProgress();
                            JSONObject json = new JSONObject(response);
                            // A status other than "1" skips everything below, leaving the list and
                            // header empty until the view is recreated.
                            if (json.getString("status").equals("1")) {
                                JSONArray postArr = json.getJSONArray("golden_era");
                                if (postArr.length() > 0) {
                                    for (int i = 0; i < postArr.length(); i++) {
                                        JSONObject postObj = postArr.getJSONObject(i);
                                        PostModel postModel = new PostModel();
                                        postModel.setId(postObj.getString("id"));
                                        postModel.setPost_title(postObj.getString("post_title"));
                                        postModel.setPost_date(postObj.getString("post_date"));
                                        postModel.setPost_img(postObj.getString("post_img"));
                                        // Unlike the media coverage parser, the full post_content
                                        // is read, so a missing field throws and aborts the whole
                                        // parse.
                                        postModel.setPost_content(postObj.getString("post_content"));
                                        postModel.setPost_name(postObj.getString("post_name"));

                                        postModelArrayList.add(postModel);
                                    }
                                }
                                // Published even when empty; for an empty array the size check
                                // below skips the header and the next view fetches again.
                                GlobalVariable.goldenEraList = postModelArrayList;
                                // For example, with three posts the header shows post 0 and the
                                // list shows rows 0 to 2.
                                if (GlobalVariable.goldenEraList.size() > 0) {
                                    txt1.setText(GlobalVariable.goldenEraList.get(0).getPost_title());
                                    txt2.setText(GlobalVariable.goldenEraList.get(0).getPost_date());
                                    imageLoader.displayImage(WebServices.IMG_URL + GlobalVariable.goldenEraList.get(0).getPost_img(), img1, options);
                                }
                                // Redraws the list from the appended items; the header was set
                                // directly above.
                                postAdapter.notifyDataSetChanged();

                            }
                        } catch (JSONException e) {
                            // Empties the adapter's list of any posts parsed before the failure;
                            // the shared field is not assigned on this path.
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
                // On a network failure or timeout the list stays empty, so the next view fetches
                // again.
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
                // No parameters; the request is a GET.
                Map<String, String> params = new HashMap<>();

                return params;
            }
        };
        // One attempt with a 60-second timeout; zero retries send any timeout straight to
        // onErrorResponse.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60),
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Bypasses Volley's response cache so each fetch reaches the server.
        stringRequest.setShouldCache(false);
        stringRequest.setTag(TAG);
        mQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // rel1 is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.rel1:
                // Does nothing while the list is empty, that is, before the response arrives or
                // after an empty one.
                if (GlobalVariable.goldenEraList.size() == 0) {
                    break;
                }
                PostDetailsActivity.postModel = GlobalVariable.goldenEraList.get(0);
                startActivity(new Intent(getActivity(),
                        PostDetailsActivity.class));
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
        dialogView.dismissCustomSpinProgress();
        super.onDestroyView();
    }
}
