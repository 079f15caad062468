/*
 * Fills a list view from a single GET. Its listener appends the parsed posts to
 * postModelArrayList, the same list the PostAdapter was built on, and then notifies the adapter.
 * The parsed list is also stored in a global. A tapped row is handed to the details screen through
 * that screen's static postModel field, and this screen finishes. The details screen's back action
 * starts a new instance here, which fetches again. Back from this screen goes to MenuActivity, and
 * onDestroy cancels the tagged request and stops the queue.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

/**
 * List of golden-era posts loaded from URL_FETCH_GOLDEN_ERA each time the screen is created.
 * Tapping a row opens GoldenEraDetailsActivity.
 */
public class GoldenEraActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Doubles as the request tag that onDestroy cancels by.
     */
    private String TAG = GoldenEraActivity.class.getSimpleName();
    private Toolbar toolbar;
    private ImageButton btnImgBack;
    Preferences pref;
    DialogView dialogView;
    RequestQueue mQueue;
    private ListView post_list;
    PostAdapter postAdapter;
    /**
     * This is the list the adapter was built on, so appends become visible after
     * notifyDataSetChanged. It starts empty in every new instance.
     */
    ArrayList<PostModel> postModelArrayList = new ArrayList<>();
    private TextView post_title, post_date;
    ImageView post_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_golden_era);

        post_title = findViewById(R.id.post_title);
        post_date = findViewById(R.id.post_date);
        post_img = findViewById(R.id.post_img);

        pref = new Preferences(this);
        dialogView = new DialogView();
        // A new queue per screen instance, stopped in onDestroy.
        this.mQueue = Volley.newRequestQueue(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        btnImgBack = findViewById(R.id.btnImgBack);
        btnImgBack.setOnClickListener(this);

        post_list = findViewById(R.id.post_list);
        // The adapter starts over the empty list; rows appear only after the response is parsed.
        postAdapter = new PostAdapter(this, postModelArrayList);
        post_list.setAdapter(postAdapter);
        post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // GoldenEraDetailsActivity reads this static field in onCreate and finishes at
                // once if it is null, so it must be assigned before startActivity. The position
                // matches because the adapter shows this same list.
                GoldenEraDetailsActivity.postModel = postModelArrayList.get(position);
                startActivity(new Intent(GoldenEraActivity.this, GoldenEraDetailsActivity.class));
                overridePendingTransition(android.R.anim.slide_in_left,
                        android.R.anim.slide_out_right);
                // This screen is removed from the back stack; the details screen's back action
                // recreates it.
                finish();
            }
        });
        // The fetch runs last, after the adapter and click listener are set up.
        VolleyFetchGoldenEraTask();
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
        // Opens MenuActivity and finishes this screen, so it does not stay on the back stack.
        startActivity(new Intent(GoldenEraActivity.this, MenuActivity.class));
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

    private void VolleyFetchGoldenEraTask() {
        // The spinner is shown before queueing, and each path in both listeners dismisses it.
        dialogView.showCustomSpinProgress(GoldenEraActivity.this);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, WebServices.URL_FETCH_GOLDEN_ERA,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.e("fetchHomeData", response);
                        try {
                            // The spinner is dismissed before parsing, so it closes even when
                            // parsing throws.
                            dialogView.dismissCustomSpinProgress();
                            JSONObject json = new JSONObject(response);
                            // Any status other than "1" leaves the list empty and shows no
                            // message.
                            if (json.getString("status").equals("1")) {
                                JSONArray postArr = json.getJSONArray("golden_era");
                                if(postArr.length()>0)
                                {
                                    for(int i=0; i<postArr.length(); i++)
                                    {
                                        // Each item must have id, post_title, post_date, post_img,
                                        // post_content and post_name. A missing key throws into
                                        // the catch, after the earlier items were appended but
                                        // before the adapter is notified.
                                        JSONObject postObj = postArr.getJSONObject(i);
                                        PostModel postModel = new PostModel();
                                        postModel.setId(postObj.getString("id"));
                                        postModel.setPost_title(postObj.getString("post_title"));
                                        postModel.setPost_date(postObj.getString("post_date"));
                                        postModel.setPost_img(postObj.getString("post_img"));
                                        // The content is kept as the raw string;
                                        // GoldenEraDetailsActivity renders it as HTML.
                                        postModel.setPost_content(postObj.getString("post_content"));
                                        postModel.setPost_name(postObj.getString("post_name"));
                                        postModelArrayList.add(postModel);
                                    }
                                }
                                // Stores a reference to this list, not a copy, in the shared
                                // global that GoldenEraFragment reads.
                                GlobalVariable.goldenEraList = postModelArrayList;
                                // Without this call the adapter would not show the newly appended
                                // rows.
                                postAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key shows a fixed maintenance message,
                            // not the network-error string.
                            dialogView.showSingleButtonDialog(GoldenEraActivity.this, getResources().getString(R.string.app_name), "Server under maintenance");
                            dialogView.dismissCustomSpinProgress();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers connection failures, HTTP error codes and the 60-second timeout;
                        // the list stays empty.
                        dialogView.dismissCustomSpinProgress();
                        dialogView.showSingleButtonDialog(GoldenEraActivity.this, getResources().getString(R.string.app_name),
                                getResources().getString(R.string.network_error));
                        System.out.println("Something went wrong!");
                        error.printStackTrace();

                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // This is a GET, so Volley sends no body, and the empty map has no effect.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }


        };

        // The timeout is 60 s, or 60,000 ms. Zero retries means a single attempt, so the backoff
        // multiplier is never applied.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(60), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Bypasses Volley's response cache, so every screen creation hits the server.
        stringRequest.setShouldCache(false);
        stringRequest.setTag(TAG);
        this.mQueue.add(stringRequest);
    }
}
