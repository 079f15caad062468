/*
 * Fetches media-coverage posts once per screen creation and shows them in a grid; tapping an item
 * opens its details screen. onCreate binds the grid's adapter to postModelArrayList, then starts
 * the GET. The response listener appends parsed posts to that same list and notifies the adapter,
 * which redraws the grid. The filled list is also published to a global for other screens. The
 * chosen post is handed over through a static field on MediaDetailsActivity, not the intent, and
 * this screen finishes. Back goes to MenuActivity, and onDestroy cancels the tagged request.
 */
package com.beltatra.beltatra;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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

public class GalleryActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Also used as the request tag, so onDestroy can cancel this screen's fetch with cancelAll.
     */
    private String TAG = GalleryActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ImageButton btnImgBack;
    Preferences pref;
    DialogView dialogView;
    RequestQueue mQueue;
    private ExpandableHeightGridView gvGalleries;
    GalleryAdapter galleryAdapter;
    /**
     * The adapter holds this same list object, so appending to it and then calling
     * notifyDataSetChanged updates the grid. It starts empty, and this class only appends to it,
     * once per successful response.
     */
    ArrayList<PostModel> postModelArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        pref = new Preferences(this);
        dialogView = new DialogView();
        // Each screen instance gets its own queue, which onDestroy stops.
        this.mQueue = Volley.newRequestQueue(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnImgBack = findViewById(R.id.btnImgBack);
        btnImgBack.setOnClickListener(this);

        gvGalleries = findViewById(R.id.gvGalleries);
        // The adapter is built on the still-empty list, so the grid shows nothing until the
        // response fills it.
        galleryAdapter = new GalleryAdapter(this, postModelArrayList);
        gvGalleries.setAdapter(galleryAdapter);
        gvGalleries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes postModelArrayList directly, which lines up with the grid
                // because the adapter shows that same list. The post is passed through a static
                // field and is assigned before the next screen is started.
                MediaDetailsActivity.postModel = postModelArrayList.get(position);
                startActivity(new Intent(GalleryActivity.this, MediaDetailsActivity.class));
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                // Finishing takes the grid off the back stack, so a later visit creates a new
                // instance, which fetches again.
                finish();
            }
        });
        // The fetch starts only after the adapter exists, so the response always has an adapter to
        // notify.
        VolleyMediaCoverageTask();
    }

    private void VolleyMediaCoverageTask() {
        // The spinner is shown before the request is queued, and every path through both listeners
        // dismisses it.
        dialogView.showCustomSpinProgress(GalleryActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, WebServices.URL_FETCH_MEDIA_COVERAGE,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.e("fetchHomeData", response);
                        try {
                            // The spinner is dismissed before parsing so that it closes whether
                            // parsing succeeds or throws.
                            dialogView.dismissCustomSpinProgress();
                            JSONObject json = new JSONObject(response);
                            // If the status is not "1", the grid stays empty and no dialog
                            // appears. A missing status key throws and ends in the catch.
                            if (json.getString("status").equals("1")) {
                                JSONArray postArr = json.getJSONArray("media");
                                // With an empty media array the loop is skipped, but the empty
                                // list is still published and the adapter is notified.
                                if(postArr.length()>0)
                                {
                                    for(int i=0; i<postArr.length(); i++)
                                    {
                                        // Each item must carry id, post_title, post_date, post_img
                                        // and post_name. getString throws on a missing key and
                                        // jumps to the catch after the earlier items were already
                                        // appended, but before the adapter is notified.
                                        JSONObject postObj = postArr.getJSONObject(i);
                                        PostModel postModel = new PostModel();
                                        postModel.setId(postObj.getString("id"));
                                        postModel.setPost_title(postObj.getString("post_title"));
                                        postModel.setPost_date(postObj.getString("post_date"));
                                        postModel.setPost_img(postObj.getString("post_img"));
                                        // The media feed's content is not read; an empty string is
                                        // stored in its place.
                                        postModel.setPost_content("");
                                        postModel.setPost_name(postObj.getString("post_name"));
                                        postModelArrayList.add(postModel);
                                    }
                                }
                                // Publishes this list object itself, not a copy, as the media
                                // cache that the home media fragments read.
                                GlobalVariable.mediaCoverageList = postModelArrayList;
                                // The adapter only reflects the appended items once it is told the
                                // data changed.
                                galleryAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing key ends here, and the user sees a
                            // fixed maintenance message instead of the network-error text.
                            dialogView.showSingleButtonDialog(GalleryActivity.this, getResources().getString(R.string.app_name), "Server under maintenance");
                            dialogView.dismissCustomSpinProgress();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Reached on connection failures, HTTP error codes and the 60-second
                        // timeout; the grid stays empty.
                        dialogView.dismissCustomSpinProgress();
                        dialogView.showSingleButtonDialog(GalleryActivity.this, getResources().getString(R.string.app_name),
                                getResources().getString(R.string.network_error));
                        System.out.println("Something went wrong!");
                        error.printStackTrace();

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // This is a GET, so Volley sends no body, and the empty map adds nothing to the
                // request.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }


        };

        // The timeout is 60 s, which is 60,000 ms as an int. Zero retries means exactly one
        // attempt, so the backoff multiplier never takes effect.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The response is kept out of Volley's cache, so every creation of this screen asks the
        // server again.
        stringRequest.setShouldCache(false);
        stringRequest.setTag(TAG);
        this.mQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        switch (v.getId())
        {
            case R.id.btnImgBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Starts MenuActivity and finishes this screen, so back presses do not pile screens up.
        startActivity(new Intent(GalleryActivity.this, MenuActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests still running, so no answer reaches this closed screen, and
        // stops the queue's threads.
        mQueue.cancelAll(TAG);
        mQueue.stop();
        super.onDestroy();
    }
}
