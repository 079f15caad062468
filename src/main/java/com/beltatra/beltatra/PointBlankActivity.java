/*
 * Lists point blank posts fetched from the server and opens a chosen one in
 * PointBlankDetailsActivity. onCreate binds the list view to an adapter over postModelArrayList
 * and then queues a single tagged GET request. The answer's array is turned into PostModel rows,
 * including their HTML content, which the details screen renders. The rows are appended to the
 * shared list, published globally and shown through notifyDataSetChanged. A tap passes the row
 * through the details screen's static field and finishes this list, and onDestroy cancels the
 * tagged request and stops the queue.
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
import android.widget.ListView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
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

public class PointBlankActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The tag set on the fetch request; onDestroy cancels requests by this value.
     */
    private String TAG = PointBlankActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ImageButton btnImgBack;

    private ListView post_list;

    Preferences pref;
    DialogView dialogView;
    /**
     * Created per activity in onCreate; onDestroy cancels its requests and stops it.
     */
    RequestQueue mQueue;

    PostAdapter postAdapter;
    /**
     * This is the same list object the adapter displays and that is later stored in
     * GlobalVariable.latestUpdateList.
     */
    ArrayList<PostModel> postModelArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_blank);

        pref = new Preferences(this);
        dialogView = new DialogView();
        mQueue = Volley.newRequestQueue(this);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        btnImgBack = findViewById(R.id.btnImgBack);
        btnImgBack.setOnClickListener(this);

        post_list = findViewById(R.id.post_list);

        // The adapter wraps the same list the response listener appends to, so rows appear after
        // notifyDataSetChanged.
        postAdapter = new PostAdapter(this, postModelArrayList);
        post_list.setAdapter(postAdapter);

        post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Must be set before startActivity, because the details screen reads it in
                // onCreate and closes when it is null. Tapping the first row gives get(0).
                PointBlankDetailsActivity.postModel = postModelArrayList.get(position);
                startActivity(new Intent(PointBlankActivity.this, PointBlankDetailsActivity.class));
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                // Finishing this list means the details screen's back action restarts it, which
                // triggers a new fetch.
                finish();
            }
        });

        // Runs on each creation, including after returning from the details screen.
        VolleyFetchPointBlankTask();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnImgBack:
                // Shares the system back key's path, so both lead to the menu.
                onBackPressed();
                break;

            default:

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Starts the menu without calling super, and finishes this activity.
        startActivity(new Intent(PointBlankActivity.this, MenuActivity.class));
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
    //================== Volley PointBlank Fetching Task ====================//
    private void VolleyFetchPointBlankTask(){

        // Stays up until one of the two listeners dismisses it.
        dialogView.showCustomSpinProgress(this);

        StringRequest stringRequest =new StringRequest(Request.Method.GET, WebServices.URL_FETCH_POINT_BLANK, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("fetchHomeData",response);
                try {

                    // Dismissed before parsing, so the spinner also closes when the status is not
                    // "1" and no rows are added.
                    dialogView.dismissCustomSpinProgress();
                    JSONObject json = new JSONObject(response);
                    // Any status other than "1" leaves the list unchanged and shows no message.
                    if (json.getString("status").equals("1")) {

                        JSONArray postArr = json.getJSONArray("point_blank");
                        // An empty array skips the loop; the list is still published and the
                        // adapter notified.
                        if(postArr.length()>0) {
                            for (int i = 0; i < postArr.length(); i++) {
                                JSONObject postObj = postArr.getJSONObject(i);

                                PostModel postModel = new PostModel();
                                // A missing key throws JSONException and stops the loop. Rows
                                // already added stay in the list, but the adapter is not notified.
                                postModel.setId(postObj.getString("id"));
                                postModel.setPost_title(postObj.getString("post_title"));
                                postModel.setPost_date(postObj.getString("post_date"));
                                postModel.setPost_img(postObj.getString("post_img"));
                                // Unlike the media coverage feed, content is read here, and the
                                // details screen renders it as HTML.
                                postModel.setPost_content(postObj.getString("post_content"));
                                postModel.setPost_name(postObj.getString("post_name"));

                                // Appended rather than replaced, so each answer adds to what is
                                // already listed.
                                postModelArrayList.add(postModel);
                            }
                        }
                        // Published as the point blank cache that LatestUpdateFragment reads.
                        GlobalVariable.latestUpdateList = postModelArrayList;
                        postAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    // Covers bad JSON or missing keys; transport failures reach the error listener
                    // instead.
                    dialogView.showSingleButtonDialog(PointBlankActivity.this, getResources().getString(R.string.app_name), "Server under maintenance");
                    dialogView.dismissCustomSpinProgress();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on a timeout or an HTTP or connection error, after the single allowed
                // attempt.
                dialogView.dismissCustomSpinProgress();
                dialogView.showSingleButtonDialog(PointBlankActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.network_error));
                System.out.println("Something went wrong!");
                error.printStackTrace();

            }
        })
        {
            @Override
            protected Map<String,String> getParams() {
                // An empty map: this GET request adds no parameters.
                Map<String, String> params = new HashMap<>();
                return params;

            }

        };

        // The 60-second timeout is 60000 ms. With zero retries there is one attempt, so the
        // backoff multiplier is never used.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60),  0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Bypasses Volley's cache so each visit reads current data.
        stringRequest.setShouldCache(false);
        stringRequest.setTag(TAG);
        mQueue.add(stringRequest);
    }
}
