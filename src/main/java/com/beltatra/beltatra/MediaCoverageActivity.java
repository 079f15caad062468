/*
 * Lists media coverage posts fetched from the server and opens a chosen one in a details screen.
 * onCreate binds the list view to an adapter over postModelArrayList and then starts a single GET
 * request. The request's answer is parsed into PostModel rows, which are appended to that list,
 * published to GlobalVariable.mediaCoverageList and shown after notifyDataSetChanged. A tap passes
 * the chosen row to MediaCoverageDetailsActivity through its static field, starts that screen and
 * finishes this one. The request carries this screen's tag, so onDestroy can cancel it before
 * stopping the queue.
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

public class MediaCoverageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Tags each request this screen queues; onDestroy cancels by the same value.
     */
    private String TAG = MediaCoverageActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ImageButton btnImgBack;

    private ListView post_list;

    Preferences pref;
    DialogView dialogView;
    /**
     * Belongs to this activity alone: it is created in onCreate and stopped in onDestroy.
     */
    RequestQueue mQueue;

    PostAdapter postAdapter;
    /**
     * The adapter and GlobalVariable.mediaCoverageList hold this same list object, so rows added here
     * appear after notifyDataSetChanged.
     */
    ArrayList<PostModel> postModelArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_coverage);

        pref = new Preferences(this);
        dialogView = new DialogView();
        // Each creation of the screen gets a fresh queue with its own threads, which is why
        // onDestroy must stop it.
        mQueue = Volley.newRequestQueue(this);

        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        btnImgBack = findViewById(R.id.btnImgBack);
        btnImgBack.setOnClickListener(this);

        post_list = findViewById(R.id.post_list);

        // The adapter starts empty, and rows appear only after the fetch answers.
        postAdapter = new PostAdapter(this, postModelArrayList);
        post_list.setAdapter(postAdapter);

        post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The static field must be set before startActivity, because the details screen
                // reads it in onCreate. The position indexes the same list the adapter shows, so a
                // tap on the third row gives get(2).
                MediaCoverageDetailsActivity.postModel = postModelArrayList.get(position);
                startActivity(new Intent(MediaCoverageActivity.this, MediaCoverageDetailsActivity.class));
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
                // Finishing removes this list from the back stack, so leaving the details screen
                // does not return to this instance.
                finish();
            }
        });

        // Runs on every creation, so a recreated screen fetches again.
        VolleyMediaCoverageTask();
    }

    //================== Volley Media Coverage Fetching Task ====================//
    private void VolleyMediaCoverageTask(){

        // The spinner covers the screen until one of the two listeners dismisses it.
        dialogView.showCustomSpinProgress(this);

        StringRequest stringRequest =new StringRequest(Request.Method.GET, WebServices.URL_FETCH_MEDIA_COVERAGE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("fetchHomeData",response);
                try {

                    // The spinner is dismissed before parsing, so it also closes when the status
                    // is not "1", in which case nothing else is shown.
                    dialogView.dismissCustomSpinProgress();
                    JSONObject json = new JSONObject(response);
                    // Any status other than "1" leaves the list unchanged and shows no message.
                    if (json.getString("status").equals("1")) {

                        JSONArray postArr = json.getJSONArray("media");
                        // An empty array skips the loop, but the list is still published and the
                        // adapter notified below.
                        if(postArr.length()>0) {
                            for (int i = 0; i < postArr.length(); i++) {
                                JSONObject postObj = postArr.getJSONObject(i);

                                PostModel postModel = new PostModel();
                                // getString throws JSONException when a key is missing, which ends
                                // the loop. Rows added before that point stay in the list, but the
                                // adapter is not notified.
                                postModel.setId(postObj.getString("id"));
                                postModel.setPost_title(postObj.getString("post_title"));
                                postModel.setPost_date(postObj.getString("post_date"));
                                postModel.setPost_img(postObj.getString("post_img"));
                                // The feed's content is not read here; an empty string is stored
                                // so the field is never left unset.
                                postModel.setPost_content("");
                                postModel.setPost_name(postObj.getString("post_name"));

                                // Rows are appended rather than replaced, so the list grows with
                                // each answer this screen receives.
                                postModelArrayList.add(postModel);
                            }
                        }
                        // Assigns the same list object, not a copy, so later additions here are
                        // visible through the global too.
                        GlobalVariable.mediaCoverageList = postModelArrayList;
                        postAdapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    // Covers malformed JSON and missing keys; network failures go to the error
                    // listener instead.
                    dialogView.showSingleButtonDialog(MediaCoverageActivity.this, getResources().getString(R.string.app_name), "Server under maintenance");
                    dialogView.dismissCustomSpinProgress();
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this on a timeout or on an HTTP or connection error, after the
                // single attempt the retry policy allows.
                dialogView.dismissCustomSpinProgress();
                dialogView.showSingleButtonDialog(MediaCoverageActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.network_error));
                System.out.println("Something went wrong!");
                error.printStackTrace();

            }
        })
        {
            @Override
            protected Map<String,String> getParams() {
                // Returns an empty map, so no parameters are added to the request.
                Map<String, String> params = new HashMap<>();
                return params;

            }

        };

        // 60 seconds becomes a 60000 ms timeout. With 0 retries there is only one attempt, so the
        // backoff multiplier never applies.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60),  0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Bypasses Volley's cache, so each fetch reads the server afresh.
        stringRequest.setShouldCache(false);
        stringRequest.setTag(TAG);
        mQueue.add(stringRequest);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnImgBack:
                // Routing through onBackPressed makes the toolbar button and the system back key
                // behave the same way.
                onBackPressed();
                break;

            default:

                break;
        }
    }

    @Override
    public void onBackPressed() {

        // Opens the menu without calling super, and finishes this activity.
        startActivity(new Intent(MediaCoverageActivity.this, MenuActivity.class));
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
