/*
 * Shows one category's posts as a list under a header that features the first post, and opens a
 * details screen for the post tapped. onCreateView either reuses the posts cached in
 * GlobalVariable.telegu4List or, if that list is empty, binds an empty list and calls
 * VolleyFetchTeleguPostTask. The fetch fills the list the adapter already reads, stores that list
 * as the cache, fills the header and refreshes the rows. Both click paths read the cache and hand
 * the chosen post to TeleguPostDetailsActivity through its static field.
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

public class Telegu6Fragment extends Fragment implements View.OnClickListener{

    /**
     * Tag on every request this fragment queues, so onDestroyView can cancel exactly those with
     * cancelAll(TAG).
     */
    private String TAG = Telegu6Fragment.class.getSimpleName();

    ImageLoader imageLoader;

    /**
     * Built anew in each onCreateView and stopped in onDestroyView, so it lasts only as long as
     * the view.
     */
    RequestQueue mQueue;

    DisplayImageOptions options;

    Preferences pref;

    DialogView dialogView;

    /**
     * Backs postAdapter. When the cache is already filled, onCreateView points this field at the
     * cached list object itself, so the field, the adapter and GlobalVariable.telegu4List then
     * share one list.
     */
    ArrayList<PostModel> postModelArrayList = new ArrayList<>();
    PostAdapter postAdapter;

    private ListView post_list;
    private RelativeLayout rel1;
    private TextView txt1, txt2;
    private ImageView img1;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_telegu6, container, false);

        dialogView = new DialogView();

        mQueue = Volley.newRequestQueue(getActivity());

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // Images are cached on disk, turned to match their EXIF orientation, and decoded as
        // RGB_565, which takes 2 bytes per pixel against ARGB_8888's 4.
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


        // A non-empty cache fills the list and header with no network call. An empty cache,
        // whether never loaded or left empty by a failed or empty reply, starts a fetch each time
        // the view is built.
        if(GlobalVariable.telegu4List.size()>0){

            postModelArrayList = GlobalVariable.telegu4List;
            postAdapter = new PostAdapter(getActivity(),postModelArrayList );
            post_list.setAdapter(postAdapter);


            txt1.setText(GlobalVariable.telegu4List.get(0).getPost_title());
            txt2.setText(GlobalVariable.telegu4List.get(0).getPost_date());
            imageLoader.displayImage(WebServices.IMG_URL+GlobalVariable.telegu4List.get(0).getPost_img(), img1, options);
        }else{
            // The adapter is bound to the empty list now, so the fetch only has to add to that
            // same list and call notifyDataSetChanged.
            postAdapter = new PostAdapter(getActivity(),postModelArrayList );
            post_list.setAdapter(postAdapter);

            VolleyFetchTeleguPostTask();
        }

        post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Row position p opens entry p, the post the row shows; the rel1 header opens
                // entry 0 too. The post is passed through the static field, which must be set
                // before startActivity.
                TeleguPostDetailsActivity.postModel = GlobalVariable.telegu4List.get(position);
                startActivity(new Intent(getActivity(), TeleguPostDetailsActivity.class));
                // Must follow startActivity: the new screen slides in from the left while this one
                // slides out to the right.
                getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });

        return view;
    }



    /**
     * Loads the category's posts with one GET. The spinner shown here is dismissed on every path;
     * a reply whose status is not "1" leaves the list empty and shows no dialog.
     */
    private void VolleyFetchTeleguPostTask() {

        dialogView.showCustomSpinProgress(getActivity());

        // The category is picked only by the cat_id query parameter appended to the base URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, WebServices.URL_FETCH_TELEGU_POST+"&cat_id=4", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("fetchHomeData", response);
                try{
                    // Dismissed before parsing, so the spinner is gone even when parsing throws.
                    dialogView.dismissCustomSpinProgress();

                    JSONObject json = new JSONObject(response);

                    if (json.getString("status").equals("1")) {

                        JSONArray postArr = json.getJSONArray("posts");
                        // An empty posts array adds nothing, yet the empty list is still stored as
                        // the cache and the adapter is still notified.
                        if (postArr.length()>0){
                            // A missing key in any post throws JSONException and ends the loop.
                            // Posts added before that point are dropped in the catch.
                            for (int i=0; i<postArr.length(); i++){

                                JSONObject postObj = postArr.getJSONObject(i);
                                PostModel postModel = new PostModel();
                                postModel.setId(postObj.getString("id"));
                                postModel.setPost_title(postObj.getString("post_title"));
                                postModel.setPost_date(postObj.getString("post_date"));
                                postModel.setPost_img(postObj.getString("post_img"));
                                postModel.setPost_content(postObj.getString("post_content"));
                                // The reply carries no name field, so each post gets an empty
                                // post_name.
                                postModel.setPost_name("");

                                postModelArrayList.add(postModel);
                            }
                        }
                        // Publishes the list that both click listeners and the next onCreateView
                        // read; it is the same object as postModelArrayList, not a copy.
                        GlobalVariable.telegu4List = postModelArrayList;

                        if (GlobalVariable.telegu4List.size() > 0) {
                            txt1.setText(GlobalVariable.telegu4List.get(0).getPost_title());
                            txt2.setText(GlobalVariable.telegu4List.get(0).getPost_date());
                            imageLoader.displayImage(WebServices.IMG_URL+GlobalVariable.telegu4List.get(0).getPost_img(), img1, options);
                        }

                        postAdapter.notifyDataSetChanged();
                    }
                }catch (JSONException e) {
                    postModelArrayList.clear();
                    // A reply that is not JSON, lacks the status or posts key, or has a post
                    // missing a key lands here with the same message.
                    dialogView.showSingleButtonDialog(getActivity(), getResources().getString(R.string.app_name), "Server under maintenance");
                    dialogView.dismissCustomSpinProgress();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this on timeout, lost connection or an error HTTP status; with no
                // retries, the first failure ends the fetch.
                dialogView.dismissCustomSpinProgress();
                dialogView.showSingleButtonDialog(getActivity(), getResources().getString(R.string.app_name), getResources().getString(R.string.network_error));
                System.out.println("Something went wrong!");
                error.printStackTrace();

            }
        }){
            @Override
            protected Map<String,String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                return params;
            }
        };

        // One attempt with a timeout of TimeUnit.SECONDS.toMillis(60) = 60000 ms and a retry count
        // of 0, so the backoff multiplier never applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Keeps the reply out of Volley's cache so each fetch reads fresh posts.
        stringRequest.setShouldCache(false);
        // Adding String request to request queue
        stringRequest.setTag(TAG);
        mQueue.add(stringRequest);

    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.rel1:
                if (GlobalVariable.telegu4List.size() == 0) {
                    // Nothing is loaded yet, or the feed was empty: there is no post to open.
                    break;
                }
                TeleguPostDetailsActivity.postModel = GlobalVariable.telegu4List.get(0);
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
        // Removes the spinner if the view goes away while a fetch is still running.
        dialogView.dismissCustomSpinProgress();
        super.onDestroyView();
    }
}
